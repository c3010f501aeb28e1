/*
 * Shows one map area of countries, draws a flag on each country that has a player record of kind
 * 1, 2 or 3, and lets the player select a country by tapping it, then attack it or send an
 * alliance for a point cost. onCreate loads the area's countries and builds attackCountries, the
 * ids bordering countries of those kinds that have no player record yet. The inner AroundView
 * draws flags from aroundCountryList. On a tap it finds the polygon that was hit, stores
 * selectedCountryId and enables the attack and alliance buttons from attackCountries. The attack
 * and alliance listeners read selectedCountryId, check and deduct the balance kept through
 * IneCrypt, log the spend and pass the country row to the next screen. The area button lists the
 * areas unlocked by officeRank and conquest counts and restarts this activity with the chosen area
 * extra.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

/** 制圧可能なエリア */
public class AroundActivity extends TemplateGameMainActivity {
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	/**
	 * Helper for the static country data: the country lists for an area or for all areas, and
	 * single country rows with names, flag position, polygon corners and attack_country_id lists.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	/**
	 * Helper for the player's own records: per-country rows whose kind column drives flags and
	 * eligibility, counts of controlled and allied countries per area, and the point-use history.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	AroundView worldView;
	/**
	 * Country id from the last tap that hit a polygon. onDraw reads it for the check marker and
	 * the attack and alliance listeners read it. As a field it starts at 0 until a tap hits a
	 * country.
	 */
	int selectedCountryId;
	/**
	 * Area number whose map and countries are shown. The branches below handle 1 to 8, and the
	 * value stays 1 when the intent has no area extra.
	 */
	int area = 1;
	/**
	 * Rows for the countries of this area, each holding an id, names, a flag position and four
	 * corner coordinates in units that are multiplied by display density for drawing.
	 */
	List<Map> aroundCountryList;
	/**
	 * Ids the player may attack or ally with. An id can appear more than once when several
	 * qualifying countries list it, and contains() gives the same answer either way.
	 */
	List<Integer> attackCountries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around);
		
		// The area extra is read on a fresh start and after recreation with saved state alike.
		if((getIntent().getExtras() != null)
				&& (getIntent().getExtras().get("area") != null)) {
			area = getIntent().getExtras().getInt("area");
		}
		
		// DB取得
		myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
		myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();
		
		// The same preferences file is opened in every handler of this class; its key country
		// holds the player's home country id and defaults to 0.
		SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		
		// エリア内の国のリストを取得
		aroundCountryList = myojiSamuraiDiagnosticData.getCountries(area);
		
		// 制圧した国の数を取得
		int conqueredCountryCount = myojiSamuraiDiagnosticUserData.getUnderControllCountry(area);
		
		// 自国情報を取得
		Map country = myojiSamuraiDiagnosticData.getCountry(sharedPreferences.getInt("country", 0));
		
		// titleTextViewに値を設定
		((TextView)findViewById(R.id.titleTextView)).setText(country.get("head_name").toString() + "家 制圧数" + conqueredCountryCount);
		
		// viewに描画
		worldView = new AroundView(this);
		// The view fills the layout that also carries the map background, so flag and polygon
		// coordinates share that background's top-left origin.
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		linearLayout.addView(worldView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// エリアの背景
		if(area == 1) {
			// An area outside 1 to 8 matches no branch and keeps the layout's own background.
			linearLayout.setBackgroundResource(R.drawable.map1);
		} else if(area == 2) {
			linearLayout.setBackgroundResource(R.drawable.map2);
		} else if(area == 3) {
			linearLayout.setBackgroundResource(R.drawable.map3);
		} else if(area == 4) {
			linearLayout.setBackgroundResource(R.drawable.map4);
		} else if(area == 5) {
			linearLayout.setBackgroundResource(R.drawable.map5);
		} else if(area == 6) {
			linearLayout.setBackgroundResource(R.drawable.map6);
		} else if(area == 7) {
			linearLayout.setBackgroundResource(R.drawable.map7);
		}  else if(area == 8) {
			linearLayout.setBackgroundResource(R.drawable.map8);
		}
		
		// 攻め込める領地のリストを生成
		attackCountries = new ArrayList<Integer>();
		// For every country with a player record of kind 1, 2 or 3, each id in its comma-separated
		// attack_country_id is added when the player has no record for that id. Example: a held
		// country listing 12,13, where 13 already has a record, adds only 12.
		List<Map> allCountries = myojiSamuraiDiagnosticData.getCountries();
		for(Map countryData: allCountries) {
			Map userCountry = myojiSamuraiDiagnosticUserData.getCountry(Integer.parseInt(countryData.get("country_id").toString()));
			// Countries with no player record or an empty one contribute no targets.
			if(userCountry == null || userCountry.size() == 0) {
				continue;
			}
			
			// 種別が1〜3以外は除く
			if(!(userCountry.get("kind").toString().equals("1")
					|| userCountry.get("kind").toString().equals("2")
					|| userCountry.get("kind").toString().equals("3"))) {
				continue;
			}
			
			// Each entry must parse as an integer; an empty value or stray text makes parseInt
			// throw, and onCreate then fails.
			String[] attackCountryIds = countryData.get("attack_country_id").toString().split(",");
			for(int i = 0; i < attackCountryIds.length; i++) {
				int attackCountryId = Integer.parseInt(attackCountryIds[i]);
				
				// A missing or empty record marks the neighbour as open. Any record, whatever its
				// kind, keeps the neighbour off the list.
				Map attackCountry = myojiSamuraiDiagnosticUserData.getCountry(attackCountryId);
				if(attackCountry == null || attackCountry.size() == 0) {
					// すでに制圧されている国を除く
					attackCountries.add(attackCountryId);
				}
			}
		}
		
		
		// Whether these buttons are enabled is set later, in AroundView.onTouchEvent, once a
		// country is selected.
		Button areaButton = (Button)findViewById(R.id.areaButton);
		areaButton.setOnClickListener(areaListener);
		
		Button allianceButton = (Button)findViewById(R.id.allianceButton);
		allianceButton.setOnClickListener(allianceListener);
		
		Button attackButton = (Button)findViewById(R.id.attackButton);
		attackButton.setOnClickListener(attackListener);
		
		// リスナーを登録
		ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(menuMainListener);
		
		ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);
		
		ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		
		ImageButton menuChargeImageButton= (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);
		
		ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		
		ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Confirms an attack on the selected country for 80000 points. If the balance is short it
	 * offers the charge screen; otherwise it spends the points, logs them and opens the battle
	 * screen.
	 */
	View.OnClickListener attackListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 現在の日時
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			
			// ローカルDBに保存するデータを初期化
			SharedPreferences dataStore = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			
			// 選択した国
			final Map country = myojiSamuraiDiagnosticData.getCountry(selectedCountryId);
			// Copied into a HashMap because Intent.putExtra takes a Serializable and the Map
			// interface is not one. The final copy is also what the nested dialog listeners read.
			final HashMap countryMap = new HashMap(country);
			
			// アラート
			ContextThemeWrapper context = new ContextThemeWrapper(AroundActivity.this, R.style.MyDialogTheme);
			// show() returns the AlertDialog, so setCanceledOnTouchOutside at the end applies to
			// this confirmation and stops outside taps from closing it.
			new AlertDialog.Builder(context)
				.setTitle(countryMap.get("country_name").toString() + "を攻める")
				.setMessage("戦いには80,000小判必要です。よろしいですか？")
				.setNegativeButton("キャンセル", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences dataStore = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
						SharedPreferences.Editor edit = dataStore.edit();
						
						// 所有イネを取得
						long ine = IneCrypt.getInePoints(AroundActivity.this);

						// A balance of exactly 80000 is enough and leaves 0.
						if(ine < 80000) {
							// 小判が不足しています
							AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(AroundActivity.this, R.style.MyDialogTheme))
								.setTitle(countryMap.get("country_name").toString() + "を攻める")
								.setMessage("小判が足りません。次回のために小判チャージしますか？")
								.setNegativeButton("キャンセル", null)
								.setPositiveButton("小判チャージする", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										// Chosen from the shortfall dialog: opens the charge
										// screen and leaves this one without spending anything.
										Intent intent = new Intent(AroundActivity.this, ChargeActivity.class);
										startActivity(intent);
										
										// The short pause before finish() lets the next activity
										// start first. It blocks the UI thread for a second.
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
											
										}
										finish();
									}
								})
								.show();
							alert.setCanceledOnTouchOutside(false);
							
						} else {
							// イネを減らす
							edit.putString("aroundDate", dateFormat.format(new Date()));
							// The new balance is stored through IneCrypt's own call, while
							// aroundDate is written only when the editor commits on the next line.
							// Example: a balance of 100000 becomes 20000.
							IneCrypt.setInePoints(AroundActivity.this, ine - 80000);
							edit.commit();
							
							// イネ使用履歴に
							pointRecordsInsert(ine - 80000, -80000, "20", 0);
							// The history row uses code 9 with the same delta and resulting
							// balance as the pointRecordsInsert call above, which used code 20.
							myojiSamuraiDiagnosticUserData.insertIneUseHistory(
									"9", "制圧", "", "koban_small.png", -80000, ine - 80000);
							
							Intent intent = new Intent(AroundActivity.this, AroundBattleActivity.class);
							// The battle screen receives the copied country row under the key
							// countryMap.
							intent.putExtra("countryMap", countryMap);
							startActivity(intent);
							
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								
							}
							// Finishing after the hand-off keeps this screen out of the back
							// stack.
							finish();
						}
					}
				})
				.show()
				.setCanceledOnTouchOutside(false);
		}
	};
	
	
	/**
	 * Same flow as the attack listener, with a cost of 50000 and AroundAllianceActivity as the
	 * next screen.
	 */
	View.OnClickListener allianceListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 現在の日時
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			
			// ローカルDBに保存するデータを初期化
			SharedPreferences dataStore = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			
			// 選択した国
			final Map country = myojiSamuraiDiagnosticData.getCountry(selectedCountryId);
			// The HashMap copy is needed for putExtra, as in the attack flow.
			final HashMap countryMap = new HashMap(country);
			
			// アラート
			ContextThemeWrapper context = new ContextThemeWrapper(AroundActivity.this, R.style.MyDialogTheme);
			new AlertDialog.Builder(context)
				.setTitle(countryMap.get("country_name").toString() + "と同盟する")
				.setMessage("同盟の使者を送るには50,000小判必要です。よろしいですか？(同盟破棄はできません)")
				.setNegativeButton("キャンセル", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences dataStore = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
						SharedPreferences.Editor edit = dataStore.edit();
						
						// 所有イネを取得
						long ine = IneCrypt.getInePoints(AroundActivity.this);

						// A balance of exactly 50000 is enough and leaves 0.
						if(ine < 50000) {
							// 小判が不足しています
							AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(AroundActivity.this, R.style.MyDialogTheme))
								.setTitle(countryMap.get("country_name").toString() + "と同盟する")
								.setMessage("小判が足りません。次回のために小判チャージしますか？")
								.setNegativeButton("キャンセル", null)
								.setPositiveButton("小判チャージする", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(AroundActivity.this, ChargeActivity.class);
										startActivity(intent);
										
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
											
										}
										finish();
									}
								})
								.show();
							alert.setCanceledOnTouchOutside(false);
							
						} else {
							// イネを減らす
							edit.putString("aroundDate", dateFormat.format(new Date()));
							// Example: a balance of 70000 becomes 20000; aroundDate is written on
							// commit, as in the attack flow.
							IneCrypt.setInePoints(AroundActivity.this, ine - 50000);
							edit.commit();
							
							// イネ使用履歴に
							pointRecordsInsert(ine - 50000, -50000, "21", 0);
							// The history row uses code 10 and pointRecordsInsert used code 21,
							// the alliance counterparts of 9 and 20.
							myojiSamuraiDiagnosticUserData.insertIneUseHistory(
									"10", "同盟", "", "koban_small.png", -50000, ine - 50000);
							
							Intent intent = new Intent(AroundActivity.this, AroundAllianceActivity.class);
							// The alliance screen receives the country row under the same
							// countryMap key the battle screen uses.
							intent.putExtra("countryMap", countryMap);
							startActivity(intent);
							
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								
							}
							finish();
						}
					}
				})
				.show()
				.setCanceledOnTouchOutside(false);
		}
	};
	
	/** エリアを選択するボタン */
	View.OnClickListener areaListener = new View.OnClickListener() {
		// Builds the list of area names the player can switch to. The home area's name comes
		// first; each further name needs officeRank at or above a threshold and the sum of
		// controlled plus allied countries in some area to equal a fixed count. Which area's count
		// gates which name differs per home branch, so each pair must be read as written.
		public void onClick(View v) {
			final List titleArray = new ArrayList();
			
			SharedPreferences dataStore = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			// officeRank defaults to 0, which meets no rank threshold, so only the home area and
			// the rank-free 台湾・明 check can add entries then.
			int officeRank = dataStore.getInt("officeRank", 0);
			int country = dataStore.getInt("country", 0);
			// The home country's area column picks the branch; a value outside 1 to 6 adds no home
			// name, leaving only the final 台湾・明 check.
			Map homeCountry = myojiSamuraiDiagnosticData.getCountry(country);
			
			if(homeCountry.get("area").toString().equals("1")) {
				titleArray.add("東北・蝦夷");
				
				// 制圧済みの国数
				int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
				int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
				// The totals are compared with ==. Example for home area 1: officeRank 5 with 6
				// controlled and 2 allied in area 1 gives 8 and adds 関東; 7 controlled and 2 allied
				// gives 9 and adds nothing.
				if(officeRank >= 5 && controllCount1 + allianceCount1 == 8) {
					titleArray.add("関東");
				}
				int controllCount2 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
				int allianceCount2 = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
				// Each check reads its own counts and thresholds independently, so a failed
				// earlier check does not block a later one.
				if(officeRank >= 67 && controllCount2 + allianceCount2 == 12) {
					titleArray.add("中部・近畿");
				}
				int controllCount3 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
				int allianceCount3 = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
				if(officeRank >= 157 && controllCount3 + allianceCount3 == 22) {
					titleArray.add("中国・四国");
				}
				int controllCount4 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
				int allianceCount4 = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
				if(officeRank >= 260 && controllCount4 + allianceCount4 == 9) {
					titleArray.add("九州");
				}
				int controllCount5 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
				int allianceCount5 = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
				if(officeRank >= 286 && controllCount5 + allianceCount5 == 8) {
					titleArray.add("琉球");
				}
				int controllCount6 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(6);
				int allianceCount6 = myojiSamuraiDiagnosticUserData.getAllianceCountry(6);
				if(officeRank >= 294 && controllCount6 + allianceCount6 == 1) {
					titleArray.add("朝鮮");
				}
				
			} else if(homeCountry.get("area").toString().equals("2")) {
				titleArray.add("関東");
				
				// 制圧済みの国数
				int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
				int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
				// For home area 2, the first gate reads area 2 against 11 and adds 東北・蝦夷; the
				// second reads area 1 against 9.
				if(officeRank >= 5 && controllCount1 + allianceCount1 == 11) {
					titleArray.add("東北・蝦夷");
				}
				int controllCount2 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
				int allianceCount2 = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
				if(officeRank >= 67 && controllCount2 + allianceCount2 == 9) {
					titleArray.add("中部・近畿");
				}
				int controllCount3 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
				int allianceCount3 = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
				if(officeRank >= 157 && controllCount3 + allianceCount3 == 22) {
					titleArray.add("中国・四国");
				}
				int controllCount4 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
				int allianceCount4 = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
				if(officeRank >= 260 && controllCount4 + allianceCount4 == 9) {
					titleArray.add("九州");
				}
				int controllCount5 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
				int allianceCount5 = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
				if(officeRank >= 286 && controllCount5 + allianceCount5 == 8) {
					titleArray.add("琉球");
				}
				int controllCount6 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(6);
				int allianceCount6 = myojiSamuraiDiagnosticUserData.getAllianceCountry(6);
				if(officeRank >= 294 && controllCount6 + allianceCount6 == 1) {
					titleArray.add("朝鮮");
				}
			} else if(homeCountry.get("area").toString().equals("3")) {
				titleArray.add("中部・近畿");
				
				// 制圧済みの国数
				int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
				int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
				// For home area 3, the first gate reads area 3 against 21.
				if(officeRank >= 5 && controllCount1 + allianceCount1 == 21) {
					titleArray.add("中国・四国");
				}
				
				int controllCount2 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
				int allianceCount2 = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
				if(officeRank >= 67 && controllCount2 + allianceCount2 == 9) {
					titleArray.add("九州");
				}
				
				int controllCount3 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
				int allianceCount3 = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
				if(officeRank >= 157 && controllCount3 + allianceCount3 == 8) {
					titleArray.add("琉球");
				}
				
				int controllCount4 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(6);
				int allianceCount4 = myojiSamuraiDiagnosticUserData.getAllianceCountry(6);
				// For home area 3, the 関東 entry is gated on area 6 counts totalling 1 with
				// officeRank 260.
				if(officeRank >= 260 && controllCount4 + allianceCount4 == 1) {
					titleArray.add("関東");
				}
				
				int controllCount5 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
				int allianceCount5 = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
				if(officeRank >= 286 && controllCount5 + allianceCount5 == 12) {
					titleArray.add("東北・蝦夷");
				}
				
				int controllCount6 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
				int allianceCount6 = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
				if(officeRank >= 294 && controllCount6 + allianceCount6 == 9) {
					titleArray.add("朝鮮");
				}
			} else if(homeCountry.get("area").toString().equals("4")) {
				titleArray.add("中国・四国");
				
				// 制圧済みの国数
				int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
				int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
				if(officeRank >= 5 && controllCount1 + allianceCount1 == 8) {
					titleArray.add("九州");
				}
				
				int controllCount2 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
				int allianceCount2 = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
				if(officeRank >= 67 && controllCount2 + allianceCount2 == 8) {
					titleArray.add("琉球");
				}
				
				int controllCount3 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(6);
				int allianceCount3 = myojiSamuraiDiagnosticUserData.getAllianceCountry(6);
				if(officeRank >= 157 && controllCount3 + allianceCount3 == 1) {
					titleArray.add("中部・近畿");
				}
				
				int controllCount4 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
				int allianceCount4 = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
				if(officeRank >= 260 && controllCount4 + allianceCount4 == 22) {
					titleArray.add("関東");
				}
				
				int controllCount5 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
				int allianceCount5 = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
				if(officeRank >= 286 && controllCount5 + allianceCount5 == 12) {
					titleArray.add("東北・蝦夷");
				}
				
				int controllCount6 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
				int allianceCount6 = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
				if(officeRank >= 294 && controllCount6 + allianceCount6 == 9) {
					titleArray.add("朝鮮");
				}
			} else if(homeCountry.get("area").toString().equals("5")) {
				titleArray.add("九州");
				
				// 制圧済みの国数
				int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
				int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
				// For home area 5, the first gate reads area 5 against 7.
				if(officeRank >= 5 && controllCount1 + allianceCount1 == 7) {
					titleArray.add("琉球");
				}
				int controllCount2 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(6);
				int allianceCount2 = myojiSamuraiDiagnosticUserData.getAllianceCountry(6);
				if(officeRank >= 67 && controllCount2 + allianceCount2 == 1) {
					titleArray.add("中国・四国");
				}
				int controllCount3 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
				int allianceCount3 = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
				if(officeRank >= 157 && controllCount3 + allianceCount3 == 9) {
					titleArray.add("中部・近畿");
				}
				int controllCount4 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
				int allianceCount4 = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
				if(officeRank >= 260 && controllCount4 + allianceCount4 == 22) {
					titleArray.add("関東");
				}
				int controllCount5 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
				int allianceCount5 = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
				if(officeRank >= 286 && controllCount5 + allianceCount5 == 12) {
					titleArray.add("東北・蝦夷");
				}
				int controllCount6 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
				int allianceCount6 = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
				if(officeRank >= 294 && controllCount6 + allianceCount6 == 9) {
					titleArray.add("朝鮮");
				}
			} else if(homeCountry.get("area").toString().equals("6")) {
				titleArray.add("琉球");
				// From home area 6, 九州 needs only officeRank 5 and no conquest count.
				if(officeRank >= 5) {
					titleArray.add("九州");
				}
				
				// 制圧済みの国数
				int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(5);
				int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(5);
				if(officeRank >= 67 && controllCount1 + allianceCount1 == 8) {
					titleArray.add("中国・四国");
				}
				int controllCount2 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(4);
				int allianceCount2 = myojiSamuraiDiagnosticUserData.getAllianceCountry(4);
				if(officeRank >= 157 && controllCount2 + allianceCount2 == 9) {
					titleArray.add("中部・近畿");
				}
				int controllCount3 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(3);
				int allianceCount3 = myojiSamuraiDiagnosticUserData.getAllianceCountry(3);
				if(officeRank >= 260 && controllCount3 + allianceCount3 == 22) {
					titleArray.add("関東");
				}
				int controllCount4 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(2);
				int allianceCount4 = myojiSamuraiDiagnosticUserData.getAllianceCountry(2);
				if(officeRank >= 286 && controllCount4 + allianceCount4 == 12) {
					titleArray.add("東北・蝦夷");
				}
				int controllCount5 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(1);
				int allianceCount5 = myojiSamuraiDiagnosticUserData.getAllianceCountry(1);
				if(officeRank >= 294 && controllCount5 + allianceCount5 == 9) {
					titleArray.add("朝鮮");
				}
			}
			
			// 台湾・明
			int controllCount1 = myojiSamuraiDiagnosticUserData.getUnderControllCountry(7);
			// Area 7 counts totalling 8 add 台湾・明 for every home area, with no officeRank
			// condition.
			int allianceCount1 = myojiSamuraiDiagnosticUserData.getAllianceCountry(7);
			if(controllCount1 + allianceCount1 == 8) {
				titleArray.add("台湾・明");
			}
			
			// Copies titleArray into an array for setItems. After next(), nextIndex() minus one is
			// the index of the element just returned, so items keeps the list's order.
			CharSequence[] items = new CharSequence[titleArray.size()];
			ListIterator li = titleArray.listIterator();
			while(li.hasNext()) {
				String title = (String)li.next();
				items[li.nextIndex() - 1] = title;
			}
			
			AlertDialog.Builder ad = new AlertDialog.Builder(AroundActivity.this);
			ad.setTitle("地域を選択")
			.setItems(items, new DialogInterface.OnClickListener() {
				// which indexes titleArray in the order built above, and the label is mapped back
				// to its area number 1 to 8.
				public void onClick(DialogInterface dialog, int which) {
					// Starting a fresh AroundActivity with the new area extra and then finishing
					// this one replaces the screen instead of stacking it.
					Intent intent = new Intent(AroundActivity.this, AroundActivity.class);
					
					if(((String)titleArray.get(which)).equals("東北・蝦夷")) {
						intent.putExtra("area", 1);
					} else if(((String)titleArray.get(which)).equals("関東")) {
						intent.putExtra("area", 2);
					} else if(((String)titleArray.get(which)).equals("中部・近畿")) {
						intent.putExtra("area", 3);
					} else if(((String)titleArray.get(which)).equals("中国・四国")) {
						intent.putExtra("area", 4);
					} else if(((String)titleArray.get(which)).equals("九州")) {
						intent.putExtra("area", 5);
					} else if(((String)titleArray.get(which)).equals("琉球")) {
						intent.putExtra("area", 6);
					} else if(((String)titleArray.get(which)).equals("朝鮮")) {
						intent.putExtra("area", 7);
					} else if(((String)titleArray.get(which)).equals("台湾・明")) {
						intent.putExtra("area", 8);
					}
					
					startActivity(intent);
					
					try {
						// The same one-second pause before finish() as in the purchase dialogs.
						Thread.sleep(1000);
					} catch (Exception e) {
						
					}
					finish();
				}
			})
			.setCancelable(true);
			
			ad.create().show();
		}
	};
	
	// 陣地クラス //
	public class AroundView extends View {
		private int width, height, adHeight;
		private SurfaceHolder holder = null;
		/**
		 * Position of the last ACTION_UP, divided by density so it matches the stored country
		 * coordinates.
		 */
		private float pointx, pointy;
		private Context context;
		Paint paint;
		/**
		 * Read from metrics.density and used both ways: stored coordinates are multiplied by it
		 * for drawing and touch positions are divided by it for hit tests.
		 */
		private float scaledDensity;
		
		public AroundView(Context context){
			super(context);
			this.context = context;
			this.setFocusable(true);
			this.requestFocus();
			this.setDrawingCacheEnabled(true);
			paint = new Paint();
			paint.setAntiAlias(true);
			
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Example: with density 2.0, a flag stored at (50, 80) is drawn at pixel (100, 160).
			scaledDensity = metrics.density;
		}

		/**
		 * Redraws from the database on each call. The selected country gets only the check marker;
		 * other countries get flag1, flag2 or flag3 by record kind, and countries with no record
		 * or another kind get nothing. Any exception stops the remaining flags and is printed.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			try {
				for(Map countryData : aroundCountryList) {
					int countryId = Integer.parseInt(countryData.get("country_id").toString());
					// The player's record is queried for every country on every draw, and the
					// bitmaps below are decoded on every draw as well.
					Map userCountry = myojiSamuraiDiagnosticUserData.getCountry(countryId);
					
					// 選択している国は目印を描く
					if(selectedCountryId == countryId) {
						int flagX = Integer.parseInt(countryData.get("flag_x").toString());
						int flagY = Integer.parseInt(countryData.get("flag_y").toString());
						Bitmap flagIcon = BitmapFactory.decodeResource(getResources(), R.drawable.check_map);
						canvas.drawBitmap(flagIcon, flagX * scaledDensity, flagY * scaledDensity, paint);
						// continue skips the kind flag, so a selected country with a record shows
						// only the check marker.
						continue;
					}
					
					// 種別1の旗を描く
					if(userCountry != null && userCountry.size() != 0 && userCountry.get("kind").toString().equals("1")) {
						int flagX = Integer.parseInt(countryData.get("flag_x").toString());
						int flagY = Integer.parseInt(countryData.get("flag_y").toString());
						Bitmap flagIcon = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
						canvas.drawBitmap(flagIcon, flagX * scaledDensity, flagY * scaledDensity, paint);
						
					// 種別2の旗を描く
					} else if(userCountry != null && userCountry.size() != 0 && userCountry.get("kind").toString().equals("2")) {
						int flagX = Integer.parseInt(countryData.get("flag_x").toString());
						int flagY = Integer.parseInt(countryData.get("flag_y").toString());
						Bitmap flagIcon = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
						canvas.drawBitmap(flagIcon, flagX * scaledDensity, flagY * scaledDensity, paint);
						
					// 種別3の旗を描く
					} else if(userCountry != null && userCountry.size() != 0 && userCountry.get("kind").toString().equals("3")) {
						int flagX = Integer.parseInt(countryData.get("flag_x").toString());
						int flagY = Integer.parseInt(countryData.get("flag_y").toString());
						Bitmap flagIcon = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
						canvas.drawBitmap(flagIcon, flagX * scaledDensity, flagY * scaledDensity, paint);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	    /**
	     * Selection happens only on ACTION_UP. Every event returns true so that, by Android's
	     * touch rules, the view keeps receiving the rest of a gesture that began with ACTION_DOWN.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	if(event.getAction() == MotionEvent.ACTION_UP) {
	    		pointx = event.getX()/scaledDensity;
	    		pointy = event.getY()/scaledDensity;
	    		SharedPreferences dataStore = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	    		
	    		// タップした座標にある国を取得
				for(int i = 0; i < aroundCountryList.size(); i++) {
	    		// Countries are tested in list order and break stops at the first hit, so where
	    		// polygons overlap the earlier row wins.
	    		Map countryData = aroundCountryList.get(i);
		    		List<Integer> topLeft = Arrays.asList(
		    				Integer.parseInt(countryData.get("top_left_x").toString()), 
		    				Integer.parseInt(countryData.get("top_left_y").toString()));
		    		List<Integer> topRight = Arrays.asList(
		    				Integer.parseInt(countryData.get("top_right_x").toString()), 
		    				Integer.parseInt(countryData.get("top_right_y").toString()));
		    		List<Integer> bottomLeft = Arrays.asList(
		    				Integer.parseInt(countryData.get("bottom_left_x").toString()), 
		    				Integer.parseInt(countryData.get("bottom_left_y").toString()));
		    		List<Integer> bottomRight = Arrays.asList(
		    				Integer.parseInt(countryData.get("bottom_right_x").toString()), 
		    				Integer.parseInt(countryData.get("bottom_right_y").toString()));
		    		
		    		// The order top-left, top-right, bottom-right, bottom-left makes consecutive
		    		// entries the edges of the quadrilateral; a crosswise order would describe a
		    		// self-crossing shape.
		    		List<List<Integer>> corners = Arrays.asList(
		    				topLeft, topRight, bottomRight, bottomLeft);
		    		// The tap point is truncated to int before the test.
		    		if(isTapped(corners, (int)pointx, (int)pointy)) {
		    			selectedCountryId = Integer.parseInt(countryData.get("country_id").toString());
		    			
						// 領主名を表示
						TextView selectedCountryTextView = ((TextView)AroundActivity.this.findViewById(R.id.selectedCountryTextView));
		    			selectedCountryTextView.setText(countryData.get("head_name").toString() + "家" +
		    					"(" + countryData.get("country_name").toString() + ")");
		    			
		    			// Areas 7 and 8 overwrite the text just set with a version without the 家
		    			// suffix.
		    			if(area == 7 || area == 8) {
		    				selectedCountryTextView.setText(countryData.get("head_name").toString() + 
		    						"(" + countryData.get("country_name").toString() + ")");
		    			}
		    			
		    			// 領主の画像またはシルエット画像を表示
		    			try {
			    			// A record of kind 2 or 3 shows the commander image; anything else,
			    			// including no record or kind 1, shows the silhouette.
			    			Map countryMap = myojiSamuraiDiagnosticUserData.getCountry(selectedCountryId);
			    			if(countryMap != null 
			    					&& !countryMap.isEmpty()
			    					&& (countryMap.get("kind").toString().equals("2")
			    					|| countryMap.get("kind").toString().equals("3"))) {
			    				ImageView commanderImageView = ((ImageView)AroundActivity.this.findViewById(R.id.silhouetteImageView));
		    					
			    				// The asset name is built from the country id. A missing file
			    				// throws before setImageBitmap, the exception is printed, and the
			    				// previous image stays.
			    				InputStream is = getResources().getAssets().open("commander/aroundVillageEnemy" + selectedCountryId + ".png");
			    				Bitmap bm = BitmapFactory.decodeStream(is);
			    				// The SoftReference is created and read at once while bm is still
			    				// strongly held, so get() returns bm.
			    				commanderImageView.setImageBitmap(new SoftReference<Bitmap>(bm).get());
			    				is.close();
			    				
		    				} else {
			    				ImageView commanderImageView = ((ImageView)AroundActivity.this.findViewById(R.id.silhouetteImageView));
		    					
			    				InputStream is = getResources().getAssets().open("commanderSilhouette/aroundVillageEnemySilhouette" + selectedCountryId + ".png");
			    				Bitmap bm = BitmapFactory.decodeStream(is);
			    				commanderImageView.setImageBitmap(new SoftReference<Bitmap>(bm).get());
			    				is.close();
		    				}
		    			} catch (Exception e1) {
		    				e1.printStackTrace();
		    			}
		    			
		    			Button attackButton = ((Button)AroundActivity.this.findViewById(R.id.attackButton));
		    			Button allianceButton = ((Button)AroundActivity.this.findViewById(R.id.allianceButton));
		    			
		    			// Both buttons follow membership in attackCountries as built in onCreate.
		    			if(attackCountries.contains(selectedCountryId)) {
		    				attackButton.setEnabled(true);
		    				allianceButton.setEnabled(true);
		    				
		    			} else {
			    			attackButton.setEnabled(false);
			    			allianceButton.setEnabled(false);
		    			}
		    			
		    			// 朝鮮・台湾・明の地域では同盟不可
		    			if(area >= 7) {
		    				// This runs after the membership check, so alliance stays disabled in
		    				// areas 7 and 8 even for open targets.
		    				allianceButton.setEnabled(false);
		    			}
		    			
		    			// invalidate() schedules onDraw so the check marker moves to the new
		    			// selection.
		    			invalidate();
		    			break;
		    		}
				}

	    		return true;
	    	}
	    	return true;
		}
	    
	    /** 指定された座標が多角形の中にあるかを判定する */
	    boolean isTapped(final List<List<Integer>> corners, final int pointx, final int pointy) {
	    	// Even-odd ray casting: it counts the edges crossed by a ray from the tap toward
	    	// larger x, and an odd count means inside. Example: for the square (0,0), (100,0),
	    	// (100,50), (0,50) and tap (40,30), only the right edge at x 100 counts, so the result
	    	// is true.
	    	boolean odd = false;
	    	
	    	for(int i = 0; i < corners.size(); i++) {
	    		List<Integer> from = corners.get(i);
	    		// The modulo wraps the last corner back to the first, which closes the polygon.
	    		List<Integer> to = corners.get((i + 1) % (corners.size()));
	    		
	    		// Horizontal edges are skipped; their y span is zero, so the division below is not
	    		// reached for them. Integer division truncates crossX toward zero. Example: for
	    		// the edge (10,0) to (10,20) and pointy 8, the numerator is 0*8 - (0*10 - 10*20) =
	    		// 200, and 200/20 gives 10.
	    		if(to.get(1).intValue() != from.get(1).intValue()) {
		    		// 辺とタップ位置の水平線との交点のx座標
		    		int crossX = ((to.get(0) - from.get(0)) * pointy
		    				- (from.get(1) * to.get(0) - from.get(0) * to.get(1)))
		    				/ (to.get(1) - from.get(1));
	    			
		    		// A crossing counts only if it lies at or to the right of the tap and strictly
		    		// inside the edge's span. For a vertical edge, pointy must lie strictly
		    		// between the end y values. Otherwise crossX must lie strictly between the end x
		    		// values, because a product of zero or more means outside or on an end.
		    		if (!(crossX < pointx
		    			|| (from.get(0).intValue() == to.get(0).intValue() ?
		    					((pointy - from.get(1)) * (pointy - to.get(1))) >= 0 : 
		    					((crossX - from.get(0)) * (crossX - to.get(0))) >= 0))) {
		    			// Example continued: crossX 10 is not left of pointx 5, and for the
		    			// vertical edge (8-0)*(8-20) = -96 is below 0, so the count flips.
		    			odd = !odd;
			    	}
	    		}
	    	}
	    	
	    	return odd;
	    }
	}
}
