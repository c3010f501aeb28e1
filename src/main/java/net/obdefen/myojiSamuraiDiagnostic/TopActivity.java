/*
 * Builds the app's start screen and runs the launch-time work that happens each time it is
 * created. onCreate wires the menu buttons and the music toggle, creates a silent notification
 * channel, subscribes to a messaging topic and registers the push token with a server. Background
 * tasks fetch two scrolling banner messages and a one-off image popup from web pages, and these
 * tasks share results with the UI through instance fields. onCreate also opens the two local
 * databases, recomputes the "seller" flag, and handles a changed version code with a bonus and a
 * dialog; an unchanged one fetches an update message instead. When a nonzero lastBootTime is
 * stored, it uploads game statistics and, through backup(), a zipped copy of the user database.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.msebera.android.httpclient.Consts;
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
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopActivity extends TemplateActivity {

    private static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Y position of the most recent ACTION_DOWN on the apps WebView. Later touch events are pinned
     * to this Y so the page cannot scroll vertically.
     */
    float m_downY;

    /**
     * Database helpers and their readable handles, opened near the end of onCreate. backup() reads
     * the user database's file path from myojiSamuraiDiagnosticUserDataDb, so that handle must be
     * set before backup() is called.
     */
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

    ProgressDialog progressDialog;

    /**
     * Banner text and link target, written by topMessageTask on a background thread and read by
     * its onPostExecute and by messageTextViewListener. An empty value hides the banner or makes a
     * tap do nothing.
     */
    String message = "";
    String url = "";

    /**
     * Second banner's text and link, filled and used the same way as message and url but by
     * message2TextViewListener.
     */
    String message2 = "";
    String url2 = "";

    String oldregId = "";
    String unRegCheck = "";
    /**
     * Sent as the appName parameter alongside the push token when it is registered.
     */
    String appName = "myojiSamuraiDiagnostic";

    /**
     * Popup id, image and link, filled by getPopup's onPostExecute from divs with matching ids and
     * read later by the popup's click listeners.
     */
    String popupId = "";
    String popupImageUrl = "";
    String popupLinkUrl = "";

    /**
     * Does nothing until topMessageTask has stored a nonempty url. Once it has, the listener logs
     * a SELECT_CONTENT analytics event tagged "Message" and then opens the url in an external
     * viewer.
     */
    OnClickListener messageTextViewListener = new OnClickListener() {
	    public void onClick(View v) {
	    	if(url != null && url.length() != 0 ){
	    		//Analytics START
	    		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
	    		Bundle params = new Bundle();
	    		params.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
	    		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
	    		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
	    		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	    		//Analytics END
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK together with MULTIPLE_TASK starts the viewer in a separate task on
				// every tap rather than bringing an existing one forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
	    	}
	    }
    };

    /**
     * Mirror of messageTextViewListener for the second banner: it reads url2 and tags the
     * analytics event "Message2".
     */
    OnClickListener message2TextViewListener = new OnClickListener() {
    	    public void onClick(View v) {
    	    	if(url2 != null && url2.length() != 0 ){
    	    		//Analytics START
    	    		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
    	    		Bundle params = new Bundle();
    	    		params.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
    	    		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
    	    		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
    	    		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    	    		//Analytics END
    	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
    	    	}
    	    }
    	};

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("hoge");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As on the settings screen: the start's update message and the push token registration
        // below make their HTTP calls on the main thread.
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        } catch (Exception e) {
        }

        try {
            // Class.forName initialises AsyncTask on the main thread, before the background task
            // below calls getPopup and creates another AsyncTask from a worker thread.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        setContentView(R.layout.top);

        final WebView appsWebView = (WebView) findViewById(R.id.appsWebView);
        // Shows a bundled HTML page. A background colour of 0 is fully transparent, so the layout
        // behind shows through.
        appsWebView.loadUrl("file:///android_asset/html/app/apps.html");
        appsWebView.setBackgroundColor(0);

        appsWebView.setWebViewClient(new WebViewClient() {
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Every link tapped in this WebView is passed to an external ACTION_VIEW activity.
               // Returning true stops the WebView from navigating itself, and a null url is simply
               // swallowed.
               if(null == url) return true;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
               return true;
           }
        });

        //縦スクロールバーを消す
        appsWebView.setVerticalScrollBarEnabled(false);

        //縦スクロールを無効にする
        appsWebView.setOnTouchListener(new WebView.OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent e){
        		// A drag from y=100 to y=400 reaches the WebView as y=100 at every MOVE and at the
        		// UP. The vertical delta is therefore always 0, while x passes through unchanged.
        		switch(e.getAction()){
        		case MotionEvent.ACTION_DOWN:
        			//最初に画面をタッチした時
        			m_downY = e.getY();
        			break;
        		case MotionEvent.ACTION_CANCEL:
        		case MotionEvent.ACTION_MOVE:
        		case MotionEvent.ACTION_UP:
        			//画面から指が離された時，または指が画面上をスライドされた時
        			//スクロールを防ぐために元の画面をタッチした位置に表示させる
        			e.setLocation(e.getX(), m_downY);
        		}
        		//タッチイベントは通常通り処理させる
        		return false;
        	}
        });

        TextViewMarquee textViewMarquee = (TextViewMarquee) findViewById(R.id.infoTextView);
        // The listener is attached at once, but taps do nothing until the message fetch has filled
        // url.
        textViewMarquee.setOnClickListener(messageTextViewListener);

    	//使いかたを読むボタン
	    Button howToUseButton = (Button) findViewById(R.id.howToUseButton);
	    howToUseButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
                Intent intent = new Intent(TopActivity.this ,HowToUseTopActivity.class);
                startActivity(intent);
			}
		});

	    Button preferenceButton = (Button) findViewById(R.id.preferenceButton);
	    preferenceButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
                Intent intent = new Intent(TopActivity.this ,PreferenceActivity.class);
                startActivity(intent);
			}
		});

	    Button aboutButton = (Button) findViewById(R.id.aboutButton);
	    aboutButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
                Intent intent = new Intent(TopActivity.this ,AboutActivity.class);
                startActivity(intent);
			}
		});

        //次へ ( 名前登録へ)
        Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {

    			// An empty stored uuid counts as unregistered and opens the registration screen.
    			// Otherwise MainActivity is started with CLEAR_TOP, and this screen finishes after
    			// a one-second pause on the main thread.
    			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
    			if(prefs.getString(getText(R.string.uuid).toString(), "").length() == 0){
    	            Intent intent = new Intent(TopActivity.this ,UserRegistActivity.class);
    	            startActivity(intent);
    			}else{
    				Intent intent = new Intent(TopActivity.this , MainActivity.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            startActivity(intent);
    	            try{
    	            	Thread.sleep(1000);
    	            }catch(Exception e){}
    	            finish();
    			}

			}
		});

        //音楽再生停止ボタンに値をセットする
        AudioManager audiomanager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int rm = audiomanager.getRingerMode();
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
		ImageButton musicButton = (ImageButton) findViewById(R.id.musicButton);
		// The "music" preference is kept as the string "1" or "0". The default "1" means a fresh
		// install shows the music-on icon.
		if(prefs.getString("music", "1").equals("1")){
			musicButton.setImageResource(R.drawable.music_on);
		}else{
			musicButton.setImageResource(R.drawable.music_off);
		}
		musicButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				// Flips the stored flag and updates the icon. Turning music off calls
				// playSound(-1), the same call onStop makes when a stop was requested, and turning
				// it on starts the hirogaru_kaze track.
				if(prefs.getString("music", "1").equals("1")){
					ed.putString("music","0");
					ed.commit();
			        BgmManager.getInstance(TopActivity.this).playSound(-1);
					musicButton.setImageResource(R.drawable.music_off);
				}else{
					ed.putString("music","1");
					ed.commit();
			        BgmManager.getInstance(TopActivity.this).playSound(R.raw.hirogaru_kaze);
					musicButton.setImageResource(R.drawable.music_on);
				}
			}
		});

		setTitle("戦国クイズ");

        //Push通知用channel作成　ver26以上
        if (Build.VERSION.SDK_INT >= 26) {
        	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        	NotificationChannel channel = new NotificationChannel("channelId", "お知らせ", NotificationManager.IMPORTANCE_DEFAULT);
        	channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // ロック画面に表示

        	channel.setSound(null, null);
        	nm.createNotificationChannel(channel);
        }
        //トピック登録
        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");

        //トークンの取得とサーバ登録
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
               // If the token fetch fails, the method returns before any server call, so oldregId
               // and unRegCheck keep their previous values.
               if (!task.isSuccessful()) {
                return;
               }
               String regId = task.getResult();

               String regIdUrl = getText(R.string.https).toString() + "www2.push-server.example/mapp/userPushRegist.htm?" ;

               try{
                   ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                   params.add(new BasicNameValuePair("regId", regId));
                   params.add(new BasicNameValuePair("appName", appName));

                   Log.v("regId", "regId POST!");

                   // The token is stored as oldregId and unRegCheck is cleared only after
                   // doGetHttp returns. An exception from the request skips both preference
                   // writes.
                   NetworkUtil nu = new NetworkUtil();
                   nu.doGetHttp(regIdUrl,params);

                   SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
                   SharedPreferences.Editor ed = prefs.edit();
                   ed.putString("oldregId",regId);
                   ed.putString("unRegCheck", "");
                   ed.commit();
               }catch(Exception e){
                   e.printStackTrace();
               }
           }
        });

        //sharedPreference書き込みのエディター
        final SharedPreferences.Editor ed = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE).edit();
		//TopMessage取得
        AsyncTask<Void, Void, Void> topMessageTask = new AsyncTask<Void, Void, Void>(){
        	@Override
        	protected void onPreExecute(){
        	}
        	@Override
        	protected Void doInBackground(Void... unused){
        		try {
        			String topMessageUrl = "https://www.app-maker.example/android/myojiSamuraiDiagnostic.html";
        			HttpPost httppost = new HttpPost(topMessageUrl);
        			HttpClient httpclient = HttpClients.createDefault();
        			HttpResponse response = httpclient.execute(httppost);

        			String contentEncoding = "UTF-8";
        			String resultString = EntityUtils.toString(response.getEntity(), contentEncoding);

        			Document document = Jsoup.parse(resultString);
        	    	Elements results = document.select("div");

        	    	//divからメッセージ抽出
        	    	if(results.size() != 0){
        	    		for(Element element:results){
        		    		String id = element.id();
        	    			if(id.equals("message")){
        	    		    	// Windows line endings are turned into plain newlines before the
        	    		    	// text is stored.
        	    		    	message = element.text().replace("\r\n", "\n");
        	    			}else if(id.equals("url")){
        	        	    	url = element.text();
        	    			}else if(id.equals("message2")){
			    		    	message2 = element.text().replace("\r\n", "\n");
			    			}else if(id.equals("url2")){
			        	    	url2 = element.text();
			    			}
        	    		}
        	    	}

        	    	//ポップアップを開く
        	    	getPopup();

 		        } catch (Exception ex) {
        		}
        		return null;
        	}
        	@Override
        	protected void onPostExecute(Void unused){

                // Runs on the UI thread after the fetch. A null or empty message hides both the
                // frame and the marquee; otherwise the marquee is set up as a clickable,
                // single-line scrolling line.
                try {
                	//メッセージ
                	FrameLayout messageFrameLayout = (FrameLayout) findViewById(R.id.messageFrameLayout);
        	    	TextViewMarquee textViewMarquee = (TextViewMarquee) findViewById(R.id.infoTextView);
        	    	if(message == null || message.length() == 0){
        	    		messageFrameLayout.setVisibility(View.GONE);
        	    		textViewMarquee.setVisibility(View.GONE);
        	    	}else{
        	    		messageFrameLayout.setVisibility(View.VISIBLE);
                    	textViewMarquee.setFocusableInTouchMode(true);
                    	textViewMarquee.setSingleLine();
                    	textViewMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    	textViewMarquee.setVisibility(View.VISIBLE);
                        textViewMarquee.setText(message);
                        // An alpha of 0xAA is 170 of 255, so the white backing is about 67 percent
                        // opaque.
                        textViewMarquee.setBackgroundColor(Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
                        textViewMarquee.setClickable(true);
                        textViewMarquee.setOnClickListener(messageTextViewListener);
      	    		}

                	//メッセージ２
                	FrameLayout messageFrameLayout2 = (FrameLayout) findViewById(R.id.messageFrameLayout2);
        	    	TextViewMarquee textViewMarquee2 = (TextViewMarquee) findViewById(R.id.infoTextView2);
        	    	if(message2 == null || message2.length() == 0){
        	    		messageFrameLayout2.setVisibility(View.GONE);
        	    		textViewMarquee2.setVisibility(View.GONE);
        	    	}else{
        	    		messageFrameLayout2.setVisibility(View.VISIBLE);
                    	textViewMarquee2.setFocusableInTouchMode(true);
                    	textViewMarquee2.setSingleLine();
                    	textViewMarquee2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    	textViewMarquee2.setVisibility(View.VISIBLE);
                    	textViewMarquee2.setText(message2);
                    	textViewMarquee2.setBackgroundColor(Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
                    	textViewMarquee2.setClickable(true);
                    	textViewMarquee2.setOnClickListener(message2TextViewListener);
      	    		}
                }catch(Exception e){
                	//処理不要
                }
        	}
        };
        // THREAD_POOL_EXECUTOR lets this task run in parallel with the other tasks started below
        // instead of queueing behind them on the default serial executor.
        topMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //Local DB open
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(TopActivity.this,this.getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        //Local DB open
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(TopActivity.this,this.getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        //アイテム110を所持しているか、半分の確率でsellerにする
        boolean ownsItem110 = myojiSamuraiDiagnosticUserData.isOwnedItem(110);
        // Math.random()*2 < 1 is true half the time, and owning item 110 forces true. A draw of
        // 0.3 gives 0.6 and sets seller; 0.7 gives 1.4 and clears it unless the item is owned. The
        // flag is recomputed on every launch.
        if(Math.random()*2 <1 || ownsItem110){
        	ed.putBoolean("seller", true);
        	ed.commit();
        }else{
        	ed.putBoolean("seller", false);
        	ed.commit();
        }


        //前回起動時刻がある場合はゲーム状況を送信しバックアップする
        if(convertSharedPreferences("lastBootTime",0L) != 0L){
        	long lastBootTime = convertSharedPreferences("lastBootTime", 0L);
        	Calendar bootTimeCal = Calendar.getInstance();
            long bootTime = bootTimeCal.getTimeInMillis();
        	int  officialRank; //0無職～21征夷大将軍
        	int  population;
        	String aroundCountry;
        	int  underControlCountry;
        	int  countRareItems;
        	int appVersion;
        	int quiz;
        	int offense;
        	int defense;

        	countRareItems = 0;
        	myojiSamuraiDiagnosticUserData.getResident();
        	population = myojiSamuraiDiagnosticUserData.getPopulation();
        	List<Map<String, Object>> rareItems = myojiSamuraiDiagnosticUserData.getRareItems();
        	// Sums item_count over all rare items. Each value goes through Integer.parseInt on its
        	// string form, so it must be an integer string.
        	for(Map rareItem: rareItems){
                 countRareItems += Integer.parseInt(rareItem.get("item_count").toString());
        	}
        	// Yields the stored rank, or 0 when none is stored.
        	if(prefs.getInt("officeRank", 0)!=0){
        		officialRank = (prefs.getInt("officeRank", 0));
        	}else{
        		officialRank = 0; //無職
        	}

        	//countryListから（毎回全部とる）
        	List<Map<String, Object>> countries = myojiSamuraiDiagnosticData.getCountries();

        	aroundCountry = ""; //初期化

        	for(int i =0; i<countries.size(); i++){
        		Map country = countries.get(i);
    			Map userCountry = myojiSamuraiDiagnosticUserData.getCountry(Integer.parseInt(country.get("country_id").toString()));
    			if(userCountry != null && userCountry.size()!=0){
    	            aroundCountry += userCountry.get("kind").toString();
    			}else{
    				aroundCountry += "0";
    			}
    			if(i<countries.size()-1){
    				aroundCountry +=",";
    			}
    		}
        	underControlCountry = myojiSamuraiDiagnosticUserData.getUnderControllCountry();
        	try {
    			// A lookup failure sends appVersion 0 instead of aborting the upload.
    			appVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    			appVersion = 0;
    		}

    		quiz = myojiSamuraiDiagnosticUserData.getQuestionCorrect();
    		// The fit effect is doubled and rounded up: 1.3 becomes 2.6 and then 3. Defense adds
    		// two sources first, so 0.5 + 0.75 = 1.25 becomes 2.5 and then 3.
    		offense = (int)Math.ceil(myojiSamuraiDiagnosticUserData.getFitEffectOffense() * 2);
    		defense = (int)Math.ceil((myojiSamuraiDiagnosticUserData.getFitEffectDefense() + myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings()) * 2);

    		// The anonymous task can capture only final locals, so every value is turned into a
    		// string on the main thread before the task starts. The points value is the exception
    		// and is read inside the task at send time.
    		final String populationF = Integer.toString(population);
    		final String officeRankF = Integer.toString(officialRank);
    		final String underControlCountriesF = Integer.toString(underControlCountry);
    		final String itemCountsF = Integer.toString(countRareItems);
    		final String appVersionF = Integer.toString(appVersion);
    		final String quizF = Integer.toString(quiz);
    		final String offenseF = Integer.toString(offense);
    		final String defenseF = Integer.toString(defense);
    		final String aroundCountryF = aroundCountry;
        	// Sends the statistics as query parameters of a GET with a ClientName header. A 200
        	// response body is read and discarded, and any other status or error is swallowed, so
        	// a failed upload leaves no trace.
        	AsyncTask<Void, Void, Void> gameStatusTask = new AsyncTask<Void, Void, Void>(){
        		@Override
        		protected void onPreExecute(){
        		}
        		@Override
        		protected Void doInBackground(Void... unused){
					try {
	        			String url = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() + "/myojiSamuraiDiagnosticWeb/gameStatusUpdate.htm?";
						SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
	        	    	params.add(new BasicNameValuePair("population", populationF));
	        	    	params.add(new BasicNameValuePair("officialRank", officeRankF));
	        	    	params.add(new BasicNameValuePair("quiz", quizF));
	        	    	params.add(new BasicNameValuePair("offense", offenseF));
	        	    	params.add(new BasicNameValuePair("defense", defenseF));
	        	    	params.add(new BasicNameValuePair("points", Long.toString(IneCrypt.getInePoints(TopActivity.this))));
	        	    	params.add(new BasicNameValuePair("countries", underControlCountriesF));
	        	    	params.add(new BasicNameValuePair("aroundCountry", aroundCountryF));
	        	    	params.add(new BasicNameValuePair("itemCounts", itemCountsF));
	        	    	params.add(new BasicNameValuePair("uuid", prefs.getString(getText(R.string.uuid).toString(), "")));
	        	    	params.add(new BasicNameValuePair("appVersion", appVersionF));
	        	    	params.add(new BasicNameValuePair("os", "1"));
						// Joins the pairs as an encoded query, for example
						// population=120&officialRank=3, with the commas in aroundCountry sent as
						// %2C. The result is appended after the "?" ending url.
						String getParameter = URLEncodedUtils.format(params, "UTF-8");
						HttpGet httpget = new HttpGet(url + getParameter);
						// HTTPヘッダ「ClientName」,値「myojiAndroid」を追加
						httpget.setHeader("ClientName", "myojiAndroid");

						HttpClient httpclient = HttpClients.createDefault();
						// HttpGetを渡してHttpResponseを受け取る
						HttpResponse response = httpclient.execute(httpget);
						// 200なら正常に返って来ている
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String contentEncoding = "UTF-8";
							EntityUtils.toString(response.getEntity(),
									contentEncoding);
						} else {
							// 通信に失敗
							throw new Exception("");
						}
	            	}catch(Exception e){
	            	}

        			return null;
        		}
        		@Override
        		protected void onPostExecute(Void unused){
        		}
        	};
        	// The status upload and the backup run concurrently on the thread pool, and neither
        	// waits for the other.
        	gameStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	backup();
        }
        Calendar calendarBootTime = Calendar.getInstance();
        long bootTime = calendarBootTime.getTimeInMillis();
        //起動時刻をセット
        ed.putLong("bootTime", bootTime);
        ed.commit();

        //バージョンアップしていたら特典ダイアログ
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            int versionCode = packageInfo.versionCode;

            // A stored code of 0 (never saved) or any mismatch enters this branch. The bonus
            // applies only to an upgrade by a registered user. If stored 41 becomes 42 and a uuid
            // is set, 3000 points are added; on a fresh install, stored 0 becomes 42 but there is
            // no uuid yet, so no bonus is given. The new code is saved in every mismatch case,
            // downgrades included.
            if(prefs.getInt("versionCode", 0) != versionCode){
            	if(prefs.getInt("versionCode", 0) < versionCode
            		&& prefs.getString(getText(R.string.uuid).toString(), "").length() != 0){
    				// Read, add 3000, write back. The history entry below records both the amount
    				// and the resulting balance.
    				long ineCash = IneCrypt.getInePoints(TopActivity.this);
    				ineCash = ineCash + 3000;
    				IneCrypt.setInePoints(TopActivity.this, ineCash);
            		new AlertDialog.Builder(new ContextThemeWrapper(this ,R.style.MyDialogTheme))
            		.setTitle("アップデート特典")
            		.setMessage("バージョンアップありがとうございます。" + 3000 + "小判をプレゼントいたしました！")
            		.setNegativeButton("OK", null)
            		.show()
            		.setCanceledOnTouchOutside(false);
            		// ineポイント取引履歴
    				myojiSamuraiDiagnosticUserData.insertIneUseHistory("3", "アップデート特典", "", "koban_small.png", 3000, ineCash);

            	}
            	// Saving the code here means the bonus dialog appears once per version change.
            	ed.putInt("versionCode",versionCode);
                ed.commit();

            }else{
            	// アップデートメッセージをとりに行く
                String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() +  "/myojiSamuraiDiagnosticWeb/versionUpMessageJSON.htm?";
                try{
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("os", "android"));
                    params.add(new BasicNameValuePair("appVersion", Integer.toString(versionCode)));

                    NetworkUtil nu = new NetworkUtil();
                    nu.doGetHttp(url,params);
                    String resultString = nu.getData();

                    // An empty response, or the literal "fail", means there is no update message
                    // to show.
                    if(resultString != null && resultString.length()!=0 && !resultString.equals("fail")){
                        //アップデートダイアログ
                        JSONObject jsonUpdate = new JSONObject(resultString);
                        // org.json get and getString throw when a key is missing, so the response
                        // needs both "message" and "imageUrl" keys. Otherwise control jumps to the
                        // catch and nothing is shown.
                        if(jsonUpdate.get("message") != null ){
                            //アップデートメッセージを取得する
                            String message = jsonUpdate.getString("message");
                            final String imageUrl = jsonUpdate.getString("imageUrl");
                            // A nonempty message wins over the image: it shows a dialog that
                            // cannot be dismissed by tapping outside, and its OK button opens this
                            // package's market page.
                            if (message.length() != 0){
                                 new AlertDialog.Builder(new ContextThemeWrapper(this ,R.style.MyDialogTheme))
                                 .setMessage(message)
                                 .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                                 	public void onClick(DialogInterface dialog, int which){
                                 		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSamuraiDiagnostic");
                                 		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                         startActivity(intent);
                                 	}
                                 })
                                 .show()
                                 .setCanceledOnTouchOutside(false)
                                 ;
                            }else if(imageUrl.length() != 0 ){
                            	//ポップアップイメージ表示
                                FrameLayout topFrameLayout = (FrameLayout)findViewById(R.id.topFrameLayout);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final FrameLayout newview = (FrameLayout)inflater.inflate(R.layout.version_up_popup, null);
                                topFrameLayout.addView(newview);

                				ImageButton popupImageButton = (ImageButton)newview.findViewById(R.id.popupImageButton);
                				getImageAsync(imageUrl,popupImageButton);

                                AlphaAnimation ai =new AlphaAnimation(0,1f);
                                ai.setDuration(300);
                                newview.startAnimation(ai);

                                topFrameLayout.invalidate();
                                popupImageButton.setOnClickListener(new OnClickListener(){

                                	@Override
                					public void onClick(View v){
                                		if(imageUrl == null || imageUrl.length() == 0 ){
                                			return;
                                		}
                                		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSamuraiDiagnostic");
                                		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                        startActivity(intent);
                                        //ついでにPopupを閉じる
                                        topFrameLayout.removeView(newview);
                					}
                                });

                            }
                        }
                    }

                }catch(Exception ex){
                	ex.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //showAppsIconがtrueだったら表示する
        MyojiSamuraiDiagnosticApplication application = (MyojiSamuraiDiagnosticApplication)getApplication();
        // The apps WebView is made visible only when the application object's showAppsIcon is
        // true; otherwise it keeps the visibility set in the layout.
        if(application.showAppsIcon){
        	appsWebView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onResume(){
       super.onResume();

       //BGM
       BgmManager.getInstance(TopActivity.this).playSound(R.raw.hirogaru_kaze);
    }

    @Override
    protected void onPause(){
    	super.onPause();
    	//「ホーム」ボタンなどの場合onPauseでBGMの停止を要求
        BgmManager.getInstance(TopActivity.this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    @Override
    public void onStart() {
      super.onStart();
    }

	@Override
	public void onStop() {
	  super.onStop();
	  // If the mode changed between onPause and onStop, playback is left running.
	  if(BgmManager.getInstance(TopActivity.this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED){
		  BgmManager.getInstance(TopActivity.this).playSound(-1);
	  }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


	/**
	 * Only the positive button opens this package's market page; other buttons fall through and do
	 * nothing.
	 */
	public class EvalListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			if(which == AlertDialog.BUTTON_POSITIVE) {
				// Button1
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSamuraiDiagnostic");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	            startActivity(intent);
			}
		}
	}

	/**
	 * Fetches a fixed popup page in the background. If the request fails or returns a non-200
	 * status, result stays null, parsing it in onPostExecute throws inside the try, and showPopup
	 * stays false, so no popup appears.
	 */
	void getPopup(){

    	//AsyncTask処理タスク
    	AsyncTask<Void, Void, Void> popupTask = new AsyncTask<Void, Void, Void>(){
    		String result;
    		@Override
    		protected void onPreExecute(){
    		}
    		@Override
    		protected Void doInBackground(Void... unused){
    			String url = "https://www.app-maker.example/popup/myojiSamuraiDiagnosticAndroid.html";
				try {
					HttpGet httpget = new HttpGet(url);

					HttpClient httpclient = HttpClients.createDefault();
					// HttpGetを渡してHttpResponseを受け取る
					HttpResponse response = httpclient.execute(httpget);
					// 200なら正常に返って来ている
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String contentEncoding = "UTF-8";
						result = EntityUtils.toString(response.getEntity(),
								contentEncoding);
						// 通信に成功
					} else {
						// 通信に失敗
						throw new Exception("");
					}

            	}catch(Exception ex){
            	}
            	return null;
    		}
    		@Override
    		protected void onPostExecute(Void unused){
    			SharedPreferences prefs = TopActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
    			boolean showPopup = false;
    			try {
	            	Document document = Jsoup.parse(result);
	            	//divからポップアップ情報抽出
	            	Elements results = document.select("div");
	            	if(results.size() != 0){
	            		for(Element element:results){
		            		String id = element.id();
		            		// The popup is shown only when its id differs from the stored
		            		// lastPopupId, and the new id is saved before the popup is built. A
		            		// stored "5" against a page id of "5" shows nothing, while "6" shows
		            		// the popup once and stores "6".
		            		if(id.equals("popupId")){
		            	    	popupId = element.text();
		            	    	//前回表示したポップアップと異なる場合のみ表示する
		            	    	if(!prefs.getString("lastPopupId", "").equals(popupId)){
		            	    		showPopup = true;
		            	    		//書き込んでおく
		            				SharedPreferences.Editor ed = prefs.edit();
		            				ed.putString("lastPopupId",popupId);
		            				ed.commit();
		            	    	}

		            		}else if(id.equals("popupImageUrl")){
		            			popupImageUrl = element.text();
		            		}else if(id.equals("popupLinkUrl")){
		            			popupLinkUrl = element.text();
		            		}
	            		}
	            	}
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}


            	//ポップアップ表示すべき場合
            	if(showPopup){
            		 try {
            			FrameLayout topFrameLayout = (FrameLayout)findViewById(R.id.topFrameLayout);
            			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            			final FrameLayout newview = (FrameLayout)inflater.inflate(R.layout.popup, null);
            			topFrameLayout.addView(newview);

            			ImageButton popupImageButton = (ImageButton)newview.findViewById(R.id.popupImageButton);
            			// The image arrives later. getImageAsync makes the button visible only
            			// once the download attempt has finished.
            			getImageAsync(popupImageUrl,popupImageButton);

                        AlphaAnimation ai =new AlphaAnimation(0,1f);
                        ai.setDuration(300);
                        newview.startAnimation(ai);

                        topFrameLayout.invalidate();

                        ImageButton popupCloseImageButton = (ImageButton)newview.findViewById(R.id.popupCloseImageButton);
                        popupCloseImageButton.setOnClickListener(new OnClickListener() {
                					@Override
                					public void onClick(View v){
                						topFrameLayout.removeView(newview);
                					}
                		});

                		popupImageButton.setOnClickListener(new OnClickListener(){
                   				@Override
                   				public void onClick(View v){
                   					// With an empty link, tapping the image does nothing, and the
                   					// separate close button is the only way to remove the popup.
                   					if(popupLinkUrl == null || popupLinkUrl.length() == 0 ){
                   						return;
                   					}
                  					Uri uri = Uri.parse(popupLinkUrl);
                  					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                   					startActivity(intent);
                   				}
                   		});

            		}catch(Exception e){
            			e.printStackTrace();
            		}
            	}

    		}
    	};
    	popupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}



	/**
	 * Downloads and decodes the image off the UI thread. Any failure yields null, and
	 * onPostExecute still sets that result and makes the button visible.
	 */
	public void getImageAsync(final String imageUrl,final ImageButton imageButton ){
		new AsyncTask<String, Integer, Bitmap>(){
			String result;
			@Override
			protected void onPreExecute(){
				//処理不要
			}
			@Override
			protected Bitmap doInBackground(String... params){
				try{
    				URL url = new URL(imageUrl);
    				InputStream is = url.openStream();
    				return BitmapFactory.decodeStream(is);
				}catch(Exception e){
					return null;
				}
			}
			@Override
			protected void onPostExecute(Bitmap image){
				try{

					imageButton.setImageBitmap(image);
					imageButton.setVisibility(View.VISIBLE);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Userの全データをサーバにバックアップする
	 */
	void backup(){
		// Runs entirely in the background, including the user-id lookup, which makes its own
		// network call. String fields default to "", and numeric fields default to "0" or, for
		// country, to "", when nothing is stored.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			String result = "";
			@Override
			protected void onPreExecute(){
				//処理不要
			}
			@Override
			protected Void doInBackground(Void... unused){
				int userId = getApplicationUserId();
				//userIdが取得できない場合は何もしない
				if(userId == 0) return null;

				String errorMessage;
				String responseMessage;

				//sharedから取得する
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
				String uuid = "";
				if(prefs.getString("uuid", "").length() !=0){
	    			uuid = prefs.getString("uuid", "");
	    		}
				String nickname = "";
				if(prefs.getString("nickname", "").length() !=0){
					nickname = prefs.getString("nickname", "");
	    		}
				String sex = "";
				if(prefs.getString("sex", "").length() !=0){
					sex = prefs.getString("sex", "");
	    		}
				String spouseName = "";
				if(prefs.getString("spouseName", "").length() !=0){
					spouseName = prefs.getString("spouseName", "");
	    		}
				String country = "";
				if(prefs.getInt("country", 0) != 0){
					country = Integer.toString(prefs.getInt("country", 1));
				}
				String inePoints = "0";
				if(IneCrypt.getInePoints(TopActivity.this)!=0){
					inePoints = Long.toString(IneCrypt.getInePoints(TopActivity.this));
				}
				String officeRank = "0";
				if(prefs.getInt("officeRank", 0)!=0){
					officeRank = Integer.toString(prefs.getInt("officeRank",0));
				}
				String evalDialogTime = "0";
				if(prefs.getLong("evalDialogTime", 0L)!=0L){
					evalDialogTime = Long.toString(prefs.getLong("evalDialogTime",0L));
				}
				String bootTime = "0";
				if(prefs.getLong("bootTime", 0L)!=0L){
					bootTime = Long.toString(prefs.getLong("bootTime",0L));
				}
				String lastBootTime = "0";
				if(prefs.getLong("lastBootTime", 0L)!=0L){
					lastBootTime = Long.toString(prefs.getLong("lastBootTime",0L));
				}
				String visitTime = "0";
				if(prefs.getLong("visitTime", 0L)!=0L){
					visitTime = Long.toString(prefs.getLong("visitTime",0L));
				}
				String godTime = "0";
				if(prefs.getLong("godTime", 0L)!=0L){
					godTime = Long.toString(prefs.getLong("godTime",0L));
				}
				String startTime = "0";
				if(prefs.getLong("startTime", 0L)!=0L){
					startTime = Long.toString(prefs.getLong("startTime",0L));
				}

				try{
					String backupUrl = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() +  "/myojiSamuraiDiagnosticWeb/backup.htm";
					HttpClient httpClient = HttpClients.createDefault();
					HttpPost httpPost = new HttpPost(backupUrl);
					httpPost.setHeader("ClientName", "myojiAndroid");

					// Every form field is sent as text/plain in UTF-8, in browser-compatible
					// multipart mode.
					ContentType textContentType = ContentType.create("text/plain", Consts.UTF_8);
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					builder.setCharset(Charset.forName("UTF-8"));

					builder.addTextBody("uuid", uuid, textContentType);
					builder.addTextBody("nickname", nickname, textContentType);
					builder.addTextBody("sex", sex, textContentType);
					builder.addTextBody("spouseName", spouseName, textContentType);
					builder.addTextBody("country", country, textContentType);
					builder.addTextBody("inePoints", inePoints, textContentType);
					builder.addTextBody("officeRank", officeRank, textContentType);
					builder.addTextBody("evalDialogTime", evalDialogTime, textContentType);
					builder.addTextBody("bootTime", bootTime, textContentType);
					builder.addTextBody("lastBootTime", lastBootTime, textContentType);
					builder.addTextBody("visitTime", visitTime, textContentType);
					builder.addTextBody("godTime", godTime, textContentType);
					builder.addTextBody("startTime", startTime, textContentType);


					//userdbのzip化
					String userDbPath = myojiSamuraiDiagnosticUserDataDb.getPath();
					FileInputStream fis = new FileInputStream(new File(userDbPath));

					SharedPreferences priv = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);
					//UUID切り取り
					String uuidPrefix = priv.getString("uuid","");
			        // The zip password is the first 8 characters of the uuid followed by the user
			        // id, so "0a1b2c3d…" with id 57 gives "0a1b2c3d57". A uuid shorter than 8
			        // characters throws here, and the outer catch skips the upload.
			        uuidPrefix = uuidPrefix.substring(0, 8);

			        ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] backupZipData = null;
					// The whole database file is read into memory and written as a single entry
					// into an in-memory password-protected zip. An I/O error is rethrown as a
					// RuntimeException, which the outer catch also absorbs, so no partial archive
					// is sent.
					final ZipOutputStream zo = new ZipOutputStream(baos, "UTF-8");
					try{
						//パスワードはuuid先頭8文字+userId
						zo.setPassword((uuidPrefix + userId).getBytes("UTF-8"));
						final ZipEntry zipEntry = new ZipEntry("myojiSamuraiDiagnosticUser.db");
						zo.putNextEntry(zipEntry);
						zo.write(getBytes(fis));
						fis.close();
						zo.finish();
						backupZipData = baos.toByteArray();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					} catch (IOException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					} finally {
						try {
							zo.close();
						} catch (IOException ei) {

						}
					}
					// The zipped database is attached as archive.zip under the field name userDb.
					builder.addBinaryBody("userDb", backupZipData, ContentType.create("application/zip"),"archive.zip");

					httpPost.setEntity(builder.build());

					HttpResponse httpResponse = httpClient.execute(httpPost);

					// 200なら正常に返って来ている
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// The outcome is only recorded in locals. Neither the error text nor the
					// response body is used after the task ends.
					if (statusCode != HttpStatus.SC_OK) {
						errorMessage = "ERROR:HttpStatus:" + statusCode;
					} else {
						// サーバーからの返答を文字列として受け取る
						ByteArrayOutputStream resultBos = new ByteArrayOutputStream();
						httpResponse.getEntity().writeTo(resultBos);
						// ByteArrayOutputStream.toString decodes with the platform default
						// charset.
						result = resultBos.toString();
						responseMessage = result;
					}

            	}catch(Exception ex){
            		ex.printStackTrace();
	            }
			    return null;
			   }//doInBackground
			@Override
			protected void onPostExecute(Void unused){

            }
		};
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * サーバからアプリケーションのユーザIDを取得する。バックアップでデータを識別するために使う。
	 * @return ユーザID、取得できない場合は0
	 */
	int getApplicationUserId(){
		// Makes a blocking network call; backup() calls it from its background thread. A missing
		// USERID key makes get throw, which is caught, so 0 is returned just as for an empty or
		// "fail" response. getInt also accepts a numeric string.
		String url = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() +  "/myojiSamuraiDiagnosticWeb/userMyPageJSON.htm?";

		int userId = 0;

	    String result = "";
	    try{
	    	SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString() ,MODE_PRIVATE);

	        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("uuid", prefs.getString(getText(R.string.uuid).toString(), "")));
	        NetworkUtil nu = new NetworkUtil();
	        nu.doGetHttp(url,params);
	        result = nu.getData();

	        if(result != null && result.length()!=0 && !result.equals("fail")){
	            JSONObject jsonData = new JSONObject(result);
	            if(jsonData.get("USERID") != null ){
	                userId = jsonData.getInt("USERID");
	            }
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return userId;
	}

	/**
	 * InputStreamの内容をすべて読み込んでバイト配列で返す
	 * @param is 読み込むストリーム
	 * @return 読み込んだデータ
	 */
	private static byte[] getBytes(final InputStream is) {
        // Copies one byte at a time through a buffer. An IOException midway returns the bytes read
        // so far, because the finally block still flushes. The input stream is left open for the
        // caller, and backup() closes it itself.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream os = new BufferedOutputStream(bos);
        try {
            int b = 0;
            while ((b = is.read()) != -1) {
                os.write(b);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

}
