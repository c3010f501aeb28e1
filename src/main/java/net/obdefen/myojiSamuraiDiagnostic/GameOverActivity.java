/*
 * Runs the ending sequence. On creation it records the top office rank in preferences and in the
 * history tables, but only the first time, and it inserts the item with id 348 into the user data
 * on every creation. Each tap of the next button shows the scene numbered by the scene counter and
 * then increments it; scene 5 reveals the share buttons, and the tap after that opens the main
 * screen and finishes. Background music starts on resume. onPause only requests a stop, and onStop
 * carries it out if the request still stands.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Map;

public class GameOverActivity extends TemplateActivity {

	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;

	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	/**
	 * Scene counter, starting at 1; values 1 to 5 select a scene, and anything higher leaves the
	 * screen.
	 */
	int scene;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_over);

        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

		//SharedPreferences
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =prefs.edit();

		//役職ランクが299になっていなければ、299に設定して履歴に登録（役職ランクが上がっても登録されないようにするためのif）
		if(prefs.getInt("officeRank", 0) < 299)
		{

			editor.putInt("officeRank", 299);
			// commit writes synchronously, so the rank is stored before the history rows are
			// inserted, and a later creation of this activity skips this block.
			editor.commit();
			myojiSamuraiDiagnosticUserData.insertVillageHistory("「征夷大将軍・明皇帝」に任命されました！", "40");

			myojiSamuraiDiagnosticUserData.insertOfficeRankHistory("征夷大将軍・明皇帝", 299);
		}

		// This sits outside the rank check, so it runs every time the activity is created,
		// including recreation.
		Map item = myojiSamuraiDiagnosticData.getItem(348);
        myojiSamuraiDiagnosticUserData.insertItem(item);

		//初めのシーンを設定
        scene = 1;

		AudioManager am = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
        am.getRingerMode();

        Button nextButton = (Button)findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);
	}

    @Override
    protected void onResume() {
        // BGMを再生する
        super.onResume();
        // Called on every resume, so the track restarts whenever the user returns to this screen.
        BgmManager.getInstance(this).playSound(R.raw.hakusai);
    }

    @Override
    protected void onPause() {
        // BGMの停止を要求する
        super.onPause();
        // Only a stop request is set here; the music actually stops in onStop, if the mode is
        // still this request.
        BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

	View.OnClickListener nextListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	//ローカルデータを読み込む
    		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
    		Button nextButton = (Button)findViewById(R.id.nextButton);
    		TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);
    		// The counter is read before the increment at the end, so the first tap shows scene
    		// 1's content and leaves the counter at 2; after five taps it is 6, and the sixth tap
    		// takes the final branch.
    		if(scene == 1)
    		{
    			((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.game_over2);
    			commentsTextView.setText("皆の者、よく聞け。" +
						"\nこのたび明の皇帝に任ぜられることとなった。"
						);
    		}
    		else if(scene == 2)
    		{
    			((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.game_over3);
    			commentsTextView.setText("日本のみならず、明国の民たちも豊かな暮らしができるよう、力を尽くしてまいろうぞ。");
    		}
    		else if(scene == 3)
    		{
    			((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.game_over4);
    			commentsTextView.setText("日本に戻ってきました。");
    		}
    		else if(scene == 4)
    		{
    			((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.game_over5);
    			commentsTextView.setText("ここまで来れたのも皆の働きのおかげ。礼を申すぞ。");
    		}
    		else if(scene == 5)
    		{
    			((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.game_over6);
    			nextButton.setText("OK");
    			commentsTextView.setText("あなたは真の武士診断王となりました。これから日本と世界のため立派な王としてご活躍ください。" +
						"ぜひこの後もクイズに答え、武士診断王としてランキングの上位に上り詰めてください。" +
						"\nお疲れ様でした！");
				TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
				// The share buttons get their listeners only here, when the table is made visible
				// on the last scene.
				tableLayout.setVisibility(View.VISIBLE);

				//ボタンの設定
				Button tweetButton = (Button)findViewById(R.id.twitterButton);
				tweetButton.setOnClickListener(tweetListener);
				Button facebookButton = (Button)findViewById(R.id.facebookButton);
				facebookButton.setOnClickListener(facebookListener);
				Button lineButton = (Button)findViewById(R.id.lineButton);
				lineButton.setOnClickListener(lineListener);

    		}
    		else
    		{
                Intent intent = new Intent(GameOverActivity.this, MainActivity.class);
                startActivity(intent); //結果を受け取る時は startActivityForResult を使う(今回は不要)
        		// Sleeps for one second on the click thread after starting the main screen and
        		// before finishing this one.
        		try{
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				finish();
    		}


    		// Also runs after the final branch, but by then finish has been called, so the value
    		// is no longer used.
    		scene++;
        }
    };


    View.OnClickListener tweetListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        		//ツイートボタン
        		String tweetUrl = "https://twitter.com/intent/tweet?"
        				+"text="
        				+URLEncoder.encode("【戦国クイズ】征夷大将軍・明皇帝に任命され、武士診断王の称号を得ました https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ", "utf-8");

        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        		// NEW_TASK together with MULTIPLE_TASK opens the browser or app in a new task
        		// rather than on top of this one.
        		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        		GameOverActivity.this.startActivity(i);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    };

    View.OnClickListener facebookListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        		//Facebookボタン
        		String facebookUrl = "https://www.facebook.com/dialog/feed?"
        				+"app_id=YOUR_FACEBOOK_APP_ID"
        				+"&display=popup"
        				+"&description="
        				+URLEncoder.encode("【戦国クイズ】征夷大将軍・明皇帝に任命され、武士診断王の称号を得ました https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ", "utf-8")
        				+"&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic"
        				+"&redirect_uri=https://quiz-app.example";

        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        		GameOverActivity.this.startActivity(i);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    };

    View.OnClickListener lineListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
    			PackageManager pm = GameOverActivity.this.getPackageManager();
    			//パッケージ名を指定してパッケージマネージャに該当アプリがインストールされているかを確認
    			try {
    				// getApplicationInfo throws NameNotFoundException when the package is not
    				// installed, which sends control to the catch that shows the notice dialog.
    				pm.getApplicationInfo("jp.naver.line.android", 0);
    				//インストールされているならLINEを起動

    		    	SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
    		    	//メッセージをURLエンコード
    				String message = "【戦国クイズ】征夷大将軍・明皇帝に任命され、武士診断王の称号を得ました https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
    		    	String urlMessage = URLEncoder.encode(message, "utf-8");
    				// The encoded message is placed after the app's own URI scheme path, and the
    				// installed app handles the resulting view intent.
    				Uri uri = Uri.parse("line://msg/text/"+urlMessage);
    				Intent i = new Intent(Intent.ACTION_VIEW, uri);
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	    		GameOverActivity.this.startActivity(i);
    			} catch (PackageManager.NameNotFoundException e) {
    				//例外発生＝パッケージが見つからなかった場合

    				AlertDialog.Builder lineYes = new AlertDialog.Builder(new ContextThemeWrapper(GameOverActivity.this,R.style.MyDialogTheme));
    		        lineYes.setTitle("")
    		        .setMessage("LINEがインストールされていません")
    		        .setPositiveButton("OK", null)
    		        .show().setCanceledOnTouchOutside(false);
    			}

        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// 停止要求中ならBGMを止める
		super.onStop();
		// Playback stops only if onPause requested a stop and no other screen has changed the mode
		// in the meantime. Passing -1 to playSound stops the music.
		if(BgmManager.getInstance(GameOverActivity.this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.getInstance(GameOverActivity.this).playSound(-1);
		}
    }
}
