/*
 * Lets the user view and update their profile. On a fresh start, a worker thread fetches the
 * profile for the stored uuid, and the handler fills the nickname and sex fields on the main
 * thread. Spouse name and country come only from shared preferences. The update button checks the
 * input, sends it with the uuid on an AsyncTask, and on a usable reply saves the values to
 * preferences and offers an OK that closes the screen. Music starts on resume and stops on stop
 * only when a pause has requested it.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * マイページ
 */
public class UserMyPageActivity extends TemplateActivity implements Runnable {
	/**
	 * Set by the update listener before its task starts, then read by doRegist on the background
	 * thread and by onPostExecute when writing preferences.
	 */
	String nickname = "";
	String sex = "";
	String prefecture = "";
	String spouseName = "";

	// サーバーレスポンス
	String serverResponse;

	// プログレスダイアログ
	private ProgressDialog progressDialog;

	// データクラス
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;

	/**
	 * GET通信終了時
	 */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	@Override
        public void handleMessage(Message msg){

    		// doGet returns null on a failed request or a non-200 status, and the server may
    		// answer "fail". In those cases the fields keep their layout values and only the
    		// spinner is closed.
    		if (serverResponse != null && serverResponse.length() != 0 && !serverResponse.equals("fail")) {
    			Map<String, String> mypageData = parseJSON(serverResponse);
    			EditText nicknameText = (EditText)findViewById(R.id.nicknameText);
    			nicknameText.setText(mypageData.get("nickname"));
    			String sex = mypageData.get("sex");
    			// parseJSON leaves out every key from the first missing one on, and all of them for
    			// a reply that is no JSON, so sex may be null; then neither button is checked. Only
    			// "0" selects radio0, while every other value, including an unexpected one, selects
    			// radio1.
    			if ("0".equals(sex)) {
    				((RadioButton) findViewById(R.id.radio0)).setChecked(true);
    			} else if (sex != null) {
    				((RadioButton) findViewById(R.id.radio1)).setChecked(true);
    			}
    		}

			// プログレスダイアログを閉じます.
			progressDialog.dismiss();
        }
    };

	/**
	 * 更新処理
	 */
    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// ニックネーム取得
			EditText nicknameText = (EditText)findViewById(R.id.nicknameText);
			nickname = nicknameText.getText().toString();

			// 性別取得
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.sexRadioGroup);
			// No checked button gives -1, which like radio1 falls to "1". So only an explicit
			// radio0 choice sends "0".
			int id = radioGroup.getCheckedRadioButtonId();
			if (id == R.id.radio0) {
				sex = "0";
			} else {
				sex = "1";
			}

			// 配偶者の名字
			EditText spouseNameText = (EditText)findViewById(R.id.spouseNameText);
			spouseName = spouseNameText.getText().toString();

			// 入力チェックします.
			boolean checkFlag = true;

			// ニックネーム
			if (nickname.length() == 0) {
				checkFlag = false;
			}

			if (!checkFlag) {
				AlertDialog.Builder aDlg = new AlertDialog.Builder(
						new ContextThemeWrapper(UserMyPageActivity.this,R.style.MyDialogTheme));
				aDlg.setTitle("お知らせ")
					.setMessage("ニックネームを入力してください。")
					.setNeutralButton("OK",null)
					.show().setCanceledOnTouchOutside(false);
				return;
			}

			// 配偶者名字
			if (spouseName.length() == 0) {
				checkFlag = false;
			}

			if (!checkFlag) {
				AlertDialog.Builder aDlg = new AlertDialog.Builder(
						new ContextThemeWrapper(UserMyPageActivity.this,R.style.MyDialogTheme));
				aDlg.setTitle("お知らせ")
					.setMessage("伴侶の名前を入力してください")
					.setNeutralButton("OK",null)
					.show().setCanceledOnTouchOutside(false);
				return;
			}

        	// ユーザーを登録しに行きます.
        	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

        		// Stays "" only if doRegist throws past its own catch, and becomes null when
        		// doRegist swallows a failure. onPostExecute treats both as failure.
        		String result = "";

	        	@Override
	        	protected void onPreExecute(){
	        		// Goes through onCreateDialog(0), which builds the saving spinner and stores
	        		// it in progressDialog, replacing the loading one.
	        		showDialog(0);
	        	}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						result = doRegist();

					} catch (Exception e) {
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void res) {
					// Same success test as the handler: not null, not empty and not the literal
					// "fail".
					if (result != null && result.length() != 0 && !result.equals("fail")) {

						// SharePreferencesに新しい情報を書き込む
						SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("nickname", nickname);
						editor.putString("sex", sex);
						editor.putString("spouseName", spouseName);
						// Preferences are written before the completion dialog, so the new values
						// are kept even if the user leaves without pressing OK.
						editor.commit();

						// 登録しました.
						CompletedListener listener = new CompletedListener();
						AlertDialog.Builder aDlg = new AlertDialog.Builder(
								new ContextThemeWrapper(UserMyPageActivity.this,R.style.MyDialogTheme));
						aDlg.setTitle("更新完了")
							.setMessage("ユーザー情報の更新が完了しました。")
							.setNeutralButton("OK",listener)
							.show().setCanceledOnTouchOutside(false);

					} else {
						// ユーザー登録失敗
                        AlertDialog.Builder aDlg = new AlertDialog.Builder(
                        		new ContextThemeWrapper(UserMyPageActivity.this,R.style.MyDialogTheme));
                        aDlg.setTitle("お知らせ")
                            .setMessage("登録できませんでした。再度お試しください。")
                            .setNeutralButton("OK",null)
                            .show().setCanceledOnTouchOutside(false);
					}

					try {
						// dismissDialog throws IllegalArgumentException when no dialog with this
						// id was shown through showDialog; the catch keeps that from reaching the
						// caller.
						dismissDialog(0);
					} catch (Exception e) {
					}
				}
        	};
        	// The thread pool lets the save run alongside other AsyncTasks instead of waiting in
        	// the default serial queue.
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    };

	/**
	 * キャンセル押下
	 */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// Leaves without sending, so any edits on screen are dropped.
			finish();
        }
    };

	/**
	 * インナークラス
	 * CompletedListener
	 * 終了確認ダイアログ時の挙動を設定します.
	 */
    public class CompletedListener implements DialogInterface.OnClickListener{
    	@Override
    	public void onClick(DialogInterface dialog , int which){
    		// Only a neutral button is set on the completion dialog, so this is its OK press.
    		if(which==AlertDialog.BUTTON_NEUTRAL){
    			finish();
    		}
    	}
    }

	/**
	 * アクティビティ生成直後の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mypage);

        // 画面回転時は、処理しない.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
        	// With restored state, no fetch thread starts and no loading spinner is built here.
        	// The empty response would count as no data.
        	serverResponse = "";
        } else {

        	// プログレスダイアログを設定します.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ取得中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        	// プログレスダイアログを起動します.
        	progressDialog.show();

            // サーバーデータ取得を起動します.
        	Thread thread = new Thread(this);
        	// The thread runs this activity's run(), which stores the reply in serverResponse
        	// before messaging the handler. The handler therefore reads a value that is already
        	// set.
        	thread.start();
        }

    	// データ
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());

    	// SharePreferencesに保存されているデータを取得してみる
    	SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

    	// 配偶者の名字
		TextView spouseNameText = (TextView)findViewById(R.id.spouseNameText);
    	// The spouse name shown here comes from preferences alone; the server reply never fills
    	// it.
    	spouseNameText.setText(pref.getString("spouseName", ""));

    	// 国
    	int countryId = pref.getInt("country", 0);
    	Map countryData = myojiSamuraiDiagnosticData.getCountry(countryId);
		TextView countryText = (TextView)findViewById(R.id.countryText);
		countryText.setText(countryData.get("head_name").toString() + "家(" + countryData.get("country_name").toString() + ")");

        // 更新ボタン
        findViewById(R.id.updateButton).setOnClickListener(updateListener);

        // キャンセルボタン
        findViewById(R.id.cancelButton).setOnClickListener(cancelListener);

	}

    /**
     * レジューム時の処理
     */
	@Override
	protected void onResume() {
		super.onResume();

        BgmManager.getInstance(this).playSound(R.raw.hirogaru_kaze);

	}

    /**
     * 一時停止時の処理
     */
	@Override
	protected void onPause() {
		super.onPause();

        BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

    /**
     * 開始時の処理
     */
	@Override
	public void onStart() {
		super.onStart();
	}

    /**
     * 停止時の処理
     */
	@Override
	public void onStop() {
		super.onStop();

		// ＢＧＭの停止要求が出されているのみ、音楽を停止します。
		// (一時停止時に、音楽を停止しないようにするための制御です。)
		if(BgmManager.getInstance(this).getMode()  == BgmManager.BgmManagerState.STOP_REQUESTED ){
			BgmManager.getInstance(this).playSound(-1);
		}
	}

    /**
     * 破棄時の処理
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading spinner closes with the screen (a rotation included), so a load that ends
		// later finds it closed instead of dismissing a dialog whose window is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * dispatchKeyEvent
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * ダイアログを生成します
	 * @param id ダイアログID
	 */
	@Override
	protected Dialog onCreateDialog(int id){

		// Ids other than 0 keep whatever the superclass returns.
		Dialog dialog = super.onCreateDialog(id);

		switch(id){
		case 0:
			// プログレスダイアログの設定
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("通信中");
            progressDialog.setMessage("データ保存中・・・");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog = progressDialog;
			break;
		}
		return dialog;
	}

	/**
	 * サーバー通信
	 */
	@Override
	public void run() {
		// サーバーと通信して、画面情報を取得します.
		serverResponse = doGet();

		// Handlerへ送信して、画面に反映します.
		handler.sendEmptyMessage(0);
	}

	/**
	 * サーバ通信
	 */
	public String doGet() {

		// サーバーのURL
		String url = getText(R.string.https).toString() +
				getText(R.string.serverUrlHttps).toString() +
				"/myojiSamuraiDiagnosticWeb/userMyPageJSON.htm?";

		try {

			// パラメータを設定して、下記のように実行する.
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // ユーザーUUID
            // SharePreferencesに保存されているデータを取得してみる
        	SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
    	    // A missing uuid preference sends an empty value, giving "uuid=".
    	    params.add(new BasicNameValuePair("uuid", pref.getString(getText(R.string.uuid).toString(), "")));

            // Values are URL-encoded, so a uuid "a b" becomes "uuid=a+b", appended after the "?"
            // already ending url.
            String queryString = URLEncodedUtils.format(params, "UTF-8");	// GETの場合

			HttpGet get = new HttpGet(url+queryString);
			// Every request sent from here carries this fixed ClientName header.
			get.setHeader("ClientName", "myojiAndroid");
		    HttpClient client = HttpClients.createDefault();
			HttpResponse response = client.execute(get);
			// Any status other than 200 is thrown and caught below, so it returns null just as a
			// network error does.
			if ( response.getStatusLine().getStatusCode() != 200 ) {
				throw new Exception("");
			}
		    return EntityUtils.toString(response.getEntity(), "UTF-8");


		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * JSONを解析してマップに変換する
	 *
	 * @param jsonstr JSON文字列
	 * @return 解析結果
	 */
	public Map<String, String> parseJSON(String jsonstr) {

		Map<String, String> data = new HashMap<String, String>();

		try {

			// Text that is not a JSON object throws here, leaving the map empty.
			JSONObject json = new JSONObject(jsonstr);

			// UUID
			data.put("uuid", json.get("UUID").toString());

			// ニックネーム
			data.put("nickname", json.get("NICKNAME").toString());

			// 性別
			data.put("sex", json.get("SEX").toString());

			// ユーザーID
			data.put("userId", json.get("USERID").toString());

		} catch (JSONException e) {
		}

		// Never null: the map is empty, partial or holds all four keys.
		return data;
	}

	/**
	 * データを送信します.
	 */
	public String doRegist() {

		// データを送信します.
		// サーバーのURL
		String url = getText(R.string.https).toString() +
				getText(R.string.serverUrlHttps).toString() +
				 "/myojiSamuraiDiagnosticWeb/userMyPage.htm?";

		try {

			// パラメータを設定して、下記のように実行する.
          List<NameValuePair> params = new ArrayList<NameValuePair>();

          // ニックネーム
          params.add(new BasicNameValuePair("nickname", nickname));

          // 性別
          params.add(new BasicNameValuePair("sex", sex));

          // 配偶者名字
          params.add(new BasicNameValuePair("spouseName", spouseName));

          // UUID
          // SharePreferencesに保存されているデータを取得してみる
      	  SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
          // Same uuid lookup as doGet, with an empty default.
          params.add(new BasicNameValuePair("uuid", pref.getString(getText(R.string.uuid).toString(), "")));

          NetworkUtil networkUtil = new NetworkUtil();
          // The base URL ending in "?" and the parameter list go to NetworkUtil separately, unlike
          // doGet, which builds the query string itself.
          networkUtil.doGetHttp(url, params);

          // The server's reply text is passed back unchanged for onPostExecute to judge.
          return networkUtil.getData();

		} catch (Exception e) {
			// Any exception from building or sending the request ends as null, which onPostExecute
			// treats as a failed save.
			return null;
		}
	}
}
