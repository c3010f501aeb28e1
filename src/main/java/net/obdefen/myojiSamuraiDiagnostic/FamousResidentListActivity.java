/*
 * Shows a list of history entries read from the user database, one row per entry, each with a date
 * line and an image found by matching a surname taken from the entry's message against the game
 * data database. When no entries come back, a notice dialog opens, and the list, menu and buttons
 * are set up anyway. Tapping a row opens a custom dialog with the same image and three buttons
 * that open charm screens, passing the matched record's surname and id. The bottom menu buttons
 * use listener fields inherited from the base activity. A separate charm button opens a chooser
 * for the same three screens without any extras.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FamousResidentListActivity extends TemplateGameMainActivity  {

	/**
	 * Both database helpers come from getInstance and are kept for the activity's lifetime; the
	 * adapter and the row click listener below both query the game data helper.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;

	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

	/**
	 * Raw list of Maps, each read by its "message" and "history_time" keys; the adapter and the
	 * click listener both index it by list position, so a row and its tap always refer to the same
	 * entry.
	 */
	List itemList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.famous_resident_list);

	        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
			myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

			myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
			myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

			//SharedPreferencesを読み込む
			getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

			// Loaded once in onCreate and never refreshed, so entries added while this screen is
			// open do not appear until it is recreated.
			itemList = myojiSamuraiDiagnosticUserData.getVillageHistory("20");

			// The dialog only informs the user; there is no return here, so the rest of onCreate
			// still runs and the list is built over an empty list.
			if(	itemList == null ||
				itemList.size() == 0
				)
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(
						new ContextThemeWrapper(this,R.style.MyDialogTheme)
						);

				ad.setCancelable(false);
				ad.setTitle("有名武将一覧");
				ad.setMessage("まだ有名武将は来ていないようです。");
				ad.setNegativeButton("OK", null);
				// show() returns the created dialog. Together with setCancelable(false), this
				// leaves the OK button as the only way to close it.
				ad.show().setCanceledOnTouchOutside(false);
			}

			ListView listView = (ListView)findViewById(R.id.listView);
			final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        // Views are inflated fresh on every getView call and convertView is ignored, so each
	        // row that scrolls into view rebuilds its views and decodes its image again.
	        BaseAdapter baseAdapter = new BaseAdapter(){
	            @Override
	            public View getView(int position, View convertView, ViewGroup parent){
	                View view = layoutInflater.inflate(R.layout.famous_resident_list_list, null);
	                ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
	                TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
	                TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);

                    Map item = (Map)itemList.get(position);
                    nameTextView.setText(item.get("message").toString());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    // Parsed through Double so that a decimal form such as "1500000000000.0" also
                    // works; it is then truncated to whole milliseconds, giving 1500000000000
                    // here.
                    Long historyTime = (long) Double.parseDouble(item.get("history_time").toString());
        			Date historyDate = new Date(historyTime);
        			// A stored time of zero is taken to mean no time was recorded, so a dash is
        			// shown instead of the epoch date.
        			if(historyTime == 0)
        			{
        				descriptionTextView.setText("日時:―");
        			}
        			else
        			{
        		        descriptionTextView.setText("日時:"+sdf.format(historyDate));
        			}

        			// The surname is the message with its arrival suffix removed; a message of "X"
        			// followed by that suffix yields "X", and a message without the suffix is used
        			// whole.
        			String myojiKanji = item.get("message").toString().replace("がやってきました", "");
        			// If no famous entry matches, famousMap or its "id" may be missing. The
        			// NullPointerException that follows falls into the catch below, and the row
        			// just has no image.
        			Map famousMap = myojiSamuraiDiagnosticData.getComeFamous(myojiKanji);
	                try
	                {
	                    // The asset name is built from the record's id, so an id of 7 opens
	                    // "comeFamous/comeFamous7.png"; a missing file throws and is swallowed,
	                    // leaving the row without an image.
	                    InputStream is = getResources().getAssets().open("comeFamous/comeFamous"+famousMap.get("id").toString()+".png");
	                    Bitmap bitmap = BitmapFactory.decodeStream(is) ;
	                    // The SoftReference is dereferenced at once, and the ImageView then holds
	                    // the bitmap strongly.
	                    SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
	                    imageView.setImageBitmap(softRef.get());
	                    is.close();
	                }
	                catch(Exception e)
	                {
	                }
	                return view;
	            }

	            @Override
	            public Object getItem(int position)
	            {
	                return itemList.get(position);
	            }

	            @Override
	            public int getCount()
	            {
	                return itemList.size();
	            }

	            @Override
	            public long getItemId(int position)
	            {
	                // Items have no stable ids, so the position stands in as the id.
	                return position;
	            }
	        };
	        listView.setAdapter(baseAdapter);

	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	        	public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id)
	        	{
	        		// Same lookup and same surname derivation as in getView, so the dialog matches
	        		// the row that was tapped.
	        		Map item = (Map)itemList.get(position);
	        		final Dialog messageDialog = new Dialog(new ContextThemeWrapper(FamousResidentListActivity.this,R.style.MyDialogTheme));
	                messageDialog.setContentView(R.layout.famous_resident_dialog);
	                messageDialog.setTitle(null);
	                // Neither the back key nor a touch outside closes this dialog; only the OK
	                // button below dismisses it.
	                messageDialog.setCancelable(false);
	                messageDialog.setCanceledOnTouchOutside(false);

	                final String myojiKanji = item.get("message").toString().replace("がやってきました", "");

	                //タイトルを設定
	                TextView titleTextView = (TextView)messageDialog.findViewById(R.id.titleTextView);
	                titleTextView.setText(myojiKanji);

	                // The lookup uses the same derived surname as the row. An unmatched name makes
	                // famousMap null, and each button below would then throw on tap.
	                final Map<String, Object> famousMap = myojiSamuraiDiagnosticData.getComeFamous(myojiKanji);

	                //画像を読み込み
	                try
	                {
	                    // Same asset naming rule as the row image; if the lookup or the file
	                    // fails, the dialog opens without an image.
	                    InputStream is = getResources().getAssets().open("comeFamous/comeFamous"+famousMap.get("id").toString()+".png");
	                	Bitmap bitmap = BitmapFactory.decodeStream(is) ;
	                    SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
	                    ImageView imageView = (ImageView)messageDialog.findViewById(R.id.imageView);
	                    imageView.setImageBitmap(softRef.get());
	                    is.close();
	                }
	                catch(Exception e)
	                {
	                }

	                //ボタンイベントを設定
	                //武将御守ボタン
	                messageDialog.findViewById(R.id.omamoriSengokuButton).setOnClickListener(new View.OnClickListener()
	                {
	                	@Override
	                    public void onClick(View v) {
	                		Intent intent = new Intent(FamousResidentListActivity.this, SengokuOmamoriActivity.class);
	                		// Both extras come from the matched record, not from the string taken
	                		// from the message; the id is sent as an int parsed from its string
	                		// form.
	                		intent.putExtra("myojiKanji", famousMap.get("myoji").toString());
	                		intent.putExtra("comeFamousId", Integer.parseInt(famousMap.get("id").toString()));
	                		startActivity(intent);
	                    }
	                });
	                //名字御守ボタン
	                messageDialog.findViewById(R.id.omamoriMyojiButton).setOnClickListener(new View.OnClickListener()
	                {
	                	@Override
	                    public void onClick(View v) {
	                        Intent intent = new Intent(FamousResidentListActivity.this, MyojiOmamoriActivity.class);
	                        intent.putExtra("myojiKanji", famousMap.get("myoji").toString());
	                        startActivity(intent);
	                    }
	                });
	                //家紋御守ボタン
	                messageDialog.findViewById(R.id.omamoriKamonButton).setOnClickListener(new View.OnClickListener()
	                {
	                	@Override
	                    public void onClick(View v) {
	                        Intent intent = new Intent(FamousResidentListActivity.this, KamonOmamoriActivity.class);
	                        intent.putExtra("myojiKanji", famousMap.get("myoji").toString());
	                        startActivity(intent);
	                    }
	                });
	                //OKボタン
	                messageDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener()
	                {
	                	@Override
	                    public void onClick(View v) {
	                        // The charm buttons start activities without dismissing, so this
	                        // dialog is still open when the user comes back.
	                        messageDialog.dismiss();
	                    }
	                });

	                messageDialog.show();
	        	}
	        });

	        // One variable is reused for each menu button; the listener fields are defined in the
	        // base activity.
	        ImageButton button = null;
	        button = (ImageButton)findViewById(R.id.menuMainImageButton);
	        button.setOnClickListener(menuMainListener);
	        button = (ImageButton)findViewById(R.id.menuVillageImageButton);
	        button.setOnClickListener(menuVillageListener);
	        button = (ImageButton)findViewById(R.id.menuRankingImageButton);
	        button.setOnClickListener(menuRankingListener);
	        button = (ImageButton)findViewById(R.id.menuChargeImageButton);
	        button.setOnClickListener(menuChargeListener);
	        button = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
	        button.setOnClickListener(menuHowToUseListener);
	        button = (ImageButton)findViewById(R.id.menuBbsImageButton);
	        button.setOnClickListener(menuBbsListener);

	        findViewById(R.id.omamoriButton).setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
	            public void onClick(View v)
	            {
	                //リストアイテムの定義
	                final CharSequence items[] =
	                    new CharSequence[]{"武将御守", "名字御守", "家紋御守"};
	                // ダイアログ
	                AlertDialog.Builder ad = new AlertDialog.Builder(
	    						new ContextThemeWrapper(FamousResidentListActivity.this,R.style.MyDialogTheme)
	    						);
	                ad.setTitle("御守")
	                .setItems(items, new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int which) {
	                        // which is the index into items, so 0, 1 and 2 map in order to the
	                        // three charm screens; unlike the row dialog, no surname or id extras
	                        // are passed here.
	                        if(which == 0)
	                        {
	                        	Intent intent = new Intent(FamousResidentListActivity.this, SengokuOmamoriActivity.class);
		                		startActivity(intent);
	                        }
	                        else if(which == 1)
	                        {
	                        	Intent intent = new Intent(FamousResidentListActivity.this, MyojiOmamoriActivity.class);
		                		startActivity(intent);
	                        }
	                        else if(which == 2)
	                        {
	                        	Intent intent = new Intent(FamousResidentListActivity.this, KamonOmamoriActivity.class);
		                		startActivity(intent);
	                        }
	                    }
	                })
	                .setCancelable(true);
	                ad.create().show();
	            }
	        });
    }

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

}
