/*
 * Runs the first-time user registration screen. It collects a nickname, a house chosen from a
 * spinner, a sex radio choice and a spouse name, then checks them on the UI thread. It sends them
 * to a server with an HTTP GET on a worker thread, using this activity as the Runnable. The reply
 * is kept in registResult and read by the main-thread handler. On "success" the handler saves the
 * profile to shared preferences and the local user database, then shows a dialog whose OK opens
 * the game start screen. Terms and privacy texts are downloaded with AsyncTasks that share the
 * same progressDialog field as registration.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

/**
 * Implementing Runnable lets the register button start new Thread(this), so run() is the worker
 * body for the server call.
 */
public class UserRegistActivity extends TemplateActivity implements Runnable {

	/* プログレスダイアログ */
	private ProgressDialog progressDialog;

	/* 結果  */
	String registResult;

	/* ユーザ情報 */
	String uuid = "";
	/**
	 * The user fields are written by the register listener on the UI thread before the worker
	 * starts. doRegist reads them on the worker and the handler saves them after the reply.
	 */
	String nickname = "";
	/**
	 * Holds the spinner position, not a database id. Position 0 is the blank placeholder entry, so
	 * a real choice is 1 or higher.
	 */
	int country = 0;
	String countryName = "";
	/**
	 * Holds "0" or "1" as a string, matching the value sent to the server and stored in
	 * preferences.
	 */
	String sex = "0";
	String spouseName = "";

	/**
	 * Database helpers obtained through getInstance in onCreate. The handler uses them to look up
	 * the chosen house and to record the start.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;//読み取り用
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;//読み取り用

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById call below, or those lookups find
		// nothing.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_regist);

		/* 登録ボタンのクリック処理を追加する */
		Button registButton = (Button)findViewById(R.id.registButton);
		registButton.setOnClickListener(registListener);

		/* 中止ボタンのクリック処理を追加する */
		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(cancelListener);

		/* 個人情報ボタンのクリック処理を追加する */
		Button privacyButton = (Button)findViewById(R.id.privacyButton);
		privacyButton.setOnClickListener(privacyListener);

		/* 利用規約ボタンのクリック処理を追加する */
		Button termsButton = (Button)findViewById(R.id.termsButton);
		termsButton.setOnClickListener(termsListener);

		/* ガイドダイアログ */
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setTitle("戦国クイズとは？")
			.setMessage("時は戦国時代。あなたの知識で小判をゲット！有名武将を倒し、天下統一を果たそう！")
			.setNeutralButton("OK", null)
			.show().setCanceledOnTouchOutside(false);

		/* インスタンスの取得 */
		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this,
		getResources().getAssets());
		// The readable handles are opened once here, when the screen is created.
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this,
		getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();
		AudioManager audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
		//ミュート設定を取得
		int ringerMode = audioManager.getRingerMode();
		//ユーザプリファレンスのオブジェクトを取得
		SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name)
				.toString(), MODE_PRIVATE);

		//国名を取得
		List<Map<String, Object>> countryRows = myojiSamuraiDiagnosticData.getHeadNames();

		//選択肢から国名をセット
		List<String> list = new ArrayList<String>();
		// The empty first item makes position 0 mean no house chosen, which the register listener
		// rejects.
		list.add("");
		for (Map<String, Object> row : countryRows) {
			// Each label is head name + 家 + country name in parentheses. For example, head "A" and
			// country "B" give "A家(B)". This text is later reused in the history entry.
			list.add(row.get("head_name").toString() + "家" + "(" + row.get("country_name").toString() + ")");
		}
		String[] itemArray = list.toArray(new String[0]);
		//セレクトリストのアイテム
		Spinner spinner = (Spinner)findViewById(R.id.countrySpinner);
		//アダプターの作成と設定
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, itemArray);
		//リソースの設定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//アダプターを設定
		spinner.setAdapter(adapter);

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Background music is restarted every time the screen comes to the front.
		super.onResume();
		//バックグラウンドのmp3をスタート
		BgmManager.getInstance(this).playSound(R.raw.hirogaru_kaze);
	};

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Stop is only requested here. onStop stops playback only if the mode is still
		// STOP_REQUESTED by then, so a mode change in between keeps the music playing.
		super.onPause();
		//バックグラウンドのmp3をストップ
		BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);

	};

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	};

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		//サウンドがストップ指定ならストップ
		if (BgmManager.getInstance(this).getMode()
			== BgmManager.BgmManagerState.STOP_REQUESTED) {
			// playSound(-1) is the call this class uses to stop the current track.
			BgmManager.getInstance(this).playSound(-1);
		}
	};

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	/**
	 * 戻るキーのイベントを無効化
	 */
	@Override
	public void onBackPressed() {}

	/**
	 * 登録 ボタンクリック時の処理 ユーザ登録を行う。
	 */
	View.OnClickListener registListener = new View.OnClickListener() {

		// Reads every input into the shared fields first, then validates. The order is nickname,
		// house, spouse name, and only the first failing check shows a dialog.
		public void onClick(View v) {
			EditText nicknameText = (EditText)findViewById(R.id.nicknameText);
			nickname = nicknameText.getText().toString();
			Spinner countrySpinner = (Spinner)findViewById(R.id.countrySpinner);
			// Position 0 is the blank entry, so rows from getHeadNames start at position 1.
			country = countrySpinner.getSelectedItemPosition();
			// Keeps the displayed label, e.g. "A家(B)", for the history message written on success.
			countryName = (String)((Spinner)findViewById(R.id.countrySpinner)).getSelectedItem();
			RadioGroup sexRadioGroup = (RadioGroup)findViewById(R.id.sexRadioGroup);
			EditText spouseNameText = (EditText)findViewById(R.id.spouseNameText);

			spouseName = spouseNameText.getText().toString();
			// Only radio0 gives "0". Any other checked button, or none checked, gives "1".
			if (sexRadioGroup.getCheckedRadioButtonId() == R.id.radio0) sex = "0";
			else sex = "1";

			//UUIDの作成
			uuid = UUID.randomUUID().toString();
			if (nickname.length() != 0) {
				if (country == 0) {
					new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
						R.style.MyDialogTheme)).setTitle("お知らせ")
						.setMessage("家を選択してください")
						.setNeutralButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
				} else if (spouseName.length() == 0) {
					new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
						R.style.MyDialogTheme)).setTitle("お知らせ")
						.setMessage("伴侶の名前を入力してください")
						.setNeutralButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
				} else {
					//プログレスダイアログを表示
					progressDialog = new ProgressDialog(UserRegistActivity.this);
					progressDialog.setTitle("通信中");
					progressDialog.setMessage("登録中・・・");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The dialog is shown before the thread starts, so it is visible for the whole
					// request.
					progressDialog.show();
					//スレッドを起動
					new Thread(UserRegistActivity.this).start();
				}

			} else {
				new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
					R.style.MyDialogTheme)).setTitle("お知らせ")
					.setMessage("ニックネームは必ず入力してください。")
					.setNeutralButton("OK", null)
					.show()
					.setCanceledOnTouchOutside(false);
			}
		}
	};
	/**
	 * 個人情報 ボタンクリック時の処理
	 */
	View.OnClickListener privacyListener = new View.OnClickListener() {

		public void onClick(View v) {
			showPrivacyDialog();
		}
	};

	/**
	 * 利用規約 ボタンクリック時の処理
	 */
	View.OnClickListener termsListener = new View.OnClickListener() {

		public void onClick(View v) {
			showTermsDialog();
		}
	};
	/**
	 * 中止 ボタンクリック時の処理 前画面へ戻る。
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {

		public void onClick(View v) {
			//前の画面に戻る
			finish();
		}
	};

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		//ユーザ登録
		registResult = doRegist();
		//ハンドラにメッセージを送る
		handler.sendEmptyMessage(0);
	}

	/**
	 * ユーザ登録
	 * 
	 * @return 処理結果
	 */
	public String doRegist() {
		//「登録」を実行するサーブレットのURL
		String urlstring = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString()
			+ "/myojiSamuraiDiagnosticWeb/userRegist.htm?";
		// Stays null if building the request or the network call throws. The handler treats null
		// as a failure.
		String result = null;
		try {
			//入力された情報をurlstringの後ろに付加する
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sent as GET query parameters. The house is sent as its spinner position in decimal
			// text, e.g. position 3 gives "3".
			params.add(new BasicNameValuePair("uuid", uuid));
			params.add(new BasicNameValuePair("nickname", nickname));
			params.add(new BasicNameValuePair("country", Integer.toString(country)));
			params.add(new BasicNameValuePair("sex", sex));
			params.add(new BasicNameValuePair("spouseName", spouseName));
			//文字列の受け渡しはHTTPのGETメソッドを使う
			NetworkUtil networkUtil = new NetworkUtil();
			//サーブレットの実行結果を受け取る
			networkUtil.doGetHttp(urlstring, params);
			//受け取った結果を渡す
			result = networkUtil.getData();
		} catch (Exception ex) {}
		// Returns the server's reply text as given by NetworkUtil.getData. Its value decides the
		// branch taken in the handler.
		return result;
	}

	/*
	 * (非 Javadoc)利用規約の表示
	 */
	private void showTermsDialog() {

		//非同期処理
		new AsyncTask<String, Integer, String>() {
			//処理の前にプログレスダイアログを表示
			protected void onPreExecute() {
				// Runs on the UI thread before the download. Errors while showing the dialog are
				// only printed, and the download still proceeds.
				try {
					//プログレスダイアログを表示
					progressDialog = new ProgressDialog(UserRegistActivity.this);
					progressDialog.setTitle("読み込み中。");
					progressDialog.setMessage("しばらくお待ち下さい…");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//バックグランドで処理する内容
			@Override
			protected String doInBackground(String... args) {
				URL url;
				String html = null;
				try {
					// Any non-200 status leaves html null, which onPostExecute turns into the
					// could-not-load dialog.
					url = new URL("https://www.app-maker.example/android/myojiSamuraiDiagnostic/terms.txt");
					// URLとの接続状態を表す変数
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					// ステータスコードの確認(アクセス情報の取得)
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 取得したHTMLの入力
						InputStream in = con.getInputStream();
						// No charset is given, so the reader decodes with the platform default
						// charset.
						InputStreamReader inStreamReader = new InputStreamReader(in);
						StringBuilder stringBuilder = new StringBuilder();
						char[] buf = new char[1024];
						int readLen = 0;
						// Reads up to 1024 chars per pass and appends only the count actually
						// read. A return of -1 means end of stream and ends the loop.
						while (true) {
							readLen = inStreamReader.read(buf);
							if (readLen < 0) {
								break;
							}
							stringBuilder.append(buf, 0, readLen);
						}
						html = stringBuilder.toString();
						// Replaces each "&appName" placeholder in the downloaded terms with the
						// app title. The privacy text gets no such replacement.
						html = html.replace("&appName", "戦国クイズ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return html;
			}

			// Runs on the UI thread after the download. It dismisses whatever dialog the shared
			// progressDialog field currently holds.
			@Override
			protected void onPostExecute(String result) {
				try {
					//プログレスダイアログがまだ表示されている場合は非表示にする
					if (progressDialog != null) progressDialog.dismiss();

					// A null result covers exceptions, non-200 status and any other path that
					// never set html.
					if (result != null) {
						new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
							R.style.MyDialogTheme)).setTitle("利用規約")
							.setMessage(result)
							.setNeutralButton("OK", null)
							.show()
							.setCanceledOnTouchOutside(false);

					} else new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
						R.style.MyDialogTheme)).setTitle("お知らせ")
						.setMessage("読み込みできませんでした。再度お試しください。")
						.setNeutralButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
		// waiting in the default serial queue.
		;
	}

	/**
	 * 完了時のイベントリスナーを定義した内部クラス
	 */
	public class CompletedListener implements DialogInterface.OnClickListener {

		/* (非 Javadoc)
		 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			//押されたボタンを判定する
			if (whichButton == DialogInterface.BUTTON3) {
				// BUTTON3 is the neutral button slot, which matches the setNeutralButton used for
				// the completion dialog.
				Intent intent = new Intent(UserRegistActivity.this, GameStartActivity.class);
				startActivity(intent);
				try {
					// Blocks the calling thread, the UI thread for a dialog click, for one second
					// between starting the next screen and closing this one.
					Thread.sleep(1000L);
				} catch (Exception ex) {}

				//登録画面を閉じる
				finish();
			}

		}
	}

	/*
	 * (非 Javadoc)個人情報の表示
	 */
	private void showPrivacyDialog() {
		// Same download-and-show flow as showTermsDialog, but for the privacy text and without
		// placeholder replacement.
		new AsyncTask<String, Integer, String>() {
			//処理の前にプログレスダイアログを表示
			protected void onPreExecute() {
				try {
					//プログレスダイアログを表示
					progressDialog = new ProgressDialog(UserRegistActivity.this);
					progressDialog.setTitle("読み込み中。");
					progressDialog.setMessage("しばらくお待ち下さい…");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//バックグランドで処理する内容
			@Override
			protected String doInBackground(String... args) {
				URL url;
				String html = null;
				try {
					// Any non-200 status leaves html null, so the could-not-load dialog is shown
					// instead of the text.
					url = new URL("https://www.app-maker.example/privacy.txt");
					// URLとの接続状態を表す変数
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					// ステータスコードの確認(アクセス情報の取得)
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 取得したHTMLの入力
						InputStream in = con.getInputStream();
						// No charset is given, so the reader decodes with the platform default
						// charset.
						InputStreamReader inStreamReader = new InputStreamReader(in);
						StringBuilder stringBuilder = new StringBuilder();
						char[] buf = new char[1024];
						int readLen = 0;
						// Reads up to 1024 chars per pass until read returns -1, appending only
						// the chars actually read.
						while (true) {
							readLen = inStreamReader.read(buf);
							if (readLen < 0) {
								break;
							}
							stringBuilder.append(buf, 0, readLen);
						}
						html = stringBuilder.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return html;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					//プログレスダイアログがまだ表示されている場合は非表示にする
					if (progressDialog != null) progressDialog.dismiss();

					// A null result, from any failure or a non-200 status, gives the retry message
					// instead of the policy text.
					if (result != null) {
						new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
							R.style.MyDialogTheme)).setTitle("個人情報保護に関する方針")
							.setMessage(result)
							.setNeutralButton("OK", null)
							.show()
							.setCanceledOnTouchOutside(false);

					} else new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this,
						R.style.MyDialogTheme)).setTitle("お知らせ")
						.setMessage("読み込みできませんでした。再度お試しください。")
						.setNeutralButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		;

	}

	/**
	 * 処理終了を表すのハンドラ
	 */
	private Handler handler = new Handler() {
		// Created with the no-argument constructor during activity construction, so it runs on the
		// main thread where dialogs may be shown. It is reached through the sendEmptyMessage(0) in
		// run.
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog created in the register listener before any result
			// dialog appears.
			progressDialog.dismiss();
			// Null, empty or "fail" gives the generic retry message. "mailaddress-error" and any
			// other unknown reply give the same message, so only an exact "success" saves
			// anything.
			if (registResult == null || registResult.length() == 0 || registResult.equals("fail")) {
				//エラーポップアップ
				new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
					.setTitle("お知らせ")
					.setMessage("登録できませんでした。再度お試しください。")
					.setNeutralButton("OK", null)
					.show()
					.setCanceledOnTouchOutside(false);
			} else {
				if (registResult.equals("mailaddress-error")) {
					//エラーポップアップ
					new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
						.setTitle("お知らせ")
						.setMessage("登録できませんでした。再度お試しください。")
						.setNeutralButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
				} else if (registResult.equals("success")) {
					//ユーザプリファレンスのオブジェクトを取得
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name)
							.toString(), MODE_PRIVATE);
					// The values put below are only written to storage by the commit after the
					// database inserts.
					SharedPreferences.Editor editor = prefs.edit();
					//登録済みのユーザ情報を保存する
					editor.putString(getText(R.string.uuid).toString(), uuid);
					editor.putString("nickname", nickname);
					editor.putInt("country", country);
					editor.putString("sex", sex);
					// The 5000 starting points go through IneCrypt, not through this editor, so
					// they are stored whether or not the later commit succeeds.
					IneCrypt.setInePoints(UserRegistActivity.this, 5000L);
					editor.putString("spouseName", spouseName);
					editor.putInt("officeRank", 0);
					// Records the start in the user database. For example, label "A家(B)" gives
					// "A家(B)からスタートしました" with flag "1".
					myojiSamuraiDiagnosticUserData.insertVillageHistory(countryName + "からスタートしました",
						"1");
					// Looks up the house by the spinner position. Its area value must be integer
					// text, or Integer.parseInt throws inside this handler.
					Map<String, Object> countryRow = myojiSamuraiDiagnosticData.getCountry(country);
					myojiSamuraiDiagnosticUserData.insertCountry(country, countryRow.get("head_name")
							.toString(), "1", Integer.parseInt(countryRow.get("area").toString()));
					// commit writes synchronously and returns a success flag, which is not checked
					// here.
					editor.commit();

					// Pressing OK on the completion dialog goes through CompletedListener, which
					// opens the game start screen and closes this one.
					CompletedListener completedListener = new CompletedListener();
					new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
						.setTitle("登録完了")
						.setMessage("登録完了しました")
						.setNeutralButton("OK", completedListener)
						.show()
						.setCanceledOnTouchOutside(false);

				} else {
					//エラーポップアップ
					new AlertDialog.Builder(new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
						.setTitle("お知らせ")
						.setMessage("登録できませんでした。再度お試しください。")
						.setNeutralButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
				}
			}
		}
	};
}
