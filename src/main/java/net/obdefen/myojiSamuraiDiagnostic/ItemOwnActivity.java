/*
 * Shows the player's owned items in a list and lets a tap use, equip or unequip them, or move to a
 * related screen. onCreate opens both game databases through their singletons, loads the item rows
 * from the user data into itemList, and builds an adapter that draws each row straight from that
 * list. Tap handlers branch on item_effect and item_kind, change user data through useItem,
 * insertUsedItem or fitItem, then reload itemList and ask the list to redraw. Provisions (rice)
 * and officeRank live in shared preferences. The offense and defense multiplier labels are
 * recomputed from the equipped items after each equip change.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import net.obdefen.util.string.StringUtil;

public class ItemOwnActivity extends TemplateGameMainActivity {
	/**
	 * Holds the goTo extra from the starting intent; stays empty when the intent has none or when
	 * the activity is being restored from saved state.
	 */
	String goTo = "";

	MediaPlayer shortSound2;

	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

	/**
	 * Rows of user items, each a map keyed by column name such as item_name, item_kind and
	 * item_count. The click handler casts rows to HashMap, so getItems must return HashMaps.
	 * Handlers replace the whole list rather than editing it, and the adapter reads the field
	 * afresh on every call.
	 */
	List itemList;

	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_own);

		// Counts as restored only when a saved bundle exists and holds something; an empty bundle
		// is treated like a fresh start, so goTo is still read.
		boolean restored = (savedInstanceState != null && !savedInstanceState
				.isEmpty());
		Intent intent = getIntent();
		if (!restored && intent.getExtras() != null) {
			if (intent.getExtras().get("goTo") != null) {
				goTo = intent.getExtras().getString("goTo");
			}
		}

		// データ読み込み
		this.myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(
				ItemOwnActivity.this, getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = this.myojiSamuraiDiagnosticData
				.getReadableDatabase();

		// ユーザーデータ読み込み
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData
				.getInstance(ItemOwnActivity.this, getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData
				.getReadableDatabase();
		this.itemList = myojiSamuraiDiagnosticUserData.getItems();

		// Mode 0 is private mode. One editor is taken here and shared with the provisions handler,
		// which writes rice through it.
		SharedPreferences settings = getSharedPreferences(
				getText(R.string.prefs_name).toString(), 0);
		final SharedPreferences.Editor editor = settings.edit();

		final ListView listView = (ListView) findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Count and items come from the itemList field at call time and ids are just positions, so
		// replacing the list and notifying is enough to show changes.
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a new item_list view is inflated only when none is offered
				// for reuse, so every view below must be set on each call.
				if (convertView == null) {
					convertView = layoutInflater
							.inflate(R.layout.item_list, null);
				}

				ImageView itemImageView = (ImageView) convertView
						.findViewById(R.id.itemImageView);
				TextView nameTextView = (TextView) convertView
						.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView) convertView
						.findViewById(R.id.descriptionTextView);
				ImageView ownImageView = (ImageView) convertView
						.findViewById(R.id.ownImageView);

				// Rows are read from itemList at redraw time. The click handlers that use items up
				// replace itemList and call notifyDataSetChanged, so the list learns its new size.
				Map item = (Map) itemList.get(position);
				// A missing item_count shows the bare name; otherwise the count is formatted with
				// the default locale, so 1500 shows as "x1,500" in an English locale. A
				// non-numeric count throws NumberFormatException here.
				if(item.get("item_count") == null){
					nameTextView.setText(item.get("item_name").toString());
				}else{
					nameTextView.setText(item.get("item_name").toString() +
							" x" + NumberFormat.getNumberInstance().format(Integer.parseInt(
											item.get("item_count").toString())));
				}
				// Kinds 2 and 3 are equipment: item_fit "0" appends the unequipped label, any
				// other value the equipped label.
				if((item.get("item_kind").toString().equals("2")
						|| item.get("item_kind").toString().equals("3"))){
					if (item.get("item_fit").toString().equals("0")){
						descriptionTextView.setText(item.get("item_text").toString() + " (未装備)");
					}else{
						descriptionTextView.setText(item.get("item_text").toString() + " (装備中)");
					}
				}else{
					descriptionTextView.setText(item.get("item_text").toString());
				}

				// Picks the asset folder by kind: 1, 4 and 5 map to their own folders and 3 shares
				// folder 2. Any other kind leaves the folder empty, so the image name is looked up
				// at the assets root. Any failure opening or decoding is swallowed, leaving the
				// image view with whatever bitmap it already held.
				try {
					String directory = "";
					if (item.get("item_kind").toString().equals("1")) {
						directory = "item/1/";
					} else if (item.get("item_kind").toString().equals("2")
							|| item.get("item_kind").toString().equals("3")) {
						directory = "item/2/";
					} else if (item.get("item_kind").toString().equals("4")) {
						directory = "item/4/";
					} else if (item.get("item_kind").toString().equals("5")) {
						directory = "item/5/";
					}
					final InputStream is = getResources().getAssets().open(
							directory + item.get("item_image").toString());
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					// The soft reference is dereferenced at once, so the view receives the decoded
					// bitmap itself.
					itemImageView.setImageBitmap(new SoftReference<Bitmap>(
							bitmap).get());
					is.close();
				} catch (Exception e) {
				}

				// レア
				if (item.get("item_rare").equals("1")) {
					ownImageView.setVisibility(View.VISIBLE);
					ownImageView.setImageResource(R.drawable.rare_flg);
				} else {
					// GONE is needed on non-rare rows because a recycled view may still carry a
					// rare row's visible flag.
					ownImageView.setVisibility(View.GONE);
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

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IneCrypt.getInePoints(ItemOwnActivity.this);

				// Branch order matters: effects 34 and 35 are checked before kind, so an item with
				// either effect never reaches the equip branch even if its kind is 2 or 3.
				final HashMap item = (HashMap) itemList.get(position);
				if(item.get("item_effect").toString().equals("34")){ // 兵糧
					// rice defaults to 10 when never stored, so a player with no saved value
					// counts as full and this branch blocks use.
					int rice = settings.getInt("rice", 10);
					if (rice == 10){ // 備蓄が満タンの場合
						new AlertDialog.Builder(new android.view.ContextThemeWrapper(
								ItemOwnActivity.this, R.style.MyDialogTheme))
						.setTitle(item.get("item_name").toString())
						.setMessage("兵糧はすべて回復しています")
						.setPositiveButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
					}else{ // 備蓄がある場合は使用したい量を入力させる
						final Dialog dialog = new Dialog(
								new android.view.ContextThemeWrapper(ItemOwnActivity.this,
										R.style.MyDialogTheme));
						dialog.setContentView(R.layout.item_dialog);
						dialog.setTitle(item.get("item_name").toString());
						// The maximum shown is the smaller of item_count and the room left below
						// 10. Example: rice 7 and 5 held gives room 3, so the prompt says 3; with
						// 2 held, 2 < 3 so it says 2.
						int itemCount = Integer.parseInt(item.get("item_count").toString());
						if(itemCount < (10 - rice)){
							((TextView)dialog.findViewById(R.id.messageTextView)).setText(
									"アイテムを使いますか？\n数量を入力してください(最大"+ item.get("item_count").toString() +")");
						}else{
							((TextView)dialog.findViewById(R.id.messageTextView)).setText(
									"アイテムを使いますか？\n数量を入力してください(最大"+ (10 - rice) +")");
						}
						dialog.findViewById(R.id.cancelButton).setOnClickListener(
					            new View.OnClickListener(){
					                @Override
					                public void onClick(View v) {
					                	dialog.dismiss();
					                }
					            });

						dialog.findViewById(R.id.okButton).setOnClickListener(
					            new View.OnClickListener(){
					                @Override
					                public void onClick(View v) {
					                	// Checks run in order: non-numeric or empty text, more
					                	// than held, then more than the room to 10. Example with
					                	// rice 7 and 5 held: entering 4 passes the second check
					                	// but 4 + 7 = 11 fails the third; entering 3 is accepted.
					                	// The dialog closes after any outcome, so a rejected value
					                	// must be entered again by tapping the item.
					                	String numText = ((EditText)dialog.findViewById(R.id.numText)).getText().toString();
					                	if(!(StringUtil.isNumber(numText)) || numText.length() == 0){
											new AlertDialog.Builder(new android.view.ContextThemeWrapper(
													ItemOwnActivity.this, R.style.MyDialogTheme))
											.setTitle("お知らせ")
											.setMessage("数値を入力してください")
											.setNegativeButton("OK", null)
											.show()
											.setCanceledOnTouchOutside(false);
					                	}else if(Integer.parseInt(item.get("item_count").toString())
					                			< Integer.parseInt(numText)){
											new AlertDialog.Builder(new android.view.ContextThemeWrapper(
													ItemOwnActivity.this, R.style.MyDialogTheme))
											.setTitle(item.get("item_name").toString())
											.setMessage("持っている個数を超えています")
											.setNegativeButton("OK", null)
											.show()
											.setCanceledOnTouchOutside(false);
					                	}else if(Integer.parseInt(numText) + rice > 10){
											new AlertDialog.Builder(new android.view.ContextThemeWrapper(
													ItemOwnActivity.this, R.style.MyDialogTheme))
											.setTitle(item.get("item_name").toString())
											.setMessage("兵糧は最大10まで増やせます(現在"+ (10 - rice) + "個まで使用できます)")
											.setNegativeButton("OK", null)
											.show()
											.setCanceledOnTouchOutside(false);
					                	}else{
					                		// Each unit is recorded with insertUsedItem and then
					                		// consumed with useItem, so entering 3 makes three
					                		// call pairs. The same item map from the tap is passed
					                		// every time; reloading itemList inside the loop does
					                		// not change it.
					                		for(int j = 0; j < Integer.parseInt(numText); j++){
					                			myojiSamuraiDiagnosticUserData.insertUsedItem(item);
					                			myojiSamuraiDiagnosticUserData.useItem(item);
												itemList = myojiSamuraiDiagnosticUserData.getItems();
											}
											// rice is written once after the loop, from the value
											// read when the item was tapped, and commit saves it
											// synchronously before the list is refreshed.
											editor.putInt("rice", rice + Integer.parseInt(numText));
											editor.commit();

										itemList = myojiSamuraiDiagnosticUserData.getItems();
										// notifyDataSetChanged makes the adapter re-read getCount,
										// which matters when the reloaded list has a different
										// number of rows.
										final ListView listView = (ListView) findViewById(R.id.listView);
										((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					                	}
					                	dialog.dismiss();
									}
								});
						dialog.show();
					}
				}else if(item.get("item_effect").toString().equals("35")){ // 辞令
					// 最大位階になっている場合は利用不可
					int officeRank = settings.getInt("officeRank", 0);
					// An officeRank of 296 or more shows a refusal naming the item and returns
					// before the confirm dialog, so nothing is used. officeRank defaults to 0 when
					// unset.
					if(296 <= officeRank){
						new AlertDialog.Builder(new android.view.ContextThemeWrapper(
								ItemOwnActivity.this, R.style.MyDialogTheme))
						.setTitle(item.get("item_name").toString())
						.setMessage(item.get("item_name").toString() + "ではこれ以上官位を上げられません")
						.setNegativeButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
						return;
					}

					new AlertDialog.Builder(new android.view.ContextThemeWrapper(
							ItemOwnActivity.this, R.style.MyDialogTheme))
					.setTitle(item.get("item_name").toString())
					.setMessage("アイテムを使いますか？")
					.setNegativeButton("キャンセル", null)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
				                		// Confirming records and consumes one unit, refreshes the
				                		// list, then opens ImperialActivity and finishes this
				                		// screen after a one-second sleep on the calling thread.
				                		myojiSamuraiDiagnosticUserData.insertUsedItem(item);
										myojiSamuraiDiagnosticUserData.useItem(item);
										itemList = myojiSamuraiDiagnosticUserData.getItems();
										final ListView listView = (ListView) findViewById(R.id.listView);
										((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
										Intent intent = new Intent(
												ItemOwnActivity.this,
												ImperialActivity.class);
										startActivity(intent);
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
										}
										ItemOwnActivity.this.finish();
								}
							}).show().setCanceledOnTouchOutside(false);
				}else if(item.get("item_kind").toString().equals("2")
				|| item.get("item_kind").toString().equals("3")){

					// item_fit "0" offers to equip; any other value offers to unequip. The two
					// paths differ only in the flag passed to fitItem.
					if (item.get("item_fit").toString().equals("0")){ // 装備中でない場合

						new AlertDialog.Builder(new android.view.ContextThemeWrapper(
								ItemOwnActivity.this, R.style.MyDialogTheme))
							.setTitle(item.get("item_name").toString())
							.setMessage("アイテムを装備しますか？")
							.setNegativeButton("キャンセル", null)
							.setPositiveButton("装備",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// fitItem takes the numeric item_id and the new flag.
											// invalidateViews redraws the visible rows without a
											// count change, which suffices because only the
											// equipped label changes.
											myojiSamuraiDiagnosticUserData.fitItem(Integer.parseInt(item.get("item_id").toString()),"1");
											itemList = myojiSamuraiDiagnosticUserData.getItems();
											final ListView listView = (ListView) findViewById(R.id.listView);
											listView.invalidateViews();

									        // Recomputes both multipliers with the same formula as
									        // at the end of onCreate, so the labels follow the new
									        // equipment.
									        int powerRateOffense = (int)Math.ceil(
									        		myojiSamuraiDiagnosticUserData.getFitEffectOffense() * 2);
									        int powerRateDefense = (int)Math.ceil(
									        		(myojiSamuraiDiagnosticUserData.getFitEffectDefense()
									        				+ myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings()) * 2);
									        ((TextView)findViewById(R.id.powerRateOffenseTextView)).setText("x" + powerRateOffense);
									        ((TextView)findViewById(R.id.powerRateDefenseTextView)).setText("x" + powerRateDefense);
										}
			                        }).show().setCanceledOnTouchOutside(false);
					}else{

						new AlertDialog.Builder(new android.view.ContextThemeWrapper(
								ItemOwnActivity.this, R.style.MyDialogTheme))
							.setTitle(item.get("item_name").toString())
							.setMessage("装備を外しますか？")
							.setNegativeButton("キャンセル", null)
							.setPositiveButton("外す",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Same refresh as the equip path, with flag "0" to
											// clear the equipped state.
											myojiSamuraiDiagnosticUserData.fitItem(Integer.parseInt(item.get("item_id").toString()),"0");
											itemList = myojiSamuraiDiagnosticUserData.getItems();
											final ListView listView = (ListView) findViewById(R.id.listView);
											listView.invalidateViews();

									        int powerRateOffense = (int)Math.ceil(
									        		myojiSamuraiDiagnosticUserData.getFitEffectOffense() * 2);
									        int powerRateDefense = (int)Math.ceil(
									        		(myojiSamuraiDiagnosticUserData.getFitEffectDefense()
									        				+ myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings()) * 2);
									        ((TextView)findViewById(R.id.powerRateOffenseTextView)).setText("x" + powerRateOffense);
									        ((TextView)findViewById(R.id.powerRateDefenseTextView)).setText("x" + powerRateDefense);
										}
			                        }).show().setCanceledOnTouchOutside(false);
					}
				}else{
					// Effects 19 and 36 and the kind-6 exchange items only open another screen
					// here. Anything else outside kinds 2 and 3 does nothing when tapped.
					if(item.get("item_effect").toString().equals("19")){ // 住人退去
						// Effect 19 opens ExpelResidentListActivity; like the other hand-offs here
						// it sleeps one second and then finishes this activity.
						Intent intent = new Intent(
								ItemOwnActivity.this,
								ExpelResidentListActivity.class);
						ItemOwnActivity.this.startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						ItemOwnActivity.this.finish();
					}else if(item.get("item_effect").toString().equals("36")){
						Intent intent = new Intent(
								ItemOwnActivity.this,
								ItemBreakActivity.class);
						ItemOwnActivity.this.startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						ItemOwnActivity.this.finish();
					}else if(item.get("item_kind").toString().equals("6")){ // 両替
						// Kind-6 items go through the inherited startAndFinish helper instead of
						// the inline start, sleep and finish used above.
						startAndFinish(ItemChangeActivity.class);
					}
				}
			}
		});

        // Each equipped-effect total is doubled and rounded up, so an offense total of 1.2 gives
        // ceil(2.4) = 3 and shows "x3". Defense adds the buildings' total before doubling, so 0.5
        // + 0.3 gives ceil(1.6) = 2.
        int powerRateOffense = (int)Math.ceil(
        		myojiSamuraiDiagnosticUserData.getFitEffectOffense() * 2);
        int powerRateDefense = (int)Math.ceil(
        		(myojiSamuraiDiagnosticUserData.getFitEffectDefense()
        				+ myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings()) * 2);
        ((TextView)findViewById(R.id.powerRateOffenseTextView)).setText("x" + powerRateOffense);
        ((TextView)findViewById(R.id.powerRateDefenseTextView)).setText("x" + powerRateDefense);


        // メインメニュー
        ((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(this.menuMainListener);
        ((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(this.menuVillageListener);
        ((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(this.menuRankingListener);
        ((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(this.menuChargeListener);
        ((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(this.menuHowToUseListener);
        ((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(this.menuBbsListener);

	}

	/**
	 * Starts MainActivity, blocks for one second and then finishes this screen, so going back from
	 * the main screen does not return here.
	 */
	View.OnClickListener menuMainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(
					ItemOwnActivity.this,
					MainActivity.class);
			ItemOwnActivity.this.startActivity(intent);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			ItemOwnActivity.this.finish();
		}
	};

	/**
	 * Called when the activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();

	}
}
