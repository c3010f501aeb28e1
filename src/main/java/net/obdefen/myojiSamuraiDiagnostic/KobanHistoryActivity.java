/*
 * Fills the record dialog layout with one row per ledger entry from getIneUseHistory. Each row
 * shows an image, the entry name, the signed amount, the remaining balance and the formatted
 * timestamp. The OK button opens MainActivity and finishes. The list is read once in onCreate.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 国の財政記録: the koban ledger (ineUseHistory), newest first, in the frame of the record dialogs.
 */
public class KobanHistoryActivity extends TemplateGameMainActivity {

	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;

	/**
	 * Each Map must provide item_image, item_kind, item_name, ine, current_ine and ine_use_date,
	 * all read by getView.
	 */
	List<Map> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ine_history_dialog);
		setTitle("国の財政記録");

		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		list = myojiSamuraiDiagnosticUserData.getIneUseHistory();

		ListView listView = (ListView)findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView.setAdapter(new BaseAdapter(){
			public int getCount() {
				return list.size();
			}
			public Object getItem(int position) {
				return list.get(position);
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = layoutInflater.inflate(R.layout.ine_history_list, null);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
				Map map = list.get(position);
				// 小判の行は小判の画像、アイテムの行は種類ごとのフォルダの画像
				String image = map.get("item_image").toString();
				// Entries logged with koban_small.png, as quiz rewards are, use the bundled
				// drawable instead of an asset file.
				if(image.equals("koban_small.png")){
					imageView.setImageResource(R.drawable.koban_small);
				}else{
					String kind = map.get("item_kind").toString();
					// Kind "3" images are read from the item/2/ folder; every other kind uses its
					// own folder, so kind "1" with x.png opens item/1/x.png.
					String folder = kind.equals("3") ? "item/2/" : "item/" + kind + "/";
					try {
						InputStream is = getResources().getAssets().open(folder + image);
						imageView.setImageBitmap(BitmapFactory.decodeStream(is));
						is.close();
					} catch (Exception e) {
					}
				}
				NumberFormat nf = NumberFormat.getNumberInstance();
				// A "+" is added only for positive amounts, because the formatter already prints
				// the minus sign. So 3000 shows "+3,000小判", -500 shows "-500小判" and 0 shows "0小判".
				long ine = Long.parseLong(map.get("ine").toString());
				nameTextView.setText(map.get("item_name").toString());
				// current_ine goes straight to format, so it must be a Number. The stored date is
				// parsed through Double, which accepts a decimal part or exponent, then truncated
				// to long epoch milliseconds.
				descriptionTextView.setText((ine > 0 ? "+" : "") + nf.format(ine) + "小判　残り" + nf.format(map.get("current_ine"))
						+ "小判\n日時:" + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date((long)Double.parseDouble(map.get("ine_use_date").toString()))));
				return convertView;
			}
		});

		// OKでメイン画面へ戻る
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(KobanHistoryActivity.this, MainActivity.class));
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// finish() removes the ledger from the back stack after MainActivity starts.
				finish();
			}
		});
	}
}
