package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Screen shown after a battle. On confirm, it either hands out the defeated house's treasure item
 * or records the captured country. It then checks whether the whole area is now held, raises the
 * office rank when that applies, and moves to the next screen.
 */
public class AroundBattleActivity extends TemplateActivity {

	/**
	 * Read-only game data: items, countries and office rank names, looked up by id or rank.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	/**
	 * Per-player store that receives items, office rank history and village history entries.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;

	/**
	 * The country just fought. The keys read here are "treasure_item_id", "head_name",
	 * "country_id" and "area". Each value goes through toString() and often Integer.parseInt, so a
	 * missing key throws NullPointerException and a non-numeric value throws
	 * NumberFormatException.
	 */
	Map countryMap;

	// Runs when the player confirms the battle result: it grants a treasure
	// item or takes control of a region, then routes the player to the next screen.
	View.OnClickListener okListener = new View.OnClickListener() {
        // The treasure branch and the area branch are exclusive: a battle that yields a treasure
        // never counts toward area completion here. Many paths below read settings and editor, so
        // both are created once at the top.
        public void onClick(View v) {
        	// The same preferences file holds "officeRank" and "country". Every rank write below
        	// goes through this editor.
        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();

        	// A treasure id of 0 means the country has no treasure item, and the area-conquest
        	// logic runs instead.
        	int treasureItemId = Integer.parseInt(countryMap.get("treasure_item_id").toString());
        	// Treasure path: grant the item, show the result dialog, then write the village
        	// history entry.
        	if(treasureItemId != 0){

        		// The item map supplies "item_name", "item_kind" and "item_image". All three are
        		// dereferenced without checks below.
        		Map itemMap = myojiSamuraiDiagnosticData.getItem(treasureItemId);

            	//家宝アイテムをユーザーデータベースに入れる
            	myojiSamuraiDiagnosticUserData.insertItem(itemMap);

     	   		//勝利結果ダイアログ
				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme));

				// The dialog uses the shared result layout. Its title and message views are filled
				// below and its OK button is wired at the end.
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				// The dialog cannot be cancelled by the back key or by an outside touch, so its OK
				// button is the only way to leave it.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				((TextView)dialog.findViewById(R.id.titleTextView))
    			.setText(countryMap.get("head_name").toString()+"家の家宝"+itemMap.get("item_name").toString()+"を手に入れました！");
				((TextView)dialog.findViewById(R.id.messageTextView))
    			.setText("");

				//国ID70の場合は官位も上げる
				if(Integer.parseInt(countryMap.get("country_id").toString()) == 70 && settings.getInt("officeRank", 0) < 298){
					// This branch runs only when the stored rank is below 298, so it can raise the
					// rank but never lower it. A player already at 298 or above keeps their rank
					// and gets no appointment entry.
					editor.putInt("officeRank", 298);
					editor.commit();
					// The name is looked up after the rank is written, and with the same literal.
					// The history entry, the village message and the dialog title therefore all
					// name rank 298.
					String officeRankName = myojiSamuraiDiagnosticData.getByRank(298);
					// The rank history is written before the village history entry. Both are
					// written before the dialog is shown.
					myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, 298);
					// The appointment entry uses category "40". Category "14" is used below for
					// the item itself.
					myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！", "40");

					((TextView)dialog.findViewById(R.id.titleTextView))
				   			.setText(itemMap.get("item_name").toString()+"を手に入れ、"+officeRankName+"に任命されました！");
				}

	        	// Image loading is best effort. Any failure here, such as an unknown file or a
	        	// decode error, is swallowed, and the dialog is still shown without that image.
	        	try{
	        		// The asset folder depends on item_kind. Kinds 2 and 3 share "item/2/". Any
	        		// kind other than 1–5 keeps the empty prefix, so the image name is opened from
	        		// the asset root.
	        		String kind = "";
	        		if(itemMap.get("item_kind").toString().equals("1")){
	        			kind = "item/1/";
	        		}else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
	        			// Kind 3 has no folder of its own and reuses the kind 2 images.
	        			kind = "item/2/";
	        		}else if(itemMap.get("item_kind").toString().equals("4")){
	        			kind = "item/4/";
	        		}else if(itemMap.get("item_kind").toString().equals("5")){
	        			kind = "item/5/";
	        		}

	        		// The path is the folder plus the image name. For example, kind "4" with image
	        		// "a.png" opens "item/4/a.png".
	        		InputStream is = getResources().getAssets().open(kind+itemMap.get("item_image").toString());
	    			Bitmap bitmap = BitmapFactory.decodeStream(is);
	        		SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
	        		((ImageView)dialog.findViewById(R.id.imageView)).setImageBitmap(softReference.get());
	        		is.close();
	        	}catch(Exception ex){
	        	}

				// The OK button gets resultDialogListener. That listener decides where the player
				// goes after a treasure, so this branch does not start any activity itself.
				dialog.findViewById(R.id.okButton)
    				.setOnClickListener(resultDialogListener);
            	// The village history entry is written after show(). Whether this line runs does
            	// not depend on the dialog: it always runs once the item has been inserted. For
            	// country 70 the text leaves out the house name, and other countries use
            	// "<head_name>家の家宝<item>".
            	dialog.show();
            	
            	//国ID70の場合
            	if(Integer.parseInt(countryMap.get("country_id").toString()) == 70){
                   	//村の歴史に登録
                	myojiSamuraiDiagnosticUserData.insertVillageHistory(itemMap.get("item_name").toString()+"を手に入れました！", "14");
            	}else{
                   	//村の歴史に登録
                	myojiSamuraiDiagnosticUserData.insertVillageHistory(countryMap.get("head_name").toString()+"家の家宝"+itemMap.get("item_name").toString()+"を手に入れました！", "14");
            	}
        	}else{
        	//国情報
    		int beginArea = Integer.parseInt(myojiSamuraiDiagnosticData.getCountry(settings.getInt("country", 0)).get("area").toString());
    		
    		//制圧した国情報
    		int area = Integer.parseInt(countryMap.get("area").toString());
    		
    		//上記で選んだエリアの制圧国数
			int underControllCountryNum = myojiSamuraiDiagnosticUserData.getUnderControllCountry(area);
			//上記で選んだエリアの連合数
			int allianceCountryNum = myojiSamuraiDiagnosticUserData.getAllianceCountry(area);
			
			// Area-conquest path. beginArea is the area of the player's home country ("country"
			// preference, default 0). area is the area of the country just taken. The completion
			// test adds controlled and allied countries in that area. Only beginArea values 1–6
			// are handled. For any other value, no dialog is shown and no screen change happens.
			// Within each start area, the area that equals beginArea needs a total one lower than
			// the same area needs from any other start: area 1 needs 8 from home and 9 from
			// elsewhere, area 2 needs 11 against 12, area 3 needs 21 against 22, area 4 needs 8
			// against 9, area 5 needs 7 against 8, and area 6 needs 0 against 1. Areas 7 and 8
			// need 8 and 4 from every start. The tests use ==, so a total that skips past the
			// value falls through to the plain return to AroundActivity.
			int officeRankId = settings.getInt("officeRank", 0);

    		// 東北・蝦夷から制圧した場合
    		if(beginArea == 1){
    			// 東北・蝦夷全国制圧した場合
            	if(area == 1 && underControllCountryNum + allianceCountryNum == 8){
            		// Completing the home area gives no rank. It only shows a message and writes
            		// history. The dialog is built from a themed wrapper so it uses MyDialogTheme.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			// All writes and the navigation for a completed area happen only when OK
            			// is pressed. Because outside touches are disabled, the dialog's OK button
            			// is the only path shown here. If the dialog is dismissed another way, no
            			// history entry is written and the screen stays.
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				// The area is passed so AroundActivity opens on the area just
		    				// completed. The local `area` is read inside this callback, so it must
		    				// stay effectively final.
		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東全国制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
                	// Rank rewards follow the order in which areas fall, counted from the home
                	// area in each start branch: the second area gives 65, the third 155, the
                	// fourth 258 and the fifth 284. Each reward is a floor. A higher stored rank
                	// is kept, so a player at 100 completing this area stays at 100.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		// officeRankId holds either the raised value or the higher existing one. The
            		// name is looked up for that value, so the dialog and history always match the
            		// stored rank.
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		// The rank history entry is written as soon as the area is complete, before
            		// the dialog appears. It is written even when the rank did not change, so a
            		// player already above 65 gets their current rank recorded again.
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		// The message names the rank. officeRankName is captured by the callback below
            		// and must stay effectively final.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			// Two village entries are written, the conquest and then the appointment,
            			// both in category "13". This order is the order they are inserted.
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	// The appointment entry repeats the same rank name shown in the dialog
                        	// message.
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				// After a rank award the player stays in AroundActivity on the
		    				// completed area.
		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿全国制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){

                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国全国制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
            		// Completing area 6 from start area 1 is the last home-side area in this
            		// branch. No rank is given, and the player moves to UnityActivity instead of
            		// back to AroundActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");

		    				// UnityActivity is started without the "area" extra. This is the same
		    				// in every branch that leads there.
		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		// Area 8 ends the campaign in every start branch: its OK goes to
            		// GameOverActivity with no extras.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				// No rank changes here. Only the village history entry is written
		    				// before the game-over screen.
		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	// 途中の国は領地画面にもどる
            	}else{

    				// An ordinary capture that does not complete an area writes no history and
    				// changes no rank here. It returns straight to AroundActivity on the captured
    				// area.
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
            	}
    		//関東から制圧した場合
    		}else if(beginArea == 2){
    			// 関東全国制圧した場合
            	if(area == 2 && underControllCountryNum + allianceCountryNum == 11){
            		// From start area 2 the home total is 11, one less than the 12 needed for area
            		// 2 from other starts.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
	                    	//村の歴史に登録
	                    	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
                	// From start area 2, area 1 is the second area and gives rank 65, the same
                	// reward that area 2 gives from start area 1.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿全国制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){

                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国全国制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
    				
            	}
    		//中部・近畿から制圧した場合
    		}else if(beginArea == 3){
    			// 中部・近畿全国制圧した場合
            	if(area == 3 && underControllCountryNum + allianceCountryNum == 21){
            		// From start area 3 the home total is 21, against 22 from other starts.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            	        	//村の歴史に登録
            	        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国全国制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	// From start area 3 the ladder runs west first: area 4 gives 65, area 5 gives
                	// 155, area 6 gives 258 and area 2 gives 284. Area 1, the sixth, goes to
                	// UnityActivity.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
            		// For this start, area 6 gives a rank (258). From start areas 1 and 2, area 6
            		// goes to UnityActivity without a rank.
            		if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		// Kanto is the fifth area from this start, so it gives the highest area
            		// reward, 284.
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		// From start areas 3, 4, 5 and 6, area 1 is the last home-side area. Its
            		// dialog has no rank and it leads to UnityActivity.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				// No "area" extra is passed, the same as in the other UnityActivity
		    				// paths.
		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();

            	}
    		//中国から制圧した場合
    		}else if(beginArea == 4){
    			// 中国・四国全国制圧した場合
            	if(area == 4 && underControllCountryNum + allianceCountryNum == 8){
            		// From start area 4 the home total is 8, against 9 from other starts.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州全国制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// From start area 4 the order is area 5 (65), area 6 (155), area 3 (258), area
                	// 2 (284), then area 1 to UnityActivity.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿を制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){
            		if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);
            		
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
    				
            	}
    		//九州から制圧した場合
    		}else if(beginArea == 5){
    			// 九州全国制圧した場合
            	if(area == 5 && underControllCountryNum + allianceCountryNum == 7){
            		// From start area 5 the home total is 7, against 8 from other starts.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//琉球を制圧した場合
            	}else if(area == 6 && underControllCountryNum + allianceCountryNum == 1){
                	// From start area 5 the order is area 6 (65), area 4 (155), area 3 (258), area
                	// 2 (284), then area 1 to UnityActivity.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国を制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿を制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){
            		if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);
            		
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();
    				
            	}
    		//琉球から制圧した場合
    		}else if(beginArea == 6){
    			// 琉球全国制圧した場合
            	if(area == 6 && underControllCountryNum + allianceCountryNum == 0){
            		// From start area 6 the home total is 0, so this fires when the area has no
            		// other controlled or allied country, against 1 from other starts.
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("琉球")
                    .setMessage("おめでとうございます。琉球を制圧しました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//九州を制圧した場合
            	}else if(area == 5 && underControllCountryNum + allianceCountryNum == 8){
                	// From start area 6 the order is area 5 (65), area 4 (155), area 3 (258), area
                	// 2 (284), then area 1 to UnityActivity.
                	if(officeRankId < 65){
	            		editor.putInt("officeRank", 65);
	            		editor.commit();
	            		officeRankId = 65;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("九州")
                    .setMessage("おめでとうございます。九州を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中国・四国を制圧した場合
            	}else if(area == 4 && underControllCountryNum + allianceCountryNum == 9){
                	if(officeRankId < 155){
	            		editor.putInt("officeRank", 155);
	            		editor.commit();
	            		officeRankId = 155;
                	}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中国・四国")
                    .setMessage("おめでとうございます。中国・四国を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//中部・近畿を制圧した場合
            	}else if(area == 3 && underControllCountryNum + allianceCountryNum == 22){
                	if(officeRankId < 258){
	            		editor.putInt("officeRank", 258);
	            		editor.commit();
	            		officeRankId = 258;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);
            		
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("中部・近畿")
                    .setMessage("おめでとうございます。中部・近畿を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//関東を制圧した場合
            	}else if(area == 2 && underControllCountryNum + allianceCountryNum == 12){
            		if(officeRankId < 284){
	            		editor.putInt("officeRank", 284);
	            		editor.commit();
	            		officeRankId = 284;
            		}
            		String officeRankName = myojiSamuraiDiagnosticData.getByRank(officeRankId);
            		myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, officeRankId);

            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("関東")
                    .setMessage("おめでとうございます。関東を制圧し、"+officeRankName+"に任命されました。\n次の地域に進むために官位を上げましょう。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました","13");
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+officeRankName+"」に任命されました！","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//東北・蝦夷を制圧した場合
            	}else if(area == 1 && underControllCountryNum + allianceCountryNum == 9){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("東北・蝦夷")
                    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
        	               	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, UnityActivity.class);
		    				startActivity(intent);

		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//朝鮮を制圧した場合
            	}else if(area == 7 && underControllCountryNum + allianceCountryNum == 8){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("朝鮮")
                    .setMessage("おめでとうございます。朝鮮を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
		    				intent.putExtra("area", area);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);
            	//台湾・明を制圧した場合
            	}else if(area == 8 && underControllCountryNum + allianceCountryNum == 4){
            		new AlertDialog.Builder(new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme))
                    .setTitle("台湾・明")
                    .setMessage("おめでとうございます。台湾・明を制圧しました。")
            		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
                        	//村の歴史に登録
                        	myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました","13");

		    				Intent intent = new Intent(AroundBattleActivity.this, GameOverActivity.class);
		    				startActivity(intent);
		    				try{
		    					Thread.sleep(1000);
		    				}catch(Exception e){
		    				}
		    				finish();
            			}
            		}).show().setCanceledOnTouchOutside(false);

            	// 途中の国は領地画面にもどる
            	}else{
            		
    				Intent intent = new Intent(AroundBattleActivity.this, AroundActivity.class);
    				intent.putExtra("area", area);
    				startActivity(intent);
    				try{
    					Thread.sleep(1000);
    				}catch(Exception e){
    				}
    				finish();

            	}
    		}
        	}
        }
    };


}
