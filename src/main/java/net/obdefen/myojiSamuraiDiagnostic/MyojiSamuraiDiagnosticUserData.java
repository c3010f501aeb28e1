/*
 * Keeps the game's per-user state in a local SQLite database: owned items, timed items in use,
 * residents grouped by surname, countries, several history logs, key/value defaults, asked
 * questions and button-link access records. One shared helper comes from getInstance, and each
 * public method opens the database through getReadableDatabase or getWritableDatabase, runs one
 * query or write, and copies result rows into HashMaps keyed by column name. Writes run inside a
 * transaction. Item counts, countries, ineHistory counters and defaults are upserts: the code
 * first tries a read or an insert, then updates the existing row. No state is shared beyond the
 * singleton and the database file.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyojiSamuraiDiagnosticUserData extends SQLiteOpenHelper{
	
	/**
	 * The one shared helper, created lazily by getInstance and kept for the life of the process.
	 */
	private static MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData = null;
	
	AssetManager assets;
	
	/**
	 * Private so that getInstance is the only way to build the helper. The database file name and
	 * schema version 1 are fixed here, and SQLiteOpenHelper does not open or create the file until
	 * the first getReadableDatabase or getWritableDatabase call.
	 */
	private MyojiSamuraiDiagnosticUserData(Context context, AssetManager assets) {
		super(context, "myojiSamuraiDiagnosticUser.db", null, 1);
		this.assets = assets;
	}
	
    @Override  
    public void onOpen(SQLiteDatabase db) {  
           super.onOpen(db);
           db.disableWriteAheadLogging();
    }  
    
	/**
	 * Called by SQLiteOpenHelper only when the database file does not exist yet, so edits to these
	 * statements reach only new databases. onUpgrade runs no statements, and existing installs
	 * keep their old tables. The item table has no key, so one row per item_id holds only because
	 * insertItem reads before it writes. ineHistory and defaults use PRIMARY KEY columns, and
	 * their insert methods rely on a failed insert to switch to an update.
	 */
	public void onCreate(SQLiteDatabase db) {

		//商品をつくる
		db.execSQL("CREATE TABLE IF NOT EXISTS item "
	                + "(item_id INTEGER, item_name TEXT, item_count INTEGER, item_kind TEXT, item_text TEXT, " +
	                "item_image TEXT, item_effect TEXT, item_effect_text TEXT, item_effect_time INTEGER, " +
	                "item_effect_percent INTEGER, item_fit TEXT, item_rare TEXT); "
	                );
		
		//使用中のアイテムをつくる
		db.execSQL("CREATE TABLE IF NOT EXISTS used_item "
	                + "(item_id INTEGER, item_name TEXT, item_kind TEXT, item_text TEXT, " +
	                "item_image TEXT, item_effect TEXT, item_effect_time INTEGER, " +
	                "item_effect_percent INTEGER, item_from INTEGER); "
	                );

		//居住者をつくる
		db.execSQL("CREATE TABLE IF NOT EXISTS resident "
	                + "(myoji TEXT, population INTEGER, comming_kind TEXT, resident_kind TEXT, own_flg TEXT, comming_date INTEGER); "
	                );
		//国をつくる
		db.execSQL("CREATE TABLE IF NOT EXISTS country "
	                + "(country_id INTEGER, country_name TEXT, kind TEXT,area INTEGER); "
	                /*
	                 * kind :
	                 * 2:属国
	                 * 3:同盟国
	                 */
	                );
		
		//村の歴史を作る
		db.execSQL("CREATE TABLE IF NOT EXISTS villageHistory "
	                + "(message TEXT, history_kind TEXT, history_time INTEGER); "
		                + " "
	                );		
		
		//地位の歴史を作る
		db.execSQL("CREATE TABLE IF NOT EXISTS officeRankHistory "
				+ "(office_rank_name TEXT,office_rank INTEGER,office_rank_date INTEGER); "
					+ " "
				);
		
		//インエの利用履歴を作る
		db.execSQL("CREATE TABLE IF NOT EXISTS ineUseHistory "
				+ "(ine_use_kind TEXT,item_name TEXT,item_kind TEXT,item_image TEXT,ine INTEGER," +
				"current_ine INTEGER,ine_use_date INTEGER); "
					+ " "
				);
		
		//インエの履歴を作る(ine_kindごとに1行、insertIneHistoryが重複時にine_countを増やす)
		db.execSQL("CREATE TABLE IF NOT EXISTS ineHistory "
				+ "(ine_kind TEXT PRIMARY KEY, ine_count INTEGER); "
				);
		
		//その他のデータを保存する
		db.execSQL("CREATE TABLE IF NOT EXISTS defaults "
				+ "(key_name TEXT PRIMARY KEY, val TEXT); "
					+ " "
				);
		
		//出題された問題の歴史を作る
		db.execSQL("CREATE TABLE IF NOT EXISTS questionHistory "
				+ "(question_kind TEXT,question_id INTEGER,correct TEXT,level TEXT,question_date INTEGER); "
					+ " "
				);
		
		//ボタンリンクのアクセス記録を作る
		db.execSQL("CREATE TABLE IF NOT EXISTS buttonLinkAccessTemp "
				+ "(_id integer PRIMARY KEY AUTOINCREMENT , buttonName text , year integer , month integer , day integer ); "
					+ " "
				);
		
	}
	/**
	 * Runs no statements. With the version fixed at 1, SQLiteOpenHelper has no older version to
	 * upgrade from.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Synchronized so that two threads calling at the same time cannot build two helpers. After
	 * the first call, the context and assets arguments are ignored and the first instance is
	 * returned.
	 */
	public static synchronized MyojiSamuraiDiagnosticUserData getInstance(Context context, AssetManager assets) {
		if (myojiSamuraiDiagnosticUserData == null) {
			myojiSamuraiDiagnosticUserData = new MyojiSamuraiDiagnosticUserData(context, assets);
		}
		return myojiSamuraiDiagnosticUserData;
	}
	
	
	//アイテムを増やす
	public void insertItem(Map item){
		// Adds one unit of an item. When no row exists yet, every key read below must be present
		// in the map: a missing key makes toString throw a NullPointerException. For an existing
		// row, only item_id is read.
		SQLiteDatabase db = this.getWritableDatabase();
		//データ取得する
		Cursor cur = db.rawQuery("SELECT item_count FROM item WHERE item_id = ? "
				,new String[]{item.get("item_id").toString()});
		// An existing row only gets its count raised, for example 3 to 4, and keeps its other
		// columns. A missing item is inserted with a count of 1.
		if(cur.moveToNext()){
			int count = cur.getInt(0);
			//トランザクション処理
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("item_count", count+1);
			
			db.update("item", values, "item_id=" + item.get("item_id").toString(), null);
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			//アイテムを作るのみ
			//トランザクション処理
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("item_id", item.get("item_id").toString());
			values.put("item_name", item.get("item_name").toString());
			values.put("item_count", 1);
			values.put("item_kind", item.get("item_kind").toString());
			values.put("item_text", item.get("item_text").toString());
			values.put("item_image", item.get("item_image").toString());
			values.put("item_effect", item.get("item_effect").toString());
			values.put("item_effect_time", item.get("item_effect_time").toString());
			values.put("item_effect_percent", item.get("item_effect_percent").toString());
			// New items start unequipped ("0"). Only fitItem changes this, and getFitItems and the
			// offense and defense sums count only rows whose item_fit is '1'.
			values.put("item_fit", "0");
			values.put("item_rare", item.get("item_rare").toString());
			
			db.insert("item", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}
		if(cur != null){
			cur.close();
		}
	}
	
	//アイテムを複数増やす
	public void insertItem(Map item, int count){
		// Same flow as insertItem, but adds count units. An existing count of 2 plus count 5
		// becomes 7, and a new row starts at count. With count 0 and no existing row, a row with
		// item_count 0 is created.
		SQLiteDatabase db = this.getWritableDatabase();
		//データ取得する
		Cursor cur = db.rawQuery("SELECT item_count FROM item WHERE item_id = ? "
				,new String[]{item.get("item_id").toString()});
		if(cur.moveToNext()){
			int item_count = cur.getInt(0);
			//トランザクション処理
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("item_count", item_count + count);
			
			db.update("item", values, "item_id=" + item.get("item_id").toString(), null);
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			//アイテムを作るのみ
			//トランザクション処理
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("item_id", item.get("item_id").toString());
			values.put("item_name", item.get("item_name").toString());
			values.put("item_count", count);
			values.put("item_kind", item.get("item_kind").toString());
			values.put("item_text", item.get("item_text").toString());
			values.put("item_image", item.get("item_image").toString());
			values.put("item_effect", item.get("item_effect").toString());
			values.put("item_effect_time", item.get("item_effect_time").toString());
			values.put("item_effect_percent", item.get("item_effect_percent").toString());
			values.put("item_fit", "0");
			values.put("item_rare", item.get("item_rare").toString());
			
			db.insert("item", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}
		if(cur != null){
			cur.close();
		}
	}
	
	//アイテムを減らす
	public void useItem(Map item){
		// Removes one unit of an item. A count above 1 is lowered by one, for example 2 to 1. A
		// count of 1 or less deletes the row. When no row exists, nothing is written.
		SQLiteDatabase db = this.getWritableDatabase();
		
		//データ取得する
		Cursor cur = db.rawQuery("SELECT item_count FROM item WHERE item_id = ? "
				,new String[]{item.get("item_id").toString()});
		if(cur.moveToNext()){
			int count = cur.getInt(0);
			if(count > 1){
				//トランザクション処理
				db.beginTransaction();
				
				ContentValues values = new ContentValues();
				values.put("item_count", count-1);
				
				db.update("item", values, "item_id=" + item.get("item_id").toString(), null);
				db.setTransactionSuccessful();
				db.endTransaction();
				
			} else {
				//アイテムをすべて使うので削除
				db.beginTransaction();
				db.delete("item", "item_id=" + item.get("item_id").toString(), null);
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		if(cur != null){
			cur.close();
		}
	}
	
	//すべてのアイテムを取得する
	public List getItems(){
		// Returns every named item ordered by item_id, one map per row. item_effect_percent comes
		// back as a Double and item_fit as a String, so callers comparing the fit flag must
		// compare against "1" or "0".
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_count,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_rare,item_fit " +
				"FROM item WHERE item_name IS NOT NULL order by item_id",new String[]{});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_count", cur.getInt(2));
			map.put("item_kind", cur.getString(3));
			map.put("item_text", cur.getString(4));
			map.put("item_image", cur.getString(5));
			map.put("item_effect", cur.getString(6));
			map.put("item_effect_time", cur.getInt(7));
			map.put("item_effect_percent", cur.getDouble(8));
			map.put("item_rare", cur.getString(9));
			map.put("item_fit", cur.getString(10));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	
	//換えられるアイテムを取得する
	public List getChangeItems(){
		// Same row shape as getItems, but only for item ids 2 and 6, and only those of them that
		// are currently owned.
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_count,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_rare,item_fit " +
				"FROM item WHERE item_id in(2,6) order by item_id",new String[]{});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_count", cur.getInt(2));
			map.put("item_kind", cur.getString(3));
			map.put("item_text", cur.getString(4));
			map.put("item_image", cur.getString(5));
			map.put("item_effect", cur.getString(6));
			map.put("item_effect_time", cur.getInt(7));
			map.put("item_effect_percent", cur.getDouble(8));
			map.put("item_rare", cur.getString(9));
			map.put("item_fit", cur.getString(10));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	
	//建物アイテムを取得する
	public List getBuildingItems(){
		// Returns owned items whose item_kind is the text '4', in item_id order.
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_count,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_rare,item_fit " +
				"FROM item WHERE item_kind='4' order by item_id",new String[]{});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_count", cur.getInt(2));
			map.put("item_kind", cur.getString(3));
			map.put("item_text", cur.getString(4));
			map.put("item_image", cur.getString(5));
			map.put("item_effect", cur.getString(6));
			map.put("item_effect_time", cur.getInt(7));
			map.put("item_effect_percent", cur.getDouble(8));
			map.put("item_rare", cur.getString(9));
			map.put("item_fit", cur.getString(10));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	
	//装備したアイテムを取得する
	public List getFitItems(){
		// Returns equipped items of kind '2' or '3' with a name, sorted by item_effect_percent
		// from highest to lowest, so the strongest effect comes first.
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_count,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_rare,item_fit " +
				"FROM item where item_fit = ? AND item_kind IN ('2','3') AND item_name IS NOT NULL order by item_effect_percent DESC"
				,new String[]{"1"});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_count", cur.getInt(2));
			map.put("item_kind", cur.getString(3));
			map.put("item_text", cur.getString(4));
			map.put("item_image", cur.getString(5));
			map.put("item_effect", cur.getString(6));
			map.put("item_effect_time", cur.getInt(7));
			map.put("item_effect_percent", cur.getDouble(8));
			map.put("item_rare", cur.getString(9));
			map.put("item_fit", cur.getString(10));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	
	//アイテムを変更する
	public void changeItem(int item_id, int count){
		// Subtracts count from the stored item_count, for example 5 minus 2 leaves 3. Unlike
		// useItem, it does not delete the row when the result reaches zero or less, and it writes
		// nothing when the item is not owned.
		SQLiteDatabase db = this.getWritableDatabase();
		//データ取得する
		Cursor cur = db.rawQuery("SELECT item_count FROM item WHERE item_id = ? "
				,new String[]{Integer.toString(item_id)});
		if(cur.moveToNext()){
			int now_count = cur.getInt(0);
			//トランザクション処理
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("item_count", now_count - count);
			
			db.update("item", values, "item_id=" + item_id, null);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		if(cur != null){
			cur.close();
		}
	}
	
	//アイテムを装備する
	public void fitItem(int item_id, String fit){
		// Writes the fit flag verbatim, so passing "1" equips and "0" unequips as far as the fit
		// queries are concerned. An id with no row updates nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("item_fit", fit);
		
		db.update("item", values, "item_id=" + item_id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	//装備したアイテムの攻撃効果を取得する
	public double getFitEffectOffense(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Multiplies each equipped row's percent by its count and adds the results. Equipped rows
		// with effect 3 of 5 x 2 and 3 x 1 give 13. COALESCE turns the NULL that SUM returns for
		// no rows into 0.
		Cursor cur = db.rawQuery("SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS fit_effect " +
				"FROM item WHERE item_effect=? AND item_fit='1' "
				,new String[]{Integer.toString(3)});
		double fit_effect = 0;
		if(cur.moveToNext()){
			fit_effect = cur.getDouble(0);
		}
		if(cur != null){
			cur.close();
		}
		return fit_effect;
	}
	//装備したアイテムの守備効果を取得する
	public double getFitEffectDefense(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Same sum as getFitEffectOffense, but over equipped rows whose item_effect is 4.
		Cursor cur = db.rawQuery("SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS fit_effect " +
				"FROM item WHERE item_effect=? AND item_fit='1' "
				,new String[]{Integer.toString(4)});
		double fit_effect = 0;
		if(cur.moveToNext()){
			fit_effect = cur.getDouble(0);
		}
		if(cur != null){
			cur.close();
		}
		return fit_effect;
	}
	
	//建物アイテムの守備効果を取得する
	public double getFitEffectDefenseBuildings(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Sums percent times count for rows with effect 4 and kind 4, whatever their fit flag, so
		// buildings count without being equipped.
		Cursor cur = db.rawQuery("SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS fit_effect " +
				"FROM item WHERE item_effect=? AND item_kind=4 "
				,new String[]{Integer.toString(4)});
		double fit_effect = 0;
		if(cur.moveToNext()){
			fit_effect = cur.getDouble(0);
		}
		if(cur != null){
			cur.close();
		}
		return fit_effect;
	}
	
	//アイテムの種類でアイテムを取得する
	public List getItemsByKind(String item_kind){
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Returns items of one kind without the item_name NOT NULL filter or the ORDER BY that
		// getItems uses, so row order is whatever SQLite returns.
		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_count,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_rare,item_fit " +
				"FROM item WHERE item_kind=?",new String[]{item_kind});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_count", cur.getInt(2));
			map.put("item_kind", cur.getString(3));
			map.put("item_text", cur.getString(4));
			map.put("item_image", cur.getString(5));
			map.put("item_effect", cur.getString(6));
			map.put("item_effect_time", cur.getInt(7));
			map.put("item_effect_percent", cur.getDouble(8));
			map.put("item_rare", cur.getString(9));
			map.put("item_fit", cur.getString(10));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	
	//レアアイテムを取得する
	public List getRareItems(){
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Returns items whose item_rare column is the text '1', in no set order.
		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_count,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_rare,item_fit " +
				"FROM item WHERE item_rare='1'",new String[]{});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_count", cur.getInt(2));
			map.put("item_kind", cur.getString(3));
			map.put("item_text", cur.getString(4));
			map.put("item_image", cur.getString(5));
			map.put("item_effect", cur.getString(6));
			map.put("item_effect_time", cur.getInt(7));
			map.put("item_effect_percent", cur.getDouble(8));
			map.put("item_rare", cur.getString(9));
			map.put("item_fit", cur.getString(10));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	
	//アイテムを保有しているかを調べる
	public boolean isOwnedItem(int item_id){
		// True as soon as any row with this id exists, even one that changeItem has brought to a
		// count of zero or below.
		boolean is_owned = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT item_id FROM item WHERE item_id=? "
				,new String[]{Integer.toString(item_id)});
		if(cur.moveToNext()){
			is_owned = true;
		}
		if(cur != null){
			cur.close();
		}
		return is_owned;
	}
	//悪い宿駅の数を所得する
	public double getDecreaseVisit(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Sums percent times count over every owned item with effect 8, equipped or not. Returns 0
		// when none exist.
		Cursor cur = db.rawQuery("SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS visit " +
				"FROM item WHERE item_effect=? "
				,new String[]{Integer.toString(8)});
		double visit = 0;
		if(cur.moveToNext()){
			visit = cur.getDouble(0);
		}
		if(cur != null){
			cur.close();
		}
		return visit;
	}
	//悪い信仰の数を所得する
	public double getDecreaseComeFamous(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Sums percent times count for effect 9. The column alias is never used, because the value
		// is read by position.
		Cursor cur = db.rawQuery("SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS visit " +
				"FROM item WHERE item_effect=? "
				,new String[]{Integer.toString(9)});
		double comeFamous = 0;
		if(cur.moveToNext()){
			comeFamous = cur.getDouble(0);
		}
		if(cur != null){
			cur.close();
		}
		return comeFamous;
	}
	//宗教の削減される数を所得する
	public double getDecreaseGod(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Sums percent times count for effect 7 across all owned items, returning 0 when none
		// match.
		Cursor cur = db.rawQuery("SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS god " +
				"FROM item WHERE item_effect=? "
				,new String[]{Integer.toString(7)});
		double god = 0;
		if(cur.moveToNext()){
			god = cur.getDouble(0);
		}
		if(cur != null){
			cur.close();
		}
		return god;
	}
	//アイテムを削除する
	public void deleteItem(int item_id){
		// Drops the item outright, whatever its count, unlike useItem which lowers the count by
		// one.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		db.execSQL( "DELETE FROM item WHERE item_id= " + item_id);
	    db.setTransactionSuccessful();
	    db.endTransaction();
	}
	
	//使用開始したアイテムを登録する
	public void insertUsedItem(Map item){
		// Records an item as started now. item_id and item_effect_time must parse as integers and
		// item_effect_percent as a double, or a NumberFormatException is thrown before the insert.
		// Each call adds a new row and older rows stay in the table.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("item_id", Integer.parseInt(item.get("item_id").toString()));
		values.put("item_name", item.get("item_name").toString());
		values.put("item_kind", item.get("item_kind").toString());
		values.put("item_text", item.get("item_text").toString());
		values.put("item_image", item.get("item_image").toString());
		values.put("item_effect", item.get("item_effect").toString());
		values.put("item_effect_time", Integer.parseInt(item.get("item_effect_time").toString()));
		values.put("item_effect_percent", Double.parseDouble(item.get("item_effect_percent").toString()));
		// The start time is epoch milliseconds, while item_effect_time is treated as seconds by
		// the queries below, which multiply it by 1000.
		values.put("item_from", System.currentTimeMillis());
		
		db.insert("used_item", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	//使用中のアイテムを取得する
	public List getUsedItems(){
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		// A row counts as active while start plus duration lies after the current time. A row
		// started at 10,000,000 ms with a 60 s duration stays active until 10,060,000 ms.
		// strftime('%s','now') gives whole seconds, so the cutoff moves in one-second steps.
		// Expired rows stay in the table and are only filtered out.
		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_from " +
				"FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000"
				,new String[]{});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_kind", cur.getString(2));
			map.put("item_text", cur.getString(3));
			map.put("item_image", cur.getString(4));
			map.put("item_effect", cur.getString(5));
			map.put("item_effect_time", cur.getInt(6));
			map.put("item_effect_percent", cur.getDouble(7));
			// item_from is returned as a Double, not a Long.
			map.put("item_from", cur.getDouble(8));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	//効果が上昇する使用中のアイテムを取得する
	public List getIncreaseItems(){
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		// Same active-time filter as getUsedItems, limited to active items with effect 1, 2 or 30.
		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_from " +
				"FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000 " +
						"AND item_effect in (?,?,?) "
				,new String[]{"1","2","30"});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_kind", cur.getString(2));
			map.put("item_text", cur.getString(3));
			map.put("item_image", cur.getString(4));
			map.put("item_effect", cur.getString(5));
			map.put("item_effect_time", cur.getInt(6));
			map.put("item_effect_percent", cur.getDouble(7));
			map.put("item_from", cur.getDouble(8));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}

	//効果が上昇する使用中のアイテムを取得する
	//ダイアログ用
	public List getIncreaseItemsForDialog(){
		List items = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();

		// Same as getIncreaseItems, but effect 3 is also allowed, so the dialog also lists those
		// active items.
		Cursor cur = db.rawQuery("SELECT item_id,item_name,item_kind,item_text,item_image," +
				"item_effect,item_effect_time,item_effect_percent,item_from " +
				"FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000 " +
						"AND item_effect IN (?,?,?,?) "
				,new String[]{"1","2","3","30"});
		while (cur.moveToNext()) {
			Map map = new HashMap();
			map.put("item_id", cur.getInt(0));
			map.put("item_name", cur.getString(1));
			map.put("item_kind", cur.getString(2));
			map.put("item_text", cur.getString(3));
			map.put("item_image", cur.getString(4));
			map.put("item_effect", cur.getString(5));
			map.put("item_effect_time", cur.getInt(6));
			map.put("item_effect_percent", cur.getDouble(7));
			map.put("item_from", cur.getDouble(8));
			items.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return items;
	}
	

	//居住者を増やす
	public void insertResident(String myoji, int population, String comming_kind, String resident_kind, String own_flg){
		// Always inserts a new row, so one surname builds up several rows whose populations the
		// read methods add together.
		SQLiteDatabase db = this.getWritableDatabase();
		
		//既存の情報を確認する
		Cursor cur = db.rawQuery
				("SELECT myoji, population, comming_kind, resident_kind, own_flg, comming_date " +
						"FROM resident WHERE myoji = ? "
						,new String[]{myoji});
		// When the surname already has rows, the resident_kind and own_flg of the first row
		// returned replace the arguments, so a surname keeps its existing status whatever the
		// caller passes.
		if(cur.moveToNext()){
			//既存の居住者のステータスを優先する
			if(!cur.getString(3).equals(resident_kind)){
				resident_kind = cur.getString(3);
			}
			if(!cur.getString(4).equals(own_flg)){
				own_flg = cur.getString(4);
			}
		}
		if(cur != null){
			cur.close();
		}
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("myoji", myoji);
		values.put("population", population);
		values.put("comming_kind", comming_kind);
		values.put("resident_kind", resident_kind);
		values.put("own_flg", own_flg);
		// Arrival time in epoch milliseconds. getResident orders groups by the latest of these,
		// and the per-surname overload orders rows by them.
		values.put("comming_date", System.currentTimeMillis());
		
		db.insert("resident", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	//人口をなんぼ持っているかを取得する
	public int getPopulation(){
		int population = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Total population across all rows with a surname. With no rows, SUM yields NULL, which
		// getInt reads as 0.
		Cursor cur = db.rawQuery("SELECT SUM(population) AS population FROM resident WHERE myoji IS NOT NULL",new String[]{});
		if(cur.moveToNext()){
			population = cur.getInt(0);
		}
		if(cur != null){
			cur.close();
		}
		return population;
	}
	
	//居住者を取得する
	public List getResident(){
		List resident = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Groups rows by surname, kind and flag, so rows of 3 and 4 for one surname become one
		// entry of 7. Groups are ordered with the highest own_flg text first, then by larger
		// population, then by the earlier of their latest arrival times.
		Cursor cur = db.rawQuery
				("SELECT myoji, SUM(population) as population, resident_kind, " +
						"own_flg,max(comming_date) as comming_date FROM resident " +
						"WHERE myoji IS NOT NULL " +
						"GROUP BY myoji, resident_kind, own_flg " +
						"ORDER BY own_flg DESC, population DESC,comming_date ASC "
						,new String[]{});
		while(cur.moveToNext()){
			Map map = new HashMap();
			map.put("myoji", cur.getString(0));
			map.put("population", cur.getInt(1));
			map.put("resident_kind", cur.getString(2));
			map.put("own_flg", cur.getString(3));
			resident.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return resident;
	}

	//人口2以上の居住者を取得する
	public List getResident2(){
		List resident = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// The population >= 2 filter is applied to each row before grouping. For rows of 1, 3 and
		// 2, only 3 and 2 are summed, giving 5. The map reads columns 3 and 4 because column 2 is
		// the raw per-row population.
		Cursor cur = db.rawQuery
				("SELECT myoji, SUM(population) as population, population, resident_kind, " +
						"own_flg FROM resident where population >= 2 " +
						"AND myoji IS NOT NULL " +
						"GROUP BY myoji, resident_kind, own_flg " +
						"ORDER BY population DESC "
						,new String[]{});
		while(cur.moveToNext()){
			Map map = new HashMap();
			map.put("myoji", cur.getString(0));
			map.put("population", cur.getInt(1));
			map.put("resident_kind", cur.getString(3));
			map.put("own_flg", cur.getString(4));
			resident.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return resident;
	}
	
	//反乱する苗字をわりだす。
	public String getRevolutionResident(){
		String myoji = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Picks one random surname group with a non-zero resident_kind and a summed population
		// above 5, for example rows of 4 and 3 totalling 7. Returns an empty string when no group
		// qualifies.
		Cursor cur = db.rawQuery( 
				"SELECT myoji, population, resident_kind, own_flg" +
						" FROM (SELECT myoji, SUM(population) as population, resident_kind, " +
						"own_flg FROM resident GROUP BY myoji, resident_kind, own_flg)" +
						" WHERE resident_kind<>0 AND population>5 AND myoji IS NOT NULL " +
						"ORDER BY RANDOM() LIMIT 1"
						,new String[]{});
		if(cur.moveToNext()){
			myoji = cur.getString(0);
		}
		if(cur != null){
			cur.close();
		}
		return myoji;
	}

	//主人でない人口をとりだす。
	public Map getAwayResident(){
		Map resident = new HashMap();
		SQLiteDatabase db = this.getReadableDatabase();
		// Picks one random surname group whose own_flg is not '1'. Returns an empty map when every
		// resident has the flag or the table is empty.
		Cursor cur = db.rawQuery( 
				"SELECT myoji, SUM(population) as population, resident_kind, own_flg" +
						" FROM resident WHERE own_flg<>? AND myoji IS NOT NULL GROUP BY myoji, resident_kind, own_flg " +
						"ORDER BY RANDOM() LIMIT 1"
						,new String[]{"1"});
		if(cur.moveToNext()){
			resident.put("myoji", cur.getString(0));
			resident.put("population", cur.getInt(1));
			resident.put("resident_kind", cur.getString(2));
			resident.put("own_flg", cur.getString(3));
		}
		if(cur != null){
			cur.close();
		}
		return resident;
	}
	//苗字の人口を調べる
	public int getMyojiPopulation(String myoji){
		int population = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Total population of one surname. Returns 0 when the surname has no rows, because the
		// GROUP BY then yields no row at all.
		Cursor cur = db.rawQuery( 
				"SELECT SUM(population) as population" +
				" FROM resident WHERE myoji=? GROUP BY myoji"
				,new String[]{myoji});
		if(cur.moveToNext()){
			population = cur.getInt(0);
		}
		if(cur != null){
			cur.close();
		}
		return population;
	}
	
	//居住者を全員削除する
	public void deleteAllRegident(){
		// Empties the resident table. Surnames, populations and flags are all lost.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		db.execSQL( "DELETE FROM resident");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	//苗字を除名する
	public void deleteMyoji(String myoji){
		// Removes every row for the surname, so getMyojiPopulation returns 0 for it afterwards.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		db.execSQL( "DELETE FROM resident WHERE myoji= ?", new Object[]{myoji});
	    db.setTransactionSuccessful();
	    db.endTransaction();
	}
	
	//居住者を取得する
	public List getResident(String myoji){
		List resident = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Unlike the no-argument getResident, returns the raw rows of one surname, oldest first,
		// with comming_date as a Double.
		Cursor cur = db.rawQuery
				("SELECT myoji, population, comming_kind, resident_kind, own_flg, comming_date " +
						"FROM resident WHERE myoji = ? " +
						"ORDER BY comming_date "
						,new String[]{myoji});
		while(cur.moveToNext()){
			Map map = new HashMap();
			map.put("myoji", cur.getString(0));
			map.put("population", cur.getInt(1));
			map.put("comming_kind", cur.getString(2));
			map.put("resident_kind", cur.getString(3));
			map.put("own_flg", cur.getString(4));
			map.put("comming_date", cur.getDouble(5));
			resident.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return resident;
	}
	
	//国を取得する
	public Map getCountry(int country_id){
		Map country = new HashMap();
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns an empty map when the id is unknown, so callers must check for keys before
		// reading them.
		Cursor cur = db.rawQuery
				("SELECT country_id,country_name,kind,area " +
						"FROM country WHERE country_id=?",new String[]{Integer.toString(country_id)});
		if(cur.moveToNext()){
			country.put("country_id",cur.getInt(0));
			country.put("country_name",cur.getString(1));
			country.put("kind",cur.getString(2));
			country.put("area",cur.getInt(3));
		}
		if(cur != null){
			cur.close();
		}
		return country;
	}
	
	//属国の数を数える
	public int getUnderControllCountry(){
		int countries = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT COUNT(*) AS countries " +
						"FROM country WHERE kind='2'",new String[]{});
		if(cur.moveToNext()){
			countries = cur.getInt(0);
		}
		if(cur != null){
			cur.close();
		}
		return countries;
	}
	
	//同盟国の数を数える
	public int getAllianceCountry(){
		int countries = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT COUNT(*) AS countries " +
						"FROM country WHERE kind='3'",new String[]{});
		if(cur.moveToNext()){
			countries = cur.getInt(0);
		}
		if(cur != null){
			cur.close();
		}
		return countries;
	}
	//属国の数を数える
	public int getUnderControllCountry(int area){
		int countries = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT COUNT(*) AS countries " +
						"FROM country WHERE kind='2' AND area=? "
						,new String[]{Integer.toString(area)});
		if(cur.moveToNext()){
			countries = cur.getInt(0);
		}
		if(cur != null){
			cur.close();
		}
		return countries;
	}
	
	//同盟国の数を数える
	public int getAllianceCountry(int area){
		int countries = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT COUNT(*) AS countries " +
						"FROM country WHERE kind='3' AND area=? "
						,new String[]{Integer.toString(area)});
		if(cur.moveToNext()){
			countries = cur.getInt(0);
		}
		if(cur != null){
			cur.close();
		}
		return countries;
	}

	//国を登録する
	public void insertCountry(int country_id, String country_name, String kind, int area){
		// Upsert keyed on country_id. An existing country only gets its kind replaced; its name
		// and area keep their first stored values, and the name and area arguments are then
		// ignored.
		SQLiteDatabase db = this.getWritableDatabase();
		
		//データ取得する
		Cursor cur = db.rawQuery("SELECT * FROM country WHERE country_id = ? "
				,new String[]{Integer.toString(country_id)});
		if(cur.moveToNext()){
			//トランザクション処理
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("kind", kind);
			
			db.update("country", values, "country_id=?", new String[]{Integer.toString(country_id)});
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			//国を作るのみ
			//トランザクション処理
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("country_id", Integer.toString(country_id));
			values.put("country_name", country_name);
			values.put("kind", kind);
			values.put("area", Integer.toString(area));
			
			db.insert("country", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}
		if(cur != null){
			cur.close();
		}
	}
	
	//村の動きを取得する
	public List getVillageHistory(){
		// Returns every history entry, newest first, with history_time as a Long of epoch
		// milliseconds.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT message,history_kind,history_time " +
				"FROM villageHistory ORDER BY history_time DESC "
				,new String[]{});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("message", cur.getString(0));
			history.put("history_kind", cur.getString(1));
			history.put("history_time", cur.getLong(2));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//村の動きを取得する
	public List getVillageHistory(String kind){
		// Same as the no-argument version, filtered to one history_kind.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT message,history_kind,history_time " +
				"FROM villageHistory WHERE history_kind=? ORDER BY history_time DESC "
				,new String[]{kind});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("message", cur.getString(0));
			history.put("history_kind", cur.getString(1));
			history.put("history_time", cur.getLong(2));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//村の動きを取得する
	public List getVillageHistory(String kind1, String kind2){
		// Matches either kind. Passing the same kind twice acts like the one-kind overload.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT message,history_kind,history_time " +
				"FROM villageHistory WHERE history_kind in (?,?) ORDER BY history_time DESC "
				,new String[]{kind1, kind2});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("message", cur.getString(0));
			history.put("history_kind", cur.getString(1));
			history.put("history_time", cur.getLong(2));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//村の動きを取得する
	public List getVillageHistory(String kind1, String kind2, String kind3){
		// Matches any of three kinds, newest first.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT message,history_kind,history_time " +
				"FROM villageHistory WHERE history_kind in (?,?,?) ORDER BY history_time DESC "
				,new String[]{kind1, kind2, kind3});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("message", cur.getString(0));
			history.put("history_kind", cur.getString(1));
			history.put("history_time", cur.getLong(2));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//村の動きを挿入する
	public void insertVillageHistory(String message, String history_kind){
		// Appends one entry stamped with the current epoch milliseconds, which the
		// getVillageHistory methods sort on.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("message", message);
		values.put("history_kind", history_kind);
		values.put("history_time", System.currentTimeMillis());
		
		db.insert("villageHistory", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();

	}
	
	//インエの履歴を取得する
	public List getIneHistory(){
		// One row per ine_kind, ordered by the kind's text, with ine_count as a Long.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT ine_kind,ine_count " +
				"FROM ineHistory ORDER BY ine_kind "
				,new String[]{});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("ine_kind", cur.getString(0));
			history.put("ine_count", cur.getLong(1));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}

	//インエの履歴を挿入する
	public void insertIneHistory(String ine_kind){
		// Keeps one counter row per ine_kind. The first call for a kind inserts count 1. Later
		// calls hit the primary key, so SQLiteDatabase.insert returns -1 instead of throwing, and
		// the update below raises the count, for example 1 to 2. Both steps share one transaction.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("ine_kind", ine_kind);
		values.put("ine_count", 1);
		
		//挿入できなければ既存の件数を増やす
		if (db.insert("ineHistory", null, values) < 1) {
		db.execSQL("UPDATE ineHistory SET ine_count = ine_count+1 "
				+ "WHERE ine_kind = ?", new Object[]{ine_kind});
		}
		
		
		db.setTransactionSuccessful();
		db.endTransaction();

	}
	//地位の歴史を返す
	public List getOfficeRankHistory(){
		// All rank entries, newest first, with office_rank_date as a Double.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT office_rank_name,office_rank,office_rank_date " +
				"FROM officeRankHistory ORDER BY office_rank_date DESC "
				,new String[]{});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("office_rank_name", cur.getString(0));
			history.put("office_rank", cur.getInt(1));
			history.put("office_rank_date", cur.getDouble(2));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//地位の歴史を返す
	public Map getOfficeRankHistory(int office_rank){
		// Several rows can share a rank. The loop overwrites the map, so the last row the query
		// returns wins. An unknown rank gives an empty map. The date here is a Long, unlike the
		// Double in the list overload.
		Map history = new HashMap();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT office_rank_name,office_rank,office_rank_date " +
				"FROM officeRankHistory WHERE office_rank=? "
				,new String[]{Integer.toString(office_rank)});
		while(cur.moveToNext()){
			history.put("office_rank_name",cur.getString(0));
			history.put("office_rank",cur.getInt(1));
			history.put("office_rank_date",cur.getLong(2));
		}
		if(cur != null){
			cur.close();
		}
		return history;
	}

	//地位の歴史を挿入する
	public void insertOfficeRankHistory(String office_rank_name, int office_rank){
		// Appends a rank entry stamped with the current epoch milliseconds. Earlier entries for
		// the same rank are kept.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("office_rank_name", office_rank_name);
		values.put("office_rank", office_rank);
		values.put("office_rank_date", System.currentTimeMillis());
		
		db.insert("officeRankHistory", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();

	}
	
	//インエの利用履歴を取得する
	public List getIneUseHistory(){
		// Returns at most the 1000 newest named entries, with ine and current_ine as Long and
		// ine_use_date as Double.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT ine_use_kind,item_name,item_kind,item_image,ine,current_ine,ine_use_date " +
						"FROM ineUseHistory WHERE item_name IS NOT NULL ORDER BY ine_use_date DESC LIMIT 1000 "
				,new String[]{});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("ine_use_kind", cur.getString(0));
			history.put("item_name", cur.getString(1));
			history.put("item_kind", cur.getString(2));
			history.put("item_image", cur.getString(3));
			history.put("ine", cur.getLong(4));
			history.put("current_ine", cur.getLong(5));
			history.put("ine_use_date", cur.getDouble(6));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//インエの利用履歴を挿入する
	public void insertIneUseHistory(String ine_use_kind, String item_name, String item_kind, 
			String item_image, long ine, long current_ine){
		// Appends one usage entry stamped with the current epoch milliseconds. Older entries stay
		// in the table even beyond the 1000 that getIneUseHistory returns.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("ine_use_kind", ine_use_kind);
		values.put("item_name", item_name);
		values.put("item_kind", item_kind);
		values.put("item_image", item_image);
		values.put("ine", ine);
		values.put("current_ine", current_ine);
		values.put("ine_use_date", System.currentTimeMillis());
		
		db.insert("ineUseHistory", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();

	}
	
	//値を取得する
	public String getDefaults(String key_name){
		// Returns null when the key has never been stored. The primary key allows at most one
		// matching row, so the loop runs at most once.
		String val = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT val " +
				"FROM defaults WHERE key_name = ? "
				,new String[]{key_name});
		while(cur.moveToNext()){
		val = cur.getString(0);
		}
		if(cur != null){
		cur.close();
		}
		return val;
	}
	
	//値を登録する
	public void insertDefaults(String key_name, String val){
		// Upsert on key_name. A new key is inserted. An existing key makes insert return -1, and
		// the update then replaces its value, so storing "a" and then "b" leaves "b".
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("key_name", key_name);
		values.put("val", val);
		
		//キーが既にあれば値を更新する
		if (db.insert("defaults", null, values) < 1) {
		db.execSQL("UPDATE defaults SET val = ? "
				+ "WHERE key_name = ?", new Object[]{val, key_name});
		}
		
		
		db.setTransactionSuccessful();
		db.endTransaction();

	}
	
	//正解を数える
	public int getQuestionCorrect(){
		// Counts every correct answer ever recorded, not only the 200 that getQuestionHistory
		// returns.
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT COUNT(*) AS correctCount " +
				"FROM questionHistory WHERE correct='1'"
				,new String[]{});
		if(cur.moveToNext()){
			count = cur.getInt(0);
		}
		
		if(cur != null){
			cur.close();
		}
	
		return count;
	}
	
	//出題された問題をリストで返す
	public List getQuestionHistory(){
		// Returns the 200 most recently asked questions, newest first, with question_date as a
		// Long.
		List histories = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery
				("SELECT question_kind,question_id,correct,level,question_date " +
				"FROM questionHistory ORDER BY question_date DESC LIMIT 200 "
				,new String[]{});
		while(cur.moveToNext()){
			Map history = new HashMap();
			history.put("question_kind", cur.getString(0));
			history.put("question_id", cur.getInt(1));
			history.put("correct", cur.getString(2));
			history.put("level", cur.getString(3));
			history.put("question_date", cur.getLong(4));
			histories.add(history);
		}
		if(cur != null){
			cur.close();
		}
		return histories;
	}
	
	//問題履歴を登録する
	public void insertQuestionHistory(String question_kind, int question_id, String correct, String level){
		// Appends one asked question stamped with the current epoch milliseconds.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("question_kind", question_kind);
		values.put("question_id", question_id);
		values.put("correct", correct);
		values.put("level", level);
		values.put("question_date", System.currentTimeMillis());
		
		db.insert("questionHistory", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}	
	
	//データを返す
	public List buttonLinkAccessTemp(){
		List buttonLinkAccessTemp = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns records with the highest _id first. AUTOINCREMENT never reuses ids, so this is
		// insertion order reversed. year, month and day are stored as integers but read back as
		// strings, so a stored 7 comes back as "7".
		Cursor cur = db.rawQuery("SELECT _id, buttonName, year, month, day FROM buttonLinkAccessTemp ORDER BY _id DESC",
				new String[]{});
		while(cur.moveToNext()){
			Map map = new HashMap();
			map.put("_id", cur.getLong(0));
			map.put("buttonName", cur.getString(1));
			map.put("year", cur.getString(2));
			map.put("month", cur.getString(3));
			map.put("day", cur.getString(4));
			buttonLinkAccessTemp.add(map);
		}
		if(cur != null){
			cur.close();
		}
		return buttonLinkAccessTemp;
	}
	
	//データを保存する
	public boolean insertButtonLinkAccessTemp(String buttonName, int year, int month, int day){
		// _id is assigned by AUTOINCREMENT. The method returns true whether or not the insert
		// succeeded.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("buttonName", buttonName);
		values.put("year", year);
		values.put("month", month);
		values.put("day", day);
		
		db.insert("buttonLinkAccessTemp", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return true;
	}	
	
	//データを消す
	public boolean deleteButtonLinkAccessTemp(int id){
		// Deletes the record with this _id. An id with no record deletes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		//トランザクション処理
		db.beginTransaction();
		
		db.delete("buttonLinkAccessTemp", "_id=" + id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return false;
	}
}
