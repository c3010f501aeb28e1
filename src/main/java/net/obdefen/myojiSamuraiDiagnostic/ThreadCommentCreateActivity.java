/*
 * Lets the user write a comment for a thread and send it to the server. The post button asks for
 * confirmation and rejects an empty comment, then calls sendData. sendData runs an AsyncTask:
 * onPreExecute shows dialog 0, which onCreateDialog builds and stores in progressDialog;
 * doInBackground sends the text with threadId, the saved uuid and the app version code through
 * NetworkUtil.doGetHttp; onPostExecute dismisses that dialog and reports the outcome. The close
 * button and a successful post both start ThreadViewActivity and finish this screen.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.network.NetworkUtil;

public class ThreadCommentCreateActivity extends TemplateGameMainActivity {
    /**
     * Sent as the threadId parameter; this class never assigns it after initialization, so the
     * value posted is 1 unless it is set from outside.
     */
    int threadId=1;
    int page=1;
    List itemList;
    int userId;
    //プログレスダイアログ
    private ProgressDialog progressDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_comment_create);

        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            //うまくインポートできていなかったら、何もせずに終了する
        }

        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(closeListener);

        Button postButton = (Button) findViewById(R.id.postButton);
        postButton.setOnClickListener(postListener);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        public void onClick(View view) {
		// Opens the thread view, then finish closes this screen after a one-second pause.
		Intent intent = new Intent(ThreadCommentCreateActivity.this, ThreadViewActivity.class);
		startActivity(intent);
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		finish();
        }
    };

    View.OnClickListener postListener = new View.OnClickListener() {
        public void onClick(View view) {
		new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
		.setTitle("コメント投稿")
		.setMessage("この内容で投稿します。よろしいですか？")
		.setNegativeButton("キャンセル", null)
		.setPositiveButton(
			"投稿",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Looked up when the confirm button is pressed, so the check uses the text as
					// it is at that moment.
					EditText commentEditText = (EditText) findViewById(R.id.commentEditText);

					// Only a length of zero counts as empty, so text made only of spaces passes
					// and is sent.
					if(commentEditText.getText().length()==0){
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
						.setTitle("お知らせ")
						.setMessage("本文を入力してください")
						.setNegativeButton("OK", null)
						.show().setCanceledOnTouchOutside(false);
					}else{
						sendData();
					}
				}
			}
		)
		.show().setCanceledOnTouchOutside(false);
        }
    };


	//非同期通信
	@Override
	protected Dialog onCreateDialog(int id) {
		// Starts from the superclass result, so any id other than 0 returns whatever the
		// superclass gives.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
			case 0:
				// Id 0 is the one requested by showDialog(0) in onPreExecute; keeping it in the
				// field lets onPostExecute dismiss it.
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("通信中");
				progressDialog.setMessage("データ取得中・・・");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog = progressDialog;
				break;
			default:
				break;
		}

		return dialog;
	}

	private void sendData() {
		new AsyncTask<Void, Void, Void>() {
				//非同期処理時に利用する処理
				String result="";

				@Override
				protected void onPreExecute() {
					showDialog(0);
				}

				/**
				* 非同期処理
				*/
				@Override
				protected Void doInBackground(Void... params) {
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

					// Stays 0 when the package lookup fails, and 0 is then sent as appVersion.
					int appVersion = 0;
					try {
						PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
						appVersion = packageInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// Two string resources plus a fixed path; the query parameters are handed to
					// doGetHttp separately.
					String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/threadCommentCreate.htm?";

					try {
						EditText commentEditText = (EditText) findViewById(R.id.commentEditText);
						List<NameValuePair> httpParams= new ArrayList<NameValuePair>();//パラメータ
						httpParams.add(new BasicNameValuePair("threadId",Integer.toString(threadId)));
						httpParams.add(new BasicNameValuePair("threadComments", commentEditText.getText().toString()));
						// When no uuid has been saved, an empty string is sent.
						httpParams.add(new BasicNameValuePair("uuid", prefs.getString(getText(R.string.uuid).toString(),"")));
						httpParams.add(new BasicNameValuePair("appVersion", Integer.toString(appVersion)));
						httpParams.add(new BasicNameValuePair("os", "1"));//1は、Android

						//通信開始
						NetworkUtil util=new NetworkUtil();
						util.doGetHttp(url, httpParams);
						// The response text is kept in the task's field so onPostExecute, which
						// runs after this method returns, can judge it.
						result=util.getData();
						System.out.println(result);

					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				/**
				* 非同期処理が終了後に呼び出される
				*/
				@Override
				protected void onPostExecute(Void aVoid) {
					progressDialog.dismiss();

					try {
						// Any non-null, non-empty response other than the exact text "fail" counts
						// as success; for example "" or "fail" show the retry notice.
						if (result!=null && result.length()!=0 && !result.equals("fail")) {
							new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
							.setTitle("作成完了")
							.setMessage("投稿完了しました。")
							.setNegativeButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Same exit as the close button: the thread view opens,
										// then this screen finishes after one second.
										Intent intent = new Intent(ThreadCommentCreateActivity.this, ThreadViewActivity.class);
										startActivity(intent);
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
										}

										finish();
									}
								}
							)
							.show().setCanceledOnTouchOutside(false);
						} else {
							//投稿できなかった場合
							new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
							.setTitle("お知らせ")
							.setMessage("投稿できませんでした。再度お試しください。")
							.setNegativeButton("OK", null)
							.show().setCanceledOnTouchOutside(false);
						}
					} catch (Exception e) {
						// A failure while building or showing the result dialog is only printed,
						// so the user then sees no message.
						e.printStackTrace();
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


}
