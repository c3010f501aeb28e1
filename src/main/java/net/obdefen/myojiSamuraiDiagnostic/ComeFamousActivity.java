/*
 * Shows a visit from a famous warlord and hands the player one reward. onCreate reads the
 * warlord's name, gift item ID and visitor ID from the Intent, shows a picture and greeting, and
 * logs the visit. The first press of Next rolls the reward: either the gift item or a random sum
 * of koban, shown in a dialog that can't be dismissed. Pressing OK in that dialog returns to
 * MainActivity. The scene counter is saved with the instance state so a recreated screen does not
 * pay out twice.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

public class ComeFamousActivity extends TemplateGameMainActivity{

	/**
	 * 1 means the reward has not been rolled yet. Every Next press increments it, and only the
	 * value 1 grants anything.
	 */
	int scene = 1;
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	
	String name;//来る有名武将の名前
	int itemId;//有名武将が持ってきた献上品のアイテムID
	int comeFamousId;//来る有名武将のID
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.come_famous);

		//ボタンの指定
    	Button btnNext = (Button) findViewById(R.id.nextButton);
    	btnNext.setOnClickListener(nextListener);
    	scene = 1;
    	// A recreated screen keeps its scene, so the reward of scene 1 is not given twice.
    	if (savedInstanceState != null) scene = savedInstanceState.getInt("scene", 1);

    	//Intentデータの受け取り
		// 引数が無い場合の対応 (read on recreation with saved state too)
		if (getIntent().getExtras() != null){
			// All three extras are required. If any is missing, the screen opens MainActivity,
			// waits a second and finishes. The return skips all database and view setup. If there
			// are no extras at all, this block is skipped and the fields keep their defaults: name
			// null, itemId and comeFamousId 0.
			if ((getIntent().getExtras().get("name") != null) && (getIntent().getExtras().get("item_id") != null) && (getIntent().getExtras().get("comeFamousId") != null)){
				name = getIntent().getExtras().getString("name");
				itemId = getIntent().getExtras().getInt("item_id");
				comeFamousId = getIntent().getExtras().getInt("comeFamousId");
			} else {
				startActivity(new Intent(this, MainActivity.class));
				try {Thread.sleep(1000); } catch (Exception e) {}
				finish();
				return;
			}
		}

		// Both data helpers are obtained through getInstance. Later writes go through their
		// methods, such as insertItem and insertVillageHistory.
		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, this.getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
		
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, this.getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb  = myojiSamuraiDiagnosticUserData.getReadableDatabase();

		final String PREFS_NAME = getText(R.string.prefs_name).toString();
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(name + "がやってきました");//来る有名武将の名前
		
		TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
		commentsTextView.setText("ここはなかなか良い国だ。良い物を持ってきたので、そなたにあげよう。");
		
		//背景画像
		ImageView image = (ImageView)findViewById(R.id.imageView);
		try {
			// The picture path comes from the visitor ID, for example ID 3 gives
			// comeFamous/comeFamous3.png. If loading fails, the trace is printed and the image
			// view stays empty.
			InputStream in = getResources().getAssets().open("comeFamous/comeFamous" + comeFamousId + ".png");
	    	Bitmap background = BitmapFactory.decodeStream(in);
			SoftReference<Bitmap> softBg = new SoftReference<Bitmap>(background);
			image.setImageBitmap(softBg.get());
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// This history row is written on a fresh start only; a recreated activity does not add it
		// again.
		if (savedInstanceState == null || savedInstanceState.isEmpty())
			myojiSamuraiDiagnosticUserData.insertVillageHistory(name +"がやってきました", "20");
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
	
	//次へ
    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View v) {
			Button btn = (Button) findViewById(R.id.nextButton);

			if (scene == 1){
				//10%の確率でアイテムを手に入れる。
				//それ以外は小判incomeIneを手に入れる
				int threshold = 10;
				// Math.random() is in [0,1), so rand is 0 to 9. Only 0 gives the item, which is a
				// 1-in-10 chance.
				int rand = (int) (Math.random() * threshold);
				if (rand == 0){
					//アイテムを手に入れる
					Map<String, String> item = myojiSamuraiDiagnosticData.getItem(itemId);
					// The item row is a map keyed by column name. Here item_name is used; the
					// image code below also reads item_kind and item_image.
					String itemName = item.get("item_name").toString();
					myojiSamuraiDiagnosticUserData.insertItem(item);
					myojiSamuraiDiagnosticUserData.insertVillageHistory(itemName +"を手に入れました", "21");
					
					// The dialog can't be cancelled by back or an outside touch. The only way out
					// is the OK button, which goes to resultDialogListener.
					Dialog dialog = new Dialog(new ContextThemeWrapper(ComeFamousActivity.this, R.style.MyDialogTheme));
					dialog.setContentView(R.layout.result_dialog);

					dialog.setTitle(null);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
					titleTextView.setText(name);

					TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
					messageTextView.setText(itemName + "を手に入れました！");

					//表示する画像を指定
					try{
						String dir = "";
						// The asset folder depends on item_kind. A kind not listed here leaves dir
						// empty, so the image is looked up at the asset root. Any failure is
						// swallowed and the image stays blank.
						if (item.get("item_kind").toString().equals("1")) dir += "item/1/";
						else if (item.get("item_kind").toString().equals("2")) dir += "item/2/";
						else if (item.get("item_kind").toString().equals("3")) dir += "item/2/";
						else if (item.get("item_kind").toString().equals("4")) dir += "item/4/";
						else if (item.get("item_kind").toString().equals("5")) dir += "item/5/";
						
						InputStream in = getResources().getAssets().open(dir + item.get("item_image").toString());
						Bitmap back = BitmapFactory.decodeStream(in);
						SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(back);
						((ImageView) dialog.findViewById(R.id.imageView)).setImageBitmap(softRef.get());

						in.close();
					} catch (Exception e) {}

					Button okButton = (Button) dialog.findViewById(R.id.okButton);
					okButton.setOnClickListener(resultDialogListener);

					dialog.show(); // ダイアログ表示
				}else {
					//1000〜2999小判を手に入れる。
					long ine = IneCrypt.getInePoints(ComeFamousActivity.this);
					// The random part is 0 to 1999, so the total is 1000 to 2999. For example, a
					// random value of 0.5 gives 1000 + 1000 = 2000.
					int incomeIne = 1000 + (int) (Math.random() * 2000);

					String incomeIneText = incomeIne +"小判";
					
					IneCrypt.setInePoints(ComeFamousActivity.this, ine + incomeIne);
					// The history row records both the amount gained and the resulting balance,
					// matching the value just written by setInePoints.
					myojiSamuraiDiagnosticUserData.insertIneUseHistory("11", name + "から", "", "koban_small.png", incomeIne, ine + incomeIne);

					Dialog dialog = new Dialog(new ContextThemeWrapper(ComeFamousActivity.this, R.style.MyDialogTheme));
					dialog.setContentView(R.layout.result_dialog);

					dialog.setTitle(null);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
					titleTextView.setText(name);

					TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
					messageTextView.setText(incomeIneText + "を手に入れました！");

					//表示する画像を指定
					try{
						((ImageView) dialog.findViewById(R.id.imageView)).setImageResource(R.drawable.koban_small);
					} catch (Exception e) {}

					Button okButton = (Button) dialog.findViewById(R.id.okButton);
					okButton.setOnClickListener(resultDialogListener);

					dialog.show(); // ダイアログ表示
				}
			}
			
			//次のシーンへ
			scene ++;
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved value is read back in onCreate. A recreated screen with scene above 1 skips
        // the reward.
        outState.putInt("scene", scene);
    }

    //OK
    View.OnClickListener resultDialogListener = new View.OnClickListener() {
        public void onClick(View v) {
			// The one-second sleep runs on the UI thread after MainActivity is started and before
			// this screen finishes.
			Intent intent = new Intent(ComeFamousActivity.this, MainActivity.class);
			startActivity(intent); //Activityの起動
		
			try{Thread.sleep(1000);}catch(Exception e){}
			finish();
        }
    };
    
}
