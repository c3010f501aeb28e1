/*
 * Plays a short scripted scene. Each tap on the next button advances a step counter that swaps the
 * picture and narration, starts music at the second step and reveals share buttons at the fourth;
 * the tap after that opens MainActivity and closes this screen. On creation it also raises the
 * stored officeRank preference to 297 when it is lower, recording the appointment in the user
 * database. Each of the three share listeners builds a fixed message into a web or app URI, hands
 * it to startActivity and catches exceptions inside the listener.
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

public class UnityActivity extends TemplateGameMainActivity {

    /**
     * Step counter for nextListener. It starts at 1 and goes up after every tap, so tap n shows
     * step n, and any value from 5 up leaves the screen.
     */
    int scene;
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    // 診断
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
    View.OnClickListener nextListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.unity );
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance( this,getResources().getAssets() );
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        SharedPreferences pref = this.getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int officeRank = pref.getInt( "officeRank",0 );
        // A stored 0, or no stored value, is raised to 297 and logged in the history tables. A
        // stored 297 or higher changes nothing, so reopening the scene does not add a second
        // history entry.
        if ( officeRank < 297 ) {
            editor.putInt("officeRank", 297);
            // commit writes synchronously, so the raised rank is saved before the history rows are
            // inserted.
            editor.commit();
            String officeName = myojiSamuraiDiagnosticData.getByRank(297);
            // The message wraps the office name looked up for the same rank, so a name X becomes
            // 「X」に任命されました！. The second argument is passed as given.
            myojiSamuraiDiagnosticUserData.insertVillageHistory("「" + officeName + "」に任命されました！", "40");
            myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeName, 297);
        }

        scene = 1;
        {
            // Every tap runs exactly one branch for the current step, then increments the counter.
            // Tap 1 shows unity2, tap 2 shows unity3 and starts music, tap 3 shows unity1, and tap
            // 4 shows unity5, relabels the button OK and shows the share table.
            nextListener = new View.OnClickListener() {
                @Override
                public void onClick( View v ){
                    SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);


                    Button nextButton = (Button) findViewById(R.id.nextButton);

                    TextView commentsTextView = (TextView)findViewById( R.id.commentsTextView );
                    if (scene == 1) {
                        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.unity2);
                        commentsTextView.setText("一大事でございます！\n一大事でございます！");
                    } else if ( scene == 2 ) {
                        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.unity3);
                        commentsTextView.setText("朝鮮で大きな乱が起きたとのこと。\nいかがいたしましょうか？");
                        AudioManager audioManager= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                        int ringerMode = audioManager.getRingerMode();
                        // Music starts at step 2, with the narration of the revolt.
                        BgmManager.getInstance(UnityActivity.this).playSound(R.raw.chiheisen_wo_koete);
                    } else if (scene == 3) {
                        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.unity1);
                        commentsTextView.setText("なんと。どうしたものか…\nおお、ちょうどよい。そなた、朝鮮の乱を鎮めてはくれぬか？");
                    } else if (scene == 4) {
                        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.unity5);
                        nextButton.setText("OK");
                        commentsTextView.setText("朝鮮出兵の勅命が出されました。");
                        ((TableLayout) findViewById( R.id.tableLayout )).setVisibility( View.VISIBLE );
                        // ツイートする
                        Button tweetButton = (Button)findViewById( R.id.twitterButton );
                        // The share listeners are attached only at this step, so the share buttons
                        // do nothing before step 4.
                        tweetButton.setOnClickListener( tweetListener );
                        // Facebookに投稿する
                        Button facebookButton = (Button)findViewById( R.id.facebookButton );
                        facebookButton.setOnClickListener( facebookListener );
                        // LINEで送る
                        Button lineButton = (Button)findViewById( R.id.lineButton );
                        lineButton.setOnClickListener( lineListener );
                    } else {
                        // From the fifth tap on, MainActivity is started and this activity
                        // finishes, so Back from the main screen does not return to the scene.
                        Intent intent = new Intent(UnityActivity.this, MainActivity.class);
                        startActivity(intent);
                        try {
                            Thread.sleep(1000);
                        } catch ( Exception e ) {
                        }
                        finish();
                    }
                    // Incremented after the branch runs, so the checks above see the value left by
                    // the previous tap.
                    scene++;

                }
            };
            ((Button) findViewById( R.id.nextButton )).setOnClickListener( nextListener );

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * ツイートするButton
     */
    View.OnClickListener tweetListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            try {
                SharedPreferences pref = getSharedPreferences( getText( R.string.prefs_name ).toString(),MODE_PRIVATE );

                // URLEncoder.encode turns the message, with spaces as +, into a query value. Its
                // checked UnsupportedEncodingException is one reason the body sits inside try.
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://twitter.com/intent/tweet?text=" + URLEncoder.encode( "【戦国クイズ】日本を統一し、朝鮮出兵の勅命が出されました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ","utf-8") ) );
                // NEW_TASK combined with MULTIPLE_TASK starts the target activity in a task of its
                // own, apart from this one.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
                startActivity( intent );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Facebookに投稿するButton
     */
    View.OnClickListener facebookListener  = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            try {
                SharedPreferences pref = getSharedPreferences( getText( R.string.prefs_name ).toString(),MODE_PRIVATE );

                // Only the description is encoded at run time. The link value is written already
                // percent-encoded, and the other parameters are used as written.
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode( "【戦国クイズ】日本を統一し、朝鮮出兵の勅命が出されました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ","utf-8") + "&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://app-server.example" ) );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
                startActivity( intent );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    /**
     * LINEで送る
     */
    View.OnClickListener lineListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            try {
                PackageManager packageManager = getPackageManager();
                try{
                    // Checks for the LINE app first. If it is absent, NameNotFoundException leads
                    // to a notice dialog rather than an intent with no handler.
                    packageManager.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences pref = getSharedPreferences( getText( R.string.prefs_name ).toString(),MODE_PRIVATE );

                    Uri uri = Uri.parse( "line://msg/text/" + URLEncoder.encode( "【戦国クイズ】日本を統一し、朝鮮出兵の勅命が出されました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ","utf-8") ) ;
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
                    startActivity( intent );
                } catch ( PackageManager.NameNotFoundException e ) {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(UnityActivity.this, R.style.MyDialogTheme)  );
                    confirmDialog.setTitle( "" );
                    confirmDialog.setMessage( "LINEがインストールされていません" );

                    confirmDialog.setPositiveButton( "OK",null);
                    AlertDialog alert = confirmDialog.show();

                    // The notice closes through its OK button; taps outside it are ignored.
                    alert.setCanceledOnTouchOutside( false );
                }
            } catch ( Exception e ) {
                // The outer catch takes the encoding exception and any failure thrown by
                // startActivity, such as no app able to open the URI.
                e.printStackTrace();
            }
        }
    };
}
