package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;

public class AroundBattleActivity extends TemplateActivity {

	//家データ
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;

	float scaledDensity;

	TextView attackTextView;

	Timer mTimer = null;
	//ハンドラ
	Handler mHandler = new Handler();

	int turn;

	View enemyGaugeView,villageGaugeView;
	Map countryMap;
	int enemyImageWrapAnimationCount;

	//アイテムによる攻撃・防御への影響度
	double itemEffectOffense;
	double itemEffectDefense;

	//音声
	MediaPlayer shortSoundHit;
	MediaPlayer shortSoundWin;

	@Override
	public void onBackPressed() {
		//戻るボタンは無効
	}
	void battle(){
		SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		//戦闘時刻を記録
		editor.putLong("battleTime",System.currentTimeMillis());
		editor.commit();

		//住民数による攻撃力▲のオフセット
		int offsetAttack = 0;
		int population = this.myojiSamuraiDiagnosticUserData.getPopulation();
		// Only populations above 100 count; for example 400 residents give offsetAttack 20, which
		// adds 20% of the enemy's raw damage in the defense turn.
		if (population > 100)offsetAttack = population/20;

		// These start as the current widths so that only the side hit this turn can drop to zero;
		// the other value stays positive.
		int remainEnemy = this.enemyGaugeView.getWidth();
		int remainVillage = this.villageGaugeView.getWidth();

		// Even turns are the player's attack on the enemy gauge, odd turns the enemy's attack on
		// the village gauge; turn is incremented after each call, so the two sides strictly
		// alternate.
		if(turn%2==0){
			int selCountNumber = sp.getInt("country", 0);
			Map selCountry = myojiSamuraiDiagnosticData.getCountry(selCountNumber);
			//攻撃側ターン
			this.attackTextView.setText("　" + selCountry.get("head_name").toString() + "家の攻撃\n　敵にダメージを与えた");

			//敵アニメ
			this.enemyImageWrapAnimationCount = 0;

			//ダメージ数値、適当
			int d = (int)(Math.random()*60*scaledDensity);

			//アイテム効果
			double rate3 = d * this.itemEffectOffense/100;

			//地の利計算
			int rate1 = d * Integer.parseInt(this.countryMap.get("power").toString())/100;

			//支配国ボーナス計算
			int rate2 = (myojiSamuraiDiagnosticUserData.getUnderControllCountry() + myojiSamuraiDiagnosticUserData.getAllianceCountry() + 50) * d / 100;

			//アイテム効果をたし、地の利と支配国ボーナスをひく
			d = d + (int)(rate3 / 10) - rate1 - rate2;

			//ダメージはゲージ残量から1までの範囲
			if (d > this.enemyGaugeView.getWidth()){
				// Damage is capped at the remaining gauge width so the new width never goes
				// negative; a full hit leaves exactly 0, which the remainEnemy check below treats
				// as victory.
				d = this.enemyGaugeView.getWidth();
			}else if (d < 1){
				// A floor of 1 keeps every turn making progress even when the land and territory
				// bonuses outweigh the raw roll, so the battle always ends.
				d = 1;
			}
			remainEnemy = this.enemyGaugeView.getWidth() - d;

			//ダメージ量でゲージを再設定
			//攻撃側は敵ゲージ
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.enemyGaugeView.getWidth()-d, (int)(20*scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(60*scaledDensity), (int)(60*scaledDensity), 0, 0);
			this.enemyGaugeView.setLayoutParams(params);
			this.enemyGaugeView.invalidate();


			//サウンド
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			// The returned ringer mode is discarded; sound playback depends only on the "music"
			// preference.
			audioManager.getRingerMode();

			if (shortSoundHit !=null && sp.getString("music","1").equals("1")){
					shortSoundHit.start();
			}

		}
		else{
			//防守側ターン
			if (Integer.parseInt(this.countryMap.get("area").toString()) >= 7){
				this.attackTextView.setText("　" + this.countryMap.get("head_name").toString() + "の攻撃\n　敵からダメージを受けた");
			}
			else{
				this.attackTextView.setText("　" + this.countryMap.get("head_name").toString() + "家の攻撃\n　敵からダメージを受けた");
			}

			//敵アニメ
			this.enemyImageWrapAnimationCount = 0;

			//ダメージ数値、適当
			int d = (int)(Math.random()*55*scaledDensity);

			//アイテム効果
			double rate3 = d * this.itemEffectDefense/100;

			//縄張補正
			int rate4 = offsetAttack * d/ 100 ;

			//地の利計算
			int rate1 = d * Integer.parseInt(this.countryMap.get("power").toString())/100;

			//支配国ボーナス計算
			int rate2 = (myojiSamuraiDiagnosticUserData.getUnderControllCountry() + myojiSamuraiDiagnosticUserData.getAllianceCountry() + 50) * d / 100;

			//アイテム効果をひき、縄張補正・地の利・支配国ボーナスをたす
			d = d - (int)(rate3 / 10) + rate4 + rate1 + rate2;

			//ダメージはゲージ残量から1までの範囲
			if (d > this.villageGaugeView.getWidth()){
				d = this.villageGaugeView.getWidth();
			}else if (d < 1){
				d = 1;
			}
			remainVillage = this.villageGaugeView.getWidth() - d;

			//ダメージ量でゲージを再設定
			//防御側は村ゲージ
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.villageGaugeView.getWidth()-d, (int)(20*scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(60*scaledDensity), (int)(400*scaledDensity), 0, 0);
			this.villageGaugeView.setLayoutParams(params);
			this.villageGaugeView.invalidate();

			//サウンド
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();

			if (shortSoundHit !=null && sp.getString("music","1").equals("1")){
					shortSoundHit.start();
			}
		}

		turn++;

		// Victory is checked before defeat, and only one side is hit per turn, so at most one
		// branch can run.
		if(remainEnemy <= 0){
			//勝利
			//タイマー終了チェック
			if (this.mTimer != null) {
				// Cancelling and nulling the timer stops further battle() calls, so the reward
				// below is granted once per win.
				this.mTimer.cancel();
				this.mTimer = null;
			}

			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();
			if (shortSoundWin !=null && sp.getString("music","1").equals("1")){
					shortSoundWin.start();
			}

			//勝利表示フレーム
			FrameLayout fl = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(240*this.scaledDensity), (int)(220*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(40*this.scaledDensity), (int)(100*this.scaledDensity), 0, 0);
			fl.setLayoutParams(params);
			fl.setBackgroundResource(R.drawable.attack_back);

			//フレームにテキストビュー配置
			TextView t = new TextView(this);
			params = new FrameLayout.LayoutParams((int)(240*this.scaledDensity), (int)(220*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(20*this.scaledDensity), (int)(10*this.scaledDensity), 0, 0);
			t.setLayoutParams(params);
			t.setText("戦いに勝利!!" + "120000" + "小判獲得");
			fl.addView(t);

			//ツイート
			ImageButton tweet = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40*this.scaledDensity), (int)(40*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(20*this.scaledDensity), (int)(60*this.scaledDensity), 0, 0);
			tweet.setLayoutParams(params);
			tweet.setPadding(0, 0, 0, 0);
			tweet.setBackgroundResource(0);
			tweet.setImageResource(R.drawable.twitter);
			tweet.setOnClickListener(this.tweetListener);
			fl.addView(tweet);

			//フェイスブック
			ImageButton facebook = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40*this.scaledDensity), (int)(40*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(100*this.scaledDensity), (int)(60*this.scaledDensity), 0, 0);
			facebook.setLayoutParams(params);
			facebook.setPadding(0, 0, 0, 0);
			facebook.setBackgroundResource(0);
			facebook.setImageResource(R.drawable.facebook);
			facebook.setOnClickListener(this.facebookListener);
			fl.addView(facebook);

			//LINE
			ImageButton LINE = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40*this.scaledDensity), (int)(40*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(180*this.scaledDensity), (int)(60*this.scaledDensity), 0, 0);
			LINE.setLayoutParams(params);
			LINE.setPadding(0, 0, 0, 0);
			LINE.setBackgroundResource(0);
			LINE.setImageResource(R.drawable.line);
			LINE.setOnClickListener(this.lineListener);
			fl.addView(LINE);

			//フレームに実行ボタン配置
			Button b = new Button(this);
			params = new FrameLayout.LayoutParams((int)(200*this.scaledDensity), (int)(40*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(20*this.scaledDensity), (int)(160*this.scaledDensity), 0, 0);
			b.setLayoutParams(params);
			b.setText("OK");
			b.setOnClickListener(this.okListener);
			fl.addView(b);

			FrameLayout fl0 = (FrameLayout)findViewById(R.id.frameLayout);
			fl0.addView(fl);

			//支配国登録
			myojiSamuraiDiagnosticUserData.insertCountry(Integer.parseInt(this.countryMap.get("country_id").toString()), this.countryMap.get("country_name").toString(), "2", Integer.parseInt(this.countryMap.get("area").toString()));

			//住民履歴
			//記録メッセージ、area7以上は国名記載
			if (Integer.parseInt(this.countryMap.get("area").toString()) >= 7){
				myojiSamuraiDiagnosticUserData.insertVillageHistory(this.countryMap.get("country_name").toString() + "を制圧しました!!", "38");
			}else{
				myojiSamuraiDiagnosticUserData.insertVillageHistory(this.countryMap.get("head_name").toString() + "家(" + this.countryMap.get("country_name").toString() + ")を制圧しました!!", "38");
			}
			//所持小判UP
			long InePoints = IneCrypt.getInePoints(this);
			InePoints += 120000;
			IneCrypt.setInePoints(this,InePoints);
			editor.commit();
			//ポイント履歴追加
			pointRecordsInsert(InePoints, 120000L, "22", 0);
			//小判使用履歴
			myojiSamuraiDiagnosticUserData.insertIneUseHistory("10", "制圧特典", "", "koban_small.png",120000L,InePoints);

		}else if(remainVillage<= 0){
			//敗北
			//タイマー終了チェック
			if (this.mTimer != null) {
				this.mTimer.cancel();
				this.mTimer = null;
			}

			//住民連れ去り発生
			final Map awayResident = myojiSamuraiDiagnosticUserData.getAwayResident();
			if (awayResident != null && awayResident.size() != 0){
				// A household with more than 2 residents is reduced by one through a -1 resident
				// entry; smaller ones are removed outright by myoji.
				if (Integer.parseInt(awayResident.get("population").toString()) > 2){
					//大きい家なら正式に登録されてる世帯を削除
					myojiSamuraiDiagnosticUserData.insertResident(awayResident.get("myoji").toString(), -1, "7", "0", "0");
				}else{
					//小さい家なら一時作成世帯を削除
					myojiSamuraiDiagnosticUserData.deleteMyoji(awayResident.get("myoji").toString());
				}
			}

			// Not cancelable and not closable by outside touch, so the player must press OK and
			// the return to AroundActivity always happens.
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
            .setCancelable(false)
            .setTitle("戦いに敗北・・・")
			.setMessage("次回の戦いに向け、装備を強化してください！")
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// awayResident is final so both dialog listeners can reach it; the second
					// dialog only appears when a resident was actually taken.
					if (awayResident != null && awayResident.size() != 0){
						//住民連れ去り発生時処理
						new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
			            .setCancelable(false)
			            .setTitle("")
						.setMessage(awayResident.get("myoji").toString() + "家" + "1"  + "人が連れ去られました")
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//自分の編成画面へ
								int area =Integer.parseInt(countryMap.get("area").toString());;
								Intent intent = new Intent(AroundBattleActivity.this,AroundActivity.class);
								intent.putExtra("area", area);
								AroundBattleActivity.this.startActivity(intent);

								//画面切替前に1秒待機
								try {
									// This sleep runs on the UI thread inside the click handler,
									// so the screen freezes for one second before finish().
									Thread.sleep(1000);
								} catch (Exception e) {
								}
								finish();
							}
						})
						.show().setCanceledOnTouchOutside(false);
					}else{
						//住民連れ去り未発生時処理
						//自分の編成画面へ
						int area =Integer.parseInt(countryMap.get("area").toString());;
						Intent intent = new Intent(AroundBattleActivity.this,AroundActivity.class);
						intent.putExtra("area", area);
						AroundBattleActivity.this.startActivity(intent);

						//画面切替前に1秒待機
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish(); // 戦闘中画面を終了する
					}
	            }
			})
			.show().setCanceledOnTouchOutside(false);
		}
	}
	/**
	 * The timer thread only posts to mHandler, so battle() and all view changes run on the thread
	 * that created the Handler.
	 */
	class MyTimerTask extends TimerTask {

	    @Override
	    public void run() {
	        mHandler.post( new Runnable() {
	            public void run() {
	                battle();
	            }
	        });
	    }

	}
}
