/*
 * Shows a settings list and carries out the action for each row: opening the my-page screen,
 * backing up data to the server, restoring data from it, opening restore help, and opening an
 * inquiry page in a browser. Backup looks up the server's user id, gathers preference values, zips
 * the SQLite database in memory with a password, and posts it all as multipart. The reply is then
 * shown as the restore password. Restore sends the entered key and downloads a zip named by the
 * returned userId. It checks the zip's entries, replaces the database file with it, writes the
 * returned fields into preferences and ends the process. Both flows share the database path from
 * myojiSamuraiDiagnosticUserDataDb, and background music follows the activity lifecycle through
 * BgmManager.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONObject;

/**ごく一般的な設定機能を扱うアクティビティクラスです。
 *
 */
public class PreferenceActivity extends TemplateActivity {

	private static final String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * Each row map's "title" and "caption" values go, by position in these two arrays, into the
	 * two TextViews of the preference_list row layout.
	 */
	private static final String[] FROM = { "title", "caption" };
	private static final int[] TO = { R.id.preferenceTitle, R.id.preferenceCaption };

	// 変数の宣言
	private ProgressDialog progressDialog;
	/**
	 * Database helper whose file is zipped by backup and overwritten by restore.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	/**
	 * Only its file path is read in this class, by both backup and restore; the handle itself is
	 * opened read-only in onCreate.
	 */
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	ListView listView;
	String str;
	String prefsEmail = "";
	String oldregId = "";
	/**
	 * Sent as the "app" query parameter when the inquiry page is opened.
	 */
	String appName = "myojiSamuraiDiagnostic";
	String email;
	String hashedPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lifts every thread-policy check for this thread, so disk or network access on the UI
		// thread is not flagged; any failure to set the policy is ignored.
		try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        } catch (Exception e) {
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);

		// データベース取得
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		// The readable database is opened once here so that later code can get the database file's
		// path from it.
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

		// Builds the list and its click handling before the close button is wired.
		change();
		((Button) this.findViewById(R.id.closeButton)).setOnClickListener(closeListener);

	}

	@Override
	protected void onResume() {
		super.onResume();

		//サウンドを再生
		BgmManager bm = BgmManager.getInstance(this);
		// Music starts again on every resume, including return from a screen this activity opened.
		bm.playSound(R.raw.hirogaru_kaze);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//stopRequestedステートに
		BgmManager bm = BgmManager.getInstance(this);
		// Only marks a stop; onStop does the actual stop if the mode is still STOP_REQUESTED then,
		// so a mode change between pause and stop leaves the sound playing.
		bm.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

	@Override
    public void onStop() {
        super.onStop();
        if(BgmManager.getInstance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED){
        	// Passing -1 as the resource is the stop request to playSound.
        	BgmManager.getInstance(this).playSound(-1);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	// データ表示のメソッド
	private void change() {

		// 設定データ取り出し
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		String serverResponse = "";
	    String oldregId = prefs.getString("oldregId", "");

		// リストビューのビュー取得
		listView = (ListView) findViewById(R.id.preferenceListView); // リストビューのビュータグを取得
		// Row order matters: the click handler switches on position, so index 0 is my page, 1
		// backup, 2 restore, 3 restore help and 4 inquiry.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>(); // リスト内容を生成
		Map<String, String> myPageItem = new HashMap<String, String>();
		myPageItem.put("title", "マイページ");
		myPageItem.put("caption", "ニックネームの変更等を行います");
		data.add(myPageItem);
		Map<String, String> backupItem = new HashMap<String, String>();
		backupItem.put("title", "データをバックアップ");
		backupItem.put("caption", "他端末へデータを引き継ぎします");
		data.add(backupItem);
		Map<String, String> restoreItem = new HashMap<String, String>();
		restoreItem.put("title", "データを引き継ぐ");
		restoreItem.put("caption", "他端末でバックアップしたデータを引き継ぎます");
		data.add(restoreItem);
		Map<String, String> restoreHelpItem = new HashMap<String, String>();
		restoreHelpItem.put("title", "データ引き継ぎ方法");
		restoreHelpItem.put("caption", "データ引き継ぎの方法はこちらをご覧ください");
		data.add(restoreHelpItem);
		Map<String, String> inquiryItem = new HashMap<String, String>();
		inquiryItem.put("title", "お問い合わせ");
		inquiryItem.put("caption", "お問い合わせページに移動します");
		data.add(inquiryItem);

		// リストビューにアダプターをセット
		SimpleAdapter adapter = new SimpleAdapter(
				getApplicationContext(),
				data,
				R.layout.preference_list,
				FROM,
				TO);
		listView.setAdapter(adapter);
		// リストビュー上の項目をクリックしたときのリスナを設定
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// 設定データを取得
				final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// ListViewの行に応じて処理を変える
				switch (pos) {
				// マイページ
				case 0:
					// An empty uuid preference means no country has been created yet, so a notice
					// is shown instead of opening the my-page screen.
					if (prefs.getString(getText(R.string.uuid).toString(), "").length() == 0) {
						AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
								.setTitle("お知らせ")
								.setMessage("まだ国が作られていません。国を作ると、マイページで情報の変更ができます。")
								.setNegativeButton("OK", null)
								.show();
						alertDialog.setCanceledOnTouchOutside(false);
					} else {
						Intent intent = new Intent(PreferenceActivity.this, UserMyPageActivity.class);
						startActivity(intent);
					}
					break;
				// データバックアップ
				case 1:
					// The same uuid check applies here; the break inside the if stops the backup
					// confirmation from being shown.
					if (prefs.getString(getText(R.string.uuid).toString(), "").length() == 0) {
						AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
								.setTitle("お知らせ")
								.setMessage("まだ村が作られていません。")
								.setNegativeButton("OK", null)
								.show();
						alertDialog.setCanceledOnTouchOutside(false);
						break;
					}
						AlertDialog backupDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
						   .setTitle("データをバックアップ")
						   .setMessage("他の端末へゲームを引き継ぐため、データをバックアップします。\nよろしいですか？")
						   .setNegativeButton("キャンセル", null)
						   .setPositiveButton("OK", new BackupListener())
						   .show();
						backupDialog.setCanceledOnTouchOutside(false);
			        break;
				// データ引き継ぎ
				case 2:
					// Both branches build the same password dialog; only the message differs, and
					// with a uuid present it warns that this device's data will be replaced.
					if (prefs.getString(getText(R.string.uuid).toString(), "").length() != 0) {
						final Dialog dialog = new Dialog(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme));
						dialog.setContentView(R.layout.restore_dialog);
						dialog.setTitle("データを引き継ぐ");
						TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
						messageTextView.setText("引き継ぎパスワードを入力してください。この端末でプレイしている国の情報は引き継ぎ元の情報に置き換えられ、消えてしまいますのでご注意ください。");
						dialog.findViewById(R.id.okButton).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The typed text is passed unchanged as the restore key;
										// this dialog stays open while restore shows its own
										// progress dialog.
										String password = ((TextView)dialog.findViewById(R.id.passwordText)).getText().toString();
										restore(password);
									}
								});
						dialog.findViewById(R.id.cancelButton).setOnClickListener(
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						final Dialog dialog = new Dialog(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme));
						dialog.setContentView(R.layout.restore_dialog);
						dialog.setTitle("データを引き継ぐ");
						TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
						messageTextView.setText("引き継ぎパスワードを入力してください。");
						dialog.findViewById(R.id.okButton).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String password = ((TextView)dialog.findViewById(R.id.passwordText)).getText().toString();
										restore(password);
									}
								});
						dialog.findViewById(R.id.cancelButton).setOnClickListener(
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();

					}
			        break;
				// データ引き継ぎ方法
				case 3:
					Intent intent = new Intent(PreferenceActivity.this, HowToUseTopActivity.class);
					// The "name" extra picks which help page the help screen opens.
					intent.putExtra("name", "faq_restore");
					startActivity(intent);
			        break;
				// お問い合わせ
				case 4:
					AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
					   .setTitle("お問い合わせ")
					   .setMessage("お問い合わせページに移動します。よろしいですか？(ブラウザが開きます)")
					   .setPositiveButton("OK", new OkListener())
					   .setNegativeButton("キャンセル", null)
					   .show();
					alertDialog.setCanceledOnTouchOutside(false);

			        break;
				}
			}
		});

		// バージョン表示
		String version = "";
		// If the package info cannot be read, the version stays an empty string.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> versionItem = new HashMap<String, String>();
		versionItem.put("title", "バージョン");
		versionItem.put("caption", version);
		// The version row is added to the same list object the adapter already holds, as a sixth
		// row; a click on position 5 matches no case in the switch.
		data.add(versionItem);
	}


	//クリックリスナ
	//閉じるボタン
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Sends a GET to userMyPageJSON with the stored uuid and returns the USERID field of the JSON
	 * reply. An empty reply, the text "fail" or any exception gives 0, which BackupListener treats
	 * as failure. For example, {"USERID":42} becomes "42" and then 42.
	 */
	int getApplicationUserId() {
		SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);

		String id = "";

		//URL生成
		String postUrl =
				getText(R.string.https).toString() +
				getText(R.string.serverUrlHttps).toString() +
				"/myojiSamuraiDiagnosticWeb/userMyPageJSON.htm?";


		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uuid", sp.getString(getText(R.string.uuid).toString(), "")));
			NetworkUtil nu = new NetworkUtil();
			nu.doGetHttp(postUrl, nameValuePairs);
			// レスポンスのJSON文字列からJSONObjectを作成
			String data = nu.getData();
			// An empty reply or "fail" means no user was found on the server.
			if(data == null || data.length() == 0 || data.equals("fail")) return 0;

			JSONObject jsonObject = new JSONObject(data);
			// JSONObject.get throws when the key is missing rather than returning null, so a reply
			// without USERID ends in the catch below with id still empty.
			if(jsonObject.get("USERID") != null) id = Integer.toString(jsonObject.getInt("USERID"));
		} catch(Exception e){
			e.printStackTrace();
		}
		// When no id was parsed, the result falls back to 0.
		if(id == ""){
			id = "0";
		}

		return Integer.parseInt(id);
	}

    /**
     * Reads the stream one byte at a time into memory and returns everything read. On an
     * IOException it returns the bytes read so far. The input stream is left open for the caller
     * to close.
     */
    private static byte[] getBytes(InputStream is) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        OutputStream bos = new BufferedOutputStream(bao);
        try {
            int c;
            while ((c = is.read()) != -1) {
                bos.write(c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Flushing pushes the buffered bytes into bao; without it toByteArray could miss
                // the tail of the data.
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bao.toByteArray();
    }

	/**
	 * Rejects the archive if any entry would land outside destDir. Each entry's canonical path
	 * must start with destDir's canonical path plus a separator. For example, with destDir
	 * /d/databases, the entry "../shared_prefs/a.xml" resolves to /d/shared_prefs/a.xml and
	 * throws. The trailing separator also stops a sibling such as /d/databases2 from matching.
	 */
	private static void checkZipEntries(ZipFile zf, File destDir) throws Exception {
		String base = destDir.getCanonicalPath() + File.separator;
		for (Object o : zf.getFileHeaders()) {
			String name = ((FileHeader) o).getFileName();
			String path = new File(destDir, name).getCanonicalPath();
			if (!path.startsWith(base)) {
				throw new IOException("Invalid zip entry: " + name);
			}
		}
	}

	/**
	 * Restores data in the background: gets the backup record for key, downloads the matching
	 * database zip, and replaces the local database file with it. onPostExecute then copies the
	 * record's fields into preferences and asks the user to restart. Any error leaves result
	 * empty, which shows the failure dialog.
	 */
	void restore(String key){
		new AsyncTask<Void, Void, Void>(){
			String result = "";

	        @Override
	        protected void onPreExecute() {
	            // プログレス画面を表示
	            progressDialog = new ProgressDialog(PreferenceActivity.this);
	            progressDialog.setMessage("引き継ぎしています。\n途中で操作するとデータが破損する事がありますので、そのままお待ちください。");
	            progressDialog.setIndeterminate(false);
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progressDialog.show();
	        }

			@Override
			protected Void doInBackground(Void... params) {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				// URLを変数に代入
				String postUrl = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() +
						"/myojiSamuraiDiagnosticWeb/restoreJSON.htm?";

					  try {
			    		// 任意のURL
				    		HttpGet request = new HttpGet(postUrl + URLEncodedUtils.format(
				    					  Arrays.asList(new BasicNameValuePair("key", key))
				    					, "UTF-8"));
				    		request.setHeader("ClientName","myojiAndroid");
				    		HttpParams httpParams = new BasicHttpParams();
				    		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
				    		HttpConnectionParams.setSoTimeout(httpParams, 50000);
				    		HttpClient httpClient = HttpClients.createDefault();
				    		HttpResponse response = httpClient.execute(request);
				    		// Only a 200 response goes on; any other status throws, and the catch
				    		// clears result.
				    		switch (response.getStatusLine().getStatusCode()) {
					    		case HttpStatus.SC_OK:
						  		    // レスポンスの受け取り
						  		  result = EntityUtils.toString(response.getEntity(), "UTF-8");
						  		  // Breaking here leaves result empty or "fail", so onPostExecute
						  		  // shows the failure dialog and nothing local is changed.
						  		  if(result == null || result.length() == 0 || result.equals("fail")){
					    		      break;
					    		    }
						  		  //DBを置き換え
						  		  String dstpath = myojiSamuraiDiagnosticUserDataDb.getPath();
						  		  File dstfile = new File(dstpath);

						  		  JSONObject resultJson = new JSONObject(result);

						          // The archive URL comes from the reply's userId, e.g. userId 42
						          // gives .../userDb/42.zip.
						          URL countryDbUrl = new URL(getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() +
						            "/myojiSamuraiDiagnosticWeb/userDb/" + resultJson.getString("userId") + ".zip");
									HttpURLConnection urlConnection = (HttpURLConnection)countryDbUrl.openConnection();
									urlConnection.setAllowUserInteraction(false);
									urlConnection.setInstanceFollowRedirects(true);
									urlConnection.setRequestMethod("GET");
									urlConnection.connect();
									// A non-200 reply for the archive is turned into an exception
									// so the catch clears result.
									if(urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK){
										throw new Exception();
									}

									DataInputStream in = new DataInputStream(urlConnection.getInputStream());
									File downloadfile = new File(getFilesDir(), "download.zip");
									DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(downloadfile.getAbsolutePath())));
									// The download is copied in 4096-byte chunks to download.zip
									// in the app's files directory.
									byte data[] = new byte[4096];
									int size;
									while(true){
									    size = in.read(data);
									    if(-1 == size){
									        break;
									    }
									    out.write(data, 0, size);
									}
									in.close();
									out.close();
									ZipFile zf = new ZipFile(downloadfile);
									// The entered key is used as the zip password only when the
									// archive is encrypted.
									if(zf.isEncrypted()){
										zf.setPassword(key.toCharArray());
									}
									// The path check runs before the old database is deleted, so a
									// rejected archive leaves the current database in place.
									checkZipEntries(zf, new File(dstfile.getParent()));
									if(dstfile.exists()){
										dstfile.delete();
									}
									// Entries are written into the database's directory under
									// their names in the archive; backup writes its one entry as
									// myojiSamuraiDiagnosticUser.db.
									zf.extractAll(dstfile.getParent());
									if(downloadfile.exists()){
										// deleteOnExit removes the download when the process ends,
										// which on success happens through System.exit.
										downloadfile.deleteOnExit();
									}
									break;
					    		default:
					    			throw new Exception("");
					    	  }

				      } catch (Exception e) {
				    	e.printStackTrace();
				    	// Clearing result makes any failure in this block show the failure dialog.
				    	result = "";
				      }
				return null;
			}

			@Override
			protected void onPostExecute(Void params){
				try{
					if (progressDialog != null && progressDialog.isShowing())
		                progressDialog.dismiss();

					if(result == null || result.length() == 0 || result.equals("fail")){
						AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
				           .setTitle("お知らせ")
				           .setMessage("引き継ぎが出来ませんでした。パスワードが正しいことをご確認の上、電波の良い所でお試しください。")
				           .setPositiveButton("OK", null)
				           .show();
						alertDialog.setCanceledOnTouchOutside(false);
					} else {
						SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();

				  		  // The reply is parsed again here because only the raw string was kept. A
				  		  // missing key or a non-numeric value lands in the catch below, after the
				  		  // database file has already been replaced.
				  		  JSONObject resultJson = new JSONObject(result);

				          // These keys are the same preference keys that the backup task reads and
				          // sends.
				          editor.putString("uuid", resultJson.getString("uuid"));
				          editor.putString("nickname", resultJson.getString("nickname"));
				          editor.putString("sex", resultJson.getString("sex"));
				          editor.putString("spouseName", resultJson.getString("spouseName"));
				          editor.putInt("country", Integer.parseInt(resultJson.getString("country")));
				          editor.putInt("officeRank", Integer.parseInt(resultJson.getString("officeRank")));
				          editor.putLong("evalDialogTime", Long.parseLong(resultJson.getString("evalDialogTime")));
				          editor.putLong("bootTime", Long.parseLong(resultJson.getString("bootTime")));
				          editor.putLong("lastBootTime", Long.parseLong(resultJson.getString("lastBootTime")));
				          editor.putLong("visitTime", Long.parseLong(resultJson.getString("visitTime")));
				          editor.putLong("godTime", Long.parseLong(resultJson.getString("godTime")));
				          editor.putLong("startTime", Long.parseLong(resultJson.getString("startTime")));

				          // commit writes the values to disk before returning, so they are saved
				          // before the process ends.
				          editor.commit();

					    		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
					    		   .setTitle("引き継ぎ完了")
					    		   .setMessage("データの引き継ぎが完了しました。一旦アプリを終了しますので、再度起動してください。")
					    		   .setPositiveButton("OK", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Ending the process makes the next launch open the
												// replaced database and the new preferences fresh.
												System.exit(0);
											}
									   	})
									   	.show();
					    		alertDialog.setCanceledOnTouchOutside(false);

					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
			           .setTitle("お知らせ")
			           .setMessage("引き継ぎが出来ませんでした。パスワードが正しいことをご確認の上、電波の良い所でお試しください。")
			           .setPositiveButton("OK", null)
			           .show();
					alertDialog.setCanceledOnTouchOutside(false);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the "hoge" extra and does nothing with it; an intent with no extras makes getExtras()
	 * return null and the call throws.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			String newMessage = intent.getExtras().getString("hoge");
		}

	};

	// データ保存OKボタンリスナ
	@SuppressWarnings("deprecation")
	public class BackupListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// Only the positive button acts; any other button index does nothing.
				case DialogInterface.BUTTON_POSITIVE:
		    		new AsyncTask<Void, Void, Void>(){
		    			String responseMessage;
		    			String errorMessage;
		    			String result = "";

		    	        @Override
		    	        protected void onPreExecute() {
		    	        }

		    			@Override
		    			protected Void doInBackground(Void... params) {
					    	  // A user id of 0 means the server lookup failed; returning early
					    	  // leaves result empty, so the failure dialog is shown.
					    	  int userId = getApplicationUserId();
					    	  if(userId == 0) return null;

		    				// 設定データを取得
		    				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);

					    	  // Each value reads its preference and falls back to an empty string
					    	  // or "0". For example, a stored country of 3 gives "3", and an unset
					    	  // one gives "0". The default of 1 in the second country read is
					    	  // reached only when the first read gave a non-zero value.
					    	  String uuid = (prefs.getString("uuid", "").length() != 0) ? prefs.getString("uuid", ""): "";
					    	  String nickname = (prefs.getString("nickname", "").length() != 0) ? prefs.getString("nickname", ""): "";
					    	  String sex = (prefs.getString("sex", "").length() != 0) ? prefs.getString("sex", ""): "";
					    	  String spouseName= (prefs.getString("spouseName", "").length() != 0) ? prefs.getString("spouseName", ""): "";
					    	  String country = (prefs.getInt("country", 0) != 0) ? Integer.toString(prefs.getInt("country", 1)): "0";
					    	  // The points come from IneCrypt rather than from these preferences
					    	  // and are sent in decimal text.
					    	  String inePoints = (IneCrypt.getInePoints(PreferenceActivity.this) != 0) ? Long.toString(IneCrypt.getInePoints(PreferenceActivity.this)): "0";
					    	  String officeRank = (prefs.getInt("officeRank", 0) != 0) ? Integer.toString(prefs.getInt("officeRank", 0)): "0";
					    	  String evalDialogTime = (prefs.getLong("evalDialogTime", 0) != 0) ? Long.toString(prefs.getLong("evalDialogTime", 0)): "0";
					    	  String bootTime = (prefs.getLong("bootTime", 0) != 0) ? Long.toString(prefs.getLong("bootTime", 0)): "0";
					    	  String lastBootTime = (prefs.getLong("lastBootTime", 0) != 0) ? Long.toString(prefs.getLong("lastBootTime", 0)): "0";
					    	  String visitTime = (prefs.getLong("visitTime", 0) != 0) ? Long.toString(prefs.getLong("visitTime", 0)): "0";
					    	  String godTime = (prefs.getLong("godTime", 0) != 0) ? Long.toString(prefs.getLong("godTime", 0)): "0";
					    	  String startTime = (prefs.getLong("startTime", 0) != 0) ? Long.toString(prefs.getLong("startTime", 0)): "0";
		    				try{
			    				  // 任意のURL
			    				  String webUrl = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() +
			    						  "/myojiSamuraiDiagnosticWeb/backup.htm";
						    	  HttpClient client = HttpClients.createDefault();

			    				HttpPost request = new HttpPost(webUrl);
			    				request.setHeader("ClientName","myojiAndroid");
			    				  ContentType plain = ContentType.create("text/plain", Consts.UTF_8);

			    				  MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			    				  // BROWSER_COMPATIBLE mode writes part headers the way a web form
			    				  // upload does.
			    				  entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			    				  entityBuilder.setCharset(Charset.forName("UTF-8"));
					    	  	  entityBuilder.addTextBody("uuid", uuid, plain);
					    	  	  entityBuilder.addTextBody("nickname", nickname, plain);
					    	  	  entityBuilder.addTextBody("sex", sex, plain);
					    	  	  entityBuilder.addTextBody("spouseName", spouseName, plain);
					    	  	  entityBuilder.addTextBody("country", country, plain);
					    	  	  entityBuilder.addTextBody("inePoints", inePoints, plain);
					    	  	  entityBuilder.addTextBody("officeRank", officeRank, plain);
					    	  	  entityBuilder.addTextBody("evalDialogTime", evalDialogTime, plain);
					    	  	  entityBuilder.addTextBody("bootTime", bootTime, plain);
					    	  	  entityBuilder.addTextBody("lastBootTime", lastBootTime, plain);
					    	  	  entityBuilder.addTextBody("visitTime", visitTime, plain);
					    	  	  entityBuilder.addTextBody("godTime", godTime, plain);
					    	  	  entityBuilder.addTextBody("startTime", startTime, plain);
		    					// The whole database file is read into memory and zipped there,
		    					// not on disk.
		    					String db = myojiSamuraiDiagnosticUserDataDb.getPath();
		    				  	FileInputStream in = new FileInputStream(new File(db));
		    				  	// A stored uuid shorter than 8 characters makes substring throw;
		    				  	// the outer catch leaves result empty and the failure dialog is
		    				  	// shown.
		    				  	String uuidPrefix = prefs.getString("uuid", "").substring(0, 8);
		    					byte[] bytes = null;
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                ZipOutputStream zos = null;
                                try {
                                    zos = new ZipOutputStream(baos,"UTF-8");
                                    // uuid先頭8文字とユーザIDをZIPのパスワードにする
									zos.setPassword((uuidPrefix + userId).getBytes("UTF-8"));
                                    ZipEntry zipEntry = new ZipEntry("myojiSamuraiDiagnosticUser.db");
                                    zos.putNextEntry(zipEntry);
                                    zos.write(getBytes(in));
                                    in.close();
                                    // finish writes the archive's closing records so that baos
                                    // holds a complete zip before its bytes are taken.
                                    zos.finish();
									bytes = baos.toByteArray();
                                } catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									// Rethrowing lets the outer catch end the task with result
									// still empty.
									throw new RuntimeException(e);
								} catch (IOException e) {
                                    e.printStackTrace();
                                    throw new RuntimeException(e);
                                } finally {
                                    try {
                                        if (zos != null)
                                            zos.close();
                                    } catch (IOException e) {
                                    }
                                }

		                           // The zipped database is sent as the "userDb" part with the
		                           // file name archive.zip.
		                           entityBuilder.addBinaryBody("userDb", bytes, ContentType.create("application/zip"), "archive.zip");

			    				  request.setEntity(entityBuilder.build());

			    				HttpResponse response = client.execute(request);
			    				int statusCode = response.getStatusLine().getStatusCode();

			    				// On a non-200 status result stays empty, so the user sees the
			    				// generic failure message; the status text is kept only in
			    				// errorMessage.
			    				if (statusCode != HttpStatus.SC_OK) {
			    					errorMessage = "ERROR:HttpStatus:"+statusCode;
			    				} else {
			    					HttpEntity httpEntity = response.getEntity();
			    					ByteArrayOutputStream os = new ByteArrayOutputStream();
			    					httpEntity.writeTo(os);
			    					// The whole response body, decoded with the platform default
			    					// charset, becomes the password shown to the user.
			    					responseMessage = os.toString();
			    					result = responseMessage;
			    				}
		    				} catch (Exception e){
		    					e.printStackTrace();
		    				}
							return null;
		    			}

		    			@Override
		    			protected void onPostExecute(Void params){
					    		// Any of these result values means the upload or the user lookup
					    		// failed.
					    		if(result == null || result.length() == 0  || result.equals("fail")){
						    		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
						    		   .setTitle("お知らせ")
						    		   .setMessage("バックアップが出来ませんでした。パスワードが正しいことをご確認の上、電波の良い所でお試しください。")
						    		   .setPositiveButton("OK", null)
						    		   .show();
						    		alertDialog.setCanceledOnTouchOutside(false);
						    	} else {
						    		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
						    		   .setTitle("バックアップ")
						    		   .setMessage("バックアップが完了しました。他の機種などにデータを引き継ぐには次のパスワードが必要になります。メモなどに記録し、忘れないようにしてください。\nパスワード："+result)
						    		   .setPositiveButton("OK", null)
						    		   .setNeutralButton("パスワードをコピー", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
									    			// The copied text puts a fixed label in front of the
									    			// password, so anything pasted into the restore
									    			// field must first have that label removed.
									    			cm.setText("戦国クイズ引き継ぎパスワード："+result);
									    			AlertDialog copiedDialog = new AlertDialog.Builder(new ContextThemeWrapper(PreferenceActivity.this, R.style.MyDialogTheme))
								    		    		   .setTitle("バックアップ")
								    		    		   .setMessage("パスワードをコピーしました。\nパスワード："+result)
								    		    		   .setPositiveButton("OK", null)
								    		    		   .show();
									    			copiedDialog.setCanceledOnTouchOutside(false);
												}
											})
						    		   .show();
						    		alertDialog.setCanceledOnTouchOutside(false);
						    	}

		    			}

		    		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    	// Yesが押された時の挙動
			    	break;
			  }
		}
	}

	// お問い合わせページを開くリスナ
	public class OkListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button opens the inquiry page; appName and "Android" are passed as
			// query parameters.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
			    	// Yesが押された時の挙動
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www2.inquiry-desk.example/gameInquiryOther/main.htm?app="+appName+"&os=Android"));
					startActivity(intent);
			    	break;

			  }
		}
	}
}
