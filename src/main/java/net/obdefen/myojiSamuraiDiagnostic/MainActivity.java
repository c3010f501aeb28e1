/*
 * Runs the game's home screen. onCreate opens the two data helpers, shows the rank, coin balance,
 * quiz and conquest counts and the rice meter from shared preferences, adds the AroundView map,
 * and claims presents from the server. Two daemon timers post work to the main thread through
 * mHandler: one refills rice every five seconds, the other calls update(), which starts at most
 * one timed event per tick. The isEvent flag is shared by update(), the dialogs, the button
 * listeners and applyPresent, and it holds off new events while one is open. Listeners stop the
 * event timer, endEvent() restarts it, and each in-game screen is opened by starting its activity
 * and then finishing this one.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends TemplateGameMainActivity {

	/**
	 * Map overlay created in onCreate and added to the layout; clicks on it go to aroundListener,
	 * the same as the conquest button.
	 */
	AroundView worldView;
	
	/**
	 * Game data helper, obtained once in onCreate and used for rank info, countries, surnames,
	 * famous visitors and items.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	//SQLiteDatabaseクラスのオブジェクト
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	
	/**
	 * Player data helper for quiz results, controlled and allied countries, residents and
	 * histories; its readable database handle is opened next to it in onCreate.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	//SQLiteDatabaseクラスのオブジェクト
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	
    // タイマータスク
    MyTimerTask timerTask = null;
    /**
     * Created in onCreate and run by mRiceTimer; onPause does not stop it, so it runs until
     * onDestroy.
     */
    RiceTimerTask riceTimerTask = null;

    // タイマー
    Timer mTimer  = null;
    /**
     * Separate from mTimer so pausing the event timer does not pause rice refill; only onDestroy
     * cancels it.
     */
    Timer mRiceTimer  = null;

    // ハンドラ
    Handler mHandler = new Handler();
	
    List<Map> aroundCountryList;
    
    /**
     * Millisecond times of the last visitor, hermit, famous visitor and battle events; onCreate
     * loads them from preferences and update() measures each event's interval from them.
     */
    long visitTime;
    long godTime;
    long comeFamousTime;
    long battleTime;
    
    /**
     * Seconds needed to regain one rice point; onCreate replaces the default of 60 with the
     * application's value before the rice timer starts.
     */
    int riceSecond = 60;

    /**
     * Builds the screen from stored state, starts both timers, wires every button, then asks the
     * server for presents; the layout must be set first because every later findViewById depends
     * on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
    	// Both helpers come from getInstance and are given the asset manager; the readable handles
    	// are kept in fields.
    	myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(MainActivity.this, getResources().getAssets());
    	myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
    	
    	myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(MainActivity.this, getResources().getAssets());
    	myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

    	// Read before the rice timer is scheduled, so the first refill already uses the
    	// application's interval.
    	riceSecond = ((MyojiSamuraiDiagnosticApplication) getApplication()).riceSecond;
    	
    	// The view is added to fill the layout's LinearLayout, so its canvas covers that area and
    	// onDraw can place area images from the top-left corner.
    	worldView = new AroundView(this);
		LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.linearLayout);
	    mLinearLayout.addView(worldView, new ViewGroup.LayoutParams(
	    		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    
	    //国一覧取得
	    aroundCountryList = myojiSamuraiDiagnosticData.getCountries();
	    
	    // Collects present messages in the loop below; rank and title default to 0 and empty,
	    // which is what shows when no office rank was ever stored.
	    String message = "";
		String title = "";
		int rank = 0;
		int i = 0;

    	//SharedPreferencesオブジェクト生成
    	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
    	// エディタを取得
    	SharedPreferences.Editor editor = settings.edit();
    	
    	// On first launch the key is 0, so the current time is stored once; later launches keep
    	// the first value.
    	if(settings.getLong("lastBootTime", 0L)==0L){
    		editor.putLong("lastBootTime", System.currentTimeMillis());
    		editor.commit();
    	}else{
    		settings.getLong("lastBootTime", 0L);
    	}
		
    	// Rank stays 0 unless a nonzero officeRank is stored, and everything rank-dependent below
    	// is skipped for 0.
    	if(settings.getInt("officeRank", 0)!=0)rank = settings.getInt("officeRank", 0);
    	if(rank!=0){
    		title = ((settings.getInt("officeRank", 0) != 0)?myojiSamuraiDiagnosticData.getByRank(settings.getInt("officeRank", 0)):"");
    	}
		
		if(rank!=0){
			// The info map gives the rank's name and its color as a hex string without '#';
			// Color.parseColor throws IllegalArgumentException if the stored string is not a valid
			// color, which onCreate does not catch here.
			Map byRank = myojiSamuraiDiagnosticData.getByRankInfo(rank);
	    	String color = byRank.get("color").toString();
			ImageView mImageView = (ImageView)findViewById(R.id.officeRankImageView);
			mImageView.setBackgroundColor(Color.parseColor("#"+color));
			//見えるようにします
			mImageView.setVisibility(View.VISIBLE);
			
			TextView mTextView = (TextView)findViewById(R.id.officeRankTextView);
			// Spaces in the rank name become line breaks so long names stack vertically in the
			// text view.
			mTextView.setText(byRank.get("name").toString().replace(" ", "\n"));
			
			// Only ranks 258 to 299 get a special image, by band: 258–283 use office_rank293,
			// 284–293 use office_rank295, 294–296 use office_rank296, and 297, 298, 299 each have
			// their own; for example rank 290 shows office_rank295, and ranks below 258 keep the
			// layout's image.
			if(rank>=258&&rank<284){
				mImageView.setImageResource(R.drawable.office_rank293);
			}else if(rank>=284&&rank<294){
				mImageView.setImageResource(R.drawable.office_rank295);
			}else if(rank>=294&&rank<297){
				mImageView.setImageResource(R.drawable.office_rank296);
			}else if(rank==297){
				mImageView.setImageResource(R.drawable.office_rank297);
			}else if(rank==298){
				mImageView.setImageResource(R.drawable.office_rank298);
			}else if(rank==299){
				mImageView.setImageResource(R.drawable.office_rank299);
			}
		}
		
		// The text set from the rank info above is replaced here by title from getByRank; with
		// rank 0 the title is empty, so the view is cleared.
		TextView mTextView = (TextView)findViewById(R.id.officeRankTextView);
		mTextView.setText(title.replace(" ", "\n"));
		
		mTextView = (TextView)findViewById(R.id.coinTextView);
		// The balance is formatted with the locale's grouping separators, so 12345 shows as
		// "12,345" before the unit.
		mTextView.setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(MainActivity.this))+"小判");
		
		int quizCount = myojiSamuraiDiagnosticUserData.getQuestionCorrect();
		Button mButton = (Button)findViewById(R.id.quizRecordButton);
		mButton.setText(
				"正解数\n"+
				NumberFormat.getNumberInstance().format(quizCount)
				);
		
		int aroundCount = myojiSamuraiDiagnosticUserData.getUnderControllCountry();
		mButton = (Button)findViewById(R.id.aroundRecordButton);
		mButton.setText(
				"制圧数\n"+
				NumberFormat.getNumberInstance().format(aroundCount)
				);
		
		// On first launch each of the four event times is set to now and saved, so every event
		// first comes after its full interval rather than at once.
		long nextTime = System.currentTimeMillis();
    	if(settings.getLong("visitTime", 0L)==0L){
    		visitTime = nextTime;
    		editor.putLong("visitTime", nextTime);
    		editor.commit();
    	}else{
    		visitTime = settings.getLong("visitTime", 0L);
    	}
    	
    	if(settings.getLong("godTime", 0L)==0L){
    		godTime = nextTime;
    		editor.putLong("godTime", nextTime);
    		editor.commit();
    	}else{
    		godTime = settings.getLong("godTime", 0L);
    	}
    	
    	if(settings.getLong("comeFamousTime", 0L)==0L){
    		comeFamousTime = nextTime;
    		editor.putLong("comeFamousTime", nextTime);
    		editor.commit();
    	}else{
    		comeFamousTime = settings.getLong("comeFamousTime", 0L);
    	}
    	
    	if(settings.getLong("battleTime", 0L)==0L){
    		battleTime = nextTime;
    		editor.putLong("battleTime", nextTime);
    		editor.commit();
    	}else{
    		battleTime = settings.getLong("battleTime", 0L);
    	}
    	
    	//商人
    	if(settings.getBoolean("seller", false)){
    		// The seller flag is saved by update() once the seller appears, so the button stays
    		// visible on later launches.
    		ImageButton mImageButton = (ImageButton)findViewById(R.id.sellerImageButton);
    		//見えるようにします
    		mImageButton.setVisibility(View.VISIBLE);
    	}
    	
    	// Rice defaults to 10, a full meter, when nothing is stored yet.
    	int rice = settings.getInt("rice", 10);
    	
		ImageView mImageView = (ImageView)findViewById(R.id.meterImageView);
		
		// One drawable per value 0 to 10; any other stored value leaves the layout's meter image
		// unchanged.
		if(rice==0){
    		mImageView.setImageResource(R.drawable.meter0);
    	}else if(rice==1){
    		mImageView.setImageResource(R.drawable.meter1);
    	}else if(rice==2){
    		mImageView.setImageResource(R.drawable.meter2);
    	}else if(rice==3){
    		mImageView.setImageResource(R.drawable.meter3);
    	}else if(rice==4){
    		mImageView.setImageResource(R.drawable.meter4);
    	}else if(rice==5){
    		mImageView.setImageResource(R.drawable.meter5);
    	}else if(rice==6){
    		mImageView.setImageResource(R.drawable.meter6);
    	}else if(rice==7){
    		mImageView.setImageResource(R.drawable.meter7);
    	}else if(rice==8){
    		mImageView.setImageResource(R.drawable.meter8);
    	}else if(rice==9){
    		mImageView.setImageResource(R.drawable.meter9);
    	}else if(rice==10){
    		mImageView.setImageResource(R.drawable.meter10);
    	}
		
        // Runs only if mTimer is null, so it cannot start a second event timer.
        startEventTimer();

        // Daemon timer: first run one second after creation, then every five seconds, so the meter
        // catches up quickly after launch.
        riceTimerTask = new RiceTimerTask();

        // タイマーインスタンス生成
        mRiceTimer= new Timer(true);

        // タイマー設定 開始1秒後,5秒間隔
        mRiceTimer.schedule(riceTimerTask, 1000, 5000);

        //メニューのリスナー設定
		ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		// The six menu buttons each stop the event timer, set isEvent, then open a menu dialog or
		// leave for another activity.
		menuMainImageButton.setOnClickListener(menuMainListener);
		
		ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);
		
		ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		
		ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);
		
		ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		
		ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);
		
        //記号のリスナー設定
		ImageButton sellerImageButton = (ImageButton)findViewById(R.id.sellerImageButton);
		sellerImageButton.setOnClickListener(sellerListener);
		
		ImageView officeImageView = (ImageView)findViewById(R.id.officeRankImageView);
		officeImageView.setOnClickListener(officeRankListener);
		
		Button quizRecordButton = (Button)findViewById(R.id.quizRecordButton);
		quizRecordButton.setOnClickListener(quizRecordListener);

		Button aroundRecordButton = (Button)findViewById(R.id.aroundRecordButton);
		aroundRecordButton.setOnClickListener(aroundRecordListener);
		
		Button residentButton = (Button)findViewById(R.id.residentButton);
		residentButton.setOnClickListener(residentListener);
		
		Button historyButton = (Button)findViewById(R.id.historyButton);
		historyButton.setOnClickListener(historyListener);
		
		Button quizButton = (Button)findViewById(R.id.quizButton);
		quizButton.setOnClickListener(quizListener);
		
		Button aroundButton = (Button)findViewById(R.id.aroundButton);
		aroundButton.setOnClickListener(aroundListener);
		// Tapping the map acts the same as the conquest button.
		worldView.setOnClickListener(aroundListener);
		
		LinearLayout coinLinearLayout = (LinearLayout)findViewById(R.id.coinLinearLayout);
		coinLinearLayout.setOnClickListener(kobanHistoryListener);
		
        // Runs a blocking HTTP GET on the main thread during onCreate; any exception from the
        // request or JSON parsing is caught below and only printed.
        try {
            // The request carries only the stored uuid, or an empty string if none was saved.
            String url = getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/myojiSamuraiDiagnosticWeb/presentJSON.htm?";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
			NetworkUtil networkUtil = new NetworkUtil();
			networkUtil.doGetHttp(url,nameValuePairs);
			//サーバ側が停止している時があるのでnullだったら何もしない
			String result = networkUtil.getData();
			// A null, empty or "fail" response, or an event already running, skips presents
			// entirely.
			if(result==null || result.length()==0 || result.equals("fail") || isEvent){

            }else{
				List<Map> presentList = new ArrayList<Map>();
				Map present;
				// The response must be a JSON array of objects with integer presentId and points
				// and a string message; a missing field throws and ends the loop at that element.
				JSONArray array = new JSONArray(result);
				int coin = 0;
				for(i=0;i<array.length();i++){
					present = new HashMap();
					present.put("presentId",array.getJSONObject(i).getInt("presentId"));
					present.put("message",array.getJSONObject(i).getString("message"));
					present.put("points",array.getJSONObject(i).getInt("points"));
					message += array.getJSONObject(i).getString("message")+" ";
					coin += array.getJSONObject(i).getInt("points");
					presentList.add(present);
					// Coins are not added here; applyPresent asks the server to confirm this
					// present and credits the points only after it answers "success".
					this.applyPresent(array.getJSONObject(i));
				}

				// Blocks timed events while present dialogs may still appear; each confirmed
				// present's dialog, or a failed confirmation in applyPresent, clears the flag.
				if(!presentList.isEmpty() && coin!=0){
					isEvent = true;
	            }
            }
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
    
    /**
     * View that draws the conquest progress of eight areas over the home screen, reading the
     * player's country and per-area counts from the data helpers on every draw.
     */
    public class AroundView  extends View {

    	private SurfaceHolder holder = null;
    	
		private Context context;
		
	    private int adHeight;
	    private int height;
	    private int width;
	    private float pointx;
	    private float pointy;
	    private float scaledDensity;
	    Paint paint;

	    /**
	     * Keeps the context, turns on focus and the drawing cache, and makes one anti-aliased
	     * paint reused by every draw.
	     */
	    public AroundView(Context context) {
	        super(context);
	        this.context = context;
	        
	        setFocusable(true);
	        requestFocus();
	        setDrawingCacheEnabled(true);
	        paint = new Paint();
	    	paint.setAntiAlias(true);
	    	
	    	WindowManager manager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE);
		    DisplayMetrics metrics = new DisplayMetrics();
		    manager.getDefaultDisplay().getMetrics(metrics);
		    // The field holds the display density, not the font scale; onDraw uses it to scale
		    // area images.
		    scaledDensity = metrics.density;
	    }

	    /**
	     * Draws nothing until officeRank is at least 3; then, for each area in order 1 to 8, it
	     * draws a full image when the area is complete, a "during" image when it is partly taken,
	     * and nothing when none is taken, with later areas drawn over earlier ones.
	     */
	    @Override
	    protected void onDraw(Canvas canvas) {

	    	try {

            	//SharedPreferencesオブジェクト生成
            	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
            	// Country 0 is the default when none is stored; its record supplies the "area"
            	// used to tell the player's home area.
            	int country = settings.getInt("country", 0);
    	    	Map countryMap = myojiSamuraiDiagnosticData.getCountry(country);
                
    	    	//該当エリアの制圧している国数を取得
    	    	int area1Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
    	    	//該当エリアの同盟国数を取得
    	    	int area1Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area2Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
    	    	//該当エリアの同盟国数を取得
    	    	int area2Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area3Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
    	    	//該当エリアの同盟国数を取得
    	    	int area3Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area4Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
    	    	//該当エリアの同盟国数を取得
    	    	int area4Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area5Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
    	    	//該当エリアの同盟国数を取得
    	    	int area5Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area6Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(6);
    	    	//該当エリアの同盟国数を取得
    	    	int area6Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(6);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area7Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(7);
    	    	//該当エリアの同盟国数を取得
    	    	int area7Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(7);
    	    	
    	    	//該当エリアの制圧している国数を取得
    	    	int area8Control = myojiSamuraiDiagnosticUserData.getUnderControllCountry(8);
    	    	//該当エリアの同盟国数を取得
    	    	int area8Alliance = myojiSamuraiDiagnosticUserData.getAllianceCountry(8);	    	
    	    	
                // Ranks below 3 get an empty map, matching aroundListener, which also needs rank 3
                // to open the conquest screen.
                if(settings.getInt("officeRank", 0)>=3){
                	// Area 1 counts controlled plus allied countries: it is full at 9, or at 8
                	// when the player's own country lies in area 1; any total from 1 to 8 that is
                	// not full shows the "during" image.
                	if((countryMap.get("area").toString().equals("1")&&area1Control+area1Alliance==8)
                			||(area1Control+area1Alliance==9)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_01.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	// Source is the whole bitmap; destination is its size times density/2 from
                    	// the top-left, so at density 2.0 a 400×300 image draws at 400×300 and at
                    	// density 3.0 at 600×450.
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        // Each draw decodes the asset anew and recycles the bitmap right after
                        // drawing it.
                        is.close();
                        bitmap.recycle();
                    }else if(area1Control+area1Alliance>0&&area1Control+area1Alliance<9){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_01.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// Area 2 is full at 12, or at 11 for the home area; totals 1 to 11 otherwise
                	// show "during".
                	if((countryMap.get("area").toString().equals("2")&&area2Control+area2Alliance==11)
                			||(area2Control+area2Alliance==12)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_02.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area2Control+area2Alliance>0&&area2Control+area2Alliance<12){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_02.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// Area 3 is full at 22, or at 21 for the home area; totals 1 to 21 otherwise
                	// show "during".
                	if((countryMap.get("area").toString().equals("3")&&area3Control+area3Alliance==21)
                			||(area3Control+area3Alliance==22)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_03.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area3Control+area3Alliance>0&&area3Control+area3Alliance<22){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_03.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// Area 4 is full at 9, or at 8 for the home area; totals 1 to 8 otherwise show
                	// "during".
                	if((countryMap.get("area").toString().equals("4")&&area4Control+area4Alliance==8)
                			||(area4Control+area4Alliance==9)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_04.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area4Control+area4Alliance>0&&area4Control+area4Alliance<9){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_04.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// Area 5 is full at 8, or at 7 for the home area; totals 1 to 7 otherwise show
                	// "during".
                	if((countryMap.get("area").toString().equals("5")&&area5Control+area5Alliance==7)
                			||(area5Control+area5Alliance==8)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_05.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area5Control+area5Alliance>0&&area5Control+area5Alliance<8){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_05.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// From area 6 on, the home-area test is joined with OR, so the player's own
                	// area is drawn full whatever its count; area 6 is also full at a total of 1.
                	if((countryMap.get("area").toString().equals("6")||area6Control+area6Alliance==1)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_06.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area6Control+area6Alliance<1&&area6Control+area6Alliance>0){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_06.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// Area 7 is full when it is the home area or its total is 8; a total of 1 to 7
                	// shows the "during" image.
                	if((countryMap.get("area").toString().equals("7")||area7Control+area7Alliance==8)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_07.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area7Control+area7Alliance>0&&area7Control+area7Alliance<9){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_07.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                	// Area 8 is full when it is the home area or its total is 4; totals 1 to 3
                	// show the "during" image.
                	if((countryMap.get("area").toString().equals("8")||area8Control+area8Alliance==4)){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_08.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }else if(area8Control+area8Alliance>0&&area8Control+area8Alliance<4){
                    	AssetManager as = getResources().getAssets();
                        InputStream is = as.open("aroundWhole/around_whole_during_08.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        
                    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int)(bitmap.getWidth()*scaledDensity/2), (int)(bitmap.getHeight()*scaledDensity/2)), paint);
                    	
                        is.close();
                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
    			// An exception, such as a missing asset or a null country record, is printed and
    			// ends this draw, so the areas after it are not drawn.
    			e.printStackTrace();
    		}
	    }
    }

    /**
     * Stops only the event timer; the rice timer keeps running while the activity is paused.
     */
    @Override
    protected void onPause() {
        // タイマーを停止
        if (timerTask != null && mTimer != null) {

            timerTask.cancel();
            // A cancelled Timer cannot be scheduled again, so both references are cleared and
            // startEventTimer will build new ones.
            mTimer.cancel();

            timerTask = null;
            mTimer = null;
        }
        super.onPause();
    }

    /**
     * Restarts the event timer after onPause cleared it; if it already exists, startEventTimer
     * does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // タイマーを再開 (stopped in onPause)
        startEventTimer();
    }

    // A menu or dialog that held the timed events has closed: they may come again.
    void endEvent() {
        // Cleared before restarting so the first tick of the new timer can raise an event.
        isEvent = false;
        startEventTimer();
    }

    // Starts the event timer, on create and again where a pause, a menu or a dialog stopped it.
    void startEventTimer() {
        // A null mTimer is the sign that no event timer runs; every stop path sets it to null.
        if (mTimer == null) {
            // First tick three seconds after start, then every fifteen seconds; update() decides
            // on each tick whether an event is due.
            timerTask = new MyTimerTask();
            // タイマーインスタンス生成
            mTimer = new Timer(true);
            // タイマー設定 開始3秒後,15秒間隔
            mTimer.schedule(timerTask, 3000, 15000);
        }
    }
	
    /**
     * Cancels both timers so no task posts to the handler after the activity is gone; the rice
     * timer is only cancelled here.
     */
    @Override
    public void onDestroy() {
        // タイマーを停止
        if (timerTask != null && mTimer != null) {

            timerTask.cancel();
            mTimer.cancel();

            timerTask = null;
            mTimer = null;
        }
        if (mRiceTimer != null) mRiceTimer.cancel();
	super.onDestroy();
	// Only a hint to the runtime to collect garbage; it does not wait for collection.
	System.gc();
    }

    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    public void onStop() {
	super.onStop();
    }



    // タイマータスクのクラス
    class MyTimerTask extends TimerTask {

        /**
         * Runs on the timer's own thread, so update() is posted to mHandler, which was created on
         * the main thread, because update() touches views and shows dialogs.
         */
        @Override
        public void run() {

            // ハンドラを使って処理をキューイングする
            mHandler.post(new Runnable() {
                public void run() {

                	update();
                }
            });
        }
    }
    
    // タイマータスクのクラス
    class RiceTimerTask extends TimerTask {

        /**
         * Every five seconds, on the main thread, adds rice for each full interval passed since
         * the stored riceTime, saves the new count and start time, and redraws the meter.
         */
        @Override
        public void run() {

            // ハンドラを使って処理をキューイングする
            mHandler.post(new Runnable() {
                public void run() {

                	//SharedPreferencesオブジェクト生成
	            	SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
	            	// エディタを取得
	            	SharedPreferences.Editor editor = sharedPreferences.edit();
	            	
	            	// One timestamp per tick is used as "now" for the whole catch-up loop.
	            	long riceTime = System.currentTimeMillis();
	            	
	            	int rice = sharedPreferences.getInt("rice", 10);
	            	
	            	// A full meter is not refilled and riceTime is left alone; this code does not
	            	// set riceTime when rice drops.
	            	if(rice<10){
		            	// With no stored riceTime the start is 0, far in the past, so the loop
		            	// refills straight to 10.
		            	long riceStartTime = sharedPreferences.getLong("riceTime", 0L);
		            	// Only whole intervals are added and the start advances by exactly one
		            	// interval each time, so leftover time carries over: with riceSecond 60,
		            	// rice 7 and 130 seconds elapsed, rice becomes 9 and the start moves 120
		            	// seconds forward, leaving 10 seconds toward the next point.
		            	while(riceStartTime+(riceSecond*1000)<riceTime){
		            		if(rice<10){
			            		riceStartTime += (riceSecond*1000);
			            		editor.putLong("riceTime", riceStartTime);
			            		rice++;
			            		editor.putInt("rice", rice);
		            		}else{
		            			break;
		            		}
		            	}
		            	// One commit saves the final count and start time after the loop.
		            	editor.commit();
	            	}
	            	
	        		// Same 0 to 10 mapping as onCreate; other values leave the image as it was.
	        		ImageView mImageView = (ImageView)findViewById(R.id.meterImageView);
	        		
	        		if(rice==0){
	            		mImageView.setImageResource(R.drawable.meter0);
	            	}else if(rice==1){
	            		mImageView.setImageResource(R.drawable.meter1);
	            	}else if(rice==2){
	            		mImageView.setImageResource(R.drawable.meter2);
	            	}else if(rice==3){
	            		mImageView.setImageResource(R.drawable.meter3);
	            	}else if(rice==4){
	            		mImageView.setImageResource(R.drawable.meter4);
	            	}else if(rice==5){
	            		mImageView.setImageResource(R.drawable.meter5);
	            	}else if(rice==6){
	            		mImageView.setImageResource(R.drawable.meter6);
	            	}else if(rice==7){
	            		mImageView.setImageResource(R.drawable.meter7);
	            	}else if(rice==8){
	            		mImageView.setImageResource(R.drawable.meter8);
	            	}else if(rice==9){
	            		mImageView.setImageResource(R.drawable.meter9);
	            	}else if(rice==10){
	            		mImageView.setImageResource(R.drawable.meter10);
	            	}
                }
            });
        }
    }
    
    /**
     * Called on each event-timer tick on the main thread; checks events in a fixed order (review
     * request, battle, visitor, imperial envoy, hermit, daily login bonus, famous visitor) and
     * starts only the first one that is due, setting isEvent so later ticks do nothing until it is
     * cleared.
     */
    void update(){
    	// While any dialog or event is open, ticks are ignored.
    	if(isEvent)return;
    	long nextTime = System.currentTimeMillis();
    	// The decrease values are read as percentages off the visitor, hermit and famous-visitor
    	// intervals and capped at 80, so no interval falls below a fifth of its base.
    	int decreaseVisit = (int)myojiSamuraiDiagnosticUserData.getDecreaseVisit();
    	int decreaseGod = (int)myojiSamuraiDiagnosticUserData.getDecreaseGod();
    	int decreaseComeFamous = (int)myojiSamuraiDiagnosticUserData.getDecreaseComeFamous();
    	if(decreaseVisit>=80)decreaseVisit = 80;
    	if(decreaseGod>=80)decreaseGod = 80;
    	if(decreaseComeFamous>=80)decreaseComeFamous = 80;
    	//SharedPreferencesオブジェクト生成
    	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
    	// エディタを取得
    	SharedPreferences.Editor editor = settings.edit();
    	
    	// The date as a yyyyMMdd integer; the fixed-width format makes a later day always compare
    	// larger.
    	Date date = new Date(nextTime);
    	SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd" );
    	String dateStr = sdf.format( date );
    	int dateInt = Integer.parseInt(dateStr);
		
    	// With no stored date, yesterday's value (today's integer minus one) is saved so the login
    	// bonus is due today.
    	if(settings.getInt("loginBonusDate", 0)==0){
			editor.putInt("loginBonusDate", dateInt-1);
    		editor.commit();
		}

    	//問題正解数
    	int quizCount = myojiSamuraiDiagnosticUserData.getQuestionCorrect();
    	// The correct-answer count at which the current rank was granted; if the stored value is
    	// null or empty, 0 is used, and a non-numeric string throws NumberFormatException.
    	String officeRankGetQuizCorrectStr = myojiSamuraiDiagnosticUserData.getDefaults("officeRankGetQuizCorrect");
    	int officeRankGetQuizCorrect = 0;
    	if(officeRankGetQuizCorrectStr!=null && officeRankGetQuizCorrectStr.length()!=0){
    		officeRankGetQuizCorrect = Integer.parseInt(officeRankGetQuizCorrectStr);
    	}
    	int rank = 0;
    	if(settings.getInt("officeRank", 0)!=0)rank = settings.getInt("officeRank", 0);
    	
    	//商人
    	if(!settings.getBoolean("seller", false)
    			&& settings.getLong("bootTime", 0L)+(int)(Math.random()*8+2)*60000<nextTime){
    		// The seller appears once the time since bootTime exceeds a random 2 to 9 whole
    		// minutes, rolled again each tick; with no stored bootTime the base is 0 and the
    		// seller shows on the first tick.
    		ImageButton mImageButton = (ImageButton)findViewById(R.id.sellerImageButton);
    		//見えるようにします
    		mImageButton.setVisibility(View.VISIBLE);
    		editor.putBoolean("seller", true);
    		editor.commit();
    	}
    	
    	// On the first tick the review clock starts from now, so the first request comes 30 days
    	// later.
    	if(settings.getLong("evalDialogTime", 0L)==0L){
    		editor.putLong("evalDialogTime", nextTime);
    		editor.commit();
    	}
    	
    	// 2592000000 ms is 30 × 24 × 3600 × 1000, i.e. 30 days since the last request.
    	if(settings.getLong("evalDialogTime", 0L)+2592000000L<nextTime){
    		//30日ごとにレビューを依頼
    		isEvent = true;
    		// The review flow runs asynchronously; isEvent stays set until the launched flow
    		// completes or the request fails, and the rest of this tick's events are skipped.
    		final ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
    		manager.requestReviewFlow().addOnCompleteListener(requestTask -> {
    			if(requestTask.isSuccessful()){
    				manager.launchReviewFlow(MainActivity.this, requestTask.getResult())
    						.addOnCompleteListener(launchTask -> isEvent = false);
    			}else{
    				isEvent = false;
    			}
    		});
    		// The request time is saved whatever the flow's result, so the next request waits
    		// another 30 days.
    		editor.putLong("evalDialogTime", nextTime);
    		editor.commit();
    	}else if(battleTime+600000L<nextTime){
    		//敵襲
    		isEvent = true;
    		// Battle comes every 10 minutes (600000 ms) from battleTime, with no decrease; the
    		// dialog cannot be cancelled or dismissed by touching outside, so OK is the only way
    		// on.
    		new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
		    .setCancelable(false)
		    .setTitle("")
		    .setMessage("敵が現れました")
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// battleTime is saved only when the player taps OK, so the 10 minutes restart
		        	// from then.
		        	editor.putLong("battleTime", System.currentTimeMillis());
		        	editor.commit();
		        	// Opens the battle screen, pauses the main thread for one second, then
		        	// finishes this activity.
		        	Intent intent = new Intent(MainActivity.this, BattleActivity.class);
					startActivity(intent);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					finish();
		        }
		    })
		    .show().setCanceledOnTouchOutside(false);
	    	return;
		}else if(visitTime+600000L-10*60000*decreaseVisit/100<nextTime){
			//人が来る
    		isEvent = true;
    		// Due after 10 minutes minus the visit decrease: with decreaseVisit 50 that is 600000
    		// − 10×60000×50/100 = 300000 ms, 5 minutes; at the cap of 80 it is 2 minutes.
    		visitEvent();
	    	return;
		}else if((rank<4 && quizCount>=officeRankGetQuizCorrect+10)
				|| (rank<7 && quizCount>=officeRankGetQuizCorrect+20)
				|| (rank<19 && quizCount>=officeRankGetQuizCorrect+30)
				|| (rank<36 && quizCount>=officeRankGetQuizCorrect+40)
				|| (rank<296 && quizCount>=officeRankGetQuizCorrect+50)){
			//朝廷からの使者
			isEvent = true;
		    // Due when the player's correct answers have grown past the count at the last rank by
		    // a step that depends on rank: 10 below rank 4, 20 below 7, 30 below 19, 40 below 36,
		    // 50 below 296; rank 5 with the last count 30 needs 50 correct, and ranks of 296 or
		    // more never trigger it.
		    new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
		    .setCancelable(false)
		    .setTitle("")
		    .setMessage("朝廷から使者が来ました")
		    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
            		// Saves the time the envoy was accepted, then opens the envoy screen and
            		// finishes this one.
            		editor.putLong("imperialTime", System.currentTimeMillis());
                	editor.commit();
                	Intent intent = new Intent(MainActivity.this, ImperialActivity.class);
                	startActivity(intent);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					finish();
		        }
		    })
		    .show().setCanceledOnTouchOutside(false);
			return;
		}else if(godTime+900000L-15*60000*decreaseGod/100<nextTime){
    		//仙人登場
    		isEvent = true;
    		// Due after 15 minutes minus the hermit decrease: at decreaseGod 80 it is 900000 −
    		// 15×60000×80/100 = 180000 ms, 3 minutes.
    		new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
		    .setCancelable(false)
		    .setTitle("")
		    .setMessage("仙人が現れました")
		    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	editor.putLong("godTime", System.currentTimeMillis());
            		editor.commit();
		        	Intent intent = new Intent(MainActivity.this, GodActivity.class);
		        	startActivity(intent);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					finish();
		        }
		    })
		    .show().setCanceledOnTouchOutside(false);
	    	return;
		}else if(dateInt>settings.getInt("loginBonusDate", 0)){
			// Due once per calendar day, when today's yyyyMMdd integer exceeds the stored one;
			// unlike the branches above, this one stays on this screen.
			isEvent = true;
			String name = "";
			int points = 0;
			//今日のカレンダー取得
			Calendar calendar = Calendar.getInstance();
			// The 1st and 15th of each month give 30000 coins; every other day gives 5000.
			if(calendar.get(Calendar.DATE)!=1 && calendar.get(Calendar.DATE)!=15){
				name = "ログイン特典";
				points = 5000;
			}else{
				name = "スペシャルログイン特典";
				points = 30000;
			}
			long coins = IneCrypt.getInePoints(MainActivity.this);
			String message = "本日の"+name+points+"小判をプレゼントいたしました！";
			// The new balance is the stored balance plus the bonus, saved before the history row
			// and the label refresh use it.
			IneCrypt.setInePoints(MainActivity.this, coins+points);
			//小判を使用した履歴を登録する
			myojiSamuraiDiagnosticUserData.insertIneUseHistory("2",name,"","koban_small.png",points,coins+points);
			TextView mTextView = (TextView)findViewById(R.id.coinTextView);
			mTextView.setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(MainActivity.this))+"小判");
			//プレゼントしたことイベントでメッセージを表示します。
			new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
				.setCancelable(false)
			    .setTitle(name)
			    .setMessage(message)
			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	isEvent = false;
			        }
			    })
			    .show().setCanceledOnTouchOutside(false);

			// Storing today's date is what stops a second bonus until the date changes.
			editor.putInt("loginBonusDate", Integer.parseInt(sdf.format( date )));
    		editor.commit();
		}else if(comeFamousTime+1200000L-20*60000*decreaseComeFamous/100<nextTime){
			//有名人登場
			isEvent = true;
			// Picks an id from 1 to 77 evenly; id 10 moves to 11 unless items 426, 427 and 428 are
			// all owned.
			int famousId = (int)(Math.random()*77);
			famousId++;
			//ID10はアイテム426〜428を全て所有していない場合は次のIDにする
			if(famousId==10 && 
					!(myojiSamuraiDiagnosticUserData.isOwnedItem(426)
					&&myojiSamuraiDiagnosticUserData.isOwnedItem(427)
					&&myojiSamuraiDiagnosticUserData.isOwnedItem(428))){
				famousId++;
			}
			final int tempFamousId = famousId;
			// If the data helper has no record for the id, the flag is cleared and the next tick
			// tries again.
			final Map comeFamous = myojiSamuraiDiagnosticData.getComeFamous(famousId);
			if(comeFamous==null||comeFamous.size()==0){
				isEvent = false;
				return;
			}
			new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
		    .setCancelable(false)
		    .setTitle("")
		    .setMessage(comeFamous.get("name")+"がやってきました")
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	editor.putLong("comeFamousTime", System.currentTimeMillis());
            		editor.commit();
		            Intent intent = new Intent(MainActivity.this, ComeFamousActivity.class);
		            // The famous visitor's name, item id and visitor id go to the next screen; a
		            // non-numeric item_id throws when parsed.
		            intent.putExtra("name", comeFamous.get("name").toString());
		            intent.putExtra("item_id", Integer.parseInt(comeFamous.get("item_id").toString()));
		            intent.putExtra("comeFamousId", tempFamousId);
	        		startActivity(intent);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					finish();
		        }
		    })
		    .show().setCanceledOnTouchOutside(false);
			return;
		}
	}
    
    /**
     * Shows a wandering samurai family asking to serve; either answer resets the visitor timer,
     * and accepting adds a resident only if the rank's capacity allows it.
     */
    void visitEvent(){

		int randomNum = 0;
		
    	//SharedPreferencesオブジェクト生成
    	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
    	// エディタを取得
    	final SharedPreferences.Editor editor = settings.edit();
		
    	// A rank from 1 to 9999, used both to pick the family name and to grade it.
    	randomNum = (int)(Math.random()*9999);
    	randomNum++;
		final String family = myojiSamuraiDiagnosticData.getMyojiByRank(randomNum);
		//家臣の格付け
		String grade = "";
		// Ranks below 1000 get the "大家の" label, ranks above 5000 get "希少な", and 1000 to 5000 get
		// none.
		if(randomNum<1000){
			grade = "大家の";
		}else if(randomNum>5000){
			grade = "希少な";
		}
    	new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
	    .setCancelable(false)
	    .setTitle("")
	    .setMessage("浪人の"+grade+family+"家1人がやってきました。家臣に取り立てて欲しいと言っています。どうしますか？")
	    .setNegativeButton("断る", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	    		long nowTime = System.currentTimeMillis();
	        	// Both the field and the stored time are set to now, so the next visitor waits a
	        	// full interval from this answer.
	        	visitTime = nowTime;
	        	editor.putLong("visitTime", nowTime);
            	editor.commit();
            	new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
			    .setCancelable(false)
			    .setTitle("")
			    .setMessage(family+"家はトボトボ帰っていきました")
			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	isEvent = false;
			        }
			    })
			    .show().setCanceledOnTouchOutside(false);
	        }
	    })
	    .setPositiveButton("家臣にする", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	long nowTime = System.currentTimeMillis();
	        	visitTime = nowTime;
	        	editor.putLong("visitTime", nowTime);
	        	editor.commit();
	        	
            	//家臣登録能力数を取得
            	int capacity = 5;
            	// Capacity is unlimited at rank 299 and otherwise (rank+1)×5: rank 0 allows 5
            	// residents and rank 10 allows 55.
            	int rank = settings.getInt("officeRank", 0);
            	if(rank==299){
            		capacity = Integer.MAX_VALUE;
            	}else{
            		capacity = (rank+1)*5;
            	}
            	
            	//家臣を追加しても家臣登録能力数以内か確認
                if(myojiSamuraiDiagnosticUserData.getPopulation()+1<=capacity){
                	// Accepted only if one more resident still fits; the family is stored with the
                	// given fixed values and a village history line is written after the dialog is
                	// shown.
                	myojiSamuraiDiagnosticUserData.insertResident(family, 1, "4", "1", "0");
                	//家臣が増えたことイベントでメッセージを表示します。
					new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
						.setCancelable(false)
					    .setTitle("")
					    .setMessage(family+"家が家臣に加わりました!")
					    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	isEvent = false;
					        }
					    })
					    .show().setCanceledOnTouchOutside(false);
                	//ヒストリーへ表示
                	myojiSamuraiDiagnosticUserData.insertVillageHistory(family+"家が家臣に加わりました!","16");
                }else{
                	myojiSamuraiDiagnosticData.getItem(350);
                	//家臣にできないことをメッセージで表示します。
					new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
						.setCancelable(false)
					    .setTitle("")
					    .setMessage("官位が足りないため、家臣にできません。クイズに正解すると官位が上がっていきますが、すぐに上げることもできます。")
					    .setNegativeButton("諦める", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
								    .setCancelable(false)
								    .setTitle("")
								    .setMessage(family+"家はトボトボ帰っていきました")
								    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int whichButton) {
								        	isEvent = false;
								        }
								    })
								    .show().setCanceledOnTouchOutside(false);
					        }
					    })
					    .setPositiveButton("次回のために官位を上げる", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
			        	        // Offers a way to raise rank: opens the special seller screen and
			        	        // finishes this activity.
			        	        Intent intent = new Intent(MainActivity.this, SpecialSellerActivity.class);
				        		startActivity(intent);
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
								finish();
					        }
					    })
					    .show().setCanceledOnTouchOutside(false);
                }
	        }
	    }).show().setCanceledOnTouchOutside(false);
    }
    
    //プレゼントの受け取りをサーバに通知し、成功したら小判を付与する
    public void applyPresent(final JSONObject jsonObject) {
    	// Confirms one present with the server off the main thread, then on the main thread
    	// credits its points, records the gain and shows a dialog only when the reply is exactly
    	// "success".
    	new AsyncTask<Void, Void, Void>() {
    		// Starts empty, so if the request throws before assigning it, onPostExecute takes the
    		// not-confirmed branch.
    		String result = "";

    		@Override
    		protected Void doInBackground(Void... params) {
    			try {
    				// The same server base as the present list; uuid and presentId identify the
    				// claim.
    				String url = getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/myojiSamuraiDiagnosticWeb/applyPresent.htm?";
    				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    				//SharedPreferencesオブジェクト生成
    				SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
    				nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
    				nameValuePairs.add(new BasicNameValuePair("presentId", Integer.toString(jsonObject.getInt("presentId"))));
    				NetworkUtil networkUtil = new NetworkUtil();
    				networkUtil.doGetHttp(url,nameValuePairs);
    				// Any exception in the background is dropped silently; the result decides
    				// everything in onPostExecute.
    				result = networkUtil.getData();
    			} catch (Exception e) {
    			}
    			return null;
    		}

    		@Override
    		protected void onPostExecute(Void v) {
    			try {
    				// A null result also falls to the else branch because of the null check.
    				if(result!=null && result.equals("success")){
    					long coins = IneCrypt.getInePoints(MainActivity.this);
    					// New balance = current balance + this present's points, read at the
    					// moment the reply arrives, so several presents credited one after another
    					// add up.
    					IneCrypt.setInePoints(MainActivity.this, jsonObject.getInt("points")+coins);
    					//小判を獲得した履歴を登録する
    					myojiSamuraiDiagnosticUserData.insertIneUseHistory("13",jsonObject.getString("message"),"","koban_small.png",jsonObject.getInt("points"),jsonObject.getInt("points")+coins);
    					TextView mTextView = (TextView)findViewById(R.id.coinTextView);
    					mTextView.setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(MainActivity.this))+"小判");
    					new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme))
    						.setCancelable(false)
    					    .setTitle("小判プレゼント")
    					    .setMessage(jsonObject.getString("message")+"で"+jsonObject.getInt("points")+"小判を獲得しました!")
    					    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
    					        public void onClick(DialogInterface dialog, int whichButton) {
    					        	isEvent = false;
    					        }
    					    })
    					    .show().setCanceledOnTouchOutside(false);
    				}else{
    					// Not confirmed: no dialog comes to clear isEvent, so it is cleared here.
    					isEvent = false;
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}

    		@Override
    		protected void onPreExecute() {
    		}
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    /**
     * Dialog listener that, on the positive button only, opens this app's store details page
     * through a market: URI with ACTION_VIEW; other buttons do nothing.
     */
    public class EvalListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {

            if(which == DialogInterface.BUTTON_POSITIVE) {
            	Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSamuraiDiagnostic");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }
    }
    
    //商人ボタン
    OnClickListener sellerListener = new OnClickListener() {
        // Stops the event timer, then offers the two sellers; choosing one leaves for that
        // seller's screen.
        public void onClick(View v) {
        	
            // The same stop step as in the other listeners: cancel the task and timer, then null
            // both so startEventTimer can build a new pair later.
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            final CharSequence[] items = {  
                    "普通の商人から購入", 
                    "茶屋四郎次郎から購入" };

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
            alertDialog.setTitle("商人").setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// mTimer is already null after the stop above, so this cancel runs only if a
					// timer was started since.
					if(mTimer!=null)mTimer.cancel();
					if (which == 0) {
    	        		Intent intent = new Intent(MainActivity.this, ItemVillageActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}else if (which == 1) {
    	        		Intent intent = new Intent(MainActivity.this, SpecialSellerActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}
				}
			}).setCancelable(true).setOnCancelListener(dialog -> endEvent());

            // Backing out of the list cancels it and calls endEvent(), which restarts the timer;
            // picking an item leaves the screen instead.
            alertDialog.create().show();
        }
    };
    
    //官位ボタン
    OnClickListener officeRankListener = new OnClickListener() {
        // Shows either the player's rank history or the full rank list in a dialog; closing it by
        // any path ends the event.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            final CharSequence[] items = {  
                    "これまでにもらった官位", "官位一覧" };

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
            alertDialog.setTitle("官位").setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (which == 0) {
						// Each history row needs office_rank, office_rank_name and
						// office_rank_date.
						final List<Map> list = myojiSamuraiDiagnosticUserData.getOfficeRankHistory();
            			final Dialog dialogFrame = new Dialog(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
            			dialogFrame.setContentView(R.layout.ine_history_dialog);
            			dialogFrame.setTitle("官位の記録");
            			
            			ListView listView = (ListView)dialogFrame.findViewById(R.id.listView);

            			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            			// Adapter over the history list; each row is inflated fresh on every
            			// getView call without reusing convertView.
            			listView.setAdapter(new BaseAdapter(){
            				//リストに表示する項目の数を返します。
            				@Override
            				public int getCount() {
            					return list.size();
            				}
            				//指定された位置の項目を返します。
            				@Override
            				public Object getItem(int position) {
            					return list.get(position);
            				}
            				//指定された位置の項目のIDを返します。
            				@Override
            				public long getItemId(int position) {
            					return position;
            				}
            				//リストの一項目に表示するViewを返します。
            				@Override
            				public View getView(int position, View convertView,
            						ViewGroup parent) {
            					convertView = layoutInflater.inflate(R.layout.office_rank_history_list, null);
				            	ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				            	TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
				        		TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
				        		Map map = list.get(position);
				    			// The same 258–299 image bands as onCreate, then the rank's
				    			// background color from the game data.
				    			int rankId = Integer.parseInt(map.get("office_rank").toString());
				    			
				    			if(rankId>=258&&rankId<284){
				    				imageView.setImageResource(R.drawable.office_rank293);
				    			}else if(rankId>=284&&rankId<294){
				    				imageView.setImageResource(R.drawable.office_rank295);
				    			}else if(rankId>=294&&rankId<297){
				    				imageView.setImageResource(R.drawable.office_rank296);
				    			}else if(rankId==297){
				    				imageView.setImageResource(R.drawable.office_rank297);
				    			}else if(rankId==298){
				    				imageView.setImageResource(R.drawable.office_rank298);
				    			}else if(rankId==299){
				    				imageView.setImageResource(R.drawable.office_rank299);
				    			}
				    			
				    			Map byRankInfo = myojiSamuraiDiagnosticData.getByRankInfo(rankId);
				    			String color = byRankInfo.get("color").toString();
				    			imageView.setBackgroundColor(Color.parseColor("#"+color));
				    			nameTextView.setText(map.get("office_rank_name").toString());
				    			// The stored date is parsed as a double, then cast to long
				    			// milliseconds and shown as yyyy/MM/dd HH:mm.
				    			descriptionTextView.setText("取得日:"+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date((long)Double.parseDouble(map.get("office_rank_date").toString()))));
	            				return convertView;
            				}
            			});
            			
            			// OK dismisses the dialog, which fires the dismiss listener, so endEvent()
            			// runs after the flag is cleared here.
            			dialogFrame.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
        					public void onClick(View view) {
        						dialogFrame.dismiss();
        						isEvent = false;
        					}
        				});
            			// Runs for OK, back and any other dismissal, so the flag and timer are
            			// always restored when the dialog goes.
            			dialogFrame.setOnDismissListener(d -> endEvent());
            			dialogFrame.show();
            		}else if (which == 1) {
            			// Every rank from the game data, each row showing its image band, color
            			// and name.
            			final List<Map> list = myojiSamuraiDiagnosticData.getAllOfficeRank();
            			final Dialog dialogFrame = new Dialog(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
            			dialogFrame.setContentView(R.layout.ine_history_dialog);
            			dialogFrame.setTitle("官位一覧");
            			
            			ListView listView = (ListView)dialogFrame.findViewById(R.id.listView);

            			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            			listView.setAdapter(new BaseAdapter(){
            				//リストに表示する項目の数を返します。
            				@Override
            				public int getCount() {
            					return list.size();
            				}
            				//指定された位置の項目を返します。
            				@Override
            				public Object getItem(int position) {
            					return list.get(position);
            				}
            				//指定された位置の項目のIDを返します。
            				@Override
            				public long getItemId(int position) {
            					return position;
            				}
            				//リストの一項目に表示するViewを返します。
            				@Override
            				public View getView(int position, View convertView,
            						ViewGroup parent) {
            					convertView = layoutInflater.inflate(R.layout.office_rank_list, null);
				            	ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				            	TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
				            	
				            	Map map = list.get(position);
				    			int rank = Integer.parseInt(map.get("rank").toString());
				    			
				    			if(rank>=258&&rank<284){
				    				imageView.setImageResource(R.drawable.office_rank293);
				    			}else if(rank>=284&&rank<294){
				    				imageView.setImageResource(R.drawable.office_rank295);
				    			}else if(rank>=294&&rank<297){
				    				imageView.setImageResource(R.drawable.office_rank296);
				    			}else if(rank==297){
				    				imageView.setImageResource(R.drawable.office_rank297);
				    			}else if(rank==298){
				    				imageView.setImageResource(R.drawable.office_rank298);
				    			}else if(rank==299){
				    				imageView.setImageResource(R.drawable.office_rank299);
				    			}
				    			
				    			Map byRankInfo = myojiSamuraiDiagnosticData.getByRankInfo(rank);
								
				    			String color = byRankInfo.get("color").toString();
				    			imageView.setBackgroundColor(Color.parseColor("#"+color));
				    			nameTextView.setText(map.get("name").toString());
	            				return convertView;
            				}
            			});
            			
            			dialogFrame.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
        					public void onClick(View view) {
        						dialogFrame.dismiss();
        						isEvent = false;
        					}
        				});
            			dialogFrame.setOnDismissListener(d -> endEvent());
            			dialogFrame.show();
            		}
				}
			}).setCancelable(true).setOnCancelListener(dialog -> endEvent());

            alertDialog.create().show();
        }
    };
    
    //クイズの記録ボタン
    OnClickListener quizRecordListener = new OnClickListener() {
        // Lists past quiz answers with their reward and time in a dialog; closing it restarts the
        // event timer.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
    		
			final List<Map> list = myojiSamuraiDiagnosticUserData.getQuestionHistory();
			final Dialog dialogFrame = new Dialog(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
			dialogFrame.setContentView(R.layout.ine_history_dialog);
			dialogFrame.setTitle("クイズの記録");
			
			ListView listView = (ListView)dialogFrame.findViewById(R.id.listView);

			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			listView.setAdapter(new BaseAdapter(){
				//リストに表示する項目の数を返します。
				@Override
				public int getCount() {
					return list.size();
				}
				//指定された位置の項目を返します。
				@Override
				public Object getItem(int position) {
					return list.get(position);
				}
				//指定された位置の項目のIDを返します。
				@Override
				public long getItemId(int position) {
					return position;
				}
				//リストの一項目に表示するViewを返します。
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					convertView = layoutInflater.inflate(R.layout.village_history_list, null);
	            	TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
	        		TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
	        		Map map = list.get(position);
	        		// Wrong answers ("0" in correct) show as incorrect; correct ones are labelled
	        		// by level: 1, 2 and 3 give 1,000, 2,000 and 3,000 coins, 0 gives an item, and
	        		// any other level shows nothing.
	        		nameTextView.setText(
	        				map.get("correct").toString().equals("0")
	        				?"不正解"
	        						:map.get("level").toString().equals("1")
	        						?"1,000小判獲得"
	        								:map.get("level").toString().equals("2")
	        								?"2,000小判獲得"
	        										:map.get("level").toString().equals("3")
	        										?"3,000小判獲得"
	        												:map.get("level").toString().equals("0")
	        												?"アイテム獲得"
	        														:"");
	        		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        		// A time of 0 shows a dash instead of a date.
	        		long nDate = (long)Double.parseDouble(map.get("question_date").toString());
	        		Date date = new Date(nDate);
	        		if(nDate==0L){
	        			descriptionTextView.setText("日時:―");
	        		}else{
	        			descriptionTextView.setText("日時:"+format.format(date));
	        		}
    				return convertView;
				}
			});
			
			dialogFrame.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogFrame.dismiss();
					isEvent = false;
				}
			});
			dialogFrame.setOnDismissListener(d -> endEvent());
			dialogFrame.show();
        }
    };
    
    //制圧の記録ボタン
    OnClickListener aroundRecordListener = new OnClickListener() {
        // Lists conquest records from the village history in a dialog; only the three record types
        // passed to getVillageHistory are shown.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            isEvent = true;
    		
			// The three string arguments select which history types are listed.
			final List<Map> list = myojiSamuraiDiagnosticUserData.getVillageHistory("38","39","40");
			final Dialog dialogFrame = new Dialog(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
			dialogFrame.setContentView(R.layout.ine_history_dialog);
			dialogFrame.setTitle("制圧の記録");
			
			ListView listView = (ListView)dialogFrame.findViewById(R.id.listView);

			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			listView.setAdapter(new BaseAdapter(){
				//リストに表示する項目の数を返します。
				@Override
				public int getCount() {
					return list.size();
				}
				//指定された位置の項目を返します。
				@Override
				public Object getItem(int position) {
					return list.get(position);
				}
				//指定された位置の項目のIDを返します。
				@Override
				public long getItemId(int position) {
					return position;
				}
				//リストの一項目に表示するViewを返します。
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					convertView = layoutInflater.inflate(R.layout.village_history_list, null);
	            	TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
	        		TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
	        		Map map = list.get(position);
	        		nameTextView.setText(map.get("message").toString());
	        		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        		long nDate = (long)Double.parseDouble(map.get("history_time").toString());
	        		Date date = new Date(nDate);
	        		if(nDate==0L){
	        			descriptionTextView.setText("日時:―");
	        		}else{
	        			descriptionTextView.setText("日時:"+format.format(date));
	        		}
    				return convertView;
				}
			});
			
			dialogFrame.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogFrame.dismiss();
					isEvent = false;
				}
			});
			dialogFrame.setOnDismissListener(d -> endEvent());
			dialogFrame.show();
        }
    };
    
    //家臣一覧ボタン
    OnClickListener residentListener = new OnClickListener() {
        // Leaves for the resident list and finishes this activity.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            
    		Intent intent = new Intent(MainActivity.this, ResidentListActivity.class);
    		startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    //国の記録ボタン
    OnClickListener historyListener = new OnClickListener() {
        // Shows the full village history; unlike the other listeners it does not stop the event
        // timer, so ticks keep running but update() returns at once while isEvent is set, and
        // endEvent() on dismiss finds the timer still there.
        public void onClick(View v) {

            isEvent = true;
    		
			final List<Map> list = myojiSamuraiDiagnosticUserData.getVillageHistory();
			final Dialog dialogFrame = new Dialog(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
			dialogFrame.setContentView(R.layout.ine_history_dialog);
			dialogFrame.setTitle("国の記録");
			
			ListView listView = (ListView)dialogFrame.findViewById(R.id.listView);

			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			listView.setAdapter(new BaseAdapter(){
				//リストに表示する項目の数を返します。
				@Override
				public int getCount() {
					return list.size();
				}
				//指定された位置の項目を返します。
				@Override
				public Object getItem(int position) {
					return list.get(position);
				}
				//指定された位置の項目のIDを返します。
				@Override
				public long getItemId(int position) {
					return position;
				}
				//リストの一項目に表示するViewを返します。
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					convertView = layoutInflater.inflate(R.layout.village_history_list, null);
	            	TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
	        		TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
	        		Map map = list.get(position);
	        		nameTextView.setText(map.get("message").toString());
	        		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        		long nDate = (long)Double.parseDouble(map.get("history_time").toString());
	        		Date date = new Date(nDate);
	        		if(nDate==0L){
	        			descriptionTextView.setText("日時:―");
	        		}else{
	        			descriptionTextView.setText("日時:"+format.format(date));
	        		}
    				return convertView;
				}
			});
			
			dialogFrame.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
    			public void onClick(View view) {
    				dialogFrame.dismiss();
    				isEvent = false;
    			}
    		});
			dialogFrame.setOnDismissListener(d -> endEvent());
			dialogFrame.show();
        }
    };
    
    //クイズ実装
    OnClickListener quizListener = new OnClickListener() {
        // Starts a quiz when rice remains; with no rice it offers to give up, buy rice or use an
        // owned item instead.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            
          //SharedPreferencesオブジェクト生成
        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
        	// Rice is read fresh from preferences, so a refill by the rice timer just before the
        	// tap counts.
        	int rice = settings.getInt("rice", 10);
        	
        	// This dialog can be cancelled with back, which, like giving up, calls endEvent();
        	// touches outside are ignored.
        	if(rice==0){
        		ContextThemeWrapper wrapper = new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(wrapper)
			    .setTitle("戦国クイズ")
			    .setMessage("兵糧が足りません。どうしますか？")
			    .setNegativeButton("諦める", (dialog, whichButton) -> endEvent())
			    .setOnCancelListener(dialog -> endEvent())
			    .setPositiveButton("兵糧を買う", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int whichButton) {
        	        	Intent intent = new Intent(MainActivity.this, ItemVillageActivity.class);
        	    		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
        	        }
        	    })
        	    .setNeutralButton("兵糧を使う", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int whichButton) {
        	        	Intent intent = new Intent(MainActivity.this, ItemOwnActivity.class);
        	    		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
        	        }
        	    })
			    .show().setCanceledOnTouchOutside(false);
        	}else{
	        	//クイズ実行！
        		Intent intent = new Intent(MainActivity.this, QuizActivity.class);
	    		// With at least one rice point the quiz opens directly; this listener does not
	    		// take rice.
	    		startActivity(intent);
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				finish();
        	}
        }
    };
    
    //小判の印をクリックした場合の処理
    OnClickListener kobanHistoryListener = new OnClickListener() {
        // Tapping the coin area opens the coin history screen and finishes this one.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            
        	Intent intent = new Intent(MainActivity.this, KobanHistoryActivity.class);
    		startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    //アイテムメニュー
    OnClickListener menuMainListener = new OnClickListener() {
        // Item menu: owned items, the two sellers, the coin history and the famous resident list,
        // each opened as a new screen.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            final CharSequence[] items = {  
            		"所有アイテム",
                    "商人から購入", 
                    "茶屋四郎次郎から購入",
                    "国の財政記録",
                    "有名武将一覧"
                    };

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme));
            alertDialog.setTitle("アイテム").setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// As in the seller list, mTimer is normally already null here.
					if(mTimer!=null)mTimer.cancel();
					if (which == 0) {
    	        		Intent intent = new Intent(MainActivity.this, ItemOwnActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}else if (which == 1) {
    	        		Intent intent = new Intent(MainActivity.this, ItemVillageActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}else if (which == 2) {
    	        		Intent intent = new Intent(MainActivity.this, SpecialSellerActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}
					else if(which == 3) {
    	        		Intent intent = new Intent(MainActivity.this, KobanHistoryActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}else if(which == 4) {
    	        		Intent intent = new Intent(MainActivity.this, FamousResidentListActivity.class);
    	        		startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						finish();
            		}
				}
			}).setCancelable(true).setOnCancelListener(dialog -> endEvent());

            alertDialog.create().show();
        }
    };
    
    //国メニュー
    OnClickListener menuVillageListener = new OnClickListener() {
        // Opens the country detail screen and finishes this activity.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	        	
          	}
            
            isEvent = true;
            
    		Intent intent = new Intent(MainActivity.this, VillageDetailActivity.class);
    		startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    //ランキングメニュー
    OnClickListener menuRankingListener = new OnClickListener() {
        // Opens the ranking screen and finishes this activity.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	        	
          	}
            
            isEvent = true;
            
    		Intent intent = new Intent(MainActivity.this, RankingListActivity.class);
    		startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    //課金メニュー
    OnClickListener menuChargeListener = new OnClickListener() {
        // Opens the purchase screen and finishes this activity.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            
        	Intent intent = new Intent(MainActivity.this, ChargeActivity.class);
    		startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    //使い方メニュー
    OnClickListener menuHowToUseListener = new OnClickListener() {
        // Opens the how-to-use screen and finishes this activity.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            
        	Intent intent = new Intent(MainActivity.this, HowToUseActivity.class);
            startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    //掲示板メニュー
    OnClickListener menuBbsListener = new OnClickListener() {
        // Opens the message board screen and finishes this activity.
        public void onClick(View v) {
        	
            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            
        	Intent intent = new Intent(MainActivity.this, ThreadViewActivity.class);
    		startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			finish();
        }
    };
    
    /**
     * Opens the conquest screen for the player's home area once rank is at least 3; below that it
     * explains that more quiz answers are needed.
     */
    OnClickListener aroundListener = new OnClickListener() {
        public void onClick(View v) {

            if(timerTask!=null && mTimer!=null){
	        	// タイマーを停止
	            timerTask.cancel();
	            mTimer.cancel();
	
	            timerTask = null;
	            mTimer = null;
	            
        	}
            
            isEvent = true;
            //SharedPreferencesオブジェクト生成
        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
        	int rank = 0;
        	// An absent rank reads as 0, which falls to the explanation dialog.
        	if(settings.getInt("officeRank", 0)!=0){
        		rank = settings.getInt("officeRank", 0);
        	}
        	if(rank>=3){
                //国領土取得
            	int country = settings.getInt("country", 0);
            	// The home country's record must have an integer area; a null record or bad value
            	// throws here, outside any try.
            	Map countryMap = myojiSamuraiDiagnosticData.getCountry(country);
            	//国
        		int area = Integer.parseInt(countryMap.get("area").toString());
            	// The area number is passed as the "area" extra before this activity finishes.
            	Intent intent = new Intent(MainActivity.this, AroundActivity.class);
                intent.putExtra("area", area);
            	startActivity(intent);
    			try {
    				Thread.sleep(1000);
    			} catch (Exception e) {
    			}
    			finish();
        	}else{
        		//アラームダイアログ
            	ContextThemeWrapper wrapper = new ContextThemeWrapper(MainActivity.this, R.style.MyDialogTheme);
    			// OK is the only way to close this dialog; it calls endEvent() to clear the flag
    			// and restart the timer.
    			new AlertDialog.Builder(wrapper)
	    		.setCancelable(false)
			    .setTitle("制圧")
			    .setMessage("制圧ステージに進むには問題をたくさん回答し、官位を上げましょう。")
			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int whichButton) {
        	        	endEvent();
        	        }
        	    })
        	    .show().setCanceledOnTouchOutside(false);
        	}
        }
    };
}
