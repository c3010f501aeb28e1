/*
 * Runs one automatic battle against the country passed in the launching Intent's countryMap extra,
 * then writes the result into the player's saved data. onCreate fills the intro screen from that
 * map, the home country stored in SharedPreferences and the equipped items. The start button
 * builds the two gauges and starts a Timer, and each tick reaches battle() on the main thread
 * through mHandler. battle() alternates attacks by turn parity, treats each gauge's width as its
 * remaining strength, and stops the timer when one gauge is empty. A win stores the conquest and
 * coins and shows a panel whose OK button runs okListener, which may first show a treasure dialog
 * that re-enters okListener through resultDialogListener; a loss may take away a resident and
 * returns to AroundActivity.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;

/**
 * Battle screen. The start button swaps the intro views for the gauges and labels, then drives
 * battle() from a timer. The share buttons post the conquered country to Twitter, Facebook or
 * LINE.
 *
 * After a won battle, the OK button either hands out the defeated house's treasure item or records
 * the captured country. It then checks whether the whole area is now held, raises the office rank
 * when that applies, and moves to the next screen.
 */
// 村周辺での戦闘
public class AroundBattleActivity extends TemplateActivity {



    /**
     * Timer task that forwards each tick to battle() on the main thread.
     * The timer thread only posts to mHandler, so battle() and all view changes run on the thread
     * that created the Handler.
     */
    class MyTimerTask extends TimerTask {
        /**
         * Called on the Timer's background thread once per period. It only queues a new Runnable,
         * so if the main thread is busy the ticks wait in the looper queue and then run one after
         * another, in order.
         */
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    battle();
                }
            });
        }
    }

    /******** timerタスク用 *************/
    MyTimerTask timerTask = null;
    /**
     * Null while no battle is running. startListener creates it, and battle() and onDestroy cancel
     * it and set it back to null, so each later null check skips a second cancel.
     */
    Timer mTimer = null;
    /**
     * Created when the activity is constructed on the main thread, so posts through it run on the
     * UI thread.
     */
    //ハンドラ
    Handler mHandler = new Handler();
    /******** timerタスク用 *************/

    // The treasure dialog, kept so that resultDialogListener can close it.
    Dialog resultDialog;

    /****** バトル変数 *********/
    //アイテムによる攻撃・防御への影響度
    double itemEffectOffense;//装備の効果（攻撃）
    /**
     * Both effects are read once in onCreate and stay fixed for the whole battle. In battle() each
     * scales a turn's base damage by effect/1000: with a base of 60 and an offense of 20,
     * 60*20/100 = 12.0, and 12.0/10 truncates to 1 extra point of damage.
     */
    double itemEffectDefense;//装備の効果（守備）


    /******** 国データ ***********/
	Map countryMap;
    /**
     * Created by startListener and rewritten by every battle() tick with the attacker's message.
     * It is null until the start button is pressed, which is also the moment the timer that calls
     * battle() is first created.
     */
    TextView attackTextView;

    /**
     * Red bar for the enemy. Its laid-out width in pixels is the enemy's remaining strength: it
     * starts at 200dp, and battle() shrinks it on each player turn.
     */
    View enemyGaugeView;
    /**
     * Blue bar for the player's village. It is handled the same way as enemyGaugeView but shrinks
     * on the enemy's turns.
     */
    View villageGaugeView;
    /**
     * Tick counter. Even values are the player's attack and odd values the enemy's. onCreate sets
     * it to 0, so the player always strikes first.
     */
    int turn;
    /**
     * Display density, set in onCreate. Every dp size in this class is multiplied by it and cast
     * to int; for example, 200dp at density 1.5 becomes 300 pixels.
     */
    float scaledDensity;
    //音声
    MediaPlayer shortSoundHit;
    /**
     * Victory sound, started once, when the enemy gauge empties.
     */
    MediaPlayer shortSoundWin;
    int enemyImageWrapAnimationCount;
    int attackLabelAnimationCount;


    //家データ
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

    // 装備中アイテムの表示
    View.OnClickListener itemListener = new View.OnClickListener() {
        // Opens a dialog that lists every equipped item, not only the four icons that onCreate
        // shows. The list is fetched at click time, so it reflects the current equipment, and the
        // adapter below reads that fixed snapshot.
        @Override
        public void onClick(View v) {
            final List fitItems = myojiSamuraiDiagnosticUserData.getFitItems();
            
            // Wrapped in MyDialogTheme through a ContextThemeWrapper, as is every dialog this
            // class opens.
            Dialog itemDialog = new Dialog(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme));
            // Reuses the ine_history_dialog layout, which must provide a listView and an okButton;
            // both are looked up below.
            itemDialog.setContentView(R.layout.ine_history_dialog);
            itemDialog.setTitle("装備中アイテム");

            ListView listView = (ListView)itemDialog.findViewById(R.id.listView);
            
            final LayoutInflater layoutInflater = (LayoutInflater)AroundBattleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // One row per item in the snapshot. Row ids are simply the positions.
            BaseAdapter outerListViewAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return fitItems.size();
                }

                @Override
                public Object getItem(int position) {
                    return fitItems.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh row is inflated on every call rather than reusing convertView, so
                    // each row is built from scratch.
                    convertView = layoutInflater.inflate(R.layout.ine_history_list, null);
                    
                    ImageView itemImageView = (ImageView) convertView.findViewById(R.id.imageView);
                    
                    TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                    TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);

                    Map item = (Map) fitItems.get(position);
                    try {
                        // Inputstream to Bitmap
                        String imageFolder = "";
                        // Item images are grouped by item_kind: kind 1 in item/1/, kinds 2 and 3
                        // share item/2/, and kinds 4 and 5 have their own folders. Any other kind
                        // leaves the folder empty, so item_image is opened from the assets root.
                        if (item.get("item_kind").toString().equals("1")) {
                            imageFolder = "item/1/";
                        } else if (item.get("item_kind").toString().equals("2") ||
                                item.get("item_kind").toString().equals("3")) {
                            imageFolder = "item/2/";
                        } else if (item.get("item_kind").toString().equals("4")) {
                            imageFolder = "item/4/";
                        } else if (item.get("item_kind").toString().equals("5")) {
                            imageFolder = "item/5/";
                        }
                        // A missing file, or a null item_kind or item_image, ends in the empty
                        // catch below. The row then has its text but no picture.
                        InputStream imageFile = getResources().getAssets().open(imageFolder + item.get("item_image").toString());
                        Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
                        // The SoftReference is read back at once, while the local bitmap still
                        // holds the image, so get() returns it.
                        SoftReference softBitmap = new SoftReference<Bitmap>(bitmap);
                        itemImageView.setImageBitmap((Bitmap)softBitmap.get());

                        imageFile.close();
                    } catch (Exception e) {
                    }

                    // Formats the count with the default locale's grouping; 1200 becomes "1,200"
                    // in English locales. item_count must parse as an int, and this line is
                    // outside the try, so a bad value throws out of getView.
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    nameTextView.setText(item.get("item_name").toString() +
                            " x" + numberFormat.format(Integer.parseInt(item.get("item_count").toString())));
                    descriptionTextView.setText(item.get("item_text").toString());
                    
                    return convertView;
                }
            };

            // listViewにアダプターを設定
            listView.setAdapter(outerListViewAdapter);

            // The dialog's own OK button closes it. The listener captures itemDialog from the
            // enclosing method.
            View okButton = itemDialog.findViewById(R.id.okButton);
            okButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                   itemDialog.dismiss();
                }
            });

            itemDialog.show();
            
        }
    };

    /**
     * Fills the intro screen: the title and enemy line from countryMap, up to four equipped-item
     * icons, the home house's line, the enemy portrait and the power rate. It also opens the data
     * helpers and sound players that battle() uses. No battle starts here; the start button does
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // around_battle must contain every id this class looks up: titleTextView, enemyTextView,
        // villageTextView, itemImageView1 to 4, enemyImageView, powerRateTextView, linearLayout1,
        // startButton, villageFrameLayout and frameLayout.
        setContentView(R.layout.around_battle);

        // ----- 引数取得 (on recreation with saved state too)
        // エラーチェック
        Bundle extras = getIntent().getExtras();
        // 対象がnullだったらMainActivityへ

        if (extras == null || extras.get("countryMap") == null) {
            // Without a countryMap there is nothing to fight, so the screen hands over to
            // MainActivity and closes. The return stops the rest of onCreate from reading the
            // missing map.
            Intent nextIntent = new Intent(AroundBattleActivity.this, MainActivity.class);

            startActivity(nextIntent);
            // 画面遷移タイミングで少し待つ
            try {
                // Waits one second on the main thread before finish(), as every screen change in
                // this class does.
                Thread.sleep(1000);
            } catch (Exception e) {

            }
            finish();

            return;
        }
        // countryMap must hold every key this class reads: country_id, country_name, head_name,
        // area, power and treasure_item_id. Each value's toString() must parse where an int is
        // expected. resultDialogListener later puts into this map, so the map has to accept
        // writes.
        countryMap = (Map) extras.getSerializable("countryMap");

        // ----- データベースを開く
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        // Game tables: countries, items and rank names are all looked up through this helper.
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        // Player progress: equipment, population, controlled and allied countries, histories and
        // residents are read and written through this helper.
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();


        // ----- サウンド関連
        // androidリソースから作成
        shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
        // MediaPlayer.create returns null when a sound cannot be prepared. The players are started
        // in battle() and released in onDestroy, and both places check for null first.
        shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

        // ----- プリファレンス
        String prefsName = getText(R.string.prefs_name).toString();
        // The same preference file that battle(), startListener and okListener open by
        // R.string.prefs_name. Here only the home country id is read from it.
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(countryMap.get("country_name").toString() + "に攻め込みました");

        // サブタイ（敵情報）
        if (Integer.parseInt(countryMap.get("area").toString()) >= 7) {
            // Countries with area 7 or above show head_name alone as the ruler, without the 家
            // suffix. The same area >= 7 split chooses the wording in battle(), the village
            // history and the share texts.
            TextView enemyTextView = (TextView) findViewById(R.id.enemyTextView);
            enemyTextView.setText("敵の情報:領主 "+countryMap.get("head_name"));
        } else {
            TextView enemyTextView = (TextView) findViewById(R.id.enemyTextView);
            enemyTextView.setText("敵の情報: " + countryMap.get("head_name") + "家");
        }

        // サブタイ２
        String aroundBattleItemList = ""; // 装備中のアイテムリスト
        // Only the first four equipped items get an icon; the full list is in the itemListener
        // dialog. When nothing is equipped, the village line says 装備なし instead.
        List fitItems = myojiSamuraiDiagnosticUserData.getFitItems();

        if (fitItems.size() == 0) {
            aroundBattleItemList = "装備なし";
        } else {
            for (int i = 0; i < fitItems.size(); i++) {
                // Items after the fourth are skipped, because the layout has only four icon slots,
                // itemImageView1 to 4.
                if (i >= 4) continue;  // 表示させるのは４つまで

                Map item = (Map) fitItems.get(i);
                try {
                    // Inputstream to Bitmap
                    String imageFolder = "";
                    // Same kind-to-folder mapping as in the item list dialog.
                    if (item.get("item_kind").toString().equals("1")) {
                        imageFolder = "item/1/";
                    } else if (item.get("item_kind").toString().equals("2") ||
                            item.get("item_kind").toString().equals("3")) {
                        imageFolder = "item/2/";
                    } else if (item.get("item_kind").toString().equals("4")) {
                        imageFolder = "item/4/";
                    } else if (item.get("item_kind").toString().equals("5")) {
                        imageFolder = "item/5/";
                    }
                    // A failing open or decode is caught below and printed, and that icon slot is
                    // left unset.
                    InputStream imageFile = getResources().getAssets().open(imageFolder + item.get("item_image").toString());
                    Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
                    SoftReference softBitmap = new SoftReference<Bitmap>(bitmap);

                    // set layout params
                    FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(30 * scaledDensity));
                    fparams.gravity = Gravity.TOP | Gravity.LEFT;
                    fparams.setMargins((int) ((125 + i * 30) * scaledDensity), (int) (15 * scaledDensity), 0, 0);

                    imageFile.close();

                    // Index i picks the slot directly, so the icons appear in list order.
                    if (i == 0) {
                        ImageView imageView = (ImageView) findViewById(R.id.itemImageView1);
                        imageView.setImageBitmap((Bitmap) softBitmap.get());
                    } else if (i == 1) {
                        ImageView imageView = (ImageView) findViewById(R.id.itemImageView2);
                        imageView.setImageBitmap((Bitmap) softBitmap.get());
                    } else if (i == 2) {
                        ImageView imageView = (ImageView) findViewById(R.id.itemImageView3);
                        imageView.setImageBitmap((Bitmap) softBitmap.get());
                    } else if (i == 3) {
                        ImageView imageView = (ImageView) findViewById(R.id.itemImageView4);
                        imageView.setImageBitmap((Bitmap) softBitmap.get());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The player's own country id from preferences, or 0 if it was never set. getCountry must
        // return a map with head_name for that id.
        int current_country_id = prefs.getInt("country",0);//現在の国id
        Map current_country = myojiSamuraiDiagnosticData.getCountry(current_country_id);

        TextView villageTextView = (TextView)findViewById(R.id.villageTextView);
        // aroundBattleItemList is filled only when nothing is equipped. With items equipped, the
        // line ends after the colon and the icons stand in for the list. Tapping this line opens
        // the item dialog.
        villageTextView.setText("" + current_country.get("head_name").toString() + "家の情報:" + aroundBattleItemList);

        turn = 0;

        try {
            ImageView enemyImageView = (ImageView) findViewById(R.id.enemyImageView);
            // The portrait asset is chosen by country id; country 12, for example, loads
            // commander/aroundVillageEnemy12.png. A missing file is caught and printed, and the
            // view is left unchanged.
            InputStream imageFile = getResources().getAssets().open("commander/aroundVillageEnemy" + countryMap.get("country_id").toString() + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
            SoftReference softBitmap = new SoftReference<Bitmap>(bitmap);
            enemyImageView.setImageBitmap((Bitmap)softBitmap.get());

            imageFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /////////////////////////////////////////////////キャラの強さの計算///////////////////////////////////////////////////////////

        itemEffectOffense = myojiSamuraiDiagnosticUserData.getFitEffectOffense();//装備中アイテムの効果(攻撃)を得る
        // Defense also adds the building effects to the equipped items' defense.
        itemEffectDefense = myojiSamuraiDiagnosticUserData.getFitEffectDefense() +  myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings();//装備中アイテムの効果(守備)（建物含む）を得る

        int heroPopulation = myojiSamuraiDiagnosticUserData.getPopulation();//兵力
        if(heroPopulation > 100) {
            int heroOffenseParam = heroPopulation / 20;
        }

        // パワーレートテキスト
        TextView powerRateTextView = (TextView) findViewById(R.id.powerRateTextView);
        // The rate is ceil(2*defense) + ceil(2*offense). With an offense of 12.3 and a defense of
        // 7.1, that is 25 + 15, shown as "x 40".
        powerRateTextView.setText("x " + Integer.toString((int) Math.ceil(itemEffectDefense * 2.0) + (int) Math.ceil(itemEffectOffense * 2.0)));
        
    	// Country 69 gets its own background drawable; every other country keeps the layout's
    	// background.
    	if(Integer.parseInt(countryMap.get("country_id").toString())==69){
    		LinearLayout llayout = (LinearLayout) findViewById(R.id.linearLayout1);
    		llayout.setBackgroundResource(R.drawable.around_battle_back7);
    	}

        //非固定サイズとデバイスの縮尺からスケーリングファクタを取得する
        scaledDensity = getResources().getDisplayMetrics().density;
		// マナーモードの取得
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();

        // スタートボタンクリック
        Button startButton = (Button) findViewById(R.id.startButton);
        // startListener is a field initialised when the activity is constructed, before onCreate
        // runs, so it is already non-null here.
        startButton.setOnClickListener(startListener);

        // 装備中アイテムの表示
        villageTextView.setOnClickListener(itemListener);

    } // END of onCreate

    
    @Override
    protected void onResume() {
      // Starts this screen's music on every resume, including on return from a share app.
      super.onResume();
      
      BgmManager bgmManager = BgmManager.getInstance(this);
      bgmManager.playSound(R.raw.samurai_sword);
    }

    @Override
    protected void onPause() {
      super.onPause();

      BgmManager bgmManager = BgmManager.getInstance(this);
      // This only marks a stop request. The music is actually stopped in onStop, and only if the
      // mode is still STOP_REQUESTED at that point.
      bgmManager.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    @Override
    public void onDestroy() {
        // A battle left unfinished stops here, with any tick already posted, and the sound
        // players are let go.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (shortSoundHit != null) shortSoundHit.release();
        if (shortSoundWin != null) shortSoundWin.release();
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
      
      BgmManager bgmManager = BgmManager.getInstance(this);
      // If anything changed the mode after onPause, the stop is skipped. Otherwise playSound(-1)
      // is called to end the music.
      if (bgmManager.getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
        bgmManager.playSound(-1);
      }
    }

	/**
	 * Back does nothing on this screen, so the battle and its result can only be left through the
	 * dialogs and the OK button that battle() and okListener create.
	 */
	@Override
	public void onBackPressed() {
		//戻るボタンは無効
	}
	/**
	 * One tick of the battle, run on the main thread through mHandler every 1.5 s after start. It
	 * records the time, lets one side hit the other according to turn parity and shrinks the gauge
	 * that was hit. It then ends the battle if the enemy gauge or the village gauge has run out.
	 * Damage is clamped to the gauges' laid-out widths, so each tick depends on the previous
	 * tick's layout having finished.
	 */
	void battle(){
		// Opened on every tick. On a win, this same editor is committed a second time.
		SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		//戦闘時刻を記録
		editor.putLong("battleTime",System.currentTimeMillis());
		// battleTime is written on every tick, not only at the end. The last tick's time is
		// therefore stored even if the screen is destroyed mid-battle.
		editor.commit();

		//住民数による攻撃力▲のオフセット
		int offsetAttack = 0;
		// A population above 100 makes the enemy's hits grow by population/20 percent in the
		// village turn. For example, 400 gives 20, while 100 or less gives 0.
		int population = this.myojiSamuraiDiagnosticUserData.getPopulation();
		if (population > 100)offsetAttack = population/20;

		// Both start at the gauges' current widths, so the side not hit this turn keeps a positive
		// value. Only the gauge that was just hit can trigger its end check below.
		int remainEnemy = this.enemyGaugeView.getWidth();
		int remainVillage = this.villageGaugeView.getWidth();

		// On even turns the player hits the enemy gauge; on odd turns the enemy hits the village
		// gauge.
		if(turn%2==0){
			// The attacker's name comes from the player's home country, which is looked up again
			// on every player turn.
			int countryId = sp.getInt("country", 0);
			Map myCountry = myojiSamuraiDiagnosticData.getCountry(countryId);
			//攻撃側ターン
			this.attackTextView.setText("　" + myCountry.get("head_name").toString() + "家の攻撃\n　敵にダメージを与えた");

			//敵アニメ
			this.enemyImageWrapAnimationCount = 0;

			//ダメージ数値、適当
			int damage = (int)(Math.random()*60*scaledDensity);

			//アイテム効果
			double itemEffect = damage * this.itemEffectOffense/100;

			//地の利計算
			int landAdvantage = damage * Integer.parseInt(this.countryMap.get("power").toString())/100;

			//支配国ボーナス計算
			int controlBonus = (myojiSamuraiDiagnosticUserData.getUnderControllCountry() + myojiSamuraiDiagnosticUserData.getAllianceCountry() + 50) * damage / 100;

			//アイテム効果をたし、地の利と支配国ボーナスをひく
			damage = damage + (int)(itemEffect / 10) - landAdvantage - controlBonus;

			//ダメージはゲージ残量から1までの範囲
			if (damage > this.enemyGaugeView.getWidth()){
				// The clamp keeps every hit between 1 pixel and the whole remaining width. The
				// gauge therefore never goes negative, each turn takes at least 1, and the enemy
				// gauge reaches 0 only when a hit equals its full width.
				damage = this.enemyGaugeView.getWidth();
			}else if (damage < 1){
				damage = 1;
			}
			// Worked through at density 2 with a random value of 0.5: the base is 60; an offense
			// of 20 gives 12.0, which adds 1; a power of 10 takes off 6; and no controlled or
			// allied countries gives (0+0+50)*60/100 = 30. So 60 + 1 - 6 - 30 = 25, and a
			// 400-pixel gauge drops to 375. More controlled or allied countries make this hit
			// smaller.
			remainEnemy = this.enemyGaugeView.getWidth() - damage;

			//ダメージ量でゲージを再設定
			//攻撃側は敵ゲージ
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.enemyGaugeView.getWidth()-damage, (int)(20*scaledDensity));
			// The width shrinks by the hit. Height and margins must match the enemy gauge's set-up
			// in startListener, or the bar would move when first hit.
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(60*scaledDensity), (int)(60*scaledDensity), 0, 0);
			// getWidth() reports the new width only after the next layout pass. The 1.5 s period
			// gives that pass time to run before the next tick reads it.
			this.enemyGaugeView.setLayoutParams(params);
			this.enemyGaugeView.invalidate();


			//サウンド
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();

			// The hit sound plays only when the music preference is "1", which is also the default
			// when it is unset.
			if (shortSoundHit !=null && sp.getString("music","1").equals("1")){
					shortSoundHit.start();
			}

		}
		else{
			//防守側ターン
			if (Integer.parseInt(this.countryMap.get("area").toString()) >= 7){
				// Area 7 and above names the enemy without the 家 suffix, as on the intro screen.
				this.attackTextView.setText("　" + this.countryMap.get("head_name").toString() + "の攻撃\n　敵からダメージを受けた");
			}
			else{
				this.attackTextView.setText("　" + this.countryMap.get("head_name").toString() + "家の攻撃\n　敵からダメージを受けた");
			}

			//敵アニメ
			this.enemyImageWrapAnimationCount = 0;

			//ダメージ数値、適当
			int damage = (int)(Math.random()*55*scaledDensity);

			//アイテム効果
			double itemEffect = damage * this.itemEffectDefense/100;

			//縄張補正
			int populationDamage = offsetAttack * damage/ 100 ;

			//地の利計算
			int landAdvantage = damage * Integer.parseInt(this.countryMap.get("power").toString())/100;

			//支配国ボーナス計算
			int controlBonus = (myojiSamuraiDiagnosticUserData.getUnderControllCountry() + myojiSamuraiDiagnosticUserData.getAllianceCountry() + 50) * damage / 100;

			//アイテム効果をひき、縄張補正・地の利・支配国ボーナスをたす
			damage = damage - (int)(itemEffect / 10) + populationDamage + landAdvantage + controlBonus;

			//ダメージはゲージ残量から1までの範囲
			if (damage > this.villageGaugeView.getWidth()){
				// The same clamp as on the player's turn, applied to the village gauge.
				damage = this.villageGaugeView.getWidth();
			}else if (damage < 1){
				damage = 1;
			}
			// Worked through at density 2 with a random value of 0.5: the base is 55; a defense of
			// 30 gives 16.5, which takes off 1; a population of 400 adds 20*55/100 = 11; a power
			// of 10 adds 5; and no controlled or allied countries adds 50*55/100 = 27. So 55 - 1 +
			// 11 + 5 + 27 = 97, and a 400-pixel gauge drops to 303. Here land advantage and the
			// control bonus raise the damage the village takes.
			remainVillage = this.villageGaugeView.getWidth() - damage;

			//ダメージ量でゲージを再設定
			//防御側は村ゲージ
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.villageGaugeView.getWidth()-damage, (int)(20*scaledDensity));
			// Must match the village gauge in startListener: 60dp from the left and 400dp from the
			// top.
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

		// Counted after the hit, so the next tick switches sides.
		turn++;

		// The win check comes first, but only one gauge changes per tick, so at most one of the
		// two branches can match.
		if(remainEnemy <= 0){
			//勝利
			//タイマー終了チェック
			if (this.mTimer != null) {
				// Stops further ticks. The win panel built below stays on screen until its OK is
				// pressed.
				this.mTimer.cancel();
				this.mTimer = null;
			}

			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();
			// The victory sound follows the same music preference as the hit sound.
			if (shortSoundWin !=null && sp.getString("music","1").equals("1")){
					shortSoundWin.start();
			}

			//勝利表示フレーム
			FrameLayout fl = new FrameLayout(this);
			// The result panel is 240 by 220 dp at (40, 100) dp. It holds the text, three share
			// buttons and OK, and is added over the battle views.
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
			// The 120000 in this text must match the amount added to inePoints and written to the
			// histories below.
			t.setText("戦いに勝利!!" + "120000" + "小判獲得");
			fl.addView(t);

			//ツイート
			ImageButton tweet = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40*this.scaledDensity), (int)(40*this.scaledDensity));
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins((int)(20*this.scaledDensity), (int)(60*this.scaledDensity), 0, 0);
			tweet.setLayoutParams(params);
			tweet.setPadding(0, 0, 0, 0);
			// Removing the button background leaves only the 40dp icon. The three share buttons
			// sit at x 20, 100 and 180 dp on the same row.
			tweet.setBackgroundResource(0);
			tweet.setImageResource(R.drawable.twitter);
			// tweetListener builds its message from countryMap, which still describes the defeated
			// country.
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
			// OK continues in okListener, which reads treasure_item_id from countryMap to choose
			// between the treasure dialog and the area check.
			b.setOnClickListener(this.okListener);
			fl.addView(b);

			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			// Added last to frameLayout, so the panel draws above the gauges and labels from
			// startListener.
			frameLayout.addView(fl);

			//支配国登録
			myojiSamuraiDiagnosticUserData.insertCountry(Integer.parseInt(this.countryMap.get("country_id").toString()), this.countryMap.get("country_name").toString(), "2", Integer.parseInt(this.countryMap.get("area").toString()));

			//住民履歴
			//記録メッセージ、area7以上は国名記載
			if (Integer.parseInt(this.countryMap.get("area").toString()) >= 7){
				// Area 7 and above logs the country name only; other areas log both the house and
				// the country.
				myojiSamuraiDiagnosticUserData.insertVillageHistory(this.countryMap.get("country_name").toString() + "を制圧しました!!", "38");
			}else{
				myojiSamuraiDiagnosticUserData.insertVillageHistory(this.countryMap.get("head_name").toString() + "家(" + this.countryMap.get("country_name").toString() + ")を制圧しました!!", "38");
			}
			//所持小判UP
			long inePoints = IneCrypt.getInePoints(this);
			// Coins are read, raised by 120000 and written back through IneCrypt. The new total is
			// then passed to both history writers below.
			inePoints += 120000;
			IneCrypt.setInePoints(this,inePoints);
			editor.commit();
			//ポイント履歴追加
			pointRecordsInsert(inePoints, 120000L, "22", 0);
			//小判使用履歴
			myojiSamuraiDiagnosticUserData.insertIneUseHistory("10", "制圧特典", "", "koban_small.png",120000L,inePoints);

		}else if(remainVillage<= 0){
			//敗北
			//タイマー終了チェック
			if (this.mTimer != null) {
				// Stops the ticks before any dialog opens, so no more hits land behind it.
				this.mTimer.cancel();
				this.mTimer = null;
			}

			//住民連れ去り発生
			final Map awayResident = myojiSamuraiDiagnosticUserData.getAwayResident();
			// getAwayResident may return null or an empty map, meaning nobody is taken. The same
			// check is repeated in the dialog, so the second message only appears when someone was
			// taken.
			if (awayResident != null && awayResident.size() != 0){
				// With a population of 3 or more, insertResident is called with -1; with 2 or
				// fewer, the household's myoji is deleted outright.
				if (Integer.parseInt(awayResident.get("population").toString()) > 2){
					//大きい家なら正式に登録されてる世帯を削除
					myojiSamuraiDiagnosticUserData.insertResident(awayResident.get("myoji").toString(), -1, "7", "0", "0");
				}else{
					//小さい家なら一時作成世帯を削除
					myojiSamuraiDiagnosticUserData.deleteMyoji(awayResident.get("myoji").toString());
				}
			}

			// Neither loss dialog can be closed with back or an outside touch, so OK is the only
			// way forward.
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
            .setCancelable(false)
            .setTitle("戦いに敗北・・・")
			.setMessage("次回の戦いに向け、装備を強化してください！")
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When a resident was taken, a second dialog names its house before leaving;
					// otherwise OK leaves at once. The count in that message is always "1".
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
								// Both loss paths return to AroundActivity with the enemy
								// country's area.
								Intent intent = new Intent(AroundBattleActivity.this,AroundActivity.class);
								intent.putExtra("area", area);
								AroundBattleActivity.this.startActivity(intent);

								//画面切替前に1秒待機
								try {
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

    /******** スタートボタン押しイベント *************/
    View.OnClickListener startListener = new View.OnClickListener() {

        // Runs once per screen: it hides the intro views and the start button, so the button
        // cannot be pressed again and a second timer is never made. It adds both gauges, their
        // labels and the attack message box to frameLayout, and starts the timer last, once
        // attackTextView and both gauge fields exist for battle().
        public void onClick(View v) {

                String prefsName = getText(R.string.prefs_name).toString();
                // Read further down for the player's home country id.
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                TextView tv = (TextView)findViewById(R.id.titleTextView);
                tv.setVisibility(View.INVISIBLE);

                tv = (TextView)findViewById(R.id.enemyTextView);
                tv.setVisibility(View.INVISIBLE);

                FrameLayout fl = (FrameLayout)findViewById(R.id.villageFrameLayout);
                fl.setVisibility(View.INVISIBLE);

                Button b = (Button)findViewById(R.id.startButton);
                b.setVisibility(View.INVISIBLE);

                enemyGaugeView = new View(AroundBattleActivity.this);
                enemyGaugeView.setBackgroundColor(Color.RED);
                // Both gauges start at 200 by 20 dp, which is 400 by 40 pixels at density 2.
                // battle() rebuilds these params with the same height and margins.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
                layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                layoutParams.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);

                enemyGaugeView.setLayoutParams(layoutParams);

                villageGaugeView = new View(AroundBattleActivity.this);
                villageGaugeView.setBackgroundColor(Color.BLUE);
                layoutParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
                layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                // The village gauge sits 400dp from the top, below the enemy's at 60dp; battle()
                // repeats these offsets.
                layoutParams.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
                villageGaugeView.setLayoutParams(layoutParams);

                fl = (FrameLayout)findViewById(R.id.frameLayout);
                fl.addView(enemyGaugeView);
                fl.addView(villageGaugeView);


                TextView enemyTextView = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyTextViewLayoutParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
                enemyTextViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                enemyTextViewLayoutParams.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity), 0, 0);
                enemyTextView.setLayoutParams(enemyTextViewLayoutParams);
                int area = Integer.parseInt(countryMap.get("area").toString());
                enemyTextView.setText("敵:" + countryMap.get("head_name") + "(" + countryMap.get("country_name") + ")");

                fl.addView(enemyTextView);


                TextView enemyPowerLabel = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyPowerLabelLayoutParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
                enemyPowerLabelLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                enemyPowerLabelLayoutParams.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity), 0, 0);
                enemyPowerLabel.setLayoutParams(enemyPowerLabelLayoutParams);
                enemyPowerLabel.setText("戦闘力");

                fl.addView(enemyPowerLabel);


                // The 0% and 100% labels mark the two ends of the enemy bar, on the same row as
                // the gauge.
                TextView enemyGaugeMin = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyGaugeMinLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
                enemyGaugeMinLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                enemyGaugeMinLayoutParams.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
                enemyGaugeMin.setLayoutParams(enemyGaugeMinLayoutParams);
                enemyGaugeMin.setText("0%");

                fl.addView(enemyGaugeMin);

                TextView enemyGaugeMax = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyGaugeMaxLayoutParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
                enemyGaugeMaxLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                enemyGaugeMaxLayoutParams.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
                enemyGaugeMax.setLayoutParams(enemyGaugeMaxLayoutParams);
                enemyGaugeMax.setText("100%");

                fl.addView(enemyGaugeMax);


                TextView villageTextView = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villageTextViewLayoutParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
                villageTextViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villageTextViewLayoutParams.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity), 0, 0);
                villageTextView.setLayoutParams(villageTextViewLayoutParams);

                // The player's side is labelled from the home country in preferences, as in
                // onCreate.
                int countryIndex = prefs.getInt("country", 0);
                Map countryData = myojiSamuraiDiagnosticData.getCountry(countryIndex);
                villageTextView.setText(countryData.get("head_name").toString() + "家(" + countryData.get("country_name").toString() + ")");


                fl.addView(villageTextView);




                TextView villagePowerLabel = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villagePowerLabelLayoutParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
                villagePowerLabelLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villagePowerLabelLayoutParams.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity), 0, 0);
                villagePowerLabel.setLayoutParams(villagePowerLabelLayoutParams);
                villagePowerLabel.setText("戦闘力");

                fl.addView(villagePowerLabel);


                // The village bar's 0% and 100% labels, on the same 400dp row as the village
                // gauge.
                TextView villageGaugeMin = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villageGaugeMinLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
                villageGaugeMinLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villageGaugeMinLayoutParams.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
                villageGaugeMin.setLayoutParams(villageGaugeMinLayoutParams);
                villageGaugeMin.setText("0%");

                fl.addView(villageGaugeMin);

                TextView villageGaugeMax = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villageGaugeMaxLayoutParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
                villageGaugeMaxLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villageGaugeMaxLayoutParams.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
                villageGaugeMax.setLayoutParams(villageGaugeMaxLayoutParams);
                villageGaugeMax.setText("100%");

                fl.addView(villageGaugeMax);



                // Kept in the field because every battle() tick rewrites its text.
                attackTextView = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams attackTextViewLayoutParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
                attackTextViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                attackTextViewLayoutParams.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
                attackTextView.setLayoutParams(attackTextViewLayoutParams);
                attackTextView.setBackgroundResource(R.drawable.attack_back);


                fl.addView(attackTextView);



                // タイマー初期化
                timerTask = new MyTimerTask();
                // A daemon timer thread, so it does not keep the process alive on its own.
                mTimer = new Timer(true);
                // The first tick comes after 1 s, then one every 1.5 s until battle() or onDestroy
                // cancels the timer.
                mTimer.schedule(timerTask, 1000, 1500);


            }

    };

    /******** Tweet上で共有 *************/
    View.OnClickListener tweetListener = new View.OnClickListener() {

        // Opens the tweet intent page with a message naming the defeated country. Any exception is
        // printed and the click does nothing more.
        public void onClick(View v) {
            try {
                String prefsName = getText(R.string.prefs_name).toString();
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                String tweetText = "【戦国クイズ】";
                tweetText += countryMap.get("head_name").toString() + "家(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";


                int area = Integer.parseInt(countryMap.get("area").toString());
                // Area 7 and above drops the 家 suffix, as in the battle wording. The whole message
                // is rebuilt rather than edited.
                if(area >= 7) {
                    tweetText = "【戦国クイズ】";
                    tweetText += countryMap.get("head_name").toString() + "(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";
                }



                // The message holds Japanese text, spaces, # and a link, so it is percent-encoded
                // as UTF-8 before it goes into the query string.
                String encodedText = URLEncoder.encode(tweetText, "utf-8");

                String url = "https://twitter.com/intent/tweet?text=" + encodedText;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK together with MULTIPLE_TASK opens the viewer in its own task, apart
                // from this screen's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }


    };

    /******** Facebook上で共有 *************/
    View.OnClickListener facebookListener = new View.OnClickListener() {

        // Sends the same message as the tweet, without the hashtag, as the description of a feed
        // dialog page. Any exception is printed.
        public void onClick(View v) {
            try {
                String prefsName = getText(R.string.prefs_name).toString();
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                String tweetText = "【戦国クイズ】";
                tweetText += countryMap.get("head_name").toString() + "家(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";


                int area = Integer.parseInt(countryMap.get("area").toString());
                if(area >= 7) {
                    tweetText = "【戦国クイズ】";
                    tweetText += countryMap.get("head_name").toString() + "(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
                }



                String encodedText = URLEncoder.encode(tweetText, "utf-8");



                // The store link goes in its own parameter, already percent-encoded, while
                // description carries the encoded message.
                String url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + encodedText + "&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://app-site.example";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

    };

    /******** LINE上で共有 *************/
    View.OnClickListener lineListener = new View.OnClickListener() {

        // The LINE share only goes ahead when the package jp.naver.line.android is installed.
        // Otherwise getApplicationInfo throws NameNotFoundException, and a notice is shown
        // instead.
        public void onClick(View v) {
            try {
                PackageManager manager = getPackageManager();
                try {
                     /*LINEがインストールされていない場合例外発生*/
                    manager.getApplicationInfo("jp.naver.line.android", 0);
                    String prefsName = getText(R.string.prefs_name).toString();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                    String tweetText = "【戦国クイズ】";
                    tweetText += countryMap.get("head_name").toString() + "家(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";


                    int area = Integer.parseInt(countryMap.get("area").toString());
                    if(area >= 7) {
                        tweetText = "【戦国クイズ】";
                        tweetText += countryMap.get("head_name").toString() + "(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
                    }



                    String encodedText = URLEncoder.encode(tweetText, "utf-8");

                    Uri uri  = Uri.parse( "line://msg/text/" + encodedText );
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                }
                catch(PackageManager.NameNotFoundException e) {

                    // Shown instead of sharing; an outside touch does not close it.
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme);

                    AlertDialog alertDialog = new AlertDialog.Builder(wrapper)
                            .setTitle("")
                            .setMessage("LINEがインストールされていません")
                            .setPositiveButton("OK", null)
                            .show();
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }

    };

	// Runs when the player confirms the battle result: it grants a treasure
	// item or takes control of a region, then routes the player to the next screen.
	View.OnClickListener okListener = new View.OnClickListener() {
        // One of two paths runs, chosen by treasure_item_id. With a nonzero id it stores the item,
        // may raise the rank for country 70, logs the item and shows the treasure dialog, and
        // stops there. With 0 it compares the defeated area's controlled plus allied count with a
        // fixed target for that area and starting area. On a match it shows a message, may raise
        // officeRank, and then moves on; with no match it goes straight back to AroundActivity.
        public void onClick(View v) {
        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        	// The editor is committed only inside the branches that raise officeRank; the other
        	// branches leave it unused.
        	SharedPreferences.Editor editor = settings.edit();

        	// Must parse as an int. resultDialogListener sets it to 0, so the second pass through
        	// here skips this block.
        	int treasureItemId = Integer.parseInt(countryMap.get("treasure_item_id").toString());
        	if(treasureItemId != 0){

        		// The item map must hold item_name, item_kind and item_image for the dialog below.
        		Map itemMap = myojiSamuraiDiagnosticData.getItem(treasureItemId);

            	//家宝アイテムをユーザーデータベースに入れる
            	myojiSamuraiDiagnosticUserData.insertItem(itemMap);

     	   		//勝利結果ダイアログ
				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme));
				resultDialog = dialog;

				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				// Neither back nor an outside touch closes it. The OK button is the only way on,
				// and it is what runs the area check.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				((TextView)dialog.findViewById(R.id.titleTextView))
    			.setText(countryMap.get("head_name").toString()+"家の家宝"+itemMap.get("item_name").toString()+"を手に入れました！");
				((TextView)dialog.findViewById(R.id.messageTextView))
    			.setText("");

				//国ID70の場合は官位も上げる
				if(Integer.parseInt(countryMap.get("country_id").toString()) == 70 && settings.getInt("officeRank", 0) < 298){
					// Country 70 raises officeRank to 298 only when it is lower, and is then
					// committed at once. The new rank and an appointment entry are logged, and the
					// dialog title is replaced. A player already at 298 or above just gets the
					// item.
					editor.putInt("officeRank", 298);
					editor.commit();
					String officeRankName = myojiSamuraiDiagnosticData.getByRank(298);
					myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, 298);
					myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！", "40");

					((TextView)dialog.findViewById(R.id.titleTextView))
				   			.setText(itemMap.get("item_name").toString()+"を手に入れ、"+officeRankName+"に任命されました！");
				}

	        	try{
	        		String imageFolder = "";
	        		// Same kind-to-folder mapping as in the item list; a failure leaves the dialog
	        		// without a picture.
	        		if(itemMap.get("item_kind").toString().equals("1")){
	        			imageFolder = "item/1/";
	        		}else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
	        			imageFolder = "item/2/";
	        		}else if(itemMap.get("item_kind").toString().equals("4")){
	        			imageFolder = "item/4/";
	        		}else if(itemMap.get("item_kind").toString().equals("5")){
	        			imageFolder = "item/5/";
	        		}

	        		InputStream is = getResources().getAssets().open(imageFolder+itemMap.get("item_image").toString());
	    			Bitmap bitmap = BitmapFactory.decodeStream(is);
	        		SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
	        		((ImageView)dialog.findViewById(R.id.imageView)).setImageBitmap(softReference.get());
	        		is.close();
	        	}catch(Exception ex){
	        	}

				// The next screen is chosen only when this OK is pressed; until then the player
				// stays on the win panel.
				dialog.findViewById(R.id.okButton)
    				.setOnClickListener(resultDialogListener);
            	// The village history is written after show(). The message for country 70 leaves
            	// out the house name.
            	dialog.show();
            	
            	//国ID70の場合
            	if(Integer.parseInt(countryMap.get("country_id").toString()) == 70){
                   	//村の歴史に登録
                	myojiSamuraiDiagnosticUserData.insertVillageHistory(itemMap.get("item_name").toString()+"を手に入れました！", "14");
            	}else{
                   	//村の歴史に登録
                	myojiSamuraiDiagnosticUserData.insertVillageHistory(countryMap.get("head_name").toString()+"家の家宝"+itemMap.get("item_name").toString()+"を手に入れました！", "14");
            	}
        	}else{
        	//国情報
    		int beginArea = Integer.parseInt(myojiSamuraiDiagnosticData.getCountry(settings.getInt("country", 0)).get("area").toString());
    		
    		//制圧した国情報
    		int area = Integer.parseInt(countryMap.get("area").toString());
    		
    		//上記で選んだエリアの制圧国数
			int underControllCountryNum = myojiSamuraiDiagnosticUserData.getUnderControllCountry(area);
			//上記で選んだエリアの連合数
			int allianceCountryNum = myojiSamuraiDiagnosticUserData.getAllianceCountry(area);
			
			// beginArea is the area of the player's home country; area and both counts belong to
			// the defeated country's area. Each branch needs controlled plus allied countries to
			// equal an exact target, so any other sum takes the plain return path. In the starting
			// area the target is one lower than from anywhere else; area 1 needs 8 from a start in
			// area 1 but 9 from any other start. Only starting areas 1 to 6 have branches, so any
			// other value leaves the click without effect.
			int officeRankId = settings.getInt("officeRank", 0);

    		// 東北・蝦夷から制圧した場合
    		if(beginArea == 1){
    			// 東北・蝦夷全国制圧した場合
            	if(area == 1 && underControllCountryNum + allianceCountryNum == 8){
            		// Start in area 1. Clearing area 1 itself only shows a message. Areas 2, 3, 4
            		// and 5 raise officeRank to at least 65, 155, 258 and 284. Area 6 leads to
            		// UnityActivity, area 7 returns to the area screen, and area 8 leads to
            		// GameOverActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			// The history entry is written only when the player presses OK, not when
            			// the dialog appears.
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				// Returns to AroundActivity with the defeated area, as every branch
		    				// that does not lead to UnityActivity or GameOverActivity does.
		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東全国制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
                	// officeRank only goes up. Below 65 it becomes 65 and is committed at once; at
                	// 65 or above the current rank is kept. Either way the rank history gets an
                	// entry, under the rank actually held.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		// The name is read after any raise, so the dialog and both histories name the
            		// rank actually held, which may be higher than 65.
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		// The rank history above is written before the dialog, but the area and
            		// appointment entries in the village history wait for OK.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿全国制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){

                	// Area 3 from this start needs all 22 and lifts the rank to at least 155,
                	// following the same raise-only rule as for 65.
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国全国制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	// Area 4 needs 9 and lifts the rank to at least 258.
                	if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// Area 5 needs 8 and lifts the rank to at least 284, the highest step on this
                	// route.
                	if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
            		// Area 6 needs one controlled or allied country. From this start it changes no
            		// rank and leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");

		    				// UnityActivity is started without the area extra that AroundActivity
		    				// receives.
		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		// Area 7 needs 8 and only returns to the area screen, with no rank change,
            		// from every starting area.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8 needs 4 and leads to GameOverActivity from every starting area.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	// 途中の国は領地画面にもどる
            	}else{

    				// Not a completion: this path goes straight back, with no dialog and no
    				// history entry.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
            	}
    		//関東から制圧した場合
    		}else if(beginArea == 2){
    			// 関東全国制圧した場合
            	if(area == 2 && underControllCountryNum + allianceCountryNum == 11){
            		// Start in area 2, with a home target of 11. Area 1 is the first rank step, at
            		// 65, followed by areas 3, 4 and 5 at 155, 258 and 284. Area 6 leads to
            		// UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
	                    	//村の歴史に登録
	                    	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
                	// Area 1 from this start needs 9, one more than a player who started there,
                	// and lifts the rank to at least 65.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿全国制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){

                	// Area 3 needs 22 and lifts the rank to at least 155.
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国全国制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	// Area 4 needs 9 and lifts the rank to at least 258.
                	if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// Area 5 needs 8 and lifts the rank to at least 284.
                	if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
            		// As with a start in area 1, clearing area 6 from here leads to UnityActivity
            		// with no rank change.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		// Area 7: a message, then back to the area screen.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8: a message, then GameOverActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				// No target matched, so the player goes straight back to the area screen.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
    				
            	}
    		//中部・近畿から制圧した場合
    		}else if(beginArea == 3){
    			// 中部・近畿全国制圧した場合
            	if(area == 3 && underControllCountryNum + allianceCountryNum == 21){
            		// Start in area 3, with a home target of 21. The rank steps run through areas
            		// 4, 5, 6 and 2 (65, 155, 258, 284), and area 1 leads to UnityActivity instead
            		// of a rank.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            	        	//村の歴史に登録
            	        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国全国制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	// Area 4 needs 9 and is the first step here, lifting the rank to at least 65.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// Area 5 needs 8 and lifts the rank to at least 155.
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
            		// Unlike starts in areas 1 and 2, area 6 is a rank step here: at least 258,
            		// then back to the area screen rather than UnityActivity.
            		if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		// Area 2 needs 12 and lifts the rank to at least 284.
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		// Area 1 needs 9 and, from this start, leads to UnityActivity with no rank
            		// change.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		// Area 7: a message, then back to the area screen.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8: a message, then GameOverActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				// No target matched, so the player returns without a dialog.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();

            	}
    		//中国から制圧した場合
    		}else if(beginArea == 4){
    			// 中国・四国全国制圧した場合
            	if(area == 4 && underControllCountryNum + allianceCountryNum == 8){
            		// Start in area 4, with a home target of 8. The rank steps run through areas
            		// 5, 6, 3 and 2 (65, 155, 258, 284), and area 1 leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// Area 5 needs 8 and is the first step, lifting the rank to at least 65.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
                	// Area 6 needs 1 and lifts the rank to at least 155.
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿を制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){
            		// Area 3 needs 22 and lifts the rank to at least 258; the rank history is
            		// written before the dialog opens.
            		if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);
            		
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		// Area 2 needs 12 and lifts the rank to at least 284.
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		// Area 1 needs 9 and leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		// Area 7: a message, then back to the area screen.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8: a message, then GameOverActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				// No target matched, so the player returns without a dialog.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
    				
            	}
    		//九州から制圧した場合
    		}else if(beginArea == 5){
    			// 九州全国制圧した場合
            	if(area == 5 && underControllCountryNum + allianceCountryNum == 7){
            		// Start in area 5, with a home target of 7. The rank steps run through areas
            		// 6, 4, 3 and 2 (65, 155, 258, 284), and area 1 leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
                	// Area 6 needs 1 and is the first step, lifting the rank to at least 65.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国を制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	// Area 4 needs 9 and lifts the rank to at least 155.
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿を制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){
            		// Area 3 needs 22 and lifts the rank to at least 258.
            		if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);
            		
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		// Area 2 needs 12 and lifts the rank to at least 284.
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		// Area 1 needs 9 and leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		// Area 7: a message, then back to the area screen.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8: a message, then GameOverActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				// No target matched, so the player returns without a dialog.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
    				
            	}
    		//琉球から制圧した場合
    		}else if(beginArea == 6){
    			// 琉球全国制圧した場合
            	if(area == 6 && underControllCountryNum + allianceCountryNum == 0){
            		// Start in area 6, where the home target is 0, one lower than the 1 that other
            		// starts need for area 6. The rank steps run through areas 5, 4, 3 and 2 (65,
            		// 155, 258, 284), and area 1 leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州を制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// Area 5 needs 8 and is the first step, lifting the rank to at least 65.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国を制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	// Area 4 needs 9 and lifts the rank to at least 155.
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿を制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){
                	// Area 3 needs 22 and lifts the rank to at least 258.
                	if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);
            		
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		// Area 2 needs 12 and lifts the rank to at least 284.
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		// Area 1 needs 9 and leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		// Area 7: a message, then back to the area screen.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8: a message, then GameOverActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				// No target matched, so the player returns without a dialog.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();

            	}
    		}
        	}
        }
    };


	// OK of the treasure dialog: closes it, then sends the player on through okListener's
	// area-completion steps and destinations, as after a battle without a treasure.
	View.OnClickListener resultDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			resultDialog.dismiss();
			// okListener branches on this key. Without clearing it, the second call would store
			// the item again and reopen the treasure dialog instead of running the area check.
			countryMap.put("treasure_item_id", 0);
			// The same View is passed on; okListener does not use it.
			okListener.onClick(v);
		}
	};
} // END of Activity
