/*
 * Shows one bulletin-board thread and a paged, searchable list of its comments, both fetched as
 * JSON from the game server. onCreate wires the buttons and calls getData, which starts two
 * background requests in parallel. One request fetches the thread header and a userId value; the
 * other fetches the current comment page. The page counter, threadId, userId and the itemList
 * field are shared by the loaders, the list adapter, the paging listeners and the row click
 * handler. Tapping a comment whose author id matches userId offers deletion and then a reload;
 * other comments offer a detail screen, and the remaining listeners open help, inquiry and
 * question pages.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadViewActivity extends TemplateGameMainActivity {
	/**
	 * Created by onCreateDialog(0) when getThread calls showDialog(0), and dismissed by the
	 * comment loader's onPostExecute; the thread loader never dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Singleton helpers are fetched in onCreate with the app's asset manager; each helper's
	 * readable database is kept in the field after it.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	//保持するスレッドID
	int threadId = 1;
	//ページ
	int page = 1;
	//ユーザID
	int userId;
	//リストデータ
	List itemList;

	/**
	 * Sets the layout, opens both databases, and attaches every button and menu listener. It then
	 * loads page 1 with an empty search word and installs the search-key handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_view);

        //戦国クイズ診断データ設定
        try {
            // Loads the AsyncTask class on the main thread before getData creates any task; a
            // missing class is ignored.
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e) {
        }
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        //ボタンイベント設定
		((Button) findViewById(R.id.faqButton)).setOnClickListener(faqListener);
		((Button) findViewById(R.id.breakButton)).setOnClickListener(breakListener);
		((Button) findViewById(R.id.chargeButton)).setOnClickListener(chargeListener);
		((Button) findViewById(R.id.nextButton)).setOnClickListener(nextListener);
		((Button) findViewById(R.id.previousButton)).setOnClickListener(previousListener);
		((Button) findViewById(R.id.createThreadCommentButton)).setOnClickListener(createThreadCommentListener);
		((Button) findViewById(R.id.questionButton)).setOnClickListener(questionListener);
		
        //メニューボタンイベント設定
        ((ImageButton) findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
        ((ImageButton) findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
        ((ImageButton) findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
        ((ImageButton) findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
        ((ImageButton) findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
        ((ImageButton) findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);

		//データ取得
		getData("");
		//イベント設定(Enterでの検索)
		((EditText) findViewById(R.id.searchWordEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's search action or an Enter key event; event is null
				// for plain IME actions, hence the null check before reading its key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					// Hides the soft keyboard twice, first with the implicit-only flag and then
					// with the not-always flag.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY );
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					// A new search restarts at page 1, so searching while on page 3 fetches the
					// first page of matches.
					page = 1;
					//データ取得
					getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());
				}
				// Returns true for every action, including ones that are not searches, so no
				// editor action reaches default handling.
				return true;
			}
		});
	}

	/**
	 * onStart and onStop only delegate to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * プログレスバーダイアログ
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is handled: it builds the spinner progress dialog and stores it in
		// progressDialog, and any other id returns the superclass result. The deprecated
		// showDialog API caches each dialog by id, so this normally runs once and later
		// showDialog(0) calls reuse the same instance.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case 0: {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setTitle("通信中");
			this.progressDialog.setMessage("データ取得中・・・");
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = this.progressDialog;
			break;
		}
		default: {
		}
		}
		return dialog;
	}
	
	//----- 動的メソッド START -----
	/**
	 * データ取得
	 */
	private void getData(String searchWord) {
		//スレッド
		getThread();
		//スレッドコメント
		getThreadComment(searchWord);
		//タイトルテキスト変更
		((TextView) findViewById(R.id.titleTextView)).setText("戦国クイズ掲示板\n(" + this.page + "ページ)");
	}

	/**
	 * スレッド取得
	 */
	private void getThread() {
        // Fetches the thread header for threadId. onPreExecute runs synchronously inside
        // executeOnExecutor on the main thread, so the progress dialog exists before getData
        // starts the comment task that dismisses it.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        	// Stays empty if the request throws, and onPostExecute treats an empty result like a
        	// failed one.
        	String result = "";
        	@Override
        	protected void onPreExecute() {
        		ThreadViewActivity.this.showDialog(0);
        	}
        	@Override
        	protected Void doInBackground(Void... params) {
        		// The uuid saved in the app's private preferences is sent with the request; an
        		// empty string is sent when none is stored.
        		SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        		String url = "";
        		url += getText(R.string.http).toString();
        		url += getText(R.string.serverUrl).toString();
        		// The base URL is built from two string resources plus the endpoint path, and
        		// threadId and uuid are passed to doGetHttp as separate name-value pairs.
        		url += "/myojiSamuraiDiagnosticWeb/threadJSON.htm?";
        		try {
        			List<NameValuePair> list = new ArrayList<NameValuePair>();
        			list.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
        			list.add(new BasicNameValuePair("uuid",  preferences.getString(getText(R.string.uuid).toString(), "")));
        			NetworkUtil networkUtil = new NetworkUtil();
        			networkUtil.doGetHttp(url, list);
        			result = networkUtil.getData();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
 	           return null;
        	}
            @Override  
            protected void onPostExecute(Void v) {
            	try {
            		// An empty, null or "fail" response blanks the thread name and comment and
            		// leaves userId unchanged, which is 0 before the first successful load.
            		if(result == null || result.length() == 0 || result.equals("fail")) {
            			((TextView) findViewById(R.id.threadNameTextView)).setText("");
            			((TextView) findViewById(R.id.threadCommentTextView)).setText("");
            		} else {
            			//JSONオブジェクトからデータを取り出して表示する。
            			JSONObject jsonObject = new JSONObject(result);
            			((TextView) findViewById(R.id.threadNameTextView)).setText(jsonObject.getString("threadTitle"));
            			((TextView) findViewById(R.id.threadCommentTextView)).setText(jsonObject.getString("threadComments"));
            			// org.json's get throws JSONException for a missing key rather than
            			// returning null. A response without userId therefore lands in the catch
            			// after the title and comment are already shown, and an empty value leaves
            			// userId unchanged.
            			if(jsonObject.get("userId") != null && jsonObject.get("userId").toString().length() != 0) {
            				userId = jsonObject.getInt("userId");
            			}
            		}
            	} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }  
        };
		// Runs on the thread pool, so this request and the comment request run in parallel and may
		// finish in either order.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * スレッドコメント取得
	 */
	private void getThreadComment(String searchWord) {
        // Fetches one page of comments for threadId, filtered by searchWord (empty means no
        // filter), and rebuilds the list adapter and the row click handler.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        	String result = "";

        	@Override
        	protected Void doInBackground(Void... params) {
        		String url = "";
        		url += getText(R.string.http).toString();
        		url += getText(R.string.serverUrl).toString();
        		url += "/myojiSamuraiDiagnosticWeb/threadCommentJSON.htm?";
        		try {
        			List<NameValuePair> list = new ArrayList<NameValuePair>();
        			list.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
        			// page is read when the background work runs, not when getData was called.
        			list.add(new BasicNameValuePair("page", Integer.toString(page)));
        			list.add(new BasicNameValuePair("searchWord", searchWord));
        			NetworkUtil networkUtil = new NetworkUtil();
        			networkUtil.doGetHttp(url, list);
        			result = networkUtil.getData();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
 	           return null;
        	}
        	
            @Override  
            protected void onPostExecute(Void v) {  
            	// Dismisses the dialog that getThread showed, even if the thread request is still
            	// running or this response failed.
            	progressDialog.dismiss();
                List tempList = new ArrayList();
                Map<String, String> jsonMap;
            	try {
            		// On an empty or "fail" response the list is cleared, so no rows of the previous
            		// page stay under the new page number.
            		if(result == null || result.length() == 0 || result.equals("fail")) {
            			itemList = tempList;
            			((ListView) findViewById(R.id.listView)).setAdapter(null);
            		} else {
            			//JSONオブジェクトからデータを取り出して表示する。
            			JSONArray jsonArray = new JSONArray(result); 
            			// Each row becomes a map of six strings. getString throws for a missing
            			// key, which abandons the loop; itemList is then left unassigned, and the
            			// list keeps showing the previous page.
            			for (int i = 0; i < jsonArray.length(); i++ ) {
            				jsonMap = new HashMap<String, String>();
            				jsonMap.put("createdDate", jsonArray.getJSONObject(i).getString("createdDate"));
            				jsonMap.put("nickname", jsonArray.getJSONObject(i).getString("nickname"));
            				jsonMap.put("createdUserId", jsonArray.getJSONObject(i).getString("createdUserId"));
            				jsonMap.put("threadComments", jsonArray.getJSONObject(i).getString("threadComments"));
							jsonMap.put("commentId", jsonArray.getJSONObject(i).getString("commentId"));
            				jsonMap.put("model", jsonArray.getJSONObject(i).getString("model"));
            				tempList.add(jsonMap);
            			}
            			
            			//データをviewにセット
            			//スレッド一覧
            			itemList = tempList;
        		        // itemList is replaced before the adapter is set. The adapter reads the
        		        // field on every call, so it always reflects the most recently assigned
        		        // list.
        		        final ListView listView = (ListView) findViewById(R.id.listView);
        		        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        		        listView.setAdapter(new BaseAdapter() {
		        			@Override
		        			public int getCount() {
		        				return itemList.size();
		        			}
		        			@Override
		        			public Object getItem(int position) {
		        				return itemList.get(position);
		        			}
		        			@Override
		        			public long getItemId(int position) {
		        				return position;
		        			}
		        			@Override
		        			public View getView(int position, View convertView, ViewGroup parent) {
		        				// A new row is inflated on every call; convertView is not reused.
		        				View view = layoutInflater.inflate(R.layout.thread_view_list, null);
		        				TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		        				TextView commentTextView = (TextView) view.findViewById(R.id.commentTextView);
		        				Map item = (Map) itemList.get(position);
		        				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		        				// createdDate is parsed as epoch milliseconds and formatted in the
		        				// device's time zone. For example, "1000" is one second past
		        				// 1970-01-01 00:00:00 UTC. A non-numeric value throws
		        				// NumberFormatException while the row is drawn.
		        				Date date = new Date(Long.parseLong(item.get("createdDate").toString()));
		        				// The header line shows the poster's nickname, the model in
		        				// parentheses and the formatted post time.
		        				dateTextView.setText("投稿者:" + item.get("nickname") + "(" + item.get("model") + ")" + " 投稿日時:" + simpleDateFormat.format(date));
		        				commentTextView.setText(item.get("threadComments").toString());
		        				return view;
		        			}
		        		});
        		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        			@Override
		        			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        				// Looks up the tapped row in itemList. The local userId holds the
		        				// comment's author id and shadows the activity's field, which is
		        				// reached through ThreadViewActivity.this.
		        				final HashMap item = (HashMap) itemList.get(position);
		        				final int userId = Integer.parseInt(item.get("createdUserId").toString());
		        				// Matching ids lead to the delete dialog. Otherwise the
		        				// country-info dialog is offered, except for author id 1, where
		        				// the tap does nothing.
		        				if(ThreadViewActivity.this.userId == userId) {
		        					// コメント投稿者と編集しようとしているユーザが同じなとき
		        			        new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
		        			        .setTitle("")
		        			        .setMessage("コメントを削除しますか？")
		        			        .setNegativeButton("キャンセル", null)
		        			        .setPositiveButton("削除", new DialogInterface.OnClickListener() {  
		        			        	//OKの場合
		        			            public void onClick(DialogInterface dialog, int which) {  
		        			                // Sends the delete request without showing a progress
		        			                // dialog; the confirmation dialog has already closed
		        			                // when this runs.
		        			                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
		        			                	String result = "";
		        			                	@Override
		        								protected void onPreExecute() {
		        								}
		        			                	@Override
		        				        		protected Void doInBackground(Void... params) {
		        									SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		        				        			String url = "";
		        				        			url += getText(R.string.http).toString();
		        				        			url += getText(R.string.serverUrl).toString();
		        				        			url += "/myojiSamuraiDiagnosticWeb/threadCommentDelete.htm?";
			        				        		try {
			        				        			List<NameValuePair> list = new ArrayList<NameValuePair>();
			        				        			list.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
			        				        			// commentId is sent exactly as the server returned
			        				        			// it, together with threadId and the stored uuid.
			        				        			list.add(new BasicNameValuePair("threadCommentId", item.get("commentId").toString()));
			        				        			list.add(new BasicNameValuePair("uuid", preferences.getString(getText(R.string.uuid).toString(), "")));
			        				        			NetworkUtil networkUtil = new NetworkUtil();
			        				        			networkUtil.doGetHttp(url, list);
			        				        			result = networkUtil.getData();
			        				        		} catch (Exception e) {
			        				        			e.printStackTrace();
			        				        		}
			        				 	           return null;
			        				        	}
		        				        	@Override  
		        				            protected void onPostExecute(Void v) {
		        				        		try {
		        				            		// Only "success" reports the deletion; an empty or null
		        				            		// response (a failed network call) or "fail" does not.
		        				            		if(result != null && result.equals("success")) {
		        					        			// The success dialog cannot be closed by an outside
		        					        			// tap. Its OK button reloads the current page with
		        					        			// the current search text, so the deleted row no
		        					        			// longer appears.
		        					        			new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
		        					        			.setTitle("削除完了")
		        					        			.setMessage("削除完了しました。")
		        					        			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        					        				@Override
		        					        				public void onClick(DialogInterface dialog, int which) {
		        					        	        		getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());
		        					        				}
		        					        			})
		        					        			.show()
		        					        			.setCanceledOnTouchOutside(false);
		        				            		} else {
		        					        			// On failure the list is left unchanged and only a
		        					        			// retry notice is shown.
		        					        			new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
		        					        			.setTitle("お知らせ")
		        					        			.setMessage("削除できませんでした。再度お試しください。")
		        					        			.setNegativeButton("OK", null)
		        					        			.show()
		        					        			.setCanceledOnTouchOutside(false);
		        				            		}
		        				            	} catch(Exception e) {
		        				            		e.printStackTrace();
		        				            	}
		        				        	}
		        			                };
		        								// Like the loaders, the delete request runs on the
		        								// shared thread pool.
		        								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        			            }
		        			        })
		        			        .show()
		        			        .setCanceledOnTouchOutside(false);
		        				} else {
		        					// コメント投稿者と操作しようとしているユーザが異なるとき
		        					// ユーザID 1 のコメントでは国情報を表示しない
		        					if(userId != 1) {
			        			        // Confirming opens ThreadViewDetailActivity with the
			        			        // comment author's id as the userId extra.
			        			        new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
			        			        .setTitle("")
			        			        .setMessage("国情報を確認しますか？")
			        			        .setNegativeButton("キャンセル", null)
			        			        .setPositiveButton("国情報を確認", new DialogInterface.OnClickListener() {
			        			        	//OKの場合
			        			            public void onClick(DialogInterface dialog, int which) {
							        			Intent intent = new Intent(ThreadViewActivity.this, ThreadViewDetailActivity.class);
							        			intent.putExtra("userId", userId);
							        			startActivity(intent);
			        			            }
			        			        })
			        			        .show()
			        			        .setCanceledOnTouchOutside(false);
		        					}
		        				}
		        			}
        		        });
            		}
            	} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }  
        };
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//----- 動的メソッド END -----

	//----- Listener START -----
	/**
	 * よくある質問リスナー
	 */
	View.OnClickListener faqListener = 
		new View.OnClickListener() {
		// Opens the help screen, blocks the main thread for one second, then finishes this
		// activity, so Back does not return to the board.
		public void onClick(View v) {
			Intent intent = new Intent(ThreadViewActivity.this, HowToUseActivity.class);
			startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
		}
	};
		
	/**
	 * 小判や村についてリスナー
	 */
	View.OnClickListener breakListener = 
		new View.OnClickListener() {
		public void onClick(View v) {
	        // Explains how to contact support about lost currency, items or transfers; the
	        // positive button opens an inquiry form in the browser.
	        new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
	        .setTitle("小判や村について")
	        .setMessage("小判が消えてしまった、アイテムがなくなってしまった、機種変更時の引き継ぎに失敗したなどございましたら、「お問い合わせ」からご連絡ください。")
	        .setNegativeButton("キャンセル", null)
	        .setPositiveButton("お問い合わせ", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www2.game-support.example/gameInquiryOther/main.htm?app=myojiSamuraiDiagnostic&os=Android"));
					// NEW_TASK combined with MULTIPLE_TASK launches the browser in a separate task
					// each time.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
	            }
	        })
	        .show()
	        .setCanceledOnTouchOutside(false);
		}
	};

	/**
	 * チャージリスナー
	 */
	View.OnClickListener chargeListener = 
		new View.OnClickListener() {
		public void onClick(View v) {
	        new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
	        .setTitle("チャージについて")
	        .setMessage("チャージが反映されないなどございましたら、「お問い合わせ」からご連絡ください。")
	        .setNegativeButton("キャンセル", null)
	        .setPositiveButton("お問い合わせ", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					// Same flow as the previous dialog, but for purchases that were not credited,
					// with its own inquiry form.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-support.example/gameInquiry/main.htm?app=myojiSamuraiDiagnostic&os=Android"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
	            }
	        })
	        .show()
	        .setCanceledOnTouchOutside(false);
		}
	};
	
	/**
	 * 問題リスナー
	 */
	View.OnClickListener questionListener = 
		new View.OnClickListener() {
		public void onClick(View v) {
			// The stored uuid, or an empty string if none is stored, is concatenated without
			// encoding as the last query parameter of the question page URL.
			SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			//ブラウザで問題ページを開く
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-support.example/myojiSamuraiDiagnosticWeb/question.htm?app=myojiSamuraiDiagnostic&os=Android&uuid=" + preferences.getString(getText(R.string.uuid).toString(), "")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		}
	};
	
	/**
	 * 次へリスナー
	 */
	View.OnClickListener nextListener = 
		new View.OnClickListener() {
		public void onClick(View v) {
			// Only a full page of 10 rows advances the page; a shorter page is taken as the last
			// one. A page that returns an error leaves an empty list, which stops further advancing.
			if(itemList == null || itemList.size() != 10) {
			} else {
				// Moving forward enables the previous button. For example, a full page 2 with 10
				// rows moves to page 3, while a page 2 with 9 rows stays put.
				page++;
				((Button) findViewById(R.id.previousButton)).setEnabled(true);
				//データ取得
				getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());
			}
		}
	};
		
	/**
	 * 前へリスナー
	 */
	View.OnClickListener previousListener = 
		new View.OnClickListener() {
		public void onClick(View v) {
			// Page 1 is the floor, so a tap there does nothing; stepping back re-enables the next
			// button and reloads with the current search text.
			if(page > 1) {
				page--;
				((Button) findViewById(R.id.nextButton)).setEnabled(true);
				//データ取得
				getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());
			}
		}
	};

	/**
	 * コメント作成リスナー
	 */
	View.OnClickListener createThreadCommentListener = 
		new View.OnClickListener() {
		public void onClick(View v) {
			// Follows the same pattern as the FAQ button: it starts the comment form, waits one
			// second on the main thread, then finishes this screen.
			Intent intent = new Intent(ThreadViewActivity.this, ThreadCommentCreateActivity.class);
			startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
		}
	};
	//----- Listener END -----
}
