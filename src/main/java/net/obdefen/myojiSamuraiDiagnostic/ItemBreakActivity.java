/*
 * Lists the player's building items from the user database and lets the player destroy them one
 * unit at a time. A tap opens a confirm dialog. On OK the item row is deleted or changed, useItem
 * is called with master item 187, and the list is reloaded and the adapter notified. A second
 * dialog then appears, and its OK returns to MainActivity. The adapter and the click handler share
 * the itemList field, so a reload must replace that field before notifyDataSetChanged. Menu
 * listeners other than menuMainListener are not declared here and come from
 * TemplateGameMainActivity.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

/**
 * アイテム崩しの画面
 */
public class ItemBreakActivity extends TemplateGameMainActivity {

	/**
	 * These hold the master data helper and its readable database, then the player's user data
	 * helper and its database. Both helpers are obtained through getInstance with the asset
	 * manager in onCreate.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	
	//次の画面
	String goTo = "";

	//アイテム一覧
	List<Map<String, Object>> itemList;

	/**
	 * 生成時に呼ばれる
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//レイアウトをXMLから設定
		setContentView(R.layout.item_break);
		
		// 遷移先を取得
		if ((savedInstanceState == null || savedInstanceState.isEmpty())
				&& getIntent().getExtras() != null
				&& getIntent().getExtras().get("goTo") != null)
		{
			// goTo is read from the intent only on a fresh start. When the activity is recreated
			// with a non-empty saved state, it keeps its initial value "".
			goTo = getIntent().getExtras().getString("goTo");
		}

		// DBを開く
		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();
		
     	// Each map is one row keyed by item_id, item_name, item_count, item_text, item_kind and
     	// item_image. Both the adapter and the click handler read these keys and expect item_count
     	// and item_id to parse as integers.
     	itemList = myojiSamuraiDiagnosticUserData.getBuildingItems();

     	final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
     	final SharedPreferences.Editor editor = prefs.edit();

		ListView listView = (ListView) findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The adapter holds no list of its own. Each call reads itemList through the enclosing
		// activity, so it shows whatever list the field holds when the view redraws.
		BaseAdapter itemListAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row view is reused as it is, and only its texts and image are set
				// again below.
				if (null == convertView) {
					convertView = layoutInflater.inflate(R.layout.item_list, null);
				}
						
				ImageView itemImageView = (ImageView)convertView.findViewById(R.id.itemImageView);
				TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);

				final Map<String, Object> item = itemList.get(position);
				// The count uses the locale's number grouping, so item_count "1234" is shown as
				// "x1,234" in an English locale.
				nameTextView.setText(item.get("item_name").toString() + " x" +
						NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("item_count").toString())));
				descriptionTextView.setText(item.get("item_text").toString());
						
				try {
					String fileDir = "";
					// item_kind picks the asset folder. Kind 1 uses item/1/, kinds 2 and 3 share
					// item/2/, and kinds 4, 5 and 6 each use their own folder. Any other kind
					// leaves the prefix empty, so the image is opened from the asset root. For
					// kind "3" and image "a.png" the path is item/2/a.png.
					if (item.get("item_kind").toString().equals("1")) {
						fileDir = "item/1/";
					}
					else if (item.get("item_kind").toString().equals("2") ||
							item.get("item_kind").toString().equals("3")) {
						fileDir = "item/2/";
					}
					else if (item.get("item_kind").toString().equals("4")) {
						fileDir = "item/4/";
					}
					else if (item.get("item_kind").toString().equals("5")) {
						fileDir = "item/5/";
					}
					else if (item.get("item_kind").toString().equals("6")) {
						fileDir = "item/6/";
					}
					InputStream is = getResources().getAssets().open(fileDir + item.get("item_image").toString());
					Bitmap b = BitmapFactory.decodeStream(is);
					SoftReference<Bitmap> ref = new SoftReference<Bitmap>(b);
					itemImageView.setImageBitmap(ref.get());
							
					if (is != null) {
						is.close();
					}
				}
				catch (Exception e) {
				}

				return convertView;
			}
					
			@Override
			public Object getItem(int position) {
				return itemList.get(position);
			}
					
			@Override
			public int getCount() {
			return itemList.size();
			}
					
			@Override
			public long getItemId(int position) {
				return position;
			}
		
		};
		listView.setAdapter(itemListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				//現在のIneを取得
				final long inePoints = IneCrypt.getInePoints(ItemBreakActivity.this);

				// The cast needs the rows returned by getBuildingItems to be HashMap instances;
				// otherwise it throws ClassCastException here.
				final HashMap<String, Object> item = (HashMap<String, Object>)itemList.get(position);

				AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ItemBreakActivity.this, R.style.MyDialogTheme))
						.setTitle(item.get("item_name").toString())
						.setMessage("打ち壊ししますか？")
						.setNegativeButton("キャンセル", null)
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
					        @Override
					        public void onClick(DialogInterface dialog, int id)
					        {
								//アイテムを消す
								if (Integer.parseInt(item.get("item_count").toString()) == 1) {
									// A count of exactly 1 deletes the whole row. Any larger count
									// is passed to changeItem with the amount 1.
									myojiSamuraiDiagnosticUserData.deleteItem(Integer.parseInt(item.get("item_id").toString()));
								}
								else {
									myojiSamuraiDiagnosticUserData.changeItem(Integer.parseInt(item.get("item_id").toString()), 1);
								}
								
								// This runs after the inventory change and before the reload. It
								// passes the master record fetched with the fixed id 187.
								myojiSamuraiDiagnosticUserData.useItem(myojiSamuraiDiagnosticData.getItem(187));
								
								//リストを更新
								itemList = myojiSamuraiDiagnosticUserData.getBuildingItems();

								ListView listView = (ListView) findViewById(R.id.listView);
								((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
								
								//完了を通知
								AlertDialog alertDialog2 = new AlertDialog.Builder(new ContextThemeWrapper(ItemBreakActivity.this, R.style.MyDialogTheme))
										.setTitle(item.get("item_name").toString())
										.setMessage(item.get("item_name").toString() + "を壊しました")
										.setNegativeButton("OK", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int id)
											{
												// This is the same exit as menuMainListener.
												// MainActivity is started, the thread sleeps one
												// second, and this screen is finished, so Back does
												// not return to it.
												Intent intent = new Intent(ItemBreakActivity.this, MainActivity.class);
												startActivity(intent);
												try { Thread.sleep(1000); }
												catch (Exception e) { }
												ItemBreakActivity.this.finish();
											}
										}
										)
										.show();
								
								//画面タッチによる解除を無効にする
								alertDialog2.setCanceledOnTouchOutside(false);
					        }
					    }
						)
						.show();

						//画面タッチによる解除を無効にする
						alertDialog.setCanceledOnTouchOutside(false);
			}
		});

		// ボタン設定
		((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
		((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
		((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
		((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
		((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
		((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);
	}

	/**
	 * メインに戻るボタン。リスナー
	 */
	View.OnClickListener menuMainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//次の画面に進む
			Intent intent = new Intent(ItemBreakActivity.this, MainActivity.class);
			// Because finish follows startActivity, this screen leaves the back stack once
			// MainActivity opens.
			startActivity(intent);
			try { Thread.sleep(1000); }
			catch (Exception e) { }
			ItemBreakActivity.this.finish();
			}
	};

	/**
	 * 始まる時に呼ばれる
	 */
	@Override
	public void onStart() {
		// onStart and onStop only pass through to the superclass.
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
