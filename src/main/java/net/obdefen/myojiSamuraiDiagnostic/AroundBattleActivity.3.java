package net.obdefen.myojiSamuraiDiagnostic;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

// 村周辺での戦闘
public class AroundBattleActivity extends TemplateActivity {
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    Map countryMap;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
    int turn;
    double itemEffectOffense;//装備の効果（攻撃）
    double itemEffectDefense;//装備の効果（守備）
	float scaledDensity;
    MediaPlayer shortSoundHit;
    MediaPlayer shortSoundWin;

	
    // 装備中アイテムの表示
    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final List fitItems = myojiSamuraiDiagnosticUserData.getFitItems();
            
            // The dialog is wrapped in MyDialogTheme so it takes the app's dialog style instead of
            // the activity theme.
            Dialog itemDialog = new Dialog(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme));
            itemDialog.setContentView(R.layout.ine_history_dialog);
            itemDialog.setTitle("装備中アイテム");

            ListView listView = (ListView)itemDialog.findViewById(R.id.listView);
            
            final LayoutInflater layoutInflater = (LayoutInflater)AroundBattleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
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
                    // A new row view is inflated on every call, and the recycled convertView is
                    // ignored.
                    convertView = layoutInflater.inflate(R.layout.ine_history_list, null);
                    
                    ImageView itemImageView = (ImageView) convertView.findViewById(R.id.imageView);
                    
                    TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                    TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);

                    Map item = (Map) fitItems.get(position);
                    // If the image fails to load, the exception is swallowed and the row keeps no
                    // icon. The name and description below are still filled in.
                    try {
                        // Inputstream to Bitmap
                        String ss = "";
                        // Kinds 2 and 3 share the item/2/ folder. Any other kind leaves the prefix
                        // empty, so the image name is looked up at the asset root.
                        if (item.get("item_kind").toString().equals("1")) {
                            ss = "item/1/";
                        } else if (item.get("item_kind").toString().equals("2") ||
                                item.get("item_kind").toString().equals("3")) {
                            ss = "item/2/";
                        } else if (item.get("item_kind").toString().equals("4")) {
                            ss = "item/4/";
                        } else if (item.get("item_kind").toString().equals("5")) {
                            ss = "item/5/";
                        }
                        InputStream imageFile = getResources().getAssets().open(ss + item.get("item_image").toString());
                        Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
                        // get() is called while the local bitmap variable still holds a strong
                        // reference, so it returns the decoded bitmap. It is null only if decoding
                        // failed.
                        SoftReference softBitmap = new SoftReference<Bitmap>(bitmap);
                        itemImageView.setImageBitmap((Bitmap)softBitmap.get());

                        imageFile.close();
                    } catch (Exception e) {
                    }

                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    // item_count is parsed outside the try block, so a non-numeric count throws
                    // here. The count is printed with the default locale's grouping, for example
                    // 1234 becomes "1,234".
                    nameTextView.setText(item.get("item_name").toString() +
                            " x" + numberFormat.format(Integer.parseInt(item.get("item_count").toString())));
                    descriptionTextView.setText(item.get("item_text").toString());
                    
                    return convertView;
                }
            };

            // listViewにアダプターを設定
            listView.setAdapter(outerListViewAdapter);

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

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.around_battle);

        // ----- 引数取得
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            // エラーチェック
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // 対象がnullだったらMainActivityへ

                if (extras.get("countryMap") == null) {
                    Intent nextIntent = new Intent(AroundBattleActivity.this, MainActivity.class);

                    startActivity(nextIntent);
                    // 画面遷移タイミングで少し待つ
                    try {
                        // This blocks the main thread for one second before finish().
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                    finish();

                    return;
                }
                countryMap = (Map) extras.getSerializable("countryMap");
            }
        }

        // ----- データベースを開く
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();


        // ----- サウンド関連
        // androidリソースから作成
        shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
        shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

        // ----- プリファレンス
        String strProfileName = getText(R.string.prefs_name).toString();
        SharedPreferences prefs = getSharedPreferences(strProfileName, MODE_PRIVATE);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(countryMap.get("country_name").toString() + "に攻め込みました");

        // サブタイ（敵情報）
        if (Integer.parseInt(countryMap.get("area").toString()) >= 7) {
            TextView enemyTextView = (TextView) findViewById(R.id.enemyTextView);
            enemyTextView.setText("敵の情報:領主 "+countryMap.get("head_name"));
        } else {
            TextView enemyTextView = (TextView) findViewById(R.id.enemyTextView);
            enemyTextView.setText("敵の情報: " + countryMap.get("head_name") + "家");
        }

        // サブタイ２
        String aroundBattleItemList = ""; // 装備中のアイテムリスト
        List fitItems = myojiSamuraiDiagnosticUserData.getFitItems();

        if (fitItems.size() == 0) {
            aroundBattleItemList = "装備なし";
        } else {
            for (int i = 0; i < fitItems.size(); i++) {
                // Only the first four items get an icon, matching the four fixed ImageViews. The
                // loop uses continue, not break, so it still runs through the whole list but does
                // nothing past index 3.
                if (i >= 4) continue;  // 表示させるのは４つまで

                Map item = (Map) fitItems.get(i);
                try {
                    // Inputstream to Bitmap
                    String ss = "";
                    // This folder mapping must stay the same as the one in the dialog adapter, or
                    // the summary icons and the list icons will come from different places.
                    if (item.get("item_kind").toString().equals("1")) {
                        ss = "item/1/";
                    } else if (item.get("item_kind").toString().equals("2") ||
                            item.get("item_kind").toString().equals("3")) {
                        ss = "item/2/";
                    } else if (item.get("item_kind").toString().equals("4")) {
                        ss = "item/4/";
                    } else if (item.get("item_kind").toString().equals("5")) {
                        ss = "item/5/";
                    }
                    InputStream imageFile = getResources().getAssets().open(ss + item.get("item_image").toString());
                    Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
                    SoftReference softBitmap = new SoftReference<Bitmap>(bitmap);

                    // set layout params
                    FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(30 * scaledDensity));
                    fparams.gravity = Gravity.TOP | Gravity.LEFT;
                    fparams.setMargins((int) ((125 + i * 30) * scaledDensity), (int) (15 * scaledDensity), 0, 0);

                    imageFile.close();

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

        // If no country has been saved yet, the player's own country defaults to id 0.
        int current_country_id = prefs.getInt("country",0);//現在の国id
        Map current_country = myojiSamuraiDiagnosticData.getCountry(current_country_id);

        TextView villageTextView = (TextView)findViewById(R.id.villageTextView);
        villageTextView.setText("" + current_country.get("head_name").toString() + "家の情報:" + aroundBattleItemList);

        turn = 0;

        try {
            ImageView angelImageView = (ImageView) findViewById(R.id.enemyImageView);
            // The enemy portrait is chosen by the attacked country's id, for example id 12 reads
            // commander/aroundVillageEnemy12.png. If it is missing, the stack trace is printed and
            // the view stays empty.
            InputStream imageFile = getResources().getAssets().open("commander/aroundVillageEnemy" + countryMap.get("country_id").toString() + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
            SoftReference softBitmap = new SoftReference<Bitmap>(bitmap);
            angelImageView.setImageBitmap((Bitmap)softBitmap.get());

            imageFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /////////////////////////////////////////////////キャラの強さの計算///////////////////////////////////////////////////////////

        itemEffectOffense = myojiSamuraiDiagnosticUserData.getFitEffectOffense();//装備中アイテムの効果(攻撃)を得る
        // Defense adds the building bonus to the equipped-item bonus, but offense counts items
        // only, so the two sides of the multiplier are not built the same way.
        itemEffectDefense = myojiSamuraiDiagnosticUserData.getFitEffectDefense() +  myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings();//装備中アイテムの効果(守備)（建物含む）を得る

        int heroPopulation = myojiSamuraiDiagnosticUserData.getPopulation();//兵力
        if(heroPopulation > 100) {
            int heroOffenseParam = heroPopulation / 20;
        }

        // パワーレートテキスト
        TextView powerRateTextView = (TextView) findViewById(R.id.powerRateTextView);
        // The multiplier shown is ceil(defense × 2) + ceil(offense × 2), each side rounded up on
        // its own. For example, defense 1.2 and offense 0.5 give ceil(2.4) + ceil(1.0) = 3 + 1,
        // shown as "x 4".
        powerRateTextView.setText("x " + Integer.toString((int) Math.ceil(itemEffectDefense * 2.0) + (int) Math.ceil(itemEffectOffense * 2.0)));
        
    	// Only country 69 swaps in a different background.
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
        startButton.setOnClickListener(startListener);

        // 装備中アイテムの表示
        villageTextView.setOnClickListener(itemListener);

    } // END of onCreate

    
    @Override
    protected void onResume() {
      super.onResume();
      
      // Each resume restarts this screen's track through the shared BgmManager.
      BgmManager bgmManager = BgmManager.newIntance(this);
      bgmManager.playSound(R.raw.samurai_sword);
    }

    @Override
    protected void onPause() {
      super.onPause();

      // Pausing only marks the music as stop-requested and does not stop it. The actual stop is
      // decided in onStop.
      BgmManager bgmManager = BgmManager.newIntance(this);
      bgmManager.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
      
      BgmManager bgmManager = BgmManager.newIntance(this);
      // Music is stopped only if the mode is still STOP_REQUESTED when this activity is no longer
      // visible. If the mode changed after onPause, playback is left running.
      if (bgmManager.getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
        bgmManager.playSound(-1);
      }
    }

} // END of Activity
