/*
 * Lists the houses from getResident, one row each, showing a fixed house image, the surname
 * followed by 家, and the formatted population. Tapping a row opens a confirmation dialog. On OK
 * the surname is deleted and item 188 is consumed through useItem, then a notice that cannot be
 * cancelled returns the user to MainActivity. itemList is loaded once in onCreate and never
 * refreshed, since the screen finishes after each expulsion.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * 住人退去の画面: the retainer houses, one of which the 退去状 (effect 19) sends away.
 */
public class ExpelResidentListActivity extends TemplateGameMainActivity {

	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;

	//家の一覧
	List itemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resident_list);

		// DBを開く
		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		// Each element is a Map, read by the adapter and the click listener through its "myoji"
		// and "population" keys.
		itemList = myojiSamuraiDiagnosticUserData.getResident();

		// タイトル（ページ送りはしない）
		((TextView)findViewById(R.id.titleTextView)).setText("住人退去 ※退去させる家をタップ");
		// The page buttons are hidden because the whole house list fits in one scrolling page.
		findViewById(R.id.previousButton).setVisibility(View.GONE);
		findViewById(R.id.nextButton).setVisibility(View.GONE);

		ListView listView = (ListView)findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return itemList.size();
			}
			public Object getItem(int position) {
				return itemList.get(position);
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is ignored, so no state
				// carries over between rows.
				View view = layoutInflater.inflate(R.layout.resident_list_list, null);
				// population is parsed as an int, so stored text such as 1234 shows as "1,234人" in
				// a locale that groups digits with commas. Text that is not an integer would throw
				// here.
				Map item = (Map)itemList.get(position);
				try {
					// Every row opens the same asset image whatever the house. If opening or
					// decoding fails, the exception is swallowed and the image view stays empty.
					InputStream is = getResources().getAssets().open("item/4/88.png");
					((ImageView)view.findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
				} catch (Exception e) {
				}
				((TextView)view.findViewById(R.id.nameTextView)).setText(item.get("myoji").toString() + "家");
				((TextView)view.findViewById(R.id.descriptionTextView)).setText(
						NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("population").toString())) + "人");
				return view;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as final so the nested dialog listeners act on the tapped row's
				// surname.
				final String myoji = ((Map)itemList.get(position)).get("myoji").toString();
				new AlertDialog.Builder(new ContextThemeWrapper(ExpelResidentListActivity.this, R.style.MyDialogTheme))
						.setTitle(myoji + "家")
						.setMessage("退去してもらいますか？")
						.setNegativeButton("キャンセル", null)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//家を退去させ、退去状を使う
								myojiSamuraiDiagnosticUserData.deleteMyoji(myoji);
								// The house is removed before the item is consumed. Both happen
								// only on OK; Cancel has a null listener and only closes the
								// dialog.
								myojiSamuraiDiagnosticUserData.useItem(myojiSamuraiDiagnosticData.getItem(188));

								//完了を通知、メインに戻る
								new AlertDialog.Builder(new ContextThemeWrapper(ExpelResidentListActivity.this, R.style.MyDialogTheme))
										.setCancelable(false)
										.setTitle(myoji + "家")
										.setMessage(myoji + "家が退去しました")
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											// The notice is built with setCancelable(false), so
											// this OK is the only way out and the screen always
											// returns to MainActivity after an expulsion.
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(ExpelResidentListActivity.this, MainActivity.class);
												startActivity(intent);
												try { Thread.sleep(1000); }
												catch (Exception e) { }
												// finish() takes this list, which still shows the
												// expelled house, off the back stack, so Back from
												// MainActivity does not return to it.
												ExpelResidentListActivity.this.finish();
											}
										}).show();
							}
						}).show().setCanceledOnTouchOutside(false);
			}
		});

		// メニュー
		((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
		((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
		((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
		((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
		((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
		((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);
	}
}
