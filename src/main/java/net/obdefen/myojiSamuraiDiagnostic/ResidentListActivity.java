/*
 * Shows the player's list of households as a ListView paged 100 entries at a time. A shared `page`
 * field decides which slice of `itemList` the adapter, the row-click listener and the
 * next/previous buttons work on, so `page` must change before `notifyDataSetChanged` is called.
 * Each row shows an icon, the surname with 家, a locale-formatted population and a rarity badge
 * chosen from the value `getMyojiByKanji` returns. Tapping a row opens an eleven-item action
 * dialog. Most items check whether a companion package is installed and launch it, or else offer a
 * store page; the others open a web page or an in-app amulet screen.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * `menuMainListener` and the other menu listeners wired at the end of `onCreate` are not declared
 * in this class, so they come from the `TemplateGameMainActivity` chain.
 */
public class ResidentListActivity extends TemplateGameMainActivity {

	
	MyojiSamuraiDiagnosticData  myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	/**
	 * The current page, counted from 1. A row's list index is `position + 100 * (page - 1)`; for
	 * example, position 5 on page 3 is item 205.
	 */
	int page = 1;
	/**
	 * A raw list of Map rows from `getResident()`. The code reads the keys `own_flg`, `myoji` and
	 * `population` from each row through `toString()`.
	 */
	List itemList;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The layout must be set before any `findViewById` call below, or those lookups have no
		// views to find.
		setContentView(R.layout.resident_list);
		
		// データベースを開く
		this.myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, this.getResources().getAssets());
		this.myojiSamuraiDiagnosticDataDb = this.myojiSamuraiDiagnosticData.getReadableDatabase();

		this.myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, this.getResources().getAssets());
		this.myojiSamuraiDiagnosticUserDataDb = this.myojiSamuraiDiagnosticUserData.getReadableDatabase();
		
		// Loaded once in `onCreate`; paging only re-slices this same list and never reloads it.
		this.itemList = this.myojiSamuraiDiagnosticUserData.getResident();
		
		Button button = (Button)this.findViewById(R.id.nextButton);
		// Next is enabled only when a second page exists: 100 rows fit on page 1, and 101 rows
		// need page 2.
		if(this.itemList.size() <= 100)button.setEnabled(false);
		else button.setEnabled(true);
		
		// 設定値読み込み
		final SharedPreferences settings = this.getSharedPreferences(this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		
		// リスト作成
    	ListView listView = (ListView)this.findViewById(R.id.listView);
        // Held in a final local so the anonymous adapter below can inflate rows with it.
        final LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BaseAdapter baseAdapter = new BaseAdapter(){

			// The last page holds the remainder and other pages hold 100. With 250 rows: on page
			// 1, 250/100 = 2 ≠ 0, so 100; on page 3, 2 == 2, so 250 % 100 = 50. With exactly 200
			// rows, page 2 gives 2 ≠ 1, so a full last page still reports 100.
			public int getCount() {
				if(itemList.size() / 100 == page-1){
					return itemList.size() % 100;
				}else{
					return 100;
				}
			}
			// Converts the page-local position to the global list index, the same way `getView`
			// and the click listener do.
			public Object getItem(int position) {
				return itemList.get(position + (100 * (page - 1)));
			}
			// The id is the global list index, not the on-screen position.
			public long getItemId(int position) {
				return position + (100 * (page - 1));
			}
			// Viewを作成して返す
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row from `resident_list_list`; `convertView` is not
				// reused.
				View view = layoutInflater.inflate(R.layout.resident_list_list, null);
					ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
					TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
					TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
					ImageView rareImageView = (ImageView)view.findViewById(R.id.rareImageView);

					// Uses the same global-index formula as `getItem`, so the row drawn matches
					// the row clicked.
					Map item = ((Map)itemList.get(position + (100 * (page-1))));
					
					// Any exception from parsing, the rank lookup or reading the asset ends the
					// block early. The row is still returned, and fields not yet set keep their
					// layout defaults.
					try{
						// 自分の家（own_flg が 1）
						if((Integer.parseInt(item.get("own_flg").toString()) == 1)){
								// 性別で男か女の画像を出す
								if(settings.getString("sex", "").equals("0")){
									imageView.setImageResource(R.drawable.man50);
								}else{
									imageView.setImageResource(R.drawable.woman50);
								}
						}else{
							// 普通の家
						    AssetManager as = getResources().getAssets();
						    // Every household with `own_flg` not equal to 1 gets this same asset
						    // image, decoded from a fresh stream on each bind. The stream is
						    // closed after the image is set.
						    InputStream is = as.open("item/4/88.png");
						    Bitmap bitmap = BitmapFactory.decodeStream(is);
						    SoftReference<Bitmap> sr=new SoftReference<Bitmap>(bitmap);
							Bitmap bitmapClone = sr.get();
							imageView.setImageBitmap(bitmapClone);
							is.close();
						}

						// （家）
						nameTextView.setText(item.get("myoji").toString() + "家");
						
						// 家の説明文
						NumberFormat nf = NumberFormat.getNumberInstance();
						// The value is parsed as an int and widened to long. NumberFormat adds
						// locale grouping, so 12345 becomes "12,345人" in an English locale.
						long population = Integer.parseInt(item.get("population").toString());
						descriptionTextView.setText(nf.format(population) + "人");

						// 家の希少性で加工
						int rank = myojiSamuraiDiagnosticData.getMyojiByKanji(item.get("myoji").toString());
						// There are three bands. Zero or above 5000 shows item114. Other values
						// under 1000 show item113. Values from 1000 to 5000 leave the badge as the
						// layout has it. For example, 6000 gives item114, 450 gives item113 and
						// 2500 makes no change.
						if(rank == 0 || rank > 5000){
							rareImageView.setImageResource(R.drawable.item114);
							rareImageView.setVisibility(ImageView.VISIBLE);
						}else{
							if(rank < 1000){
								rareImageView.setImageResource(R.drawable.item113);
								rareImageView.setVisibility(ImageView.VISIBLE);
							}
							
						}
					}catch(Exception e){
						
					}
					// Returned even when the try block failed part way, so the list never gets a
					// null view.
					return(view);
				
			}
        };
        // The adapter is attached here; the paging listeners later reach it through
        // `listView.getAdapter()` and cast it to `BaseAdapter`.
        listView.setAdapter(baseAdapter);
        
        // リストのクリックイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// リストのインデックス
				int listIndex = position + (100 * (page-1));
				// `position` is page-local, so it is converted to the global index exactly as in
				// the adapter before reading the row.
				final Map item = ((Map)itemList.get(listIndex));
				
				// ダイアログの項目
				final CharSequence[] items = {
					"家の由来は？",
					"家のご先祖様は？",
					"家の戦国時代を振り返る",
					"家の幕末時代を振り返る",
					"家の弥生時代を振り返る",
					"御守を作る",
					"家の有名人は？",
					"家系図を作る",
					"家と相性の良い座席を診断",
					"気になるあの家との相性",
					"家の運勢は？"
				};

				// ダイアログ
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ResidentListActivity.this, R.style.MyDialogTheme));
				// The title is the surname plus 家. In the listener below, `which` is the tapped
				// item's index in `items`, and the chain tests it from 0 to 10 in array order.
				alertDialogBuilder.setTitle(item.get("myoji").toString() + "家")
				.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						// Item 0 prefers a deep link into the companion app's search result for
						// this surname.
						if (which == 0){
							// 家の由来は？

							String myojiString = item.get("myoji").toString();
							
							// `getApplicationInfo` throws `NameNotFoundException` when the package
							// is absent. That exception is the only route to the
							// store-confirmation dialog.
							PackageManager pm = getPackageManager();
							try {
								// アプリが入っているか？
								pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);

								// 勝利 アプリ起動することにする
								Intent i = new Intent();
								Intent launchIntent;
								// `NEW_TASK | MULTIPLE_TASK` start the other app in a task of its
								// own. These flags are set only on the explicit intent `i`, not on
								// the launcher intent used in the fallback branch.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								
								// With a non-empty surname, the code targets
								// `SearchResultActivity` directly and passes the surname and
								// `eval=false` as extras. Otherwise it uses the package's launcher
								// intent.
								if(myojiString != null && myojiString.length() != 0){
									// パラメータあり、そのまま呼び出す
									i.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
									i.putExtra("myojiKanji", myojiString);
									i.putExtra("eval", false);
									launchIntent = i;
								}else{
									// パラメータなし、メインから
									launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
								}
								
								// Starts whichever of the two intents was chosen.
								startActivity(launchIntent);
							} catch (PackageManager.NameNotFoundException e) {
								// インストールしていないアプリだった
								confirmMarketMyojiAndroid();
							}
							
						  }else

						  if (which == 1){
							  // 家系図
							  Uri uri = Uri.parse("https://app-portal.example/familyTree/applicationManage/");
						      // Item 1 opens a fixed web address through `ACTION_VIEW`; no surname
						      // is passed.
						      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						      startActivity(intent);
						  }else

						  if (which == 2){
							// 戦国時代を振り返る

							PackageManager pm = getPackageManager();
							try {
								// アプリが入っているか？
								pm.getApplicationInfo("net.obdefen.myojiSengoku", 0);

								// 勝利 そのまま起動する
								Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiSengoku");
		
								// Items 2 to 4 open the companion's launcher entry with the same
								// task flags and pass no surname.
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								startActivity(launchIntent);
								
							} catch (PackageManager.NameNotFoundException e) {
								// インストールしていないアプリだった
								confirmMarketMyojiSengoku();
							}
							
						  }else

						  if (which == 3){
							// 幕末時代を振り返る

							PackageManager pm = getPackageManager();
							try {
								// アプリが入っているか？
								pm.getApplicationInfo("net.obdefen.myojiBakumatsu", 0);

								// 勝利 そのまま起動する
								Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiBakumatsu");
		
								// Same pattern as item 2, with a different package and a different
								// store dialog.
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								startActivity(launchIntent);
								
							} catch (PackageManager.NameNotFoundException e) {
								// インストールしていないアプリだった
								confirmMarketMyojiBakumatsu();
							}
							
						  }else

						  if (which == 4){
							// 弥生時代を振り返る

							PackageManager pm = getPackageManager();
							try {
								// アプリが入っているか？
								pm.getApplicationInfo("net.myojiyurai.myojiYayoi", 0);

								// 勝利 そのまま起動する
								Intent launchIntent = pm.getLaunchIntentForPackage("net.myojiyurai.myojiYayoi");
		
								// This package id has a different prefix from the others; it must
								// match the one in `confirmMarketMyojiYayoi`.
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								startActivity(launchIntent);
								
							} catch (PackageManager.NameNotFoundException e) {
								// インストールしていないアプリだった
								confirmMarketMyojiYayoi();
							}
							
								
						  }else

						  if (which == 5){
								// おまもりを作る
							  final String myoji = item.get("myoji").toString();
								// ダイアログの項目
								try{
									// Item 5 opens a second dialog. Inside it, `items` and `which`
									// shadow the outer ones and refer to the three amulet choices,
									// 0 to 2.
									final CharSequence[] items = {
										"武将御守",
										"名字御守",
										"家紋御守"
									};
									
									// ダイアログ
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ResidentListActivity.this, R.style.MyDialogTheme));
									alertDialogBuilder.setTitle("御守")
									.setItems(items, new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog, int which){
											// Each choice starts an activity inside this app and
											// passes the surname, captured in `myoji` before the
											// dialog opened, as the `myojiKanji` extra.
											if(which == 0){
												// 武将御守
												Intent intent = new Intent(ResidentListActivity.this, SengokuOmamoriActivity.class);
												intent.putExtra("myojiKanji", myoji);
												startActivity(intent);
											}else{
											  if (which == 1){
												// 名字御守
												Intent intent = new Intent(ResidentListActivity.this, MyojiOmamoriActivity.class);
												intent.putExtra("myojiKanji", myoji);
												startActivity(intent);
											  }else{
												if (which == 2){
													// 家紋お守り
													Intent intent = new Intent(ResidentListActivity.this, KamonOmamoriActivity.class);
													intent.putExtra("myojiKanji", myoji);
													startActivity(intent);
												}
											  }
											}
										  }
									}).setCancelable(true);
									// ダイアログ作成・表示
									alertDialogBuilder.create().show();
								}catch(Exception e){
									
								}
							}else
						
						  if (which == 6){
							// 家の有名人

							PackageManager pm = getPackageManager();
							try {
								// アプリが入っているか？
								pm.getApplicationInfo("net.obdefen.myojiCelebrity", 0);

								// 勝利 そのまま起動する
								Intent i = new Intent();
								// Items 6 to 10 name an explicit entry activity rather than the
								// launcher intent, and pass no surname.
								i.setClassName("net.obdefen.myojiCelebrity", "net.obdefen.myojiCelebrity.TopActivity");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								startActivity(i);
								
							} catch (PackageManager.NameNotFoundException e) {
								// インストールしていないアプリだった
								confirmMarketMyojiCelebrity();
							}
						  }else
							
						  if (which == 7){
							// 家系図を作る

							PackageManager pm = getPackageManager();
							try {
								// アプリが入っているか？
								pm.getApplicationInfo("net.obdefen.myojiFamilyTree", 0);

								// 勝利 そのまま起動する
								Intent i = new Intent();
								// Same as item 6, but for the family-tree package's `TopActivity`.
								i.setClassName("net.obdefen.myojiFamilyTree", "net.obdefen.myojiFamilyTree.TopActivity");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								startActivity(i);
								
							} catch (PackageManager.NameNotFoundException e) {
								// インストールしていないアプリだった
								confirmMarketMyojiFamilyTree();
							}
						  }else
							  
						  if (which == 8){
								// 家と相性の良い座席を診断する

								PackageManager pm = getPackageManager();
								try {
									// アプリが入っているか？
									pm.getApplicationInfo("net.obdefen.myojiSeat", 0);

									// 勝利 そのまま起動する
									Intent i = new Intent();
									// Same as item 6, for the seat package.
									i.setClassName("net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity");
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(i);
									
								} catch (PackageManager.NameNotFoundException e) {
									// インストールしていないアプリだった
									confirmMarketMyojiSeat();
								}
							  }else
								
							  if (which == 9){

									// 気になるあの家との相性
									
									PackageManager pm = getPackageManager();
									try {
										// アプリが入っているか？
										pm.getApplicationInfo("net.obdefen.myojiChemistry", 0);
										
										// 勝利 そのまま起動する
										Intent i = new Intent();
										// Same as item 6, for the chemistry package.
										i.setClassName("net.obdefen.myojiChemistry", "net.obdefen.myojiChemistry.TopActivity");
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										startActivity(i);
										
									} catch (PackageManager.NameNotFoundException e) {
										// インストールしていないアプリだった
										confirmMarketMyojiChemistry();
									}
							  }else
							  if (which == 10){

									// 家の運勢
									
									PackageManager pm = getPackageManager();
									try {
										// アプリが入っているか？
										pm.getApplicationInfo("net.obdefen.myojiOmikuji", 0);
										
										// 勝利 そのまま起動する
										Intent i = new Intent();
										// Unlike items 6 to 9, item 10 targets
										// `MyojiOmikujiActivity` instead of a `TopActivity`.
										i.setClassName("net.obdefen.myojiOmikuji", "net.obdefen.myojiOmikuji.MyojiOmikujiActivity");
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										startActivity(i);
										
									} catch (PackageManager.NameNotFoundException e) {
										// インストールしていないアプリだった
										confirmMarketMyojiOmikuji();
									}
							  }
						}
					}).setCancelable(true);
				// ダイアログ作成・表示
				alertDialogBuilder.create().show();
			}
        });
        
        // タイトル（ページ番号）
		this.page = 1;
		// `page` was reset to 1 just above, so the first title always reads P.1.
		TextView textView = (TextView)this.findViewById(R.id.titleTextView);
		textView.setText("家臣一覧(P." + this.page + ") ※家をタップしてみて");

        // 人口、家の種類数
        long population = myojiSamuraiDiagnosticUserData.getPopulation();
        textView = (TextView)this.findViewById(R.id.populationTextView);
        // The first number is the helper's `getPopulation()` total; the second is the count of
        // list entries. For example, 250 entries show 家の種類:250.
        textView.setText("家臣数:" + population + "人" + " 家の種類:" + this.itemList.size());

		// 次
		button = (Button)this.findViewById(R.id.nextButton);
		// Both paging listeners are field initializers, so they already exist by the time
		// `onCreate` runs.
		button.setOnClickListener(this.nextListener);

		// 前
		button = (Button)this.findViewById(R.id.previousButton);
		button.setOnClickListener(this.previousListener);
		
		// メニュー
		ImageButton imageButton = (ImageButton)this.findViewById(R.id.menuMainImageButton);
		// All six menu buttons use listener fields inherited from the superclass.
		imageButton.setOnClickListener(this.menuMainListener);
		
		imageButton = (ImageButton)this.findViewById(R.id.menuVillageImageButton);
		imageButton.setOnClickListener(this.menuVillageListener);
		
		imageButton = (ImageButton)this.findViewById(R.id.menuRankingImageButton);
		imageButton.setOnClickListener(this.menuRankingListener);
		
		imageButton = (ImageButton)this.findViewById(R.id.menuChargeImageButton);
		imageButton.setOnClickListener(this.menuChargeListener);
		
		imageButton = (ImageButton)this.findViewById(R.id.menuHowToUseImageButton);
		imageButton.setOnClickListener(this.menuHowToUseListener);
		
		imageButton = (ImageButton)this.findViewById(R.id.menuBbsImageButton);
		imageButton.setOnClickListener(this.menuBbsListener);

	}
	
	
	/**
	 * Only delegates to the superclass; nothing is reloaded on start.
	 */
	@Override
	public void onStart() {
		super.onStart();
    }
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onStop() {
		super.onStop();
    }
	
	/**
	 * Moves forward, then disables Next once `page * 100` covers the list. With 250 rows, page 2
	 * gives 250 <= 200, false, so Next stays enabled; page 3 gives 250 <= 300, so Next is
	 * disabled.
	 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			page++;

			// 次のページがなければ次ボタンを無効にする
			if(itemList.size() <= page * 100){
				nextButton.setEnabled(false);
			}
			// After moving forward, an earlier page always exists.
			previousButton.setEnabled(true);
			
			// ViewをrefreshListする
			ListView listView = (ListView)findViewById(R.id.listView);
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			// Called after `notifyDataSetChanged`, so the refreshed slice for the new page is what
			// gets scrolled.
			listView.scrollTo(0, 0);
			
			// The title is rebuilt from the updated `page`, using the same text format as
			// `onCreate`.
			TextView textView = (TextView)findViewById(R.id.titleTextView);
			textView.setText("家臣一覧(P." + page + ") ※家をタップしてみて");
		}    
	};
	
	/**
	 * Moves back one page. On page 1 the listener returns at once and touches neither the buttons
	 * nor the list.
	 */
	View.OnClickListener previousListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			// ボタン設定
			if(page != 1){
				page--;
			}else{
				return;
			}
			
			// Returning to page 1 disables Previous. Next is re-enabled because the page just left
			// is still ahead.
			if(page == 1){
				previousButton.setEnabled(false);
			}
			nextButton.setEnabled(true);
			
			// ViewをrefreshListする
			ListView listView = (ListView)findViewById(R.id.listView);
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			// Runs after the adapter is notified, as in `nextListener`.
			listView.scrollTo(0, 0);

			TextView textView = (TextView)findViewById(R.id.titleTextView);
			textView.setText("家臣一覧(P." + page + ") ※家をタップしてみて");
		}    
	};


	/**
	 * アプリが入っていないとき、マーケットを開くか確認する
	 */
	private void confirmMarketMyojiAndroid(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_android_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_android_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();
	}
	/**
	 * Called from dialog item 2 when its package is missing.
	 */
	private void confirmMarketMyojiSengoku(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_sengoku_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_sengoku_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	/**
	 * Called from dialog item 3 when its package is missing.
	 */
	private void confirmMarketMyojiBakumatsu(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_bakumatsu_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_bakumatsu_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiBakumatsu");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	
	/**
	 * Called from dialog item 4. Its package id must match the one checked in that branch.
	 */
	private void confirmMarketMyojiYayoi(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_yayoi_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_yayoi_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.myojiyurai.myojiYayoi");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	/**
	 * Called from dialog item 10 when its package is missing.
	 */
	private void confirmMarketMyojiOmikuji(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_omikuji_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_omikuji_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiOmikuji");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	/**
	 * Called from dialog item 9 when its package is missing.
	 */
	private void confirmMarketMyojiChemistry(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_chemistry_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_chemistry_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiChemistry");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	/**
	 * Called from dialog item 8 when its package is missing.
	 */
	private void confirmMarketMyojiSeat(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_seat_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_seat_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSeat");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	/**
	 * Called from dialog item 7 when its package is missing.
	 */
	private void confirmMarketMyojiFamilyTree(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_family_tree_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_family_tree_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiFamilyTree");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
	/**
	 * Called from dialog item 6 when its package is missing.
	 */
	private void confirmMarketMyojiCelebrity(){
		// 確認ダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_celebrity_not_installed);
		alertDialogBuilder
			.setMessage(R.string.myoji_celebrity_confirm_goto_market)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiCelebrity");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no, null);
		// ダイアログ作成・表示
		alertDialogBuilder.create().show();

	}
}
