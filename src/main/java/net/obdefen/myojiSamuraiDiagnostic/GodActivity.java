/*
 * Fills the come_famous layout with the hermit's title and greeting, and attaches nextListener to
 * the Next button. The first tap of Next chooses item 2 or item 6 with about even odds, and a
 * count from 10 to 29. It adds them to the user's items, writes a village history entry with kind
 * "21", and shows a result dialog with the item image. The dialog's OK opens MainActivity and
 * finishes this screen.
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

/**
 * The hermit's visit (MainActivity's "仙人が現れました" event): he leaves gold or silver grains,
 * which ItemChangeActivity trades 100 at a time for koban, then the main screen returns.
 */
public class GodActivity extends TemplateGameMainActivity{

	/**
	 * Read and incremented by nextListener; only the tap that finds the value 1 grants anything.
	 */
	int scene = 1;
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.come_famous);

		//ボタンの指定
		Button btnNext = (Button) findViewById(R.id.nextButton);
		btnNext.setOnClickListener(nextListener);

		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, this.getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, this.getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb  = myojiSamuraiDiagnosticUserData.getReadableDatabase();

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("仙人が現れました");

		TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
		commentsTextView.setText("よく治められた国じゃ。山で見つけた物を授けよう。");
	}

	//次へ
	View.OnClickListener nextListener = new View.OnClickListener() {
		// The guard compares the value before the post-increment. The first tap sees 1 and
		// continues; later taps see 2, 3 and so on and return, so the grant happens once.
		public void onClick(View v) {
			//授かるのは最初の1回だけ
			if (scene++ != 1) return;
			//金粒(2)か銀粒(6)を10〜29個授かる
			Map item = myojiSamuraiDiagnosticData.getItem(Math.random() < 0.5 ? 2 : 6);
			// Math.random() lies in [0, 1), so the product truncates to 0 through 19 and the count
			// to 10 through 29. For example, 0.57 gives 11, so the count is 21.
			int count = 10 + (int) (Math.random() * 20);
			String itemName = item.get("item_name").toString();
			myojiSamuraiDiagnosticUserData.insertItem(item, count);
			// The history text is built from the same name and count that the dialog shows, so the
			// village log and the reward agree.
			myojiSamuraiDiagnosticUserData.insertVillageHistory("仙人から" + itemName + "を" + count + "個授かりました", "21");

			Dialog dialog = new Dialog(new ContextThemeWrapper(GodActivity.this, R.style.MyDialogTheme));
			dialog.setContentView(R.layout.result_dialog);
			dialog.setTitle(null);
			// With cancel and outside-touch both disabled, the OK button is the only way to close
			// the dialog.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			((TextView) dialog.findViewById(R.id.titleTextView)).setText("仙人");
			((TextView) dialog.findViewById(R.id.messageTextView)).setText(itemName + "を" + count + "個授かりました！");

			//表示する画像を指定
			try{
				// The asset path is item/<item_kind>/<item_image> from the chosen item row. Any
				// failure is swallowed and leaves the dialog without an image.
				InputStream in = getResources().getAssets().open("item/" + item.get("item_kind") + "/" + item.get("item_image"));
				Bitmap back = BitmapFactory.decodeStream(in);
				((ImageView) dialog.findViewById(R.id.imageView)).setImageBitmap(new SoftReference<Bitmap>(back).get());
				in.close();
			} catch (Exception e) {}

			Button okButton = (Button) dialog.findViewById(R.id.okButton);
			okButton.setOnClickListener(resultDialogListener);

			dialog.show(); // ダイアログ表示
		}
	};

	//OK
	View.OnClickListener resultDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(GodActivity.this, MainActivity.class);
			startActivity(intent);

			try{Thread.sleep(1000);}catch(Exception e){}
			// Finishing after starting MainActivity keeps this screen off the back stack, so the
			// hermit event is not shown again through Back.
			finish();
		}
	};
}
