/*
 * Runs one battle screen of the samurai village game. onCreate picks a random enemy family,
 * household count and sprite, shows the player's equipped items and a combined power multiplier,
 * and wires the start, escape and item-list listeners. Starting the fight builds two health gauges
 * and a Timer whose task posts battle() to the main thread every 1500 ms, alternating player and
 * enemy hits until one gauge reaches zero width. A win shows share buttons and an OK that pays
 * coins or offers the enemy as retainers; a loss or an escape takes coins or residents. Each path
 * ends in a non-cancelable dialog whose OK opens another activity and finishes this one, and an
 * interstitial ad loaded in onCreate may be shown after a win.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;

public class BattleActivity extends TemplateActivity {

	/**
	 * Singleton helper for the game data; this class calls getMyoji, getMyojiByKanji, getItem and
	 * getCountry on it.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	/**
	 * Singleton helper for the player's data: population, equipped items, residents and the
	 * history tables all go through it.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	/**
	 * Row for the randomly chosen enemy surname; its "myoji_kanji" and "famous" values are copied
	 * out in onCreate.
	 */
	Map myojiMap;
	/**
	 * Enemy surname text, used in every message and as the key passed to getMyojiByKanji; when
	 * that call returns 0, the messages leave out the household suffix and count.
	 */
	String enemyMyoji;
	/**
	 * Actual enemy household size, 1 to 3. This value, not the displayed count, is what joins the
	 * village when the enemy is recruited.
	 */
	int enemyNum;
	/**
	 * Count shown to the player, scaled from the village population in onCreate; it only feeds
	 * text.
	 */
	int dispEnemyNum;
	/**
	 * Equipment bonuses in percent: offense raises the damage dealt, and defense (equipment plus
	 * buildings) lowers the damage taken.
	 */
	double itemEffectOffense;
	double itemEffectDefense;
	/**
	 * Turn counter set to 0 in onCreate; even values are player attacks and odd values enemy
	 * attacks, so the first tick is always the player's.
	 */
	int turn;
	String famous;
	MediaPlayer shortSoundHit;
	MediaPlayer shortSoundWin;
	/**
	 * Display density from DisplayMetrics, the pixels per dp, used to convert every hard-coded dp
	 * size and margin in this class.
	 */
	float scaledDensity;
	TextView attackTextView;
	int attackLabelAnimationCount;
	int enemyImageWrapAnimationCount;
	/**
	 * Red enemy bar and blue village bar, created when the battle starts; each bar's pixel width
	 * is its hit points, starting at 200 dp.
	 */
	View enemyGaugeView;
	View villageGaugeView;
	/**
	 * Repeating tick source. It is null before the battle starts and again once a side wins or
	 * loses, which the null checks here and in onDestroy rely on.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the Timer thread run where views may be touched.
	 */
	Handler mHandler = new Handler();
	/**
	 * Loaded ad, or null until loading succeeds and again after the ad has been dismissed.
	 */
	private InterstitialAd interstitial;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle);

		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

		shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);
		//敵の苗字ランダム取得
		myojiMap = myojiSamuraiDiagnosticData.getMyoji((int)(Math.random() * 9999) + 1);
		enemyMyoji = myojiMap.get("myoji_kanji").toString();
		//敵の世帯数ランダム取得
		enemyNum = (int)(Math.random() * 3) + 1;
		famous = myojiMap.get("famous").toString();

		int populationTemp = myojiSamuraiDiagnosticUserData.getPopulation();
		// Above 100 people the displayed count is enemyNum*10 plus the population minus up to 99.
		// For example, enemyNum 2, population 150 and a draw of 40 give 20 + 150 - 40 = 130. Above
		// 50 people it is enemyNum*10 plus a draw below the population. Above 5 people it is
		// enemyNum + 2. Otherwise the true count is shown.
		dispEnemyNum = enemyNum;
		if(populationTemp > 100){
			dispEnemyNum = (enemyNum * 10) + populationTemp - (int)(Math.random() * 100);
		} else if(populationTemp > 50){
			dispEnemyNum = (enemyNum * 10) + (int)(Math.random() * populationTemp);
		} else if(populationTemp > 5){
			dispEnemyNum = enemyNum + 2;
		}
		//敵の情報を表示
		TextView targetTextView = (TextView) findViewById(R.id.enemyTextView);
		targetTextView.setText("敵の情報:" + enemyMyoji + "家 " + dispEnemyNum + "人");

		// Only the first four equipped items get an icon, in the four fixed ImageViews. The folder
		// comes from item_kind: kinds 2 and 3 share item/2/, and any other kind reads from the
		// asset root. A failed load is printed and leaves that slot empty, but widthCount still
		// advances.
		List fitItems = myojiSamuraiDiagnosticUserData.getFitItems();
		String itemNameLabel = "";
		FrameLayout.LayoutParams frameLayoutParams;
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.villageFrameLayout);
		//装備アイテムを表示
		if(fitItems.size() != 0){
			int widthCount = 0;
			for(int i = 0; i < fitItems.size(); i++){
				if(i < 4){
					Map map = (Map) fitItems.get(i);
					try {
						String imageFolder = "";
						if(map.get("item_kind").toString().equals("1")) imageFolder = "item/1/";
						else if(map.get("item_kind").toString().equals("2") || map.get("item_kind").toString().equals("3")) imageFolder = "item/2/";
						else if(map.get("item_kind").toString().equals("4")) imageFolder = "item/4/";
						else if(map.get("item_kind").toString().equals("5")) imageFolder = "item/5/";
						InputStream imageFile;
						imageFile = getResources().getAssets().open(imageFolder + map.get("item_image").toString());
						Bitmap b = BitmapFactory.decodeStream(imageFile);
						SoftReference<Bitmap> result = new SoftReference<Bitmap>(b);
						frameLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(30 * scaledDensity));
						frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
						frameLayoutParams.setMargins((int)((125 + 30 * widthCount) * scaledDensity), (int)(15 * scaledDensity), 0 , 0);
						imageFile.close();
						if(i == 0) ((ImageView)findViewById(R.id.itemImageView1)).setImageBitmap(result.get());
						else if(i == 1) ((ImageView)findViewById(R.id.itemImageView2)).setImageBitmap(result.get());
						else if(i == 2) ((ImageView)findViewById(R.id.itemImageView3)).setImageBitmap(result.get());
						else if(i == 3) ((ImageView)findViewById(R.id.itemImageView4)).setImageBitmap(result.get());
					} catch (Exception e) {
						e.printStackTrace();
					}
					widthCount++;
				}
			}
		}
		else itemNameLabel = "装備なし";

		//防衛隊の情報を表示
		TextView myojiTextView = (TextView) findViewById(R.id.villageTextView);
		// The label carries the no-equipment text only when the list is empty; otherwise it is
		// left empty and the icons stand in for it.
		myojiTextView.setText("防衛隊の情報:" + itemNameLabel);

		turn = 0;

		//敵の画像をランダムに選択
		int randNum = (int)(Math.random() * 10);
		ImageView enemyImageView = (ImageView) findViewById(R.id.enemyImageView);
		if(randNum < 1) enemyImageView.setImageResource(R.drawable.enemy2);
		else if(randNum < 4) enemyImageView.setImageResource(R.drawable.enemy3);
		else if(randNum < 8) enemyImageView.setImageResource(R.drawable.enemy4);
		else if(randNum < 10) enemyImageView.setImageResource(R.drawable.enemy5);

		//武器効果、防具効果、建物効果を受け取る
		itemEffectOffense = myojiSamuraiDiagnosticUserData.getFitEffectOffense();
		// Defense adds the equipment and building bonuses, and battle() treats the sum as a single
		// percentage.
		itemEffectDefense = myojiSamuraiDiagnosticUserData.getFitEffectDefense() + 	myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings();

		int doubleRate = 0;
		if(populationTemp > 100) doubleRate = populationTemp / 20;

		//防衛隊の倍率を表示
		TextView defenseRateTextView = (TextView) findViewById(R.id.powerRateTextView);
		// The shown multiplier doubles each bonus, rounds it up and adds the two. For example,
		// offense 12.5 and defense 7.2 give 25 + ceil(14.4) = 25 + 15, shown as "x 40".
		defenseRateTextView.setText("x " + Integer.toString((int)Math.ceil(itemEffectDefense * 2) + (int)Math.ceil(itemEffectOffense * 2)));

		scaledDensity = getResources().getDisplayMetrics().density;

		//ボタン押下
		Button startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(startListener);
		Button escapeButton = (Button) findViewById(R.id.escapeButton);
		escapeButton.setOnClickListener(escapeListener);
		// Tapping the defense-force text opens the list of all equipped items built by
		// itemListener.
		myojiTextView.setOnClickListener(itemListener);

        // Loading starts now so that an ad may be ready by the time a win is confirmed in
        // okListener.
        loadInterstitial();
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the battle music each time the screen comes to the front, paired with the stop
        // request made in onPause.
        BgmManager.getInstance(this).playSound(R.raw.samurai_sword);
    }

    /** ステージ終了時、バックグラウンドへ移行した時など
     * BGMを停止させたい場所で使ってください。
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only marks a stop request; onStop carries it out if the mode is still STOP_REQUESTED by
        // then.
        BgmManager.getInstance(BattleActivity.this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }
    @Override
	public void onDestroy(){
		// A battle left unfinished stops here, with any tick already posted, and the sound
		// players are let go.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		if(shortSoundHit != null) shortSoundHit.release();
		if(shortSoundWin != null) shortSoundWin.release();
		super.onDestroy();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
        // Acts only when the mode is still the STOP_REQUESTED set in onPause; if something changed
        // the mode in between, nothing is done here.
        if(BgmManager.getInstance(BattleActivity.this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
            BgmManager.getInstance(BattleActivity.this).playSound(-1);
        }
	}

    /**
     * Timer tasks run on the Timer's own background thread, so run() only hands battle() to
     * mHandler; battle() reads and resizes views and must run on the main thread.
     */
    class MyTimerTask extends TimerTask {

		@Override
		public void run() {

	    	mHandler.post(new Runnable() {

				@Override
				public void run() {
					battle();
				}
	    	});
		}
    }

	OnClickListener escapeListener = new OnClickListener(){

		public void onClick(View v) {
			int populationTemp = 0;
			populationTemp = myojiSamuraiDiagnosticUserData.getPopulation();
			Map residentTemp = null;
			
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			prefs.edit();
			
			//人質を取られるかどうかのイベントを生成
			int eventKind = 0;
			// The hostage case needs at least 200 people, a draw of 60 to 99 out of 0 to 99 (a 40%
			// chance), and a non-empty row from getAwayResident; in every other case coins are
			// taken instead.
			if(populationTemp >= 200){
				//ランダム決定(人質を取られるかどうか)
				if((int)(Math.random() * 100) >= 60){
					//人質にされる住人を取得
					residentTemp = myojiSamuraiDiagnosticUserData.getAwayResident();
					if(residentTemp != null && residentTemp.size() != 0) eventKind = 1;
				}
			}
			//イベント発動
			//金銭を取られる
			if(eventKind == 0){
				long moneyTemp = 0;
				long effect = 0;
				// Coins taken are 10 to 100. Above 1000 people the top grows by population/100:
				// for example, 2500 people give a draw below 116 and a loss of 10 to 125.
				effect = (long)(Math.random() * 91) + 10;
				if(populationTemp > 1000) effect = (long)(Math.random() * (91 + populationTemp / 100)) + 10;
				
				long inePoint = IneCrypt.getInePoints(BattleActivity.this) ;
				moneyTemp = effect;
				// Capping at the balance keeps the stored coins from going below zero; with 30
				// coins and a loss of 80, 30 is taken and 0 remains.
				if(moneyTemp > inePoint) moneyTemp = inePoint;
				IneCrypt.setInePoints(BattleActivity.this,
						 inePoint - moneyTemp);
				// When getMyojiByKanji returns 0, the message names the enemy without the
				// household suffix and the displayed count.
				if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0){
					new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "に" + moneyTemp + "小判を奪われました").setNegativeButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// OK opens MainActivity and then finishes this screen; the dialog is
							// non-cancelable, so this button is the only way out.
							Intent intent = new Intent(BattleActivity.this, MainActivity.class);
							startActivity(intent);
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							finish();
						}
					}).show().setCanceledOnTouchOutside(false);
				}
				else {
					new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "家" + dispEnemyNum + "人に" + moneyTemp + "小判を奪われました").setNegativeButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BattleActivity.this, MainActivity.class);
							startActivity(intent);
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							finish();
						}
					}).show().setCanceledOnTouchOutside(false);
				}
				// Runs right after show(), which does not wait for OK, so the history row with the
				// negative amount and the new balance is written as soon as the dialog appears.
				myojiSamuraiDiagnosticUserData.insertIneUseHistory("6", "敵から逃げる", "", "koban_small.png", -moneyTemp, inePoint - moneyTemp);
			}
			//人質を取られるイベント
			else if(eventKind == 1){
				//連れ去られる人数を決定(20人超：10～14人・11～20人：5～7人・10人以下：全員)
				int personNum = Integer.parseInt(residentTemp.get("population").toString());
				if(Integer.parseInt(residentTemp.get("population").toString()) > 20){
					personNum = (int)(Math.random() * 5) + 10;
					myojiSamuraiDiagnosticUserData.insertResident(residentTemp.get("myoji").toString(), -personNum, "7", "0", "0");
				}
				else if(Integer.parseInt(residentTemp.get("population").toString()) > 10){
					personNum = (int)(Math.random() * 3) + 5;
					myojiSamuraiDiagnosticUserData.insertResident(residentTemp.get("myoji").toString(), -personNum, "7", "0", "0");
				}
				else{
					myojiSamuraiDiagnosticUserData.deleteMyoji(residentTemp.get("myoji").toString());
				}
				new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(residentTemp.get("myoji").toString() + "家" + personNum + "人が連れ去られました").setNegativeButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BattleActivity.this, MainActivity.class);
                        startActivity(intent);
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        finish();
					}
				}).show().setCanceledOnTouchOutside(false);
			}
		}
	};
	OnClickListener startListener = new OnClickListener(){

		public void onClick(View v) {
			//ボタンを消す
			TextView myojiTextView = (TextView) findViewById(R.id.titleTextView);
			myojiTextView.setVisibility(View.INVISIBLE);
			TextView enemyTextView = (TextView) findViewById(R.id.enemyTextView);
			enemyTextView.setVisibility(View.INVISIBLE);
			FrameLayout panel = (FrameLayout)findViewById(R.id.villageFrameLayout);
			panel.setVisibility(View.INVISIBLE);
			Button startButton = (Button)findViewById(R.id.startButton);
			startButton.setVisibility(View.INVISIBLE);
			Button escapeButton = (Button)findViewById(R.id.escapeButton);
			escapeButton.setVisibility(View.INVISIBLE);

			//HPバーを表示
			enemyGaugeView = new View(BattleActivity.this);
			enemyGaugeView.setBackgroundColor(0xFFFF0000);
			FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(frameLayoutParams);
			villageGaugeView = new View(BattleActivity.this);
			villageGaugeView.setBackgroundColor(0xFF0000FF);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(frameLayoutParams);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			frameLayout.addView(enemyGaugeView);
			frameLayout.addView(villageGaugeView);
			//HP表示
			TextView labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0) labelView.setText("敵:" + enemyMyoji);
			else labelView.setText("敵:" + enemyMyoji + "家" + dispEnemyNum + "人");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("戦闘力");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("0%");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("100%");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("防衛隊");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("戦闘力");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("0%");
			frameLayout.addView(labelView);
			labelView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			labelView.setLayoutParams(frameLayoutParams);
			labelView.setText("100%");
			frameLayout.addView(labelView);
			// Panel whose text battle() replaces on every tick to say who just attacked.
			attackTextView = new TextView(BattleActivity.this);
			frameLayoutParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
			attackTextView.setLayoutParams(frameLayoutParams);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			frameLayout.addView(attackTextView);

			//タイマー始動
			timerTask = new MyTimerTask();
			mTimer = new Timer(true);
			mTimer.schedule(timerTask, 1000, 1500);
		}
	};

	void battle(){
		// Every tick stores the current time under "battleTime" and writes it with a synchronous
		// commit.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		//戦闘時刻
		editor.putLong("battleTime", System.currentTimeMillis());
		editor.commit();
		//内政修正を受け取る
		int populationTemp = myojiSamuraiDiagnosticUserData.getPopulation();
		// Extra damage taken, in percent: population/20 once the population is above 100, so 300
		// people make the enemy hit 15% harder.
		int doubleRate = 0;
		//世帯数が100を超えると受けるダメージが増える
		if(populationTemp > 100) doubleRate = populationTemp / 20;

		// These locals start at the current widths, so the win and loss checks below see the
		// unchanged width of the side that was not hit this tick.
		int enemyGaugeViewWidth = enemyGaugeView.getWidth();
		int villageGaugeViewWidth = villageGaugeView.getWidth();
		FrameLayout.LayoutParams frameLayoutParams;
		if(turn % 2 == 0){
			attackTextView.setText("　防衛隊の攻撃\n　敵にダメージを与えた");
			enemyImageWrapAnimationCount = 0;
			int damage = 0;
			// The raw hit is below 60 dp in pixels and is raised by itemEffectOffense percent. For
			// example, at density 2 a raw 80 with a bonus of 25 becomes 80 + 20 = 100 px. It is
			// then capped at the remaining width and raised to at least 1, so the enemy bar always
			// shrinks and the battle always ends.
			damage = (int)(Math.random() * 60 * scaledDensity);
			damage = (int)(damage * (itemEffectOffense) / 100) + damage;
			if(damage > enemyGaugeView.getWidth()) damage = enemyGaugeView.getWidth();
			else if(damage < 1) damage = 1;
			enemyGaugeViewWidth = enemyGaugeView.getWidth() - damage;
			// A new LayoutParams replaces the old one, so the gravity and margins must be set
			// again or the bar would sit in the frame's top-left corner.
			frameLayoutParams = new FrameLayout.LayoutParams(enemyGaugeView.getWidth() - damage, (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(frameLayoutParams);
			enemyGaugeView.invalidate();

			AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			amanager.getRingerMode();
			// The hit sound plays only while the "music" preference is "1", which is also the
			// default when it is unset.
			if(shortSoundHit != null && prefs.getString("music", "1").equals("1")){
				shortSoundHit.start();
			}
		} else {
			attackTextView.setText("　敵の攻撃\n　敵からダメージを受けた");
			enemyImageWrapAnimationCount = 0;
			int damage = 0;
			// The raw enemy hit is below 55 dp, cut by itemEffectDefense percent and raised by
			// doubleRate percent. For example, raw 100 with defense 30 and rate 15 gives 100 - 30
			// + 15 = 85. A defense of 100 with no population penalty leaves 0, which the floor
			// turns into 1, so the village still loses at least a pixel.
			damage = (int)(Math.random() * 55 * scaledDensity);
			damage = damage - (int)(damage * (itemEffectDefense) / 100) + (damage * (doubleRate) / 100);
			if(damage > villageGaugeView.getWidth()) damage = villageGaugeView.getWidth();
			else if(damage < 1) damage = 1;
			villageGaugeViewWidth = villageGaugeView.getWidth() - damage;
			frameLayoutParams = new FrameLayout.LayoutParams(villageGaugeView.getWidth() - damage, (int)(20 * scaledDensity));
			frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(frameLayoutParams);
			villageGaugeView.invalidate();

			AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			amanager.getRingerMode();
			if(shortSoundHit != null && prefs.getString("music", "1").equals("1")){
				shortSoundHit.start();
			}
		}
		turn++;
		// The enemy is checked first. Only one bar changes per tick and both were above zero
		// before it, so at most one side can reach zero on a given turn.
		Map awayResidentTemp = null;
		//勝敗
		if(enemyGaugeViewWidth <= 0){
			//タイマー解除
			if(mTimer != null){
				// Cancelling ends the ticks, and clearing the field lets onDestroy skip the Timer.
				mTimer.cancel();
				mTimer = null;
			}
			AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			amanager.getRingerMode();
			if(shortSoundWin != null && prefs.getString("music", "1").equals("1")){
				shortSoundWin.start();
			}
			// The victory panel holds the message, three share buttons and an OK wired to
			// okListener, which decides the reward; nothing is paid at this point.
			FrameLayout attackPanel = new FrameLayout(BattleActivity.this);
			FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(
					(int)(240 * scaledDensity), (int)(220 * scaledDensity));
			frameLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams2.setMargins((int)(40 * scaledDensity), (int)(100 * scaledDensity), 0, 0);
			attackPanel.setLayoutParams(frameLayoutParams2);	
			attackPanel.setBackgroundResource(R.drawable.attack_back);	
			TextView attackWinningTextView = new TextView(BattleActivity.this);
			frameLayoutParams2 = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			frameLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams2.setMargins((int)(20 * scaledDensity), (int)(10 * scaledDensity), 0, 0);
			attackWinningTextView.setLayoutParams(frameLayoutParams2);
			attackWinningTextView.setText("戦いに勝利!!");
			attackPanel.addView(attackWinningTextView);
			ImageButton twitterButton = new ImageButton(BattleActivity.this);
			frameLayoutParams2 = new FrameLayout.LayoutParams(
					(int)(40 * scaledDensity), (int)(40 * scaledDensity));
			frameLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams2.setMargins((int)(20 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			twitterButton.setLayoutParams(frameLayoutParams2);
			twitterButton.setPadding(0, 0, 0, 0);
			twitterButton.setBackgroundResource(0);
			twitterButton.setImageResource(R.drawable.twitter);
			// Each share button posts the same win message to its own service through the
			// listeners further down.
			twitterButton.setOnClickListener(tweetListener);
			attackPanel.addView(twitterButton);
			ImageButton facebookButton = new ImageButton(BattleActivity.this);
			frameLayoutParams2 = new FrameLayout.LayoutParams(
					(int)(40 * scaledDensity), (int)(40 * scaledDensity));
			frameLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams2.setMargins((int)(100 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			facebookButton.setLayoutParams(frameLayoutParams2);
			facebookButton.setPadding(0, 0, 0, 0);
			facebookButton.setBackgroundResource(0);
			facebookButton.setImageResource(R.drawable.facebook);
			facebookButton.setOnClickListener(facebookListener);
			attackPanel.addView(facebookButton);
			ImageButton lineButton = new ImageButton(BattleActivity.this);
			frameLayoutParams2 = new FrameLayout.LayoutParams(
					(int)(40 * scaledDensity), (int)(40 * scaledDensity));
			frameLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams2.setMargins((int)(180 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			lineButton.setLayoutParams(frameLayoutParams2);
			lineButton.setPadding(0, 0, 0, 0);
			lineButton.setBackgroundResource(0);
			lineButton.setImageResource(R.drawable.line);
			lineButton.setOnClickListener(lineListener);
			attackPanel.addView(lineButton);
			Button okButton = new Button(BattleActivity.this);
			frameLayoutParams2 = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(40 * scaledDensity));
			frameLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
			frameLayoutParams2.setMargins((int)(20 * scaledDensity), (int)(160 * scaledDensity), 0, 0);
			okButton.setLayoutParams(frameLayoutParams2);
			okButton.setText("OK");
			okButton.setOnClickListener(okListener);
			okButton.setBackgroundResource(R.drawable.button_white);
			attackPanel.addView(okButton);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			frameLayout.addView(attackPanel);
			
			// The village history gets a kind "10" entry, worded without the household suffix when
			// getMyojiByKanji returns 0.
			if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0){
				myojiSamuraiDiagnosticUserData.insertVillageHistory(enemyMyoji + "に勝利しました", "10");
			} else {
				myojiSamuraiDiagnosticUserData.insertVillageHistory(enemyMyoji + "家に勝利しました", "10");
			}
		}
		else if(villageGaugeViewWidth <= 0){
			//タイマー解除
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
			// On defeat the hostage case needs 1000 or more people, against 200 when escaping; the
			// 40% draw, the hostage counts and the coin formula are the same as in escapeListener.
			int eventKind = 0;
			if(populationTemp >= 1000){
				//ランダム決定(人質を取られるかどうか)
				if((int)(Math.random() * 100) >= 60){
					//人質にされる住人を取得
					awayResidentTemp = myojiSamuraiDiagnosticUserData.getAwayResident();
					if(awayResidentTemp != null && awayResidentTemp.size() != 0) eventKind = 1;
				}
			}
			// personNum stays 0 on a coin loss and moneyTemp stays 0 on a hostage loss; each
			// follow-up dialog reads only the value for its own case.
			long moneyTemp = 0;
			int personNum = 0;
			// The balance is read once. On a coin loss it is written back immediately, before any
			// dialog, and the same value later goes into the history row.
			long inePoint = IneCrypt.getInePoints(BattleActivity.this) ;
			if(eventKind == 0){
				//金銭奪取処理
				long effect = 0;
				effect = (long)(Math.random() * 91) + 10;
				if(populationTemp > 1000) effect = (long)(Math.random() * (91 + populationTemp / 100)) + 10;
				moneyTemp = effect;
				if(moneyTemp > inePoint) moneyTemp = inePoint;
				IneCrypt.setInePoints(BattleActivity.this,
						 inePoint - moneyTemp);
			}
			else if(eventKind == 1){
				//人質奪取処理
				personNum = Integer.parseInt(awayResidentTemp.get("population").toString());
				if(Integer.parseInt(awayResidentTemp.get("population").toString()) > 20){
					personNum = (int)(Math.random() * 5) + 10;
					myojiSamuraiDiagnosticUserData.insertResident(awayResidentTemp.get("myoji").toString(), -personNum, "7", "0", "0");
				}
				else if(Integer.parseInt(awayResidentTemp.get("population").toString()) > 10){
					personNum = (int)(Math.random() * 3) + 5;
					myojiSamuraiDiagnosticUserData.insertResident(awayResidentTemp.get("myoji").toString(), -personNum, "7", "0", "0");
				}
				else{
					myojiSamuraiDiagnosticUserData.deleteMyoji(awayResidentTemp.get("myoji").toString());
				}
			}
			// These final copies let the dialog listeners below read values that are assigned more
			// than once above.
			final int eventKindFinal = eventKind;
			final long moneyTempFinal = moneyTemp;
			final int personNumFinal = personNum;
			final long inePointFinal = inePoint;
			final Map awayResidentTempFinal = awayResidentTemp;
			
			// Two dialogs run in a row: the defeat notice first, then, on its OK, a second one
			// saying what was lost.
			new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("戦いに敗北・・・")
					.setMessage("次回の戦いに向け、装備を強化してください！")
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				
							public void onClick(DialogInterface dialog, int which) {
								// The coin-loss history row is written when the first OK is
								// tapped, after the second dialog has been shown.
								if(eventKindFinal == 0){
									if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0){
										new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this,
												R.style.MyDialogTheme))
												.setCancelable(false).setTitle("")
												.setMessage(
														enemyMyoji + "に" + moneyTempFinal
																+ "小判を奪われました")
												.setNegativeButton(
														"OK",
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
                                                                Intent intent = new Intent(
                                                                        BattleActivity.this,
                                                                        MainActivity.class);
                                                                startActivity(intent);
																try {
																	Thread.sleep(1000);
																} catch (Exception e) {
																}
                                                                finish();
															}
														}).show().setCanceledOnTouchOutside(false);
									} else {
										new AlertDialog.Builder(
														new ContextThemeWrapper(
																BattleActivity.this,
																R.style.MyDialogTheme))
												.setCancelable(false)
												.setTitle("")
												.setMessage(
														enemyMyoji + "家" + dispEnemyNum
																+ "人に" + moneyTempFinal
																+ "小判を奪われました")
												.setNegativeButton(
														"OK",
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
                                                                Intent intent = new Intent(
                                                                        BattleActivity.this,
                                                                        MainActivity.class);
                                                                startActivity(intent);
																try {
																	Thread.sleep(1000);
																} catch (Exception e) {
																}
                                                                finish();
															}
														}).show().setCanceledOnTouchOutside(false);
									}
									myojiSamuraiDiagnosticUserData
											.insertIneUseHistory("6", "敵に敗北", "",
													"koban_small.png", -moneyTempFinal,
													inePointFinal - moneyTempFinal);
								}
								else if(eventKindFinal == 1){
										// The hostage message uses the counts already applied to
										// the resident data above; this dialog only reports them.
										new AlertDialog.Builder(new ContextThemeWrapper(
												BattleActivity.this, R.style.MyDialogTheme))
												.setCancelable(false)
												.setTitle("")
												.setMessage(
														awayResidentTempFinal
																.get("myoji")
																.toString()
																+ "家"
																+ personNumFinal + "人が連れ去られました")
												.setNegativeButton(
														"OK",
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
                                                                Intent intent = new Intent(
                                                                        BattleActivity.this,
                                                                        MainActivity.class);
                                                                startActivity(intent);
																try {
																	Thread.sleep(1000);
																} catch (Exception e) {
																}
                                                                finish();
															}
														}).show().setCanceledOnTouchOutside(false);
								}
							}
			}).show().setCanceledOnTouchOutside(false);
		}
	}

	OnClickListener itemListener = new OnClickListener(){

		public void onClick(View v) {
			// Re-reads the equipped items on each tap and lists all of them, not only the four
			// shown on screen, reusing the coin-history dialog and row layouts.
			final List list = myojiSamuraiDiagnosticUserData.getFitItems();
			
			final Dialog okDialog = new Dialog(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme));
			okDialog.setContentView(R.layout.ine_history_dialog);
			okDialog.setTitle("装備中アイテム");
			
			ListView listview = (ListView)okDialog.findViewById(R.id.listView);
			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// getItem returns the item's map and ids are plain positions.
			listview.setAdapter(new BaseAdapter(){
	
				public int getCount() {
					return list.size();
				}
	
				public Object getItem(int position) {
					return list.get(position);
				}
	
				public long getItemId(int position) {
					return position;
				}
	
				// Inflates a fresh row for every position without reusing convertView. A missing
				// or unreadable image is ignored and leaves the row's image empty.
				public View getView(int position, View convertView, ViewGroup parent) {
					final View view = layoutInflater.inflate(R.layout.ine_history_list,
							null);
					ImageView imageView = (ImageView) view
							.findViewById(R.id.imageView);
					TextView nameTextView = (TextView) view
							.findViewById(R.id.nameTextView);
					TextView descriptionTextView = (TextView) view
							.findViewById(R.id.descriptionTextView);
					Map map = (Map) list.get(position);
					try {
						String imageFolder = "";
						if(map.get("item_kind").toString().equals("1")) imageFolder = "item/1/";
						else if(map.get("item_kind").toString().equals("2") || map.get("item_kind").toString().equals("3")) imageFolder = "item/2/";
						else if(map.get("item_kind").toString().equals("4")) imageFolder = "item/4/";
						else if(map.get("item_kind").toString().equals("5")) imageFolder = "item/5/";
						InputStream imageFile;
						imageFile = getResources().getAssets().open(imageFolder + map.get("item_image").toString());
						Bitmap b = BitmapFactory.decodeStream(imageFile);
						SoftReference<Bitmap> result = new SoftReference<Bitmap>(b);
						imageView.setImageBitmap(result.get());
						imageFile.close();
					} catch (Exception e) {
					}
					// The count is formatted with the default locale's grouping, so 1234 becomes
					// "1,234" in an English locale.
					NumberFormat nf = NumberFormat.getNumberInstance();
					nameTextView.setText(map.get("item_name").toString() + " x" + nf.format(Integer.parseInt(map.get("item_count").toString())));
					descriptionTextView.setText(map.get("item_text").toString());
					return view;
				}
			});
			// The layout's own OK button closes the list.
			okDialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
	
				public void onClick(View v) {
					okDialog.dismiss();
				}
			});
			okDialog.show();
		}
	};

	OnClickListener okListener = new OnClickListener(){

		public void onClick(View v) {
			
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			prefs.edit();

			// randTemp is 0 to 9, so 0 and 1 (a 20% chance) offer recruitment. When
			// getMyojiByKanji returns 0 it is forced to 10, which always pays coins and selects
			// the shorter message.
			int randTemp = (int)(Math.random() * 10);
			if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0) randTemp = 10;

			if(randTemp < 2){
				//敵の仲間 + 敵家をもらう
				int myojiRank = myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji);
				String famousText = "";
				if(myojiRank < 1000) famousText = "大家の";
				else if(myojiRank > 5000) famousText = "希少な";
				// Declining shows a farewell and returns to MainActivity; accepting runs the
				// capacity check below.
				new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(famousText + enemyMyoji + "家" + enemyNum + "人が家臣にして欲しいと言っています。どうしますか？").setNegativeButton("断る", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "家はトボトボ帰っていきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(BattleActivity.this, MainActivity.class);
                                startActivity(intent);
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
                                finish();
							}
						}).show().setCanceledOnTouchOutside(false);
					}
				}).setPositiveButton("家臣にする", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int rank = prefs.getInt("officeRank", 0);
						// Household capacity is (officeRank + 1) * 5, so rank 3 allows 20. Rank
						// 299 removes the limit: with Integer.MAX_VALUE the check below never
						// refuses.
						int capacity = rank == 299 ? Integer.MAX_VALUE : (rank + 1) * 5;
						int population = myojiSamuraiDiagnosticUserData.getPopulation();
						// Recruiting adds the real enemyNum of 1 to 3, not the displayed count.
						// For example, rank 3 with 18 people accepts 2 more (20) but refuses 3.
						if(population + enemyNum <= capacity){
							myojiSamuraiDiagnosticUserData.insertResident(enemyMyoji, enemyNum, "5", "2", "0");
							new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "家が家臣に加わりました!").setNegativeButton("OK", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(BattleActivity.this, MainActivity.class);
                                    startActivity(intent);
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
                                    finish();
                                    // Runs after finish(); an ad is shown only if one has finished
                                    // loading.
                                    if(interstitial != null) showInterstitial();
								}
							}).show();
							myojiSamuraiDiagnosticUserData.insertVillageHistory(enemyMyoji + "家が家臣に加わりました" + "!", "18");
						}
						else{
							myojiSamuraiDiagnosticData.getItem(350);
							// A refusal offers two exits: giving up, which returns to
							// MainActivity, or opening SpecialSellerActivity.
							new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("官位が足りないため、家臣にできません。クイズに正解すると官位が上がっていきますが、すぐに上げることもできます。").setNegativeButton("諦める", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "家はトボトボ帰っていきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
	
										public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(BattleActivity.this, MainActivity.class);
                                            startActivity(intent);
											try {
												Thread.sleep(1000);
											} catch (Exception e) {
											}
                                            finish();
										}
									}).show().setCanceledOnTouchOutside(false);
								}
							}).setPositiveButton("次回のために官位を上げる", new DialogInterface.OnClickListener(){
	
								public void onClick(DialogInterface dialog, int which) {
	                                Intent intent = new Intent(BattleActivity.this, SpecialSellerActivity.class);
	                                startActivity(intent);
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
	                                finish();
								}
							}).show().setCanceledOnTouchOutside(false);
						}
					}
				}).show().setCanceledOnTouchOutside(false);
			}
			//小判獲得イベント
			else{
				//世帯数が多いほど獲得できるお金が多くなる。
				int populationTemp = myojiSamuraiDiagnosticUserData.getPopulation();
				int effect = 0;
				if(populationTemp > 100){
					effect = (int)(Math.random() * 190) + 300 + populationTemp / 100;
				}
				else{
					effect = (int)(Math.random() * 450) + 50;
				}
				long inePoint = IneCrypt.getInePoints(BattleActivity.this) ;
				// The history row with the new balance is written now, but the balance itself
				// changes only when OK is tapped, using the balance read here plus the reward.
				myojiSamuraiDiagnosticUserData.insertIneUseHistory("6", "敵に勝利", "", "koban_small.png", effect, inePoint + effect);
				final int getIne = effect;
				// randTemp is 10 only when getMyojiByKanji returned 0, so this branch uses the
				// message without the household suffix.
				if(randTemp == 10){
					new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "は" + effect + "小判を置いていきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							IneCrypt.setInePoints(BattleActivity.this, inePoint + getIne);
                            Intent intent = new Intent(BattleActivity.this, MainActivity.class);
                            startActivity(intent);
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
                            finish();
                            if(interstitial != null) showInterstitial();
						}
					}).show().setCanceledOnTouchOutside(false);
				}
				else{
					new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage(enemyMyoji + "家" + dispEnemyNum + "人は" + effect + "小判を置いていきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							IneCrypt.setInePoints(BattleActivity.this, inePoint + getIne);
                            Intent intent = new Intent(BattleActivity.this, MainActivity.class);
                            startActivity(intent);
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
                            finish();
                            if(interstitial != null) showInterstitial();
						}
					}).show().setCanceledOnTouchOutside(false);
				}
			}
		}
	};

	OnClickListener tweetListener = new OnClickListener(){

		public void onClick(View v) {
			try{
				// Builds the win message from the enemy name and the head_name of the country
				// stored under "country" (default 1). It URL-encodes the text as UTF-8 and opens
				// the share page in a new task. Any failure, such as no app to handle the intent,
				// is only printed.
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				Map map = myojiSamuraiDiagnosticData.getCountry(prefs.getInt("country", 1));
				String detailNews = "【戦国クイズ】" + enemyMyoji + "家との戦いに勝利し、" + map.get("head_name") + "家を無事に守り抜きました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";
				
				// Same rule as the other messages: the household suffix is dropped when
				// getMyojiByKanji returns 0.
				if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0) detailNews = "【戦国クイズ】" + enemyMyoji + "との戦いに勝利し、" + map.get("head_name") + "家を無事に守り抜きました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";
				
				// The encoded text travels as the query parameter of the tweet intent page, opened
				// with ACTION_VIEW.
				Uri uri = Uri.parse("https://twitter.com/intent/tweet?text="+ URLEncoder.encode(detailNews,"utf-8"));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(i);
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	};

	OnClickListener facebookListener = new OnClickListener(){

		public void onClick(View v) {
			try{
				// Same message as tweetListener without the hashtag; it is passed as the
				// description parameter of the feed dialog URL, with the store page as the link.
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				Map map = myojiSamuraiDiagnosticData.getCountry(prefs.getInt("country", 1));
				String detailNews = "【戦国クイズ】" + enemyMyoji + "家との戦いに勝利し、" + map.get("head_name") + "家を無事に守り抜きました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
				
				if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0) detailNews = "【戦国クイズ】" + enemyMyoji + "との戦いに勝利し、" + map.get("head_name") + "家を無事に守り抜きました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
				
				Uri uri = Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="+ URLEncoder.encode(detailNews,"utf-8") +"&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://app-site.example");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(i);
				}catch(Exception e){
					e.printStackTrace();
				}
		}

	};
	
	OnClickListener lineListener = new OnClickListener(){

		public void onClick(View v) {
			try{
				PackageManager pm = getPackageManager();
				try {
					// Throws NameNotFoundException when LINE is not installed. The catch below
					// shows a notice in that case.
					pm.getApplicationInfo("jp.naver.line.android", 0);
					
					// Reached only after the package check succeeds; the same text is sent through
					// the LINE message URI scheme.
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
					Map map = myojiSamuraiDiagnosticData.getCountry(prefs.getInt("country", 1));
					String detailNews = "【戦国クイズ】" + enemyMyoji + "家との戦いに勝利し、" + map.get("head_name") + "家を無事に守り抜きました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
					
					if(myojiSamuraiDiagnosticData.getMyojiByKanji(enemyMyoji) == 0) detailNews = "【戦国クイズ】" + enemyMyoji + "との戦いに勝利し、" + map.get("head_name") + "家を無事に守り抜きました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
					
					Uri uri = Uri.parse("line://msg/text/"+ URLEncoder.encode(detailNews,"utf-8"));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(i);
			    }catch (NameNotFoundException e) {
			    	new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setTitle("").setMessage("LINEがインストールされていません").setPositiveButton("OK", null).show().setCanceledOnTouchOutside(false);
			    }
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	};

    @Override
    public void onBackPressed() {
      // Back is ignored, so the screen can be left only through the start or escape flows and
      // their dialogs.
      return;  // 戻るボタンを無効化
    }
    /**
     * Requests one interstitial. On success it is stored with a callback that clears the field
     * when the ad is dismissed; on failure the field stays null, so showInterstitial does nothing.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        FullScreenContentCallback fullScreenContentCallback  = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Code to be invoked when the ad dismissed full screen content.
                interstitial = null;
            }
        };
        InterstitialAd.load(this,"YOUR_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitial = interstitialAd;
                        // The callback is attached before any show() call, so a dismissed ad
                        // always clears the field and cannot be shown twice.
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });
    }

    /**
     * Shows the stored ad over this activity if one is loaded; the callers in okListener also
     * check for null before calling.
     */
    public void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitial != null) {
            interstitial.show(this);
        }
    }

}
