/*
 * Builds and serves a local SQLite database of read-only reference data. On first creation it
 * makes eight tables and fills each from a CSV asset of the same name. On upgrade from version 30
 * or below it empties and refills seven of them, leaving myoji as it was. Each load reads its
 * asset line by line, splits each line into fields and inserts them by position inside its own
 * nested transaction. Callers reach the query methods through the getInstance singleton; each runs
 * one parameterised SELECT, copies the row or rows into Maps keyed by column name and closes the
 * cursor.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because this extends SQLiteOpenHelper, the framework calls onCreate when the file has no schema
 * and onUpgrade when the stored version is below the one passed to super, each inside a
 * transaction it opens. Neither runs at construction; both run lazily on the first
 * getReadableDatabase call made by a query method.
 */
public class MyojiSamuraiDiagnosticData extends SQLiteOpenHelper {
    // インスタンス
    private static MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    /**
     * Holds the source of every CSV read by onCreate and onUpgrade. It is set once in the
     * constructor and kept for the life of the singleton, because those callbacks may run long
     * after construction, on first database access.
     */
    AssetManager assets;

    // コンストラクタ(privateにしてシングルトンにする)
    private MyojiSamuraiDiagnosticData(Context context, AssetManager assets) {
        // The file name and version 31 decide which callback runs: a device with no file gets
        // onCreate, and one whose file records a lower version gets onUpgrade. If this number is
        // raised without a matching branch in onUpgrade, an upgrade from 31 changes nothing but
        // the stored version.
        super(context, "myojiSamuraiDiagnostic.db", null, 31);
        this.assets = assets;
    }

    // DBを作成する(assetsから読み込んでDBに保存する)
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Reused by every load below; each line's split result overwrites it, so it never carries
        // fields from one file into the next.
        String[] text;

        //officeRank.csv
        db.execSQL("CREATE TABLE officeRank (color text " + ", name text " + ", rank integer PRIMARY KEY " + "); ");
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = assets.open("officeRank.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            // Begun only after the reader exists. br is non-null only from just before this call,
            // which is why the catch and finally test br: a non-null br means this transaction was
            // opened and must be ended.
            db.beginTransaction();
            // readLine strips the line terminator and returns null only at end of file. An empty
            // line is still returned; its split gives a one-element array, so text[1] throws and
            // the rest of the file is abandoned.
            while ((line = br.readLine()) != null) {
                // String.split keeps empty middle fields but drops trailing ones. "red,,3" gives
                // three fields, while "red,Lord," gives two, so text[2] throws. There is no
                // quoting, so a comma inside a field shifts every later column.
                text = line.split(",");
                ContentValues cv = new ContentValues();
                cv.put("color", text[0]);
                cv.put("name", text[1]);
                // Put as a String; the integer affinity of the column converts numeric text when
                // the row is stored.
                cv.put("rank", text[2]);
                db.insert("officeRank", null, cv);
            }
            // Marks the nested transaction for commit, and endTransaction on the next line closes
            // it. If any readLine or text index fails first, control skips both lines and the
            // catch ends the transaction without the mark.
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            // A file that fails after beginTransaction ends its transaction unsuccessfully, so the whole
            // create or upgrade that the helper runs around onCreate and onUpgrade is rolled back.
            if (null != br) db.endTransaction();

        } finally {
            // Guarded by br for the same reason as the catch: when assets.open throws, both is and
            // br are still null and there is nothing to close.
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //message.csv
        db.execSQL("CREATE TABLE message (id integer PRIMARY KEY " + ", message text " + ", rare text " + "); ");
        is = null;
        // Reset before each file so that this block's catch and finally test this file's reader,
        // not the previous file's reader, which is already closed.
        br = null;
        try {
            is = assets.open("message.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                text = line.split(",");
                ContentValues cv = new ContentValues();
                // id is the INTEGER PRIMARY KEY. rare stays text, and getMessageNormal and
                // getMessageRare later match it against the strings "0" and "1".
                cv.put("id", text[0]);
                cv.put("message", text[1]);
                cv.put("rare", text[2]);
                db.insert("message", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //myoji.csv
        db.execSQL("CREATE TABLE myoji (famous text " + ", count numeric " + ", myoji_kanji text " + ", rank integer PRIMARY KEY " + "); ");
        is = null;
        // Reset so that a failure opening myoji.csv leaves br null, and no transaction is ended
        // for this file.
        br = null;
        try {
            is = assets.open("myoji.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                text = line.split(",");
                ContentValues cv = new ContentValues();
                cv.put("famous", text[0]);
                // count is a NUMERIC column, so numeric text becomes an integer or real value and
                // anything else stays text; getMyoji later reads it back with getInt.
                cv.put("count", text[1]);
                cv.put("myoji_kanji", text[2]);
                // rank is the primary key that getMyojiByKanji returns and that getMyojiByRank and
                // getMyoji look up.
                cv.put("rank", text[3]);
                db.insert("myoji", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //item.csv
        db.execSQL("CREATE TABLE item (sort_order numeric " + ", item_id integer PRIMARY KEY" + ", item_name text " + ", item_price numeric " + ", item_kind text " + ", item_text text " + ", item_image text "
                + ", item_effect text " + ", item_effect_time numeric " + ", item_effect_percent numeric " + ", item_seller text " + ", item_grade text " + ", item_need numeric"
                + ",  item_rare text " + " ); ");
        is = null;
        br = null;
        try {
            is = assets.open("item.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                // Each line of item.csv must have 14 comma-separated fields, text[0] to text[13],
                // in the order of the put calls below. sort_order is stored but no query returns
                // it; getVillageItem only sorts by it.
                text = line.split(",");
                ContentValues cv = new ContentValues();
                cv.put("sort_order", text[0]);
                // item_id is the primary key, so a line that repeats an earlier id is dropped when
                // insert returns -1, and the load continues.
                cv.put("item_id", text[1]);
                cv.put("item_name", text[2]);
                cv.put("item_price", text[3]);
                cv.put("item_kind", text[4]);
                cv.put("item_text", text[5]);
                cv.put("item_image", text[6]);
                cv.put("item_effect", text[7]);
                cv.put("item_effect_time", text[8]);
                cv.put("item_effect_percent", text[9]);
                cv.put("item_seller", text[10]);
                cv.put("item_grade", text[11]);
                cv.put("item_need", text[12]);
                cv.put("item_rare", text[13]);
                db.insert("item", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //country.csv
        db.execSQL("CREATE TABLE country (country_id integer PRIMARY KEY" + ", head_name text " + ", country_name text " + ", attack_country_id text " + ", compatibility numeric " + ", treasure_item_id numeric "
                + ", power numeric " + ", top_left_x numeric " + ", top_left_y numeric " + ", top_right_x numeric " + ", top_right_y numeric " + ", bottom_left_x numeric "
                + ", bottom_left_y numeric " + ", bottom_right_x numeric " + ", bottom_right_y numeric " + ", fit_item_id text " + ", flag_x numeric " + ", flag_y numeric " + ", kind numeric" + ",  area numeric " + " ); ");
        is = null;
        // Reset so that this block's catch and finally see only the country reader.
        br = null;
        try {
            is = assets.open("country.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                // Unlike every other file, country.csv is split on tabs, so its fields may contain
                // commas. Each line needs 20 fields, text[0] to text[19].
                text = line.split("\t");
                ContentValues cv = new ContentValues();
                cv.put("country_id", text[0]);
                cv.put("head_name", text[1]);
                cv.put("country_name", text[2]);
                // attack_country_id and fit_item_id are text columns, and the query methods read
                // them back with getString, unlike the numeric columns around them.
                cv.put("attack_country_id", text[3]);
                cv.put("compatibility", text[4]);
                cv.put("treasure_item_id", text[5]);
                cv.put("power", text[6]);
                cv.put("top_left_x", text[7]);
                cv.put("top_left_y", text[8]);
                cv.put("top_right_x", text[9]);
                cv.put("top_right_y", text[10]);
                cv.put("bottom_left_x", text[11]);
                cv.put("bottom_left_y", text[12]);
                cv.put("bottom_right_x", text[13]);
                cv.put("bottom_right_y", text[14]);
                cv.put("fit_item_id", text[15]);
                cv.put("flag_x", text[16]);
                cv.put("flag_y", text[17]);
                cv.put("kind", text[18]);
                // area is the value that getCountries(int) filters on and that getHeadNames tests
                // with area <= 6.
                cv.put("area", text[19]);

                db.insert("country", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //comeFamous.csv
        db.execSQL("CREATE TABLE comeFamous (id integer PRIMARY KEY" + ", name text " + ", item_id integer" + ", myoji text " + " ); ");
        is = null;
        br = null;
        try {
            is = assets.open("comeFamous.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                // comeFamous.csv needs four fields per line: id, name, item_id and myoji.
                text = line.split(",");
                ContentValues cv = new ContentValues();
                cv.put("id", text[0]);
                cv.put("name", text[1]);
                // item_id has integer affinity; getComeFamous and getComeFamousExist return it as
                // Integer.
                cv.put("item_id", text[2]);
                cv.put("myoji", text[3]);

                db.insert("comeFamous", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //edoDaimyo.csv
        db.execSQL("CREATE TABLE edoDaimyo (id integer PRIMARY KEY" + ", name text " + ", kamon_name text" + ", kamon_id text" + ", myoji text" + ", kokudaka numeric" + ", daimyo_kind text" + ", catsle text" + " ); ");
        is = null;
        br = null;
        try {
            is = assets.open("edoDaimyo.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                // edoDaimyo.csv needs eight fields per line, text[0] to text[7], in the order of
                // the columns in the CREATE statement above.
                text = line.split(",");
                ContentValues cv = new ContentValues();
                cv.put("id", text[0]);
                cv.put("name", text[1]);
                cv.put("kamon_name", text[2]);
                cv.put("kamon_id", text[3]);
                cv.put("myoji", text[4]);
                // kokudaka, kamon_id and myoji are compared by getEdoDaimyoIncorrect, daimyo_kind
                // by getEdoDaimyoKindIncorrect and catsle by getEdoDaimyoCatsleIncorrect. Values
                // count as equal only when their stored text or numbers match exactly.
                cv.put("kokudaka", text[5]);
                cv.put("daimyo_kind", text[6]);
                cv.put("catsle", text[7]);

                db.insert("edoDaimyo", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //question.csv
        db.execSQL("CREATE TABLE question (id integer PRIMARY KEY" + ", str1 text " + ", str2 text" + ", str3 text" + ", str4 text" + ", kind text" + ", level text" + " ); ");
        is = null;
        br = null;
        try {
            is = assets.open("question.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            db.beginTransaction();
            while ((line = br.readLine()) != null) {
                // question.csv needs seven fields: id, four strings (str1 to str4: the person, the
                // myoji, the country and the question text), kind and level.
                text = line.split(",");
                ContentValues cv = new ContentValues();
                cv.put("id", text[0]);
                cv.put("str1", text[1]);
                cv.put("str2", text[2]);
                cv.put("str3", text[3]);
                cv.put("str4", text[4]);
                // kind is the text filter that every getQuestion method applies; level is stored
                // and returned but nothing filters on it.
                cv.put("kind", text[5]);
                cv.put("level", text[6]);

                db.insert("question", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (null != br) db.endTransaction();

        } finally {
            if (null != br) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // DBを更新する
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the version fixed at 31, the helper calls onUpgrade only with oldVersion from 1 to
        // 30, so this branch runs on every upgrade. It reloads tables rather than migrating them.
        // Each DELETE sits outside the try blocks, so a missing table throws out of onUpgrade.
        if (oldVersion <= 30) {
            String[] text;

            //edoDaimyo.csv
            db.execSQL("DELETE FROM edoDaimyo ");
            // Rows are cleared before the refill so that the old primary keys do not make the new
            // inserts fail with -1. The refill repeats the field layout used in onCreate, so any
            // change to a column must be made in both places.
            InputStream is = null;
            BufferedReader br = null;

            try {
                is = assets.open("edoDaimyo.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    text = line.split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("id", text[0]);
                    cv.put("name", text[1]);
                    cv.put("kamon_name", text[2]);
                    cv.put("kamon_id", text[3]);
                    cv.put("myoji", text[4]);
                    cv.put("kokudaka", text[5]);
                    cv.put("daimyo_kind", text[6]);
                    cv.put("catsle", text[7]);
                    db.insert("edoDaimyo", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            //item.csv
            db.execSQL("DELETE FROM item ");

            is = null;
            br = null;
            try {
                is = assets.open("item.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    // Same 14-field layout as in onCreate. The item table keeps its existing
                    // schema, since only its rows are replaced.
                    text = line.split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("sort_order", text[0]);
                    cv.put("item_id", text[1]);
                    cv.put("item_name", text[2]);
                    cv.put("item_price", text[3]);
                    cv.put("item_kind", text[4]);
                    cv.put("item_text", text[5]);
                    cv.put("item_image", text[6]);
                    cv.put("item_effect", text[7]);
                    cv.put("item_effect_time", text[8]);
                    cv.put("item_effect_percent", text[9]);
                    cv.put("item_seller", text[10]);
                    cv.put("item_grade", text[11]);
                    cv.put("item_need", text[12]);
                    cv.put("item_rare", text[13]);
                    db.insert("item", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            //question.csv
            db.execSQL("DELETE FROM question ");
            is = null;
            br = null;
            try {
                is = assets.open("question.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    text = line.split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("id", text[0]);
                    cv.put("str1", text[1]);
                    cv.put("str2", text[2]);
                    cv.put("str3", text[3]);
                    cv.put("str4", text[4]);
                    cv.put("kind", text[5]);
                    cv.put("level", text[6]);

                    db.insert("question", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            //country.csv
            db.execSQL("DELETE FROM country ");

            is = null;
            br = null;
            try {
                is = assets.open("country.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    // Split on tabs here too, matching the load in onCreate; a comma-separated
                    // country.csv would give a single field and fail at text[1].
                    text = line.split("\t");

                    ContentValues cv = new ContentValues();
                    cv.put("country_id", text[0]);
                    cv.put("head_name", text[1]);
                    cv.put("country_name", text[2]);
                    cv.put("attack_country_id", text[3]);
                    cv.put("compatibility", text[4]);
                    cv.put("treasure_item_id", text[5]);
                    cv.put("power", text[6]);
                    cv.put("top_left_x", text[7]);
                    cv.put("top_left_y", text[8]);
                    cv.put("top_right_x", text[9]);
                    cv.put("top_right_y", text[10]);
                    cv.put("bottom_left_x", text[11]);
                    cv.put("bottom_left_y", text[12]);
                    cv.put("bottom_right_x", text[13]);
                    cv.put("bottom_right_y", text[14]);
                    cv.put("fit_item_id", text[15]);
                    cv.put("flag_x", text[16]);
                    cv.put("flag_y", text[17]);
                    cv.put("kind", text[18]);
                    cv.put("area", text[19]);

                    db.insert("country", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            //comeFamous.csv
            db.execSQL("DROP TABLE comeFamous ");
            // comeFamous is the one table here that is dropped and recreated rather than emptied,
            // so its schema comes from this statement, which matches the one in onCreate. The DROP
            // before it has no IF EXISTS and throws if the table is absent.
            db.execSQL("CREATE TABLE comeFamous (id integer PRIMARY KEY" + ", name text " + ", item_id integer" + ", myoji text " + " ); ");
            is = null;
            br = null;
            try {
                is = assets.open("comeFamous.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    text = line.split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("id", text[0]);
                    cv.put("name", text[1]);
                    cv.put("item_id", text[2]);
                    cv.put("myoji", text[3]);

                    db.insert("comeFamous", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            //officeRank.csv
            db.execSQL("DELETE FROM officeRank ");
            is = null;
            br = null;
            try {
                is = assets.open("officeRank.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    text = line.split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("color", text[0]);
                    cv.put("name", text[1]);
                    cv.put("rank", text[2]);
                    db.insert("officeRank", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            //message.csv
            db.execSQL("DELETE FROM message ");
            is = null;
            br = null;
            try {
                is = assets.open("message.csv");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    text = line.split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("id", text[0]);
                    cv.put("message", text[1]);
                    cv.put("rare", text[2]);
                    db.insert("message", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                if (null != br) db.endTransaction();

            } finally {
                if (null != br) {
                    try {
                        is.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that two threads cannot each build a helper. The first call's context and
     * assets are kept, and the arguments of every later call are ignored.
     */
    public synchronized static MyojiSamuraiDiagnosticData getInstance(Context context, AssetManager assets) {
        if (null == myojiSamuraiDiagnosticData) {
            myojiSamuraiDiagnosticData = new MyojiSamuraiDiagnosticData(context, assets);
        }
        return myojiSamuraiDiagnosticData;
    }

    // 名字(漢字)から順位を取得する
    public int getMyojiByKanji(String myoji_kanji) {
        // Returned unchanged when no row has this kanji, so a result of 0 means not found unless
        // the CSV itself stores rank 0.
        int rank = 0;

        String sql = "SELECT rank FROM myoji WHERE myoji_kanji=?";
        // The first call into the database from any query method may trigger onCreate or
        // onUpgrade, so it can take as long as loading the CSV files.
        SQLiteDatabase db = this.getReadableDatabase();
        // The kanji is bound as a parameter, so it is matched exactly as text and needs no
        // escaping.
        Cursor cursor = db.rawQuery(sql, new String[]{myoji_kanji});

        // myoji_kanji has no unique constraint; if several rows share the kanji, only the first
        // row SQLite returns is used.
        if (cursor.moveToNext()) {
            rank = cursor.getInt(0);
        }

        // Only the cursor is closed. The helper keeps the SQLiteDatabase open and hands it back on
        // the next getReadableDatabase call.
        if (cursor != null) {
            cursor.close();
        }
        return rank;
    }

    // SELECT
    public String getMyojiByRank(int rank) {
        // Stays empty when no row has this rank. Since rank is the primary key, at most one row
        // can match.
        String myoji_kanji = "";

        String sql = "SELECT myoji_kanji FROM myoji WHERE rank=?";
        SQLiteDatabase db = this.getReadableDatabase();
        // The int is bound as text, and the integer affinity of rank makes SQLite compare it as a
        // number, so "12" matches rank 12.
        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(rank)});

        if (cursor.moveToNext()) {
            myoji_kanji = cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return myoji_kanji;
    }

    /**
     * Returns an empty Map when the rank is absent. Otherwise it holds four entries: count and
     * rank as Integer, myoji_kanji and famous as String. The Map is raw, so callers cast each
     * value.
     */
    public Map getMyoji(int rank) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT count,myoji_kanji,famous,rank FROM myoji WHERE rank=?";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(rank)});

        if (cursor.moveToNext()) {
            // count comes back as Integer through getInt even though the column is NUMERIC, so a
            // count stored as a real number would lose its fraction.
            retMap.put("count", cursor.getInt(0));
            retMap.put("myoji_kanji", cursor.getString(1));
            retMap.put("famous", cursor.getString(2));
            retMap.put("rank", cursor.getInt(3));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Reads thirteen columns, every item column except sort_order, by position. The cursor indexes
     * in the put calls must stay in step with the columns string; an unknown id gives an empty
     * Map.
     */
    public Map getItem(int item_id) {

        // 戻り値
        Map retMap = new HashMap();

        // カラム
        String columns = "item_id,item_name,item_price,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_seller,item_grade,item_need,item_rare";

        // Only the constant column list is concatenated into the SQL; the id itself is bound.
        String sql = "SELECT " + columns + " FROM item WHERE item_id=?";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(item_id)});

        if (cursor.moveToNext()) {
            retMap.put("item_id", cursor.getInt(0));
            retMap.put("item_name", cursor.getString(1));
            retMap.put("item_price", cursor.getInt(2));
            retMap.put("item_kind", cursor.getString(3));
            retMap.put("item_text", cursor.getString(4));
            retMap.put("item_image", cursor.getString(5));
            retMap.put("item_effect", cursor.getString(6));
            retMap.put("item_effect_time", cursor.getInt(7));
            // item_effect_percent is stored as Double, while item_price, item_effect_time and
            // item_need are Integer; callers must cast to the matching wrapper type.
            retMap.put("item_effect_percent", cursor.getDouble(8));
            retMap.put("item_seller", cursor.getString(9));
            retMap.put("item_grade", cursor.getString(10));
            retMap.put("item_need", cursor.getInt(11));
            retMap.put("item_rare", cursor.getString(12));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Lists every item whose item_seller is not the text '9', ordered by sort_order and then
     * item_kind. Each row becomes one Map with the same keys and value types as getItem.
     */
    public List getVillageItem() {
        List dataList = new ArrayList();
        // カラム
        String columns = "item_id,item_name,item_price,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_seller,item_grade,item_need,item_rare";

        // The literal is quoted, so this is a text comparison. A row whose item_seller is NULL
        // makes <> yield NULL and is left out of the list.
        String sql = "SELECT " + columns + " FROM item WHERE item_seller <> '9' ORDER BY sort_order,item_kind";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{});

        while (cursor.moveToNext()) {
            Map<String, Object> itemMap = new HashMap<String, Object>();

            itemMap.put("item_id", cursor.getInt(0));
            itemMap.put("item_name", cursor.getString(1));
            itemMap.put("item_price", cursor.getInt(2));
            itemMap.put("item_kind", cursor.getString(3));
            itemMap.put("item_text", cursor.getString(4));
            itemMap.put("item_image", cursor.getString(5));
            itemMap.put("item_effect", cursor.getString(6));
            itemMap.put("item_effect_time", cursor.getInt(7));
            itemMap.put("item_effect_percent", cursor.getDouble(8));
            itemMap.put("item_seller", cursor.getString(9));
            itemMap.put("item_grade", cursor.getString(10));
            itemMap.put("item_need", cursor.getInt(11));
            itemMap.put("item_rare", cursor.getString(12));
            dataList.add(itemMap);
        }

        if (null != cursor) {
            cursor.close();
        }

        return dataList;
    }

    /**
     * Picks one message at random among rows whose rare is "0", and returns "" when there are
     * none.
     */
    public String getMessageNormal() {
        String message = "";
        // ORDER BY RANDOM() LIMIT 1 gives every matching row a fresh random sort key and keeps the
        // first, so each matching message is equally likely.
        String sql = "SELECT message FROM message where rare=? ORDER BY RANDOM() LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{"0"});

        if (cursor.moveToNext()) {
            message = cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return message;

    }

    /**
     * Same query as getMessageNormal except for the bound rare value "1"; rare is a text column,
     * so the match is on the string.
     */
    public String getMessageRare() {
        String message = "";

        String sql = "SELECT message FROM message where rare=? ORDER BY RANDOM() LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{"1"});

        if (cursor.moveToNext()) {
            message = cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return message;

    }

    // 順位から官位名を取得する
    public String getByRank(int rank) {
        // Returned unchanged when rank has no row in officeRank.
        String name = "";

        String sql = "SELECT name FROM officeRank WHERE rank=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(rank)});

        if (cursor.moveToNext()) {
            name = cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * Although this uses a loop, rank is the primary key, so at most one row comes back. The
     * result is a Map with name and color, or an empty Map.
     */
    public Map getByRankInfo(int rank) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT name,color FROM officeRank WHERE rank=? ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(rank)});

        while (cursor.moveToNext()) {
            retMap.put("name", cursor.getString(0));
            retMap.put("color", cursor.getString(1));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Returns the whole officeRank table in ascending rank order, one Map per row with Integer
     * rank and String name and color. An empty table gives an empty List.
     */
    public List getAllOfficeRank() {
        List<Map> cacheMapList = new ArrayList<Map>();

        // カラム
        String columns = "rank,name,color";

        String sql = "SELECT " + columns + " FROM officeRank ORDER BY rank";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{});

        while (cursor.moveToNext()) {
            Map dataMap = new HashMap();
            dataMap.put("rank", cursor.getInt(0));
            dataMap.put("name", cursor.getString(1));
            dataMap.put("color", cursor.getString(2));
            cacheMapList.add(dataMap);
        }
        if (null != cursor) {
            cursor.close();
        }
        return cacheMapList;
    }

    /**
     * Returns all countries ordered by country_id, each as a 20-entry Map read by position in the
     * columns string. attack_country_id and fit_item_id are String, and every other value is
     * Integer.
     */
    public List getCountries() {
        List<Map> cacheMapList = new ArrayList<Map>();

        // カラム
        String columns = "country_id,head_name,country_name,attack_country_id,compatibility,treasure_item_id,power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y,bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,kind,area";

        String sql = "SELECT " + columns + " FROM country ORDER BY country_id ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{});

        while (cursor.moveToNext()) {
            Map<String, Object> countryMap = new HashMap<String, Object>();

            countryMap.put("country_id", cursor.getInt(0));
            countryMap.put("head_name", cursor.getString(1));
            countryMap.put("country_name", cursor.getString(2));
            countryMap.put("attack_country_id", cursor.getString(3));
            countryMap.put("compatibility", cursor.getInt(4));
            countryMap.put("treasure_item_id", cursor.getInt(5));
            countryMap.put("power", cursor.getInt(6));
            countryMap.put("top_left_x", cursor.getInt(7));
            countryMap.put("top_left_y", cursor.getInt(8));
            countryMap.put("top_right_x", cursor.getInt(9));
            countryMap.put("top_right_y", cursor.getInt(10));
            countryMap.put("bottom_left_x", cursor.getInt(11));
            countryMap.put("bottom_left_y", cursor.getInt(12));
            countryMap.put("bottom_right_x", cursor.getInt(13));
            countryMap.put("bottom_right_y", cursor.getInt(14));
            countryMap.put("fit_item_id", cursor.getString(15));
            countryMap.put("flag_x", cursor.getInt(16));
            countryMap.put("flag_y", cursor.getInt(17));
            countryMap.put("kind", cursor.getInt(18));
            countryMap.put("area", cursor.getInt(19));

            cacheMapList.add(countryMap);
        }

        if (null != cursor) {
            cursor.close();
        }

        return cacheMapList;
    }

    /**
     * Builds the same row Map as getCountries(), limited to one area; an area with no rows gives
     * an empty List.
     */
    public List getCountries(int area) {
        List<Map> cacheMapList = new ArrayList<Map>();

        // カラム
        String columns = "country_id,head_name,country_name,attack_country_id,compatibility,treasure_item_id,power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y,bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,kind,area";

        // area is NUMERIC, so the bound text of the int is compared as a number.
        String sql = "SELECT " + columns + " FROM country WHERE area=? ORDER BY country_id ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(area)});

        while (cursor.moveToNext()) {
            Map<String, Object> countryMap = new HashMap<String, Object>();

            countryMap.put("country_id", cursor.getInt(0));
            countryMap.put("head_name", cursor.getString(1));
            countryMap.put("country_name", cursor.getString(2));
            countryMap.put("attack_country_id", cursor.getString(3));
            countryMap.put("compatibility", cursor.getInt(4));
            countryMap.put("treasure_item_id", cursor.getInt(5));
            countryMap.put("power", cursor.getInt(6));
            countryMap.put("top_left_x", cursor.getInt(7));
            countryMap.put("top_left_y", cursor.getInt(8));
            countryMap.put("top_right_x", cursor.getInt(9));
            countryMap.put("top_right_y", cursor.getInt(10));
            countryMap.put("bottom_left_x", cursor.getInt(11));
            countryMap.put("bottom_left_y", cursor.getInt(12));
            countryMap.put("bottom_right_x", cursor.getInt(13));
            countryMap.put("bottom_right_y", cursor.getInt(14));
            countryMap.put("fit_item_id", cursor.getString(15));
            countryMap.put("flag_x", cursor.getInt(16));
            countryMap.put("flag_y", cursor.getInt(17));
            countryMap.put("kind", cursor.getInt(18));
            countryMap.put("area", cursor.getInt(19));

            cacheMapList.add(countryMap);
        }

        if (null != cursor) {
            cursor.close();
        }

        return cacheMapList;
    }

    /**
     * A lighter list covering every area up to 6 inclusive, with only country_id, head_name,
     * country_name and area per row, ordered by country_id.
     */
    public List getHeadNames() {
        List<Map> cacheMapList = new ArrayList<Map>();

        // カラム
        String columns = "country_id,head_name,country_name,area";

        // A row whose area is NULL makes area <= 6 yield NULL and is skipped.
        String sql = "SELECT " + columns + " FROM country WHERE area <=6 ORDER BY country_id ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{});

        while (cursor.moveToNext()) {
            Map<String, Object> countryMap = new HashMap<String, Object>();

            countryMap.put("country_id", cursor.getInt(0));
            countryMap.put("head_name", cursor.getString(1));
            countryMap.put("country_name", cursor.getString(2));
            countryMap.put("area", cursor.getInt(3));

            cacheMapList.add(countryMap);
        }

        if (null != cursor) {
            cursor.close();
        }

        return cacheMapList;
    }

    /**
     * country_id is the primary key, so the loop fills the Map at most once, and an unknown id
     * returns an empty Map.
     */
    public Map getCountry(int country_id) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT country_id,head_name,country_name,attack_country_id,compatibility,treasure_item_id,power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y,bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,kind,area FROM country WHERE country_id=? ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(country_id)});

        // The loop allows at most one pass because of the primary key; the keys and types match
        // one row of getCountries.
        while (cursor.moveToNext()) {
            retMap.put("country_id", cursor.getInt(0));
            retMap.put("head_name", cursor.getString(1));
            retMap.put("country_name", cursor.getString(2));
            retMap.put("attack_country_id", cursor.getString(3));
            retMap.put("compatibility", cursor.getInt(4));
            retMap.put("treasure_item_id", cursor.getInt(5));
            retMap.put("power", cursor.getInt(6));
            retMap.put("top_left_x", cursor.getInt(7));
            retMap.put("top_left_y", cursor.getInt(8));
            retMap.put("top_right_x", cursor.getInt(9));
            retMap.put("top_right_y", cursor.getInt(10));
            retMap.put("bottom_left_x", cursor.getInt(11));
            retMap.put("bottom_left_y", cursor.getInt(12));
            retMap.put("bottom_right_x", cursor.getInt(13));
            retMap.put("bottom_right_y", cursor.getInt(14));
            retMap.put("fit_item_id", cursor.getString(15));
            retMap.put("flag_x", cursor.getInt(16));
            retMap.put("flag_y", cursor.getInt(17));
            retMap.put("kind", cursor.getInt(18));
            retMap.put("area", cursor.getInt(19));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * id is the primary key, so at most one row fills the Map; it is empty when the id is unknown.
     */
    public Map getComeFamous(int id) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT id,name,item_id,myoji FROM comeFamous WHERE id=?  ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(id)});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("name", cursor.getString(1));
            retMap.put("item_id", cursor.getInt(2));
            retMap.put("myoji", cursor.getString(3));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * name has no unique constraint. If several rows share it, the loop overwrites the Map with
     * each in turn, and the last row returned wins.
     */
    public Map getComeFamous(String name) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT id,name,item_id,myoji FROM comeFamous WHERE name=?  ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{name});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("name", cursor.getString(1));
            retMap.put("item_id", cursor.getInt(2));
            retMap.put("myoji", cursor.getString(3));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Returns every comeFamous row whose id is less than or equal to exist_id; for example,
     * exist_id 3 returns the rows with ids 3 and below. The query has no ORDER BY, so the list
     * order is whatever SQLite returns.
     */
    public List getComeFamousExist(int exist_id) {
        List<Map> cacheMapList = new ArrayList<Map>();

        //存在するリスト
        String sql = "SELECT id,name,item_id,myoji FROM comeFamous WHERE id<=? ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(exist_id)});

        while (cursor.moveToNext()) {
            Map<String, Object> famousMap = new HashMap<String, Object>();
            famousMap.put("id", cursor.getInt(0));
            famousMap.put("name", cursor.getString(1));
            famousMap.put("item_id", cursor.getInt(2));
            famousMap.put("myoji", cursor.getString(3));
            cacheMapList.add(famousMap);
        }

        if (null != cursor) {
            cursor.close();
        }

        return cacheMapList;

    }

    /**
     * Returns one random row of edoDaimyo, with kokudaka read as Double; an empty table gives an
     * empty Map.
     */
    public Map getEdoDaimyo() {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT id,name,kamon_name,kamon_id,myoji,kokudaka,daimyo_kind,catsle FROM edoDaimyo ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{});

        // LIMIT 1 means this loop runs at most once.
        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("name", cursor.getString(1));
            retMap.put("kamon_name", cursor.getString(2));
            retMap.put("kamon_id", cursor.getString(3));
            retMap.put("myoji", cursor.getString(4));
            retMap.put("kokudaka", cursor.getDouble(5));
            retMap.put("daimyo_kind", cursor.getString(6));
            retMap.put("catsle", cursor.getString(7));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Picks a random daimyo that differs from the given one in id, kokudaka, kamon_id and myoji at
     * once, for use as a wrong choice. For a given row with kokudaka 10, kamon_id "a" and myoji
     * "b", a row with kokudaka 20 and kamon_id "a" is rejected because its kamon_id matches.
     */
    public Map getEdoDaimyoIncorrect(int id) {

        // 戻り値
        Map retMap = new HashMap();

        // Each subquery yields the given row's value. If id matches no row, the subqueries yield
        // NULL, every <> test yields NULL and the result is an empty Map. A candidate whose own
        // compared value is NULL is skipped for the same reason.
        String sql = "SELECT id,name,kamon_name,kamon_id,myoji,kokudaka,daimyo_kind,catsle FROM edoDaimyo WHERE id<>? AND kokudaka<>(SELECT kokudaka from edoDaimyo WHERE id=?) AND kamon_id<>(SELECT kamon_id from edoDaimyo WHERE id=?) AND myoji<>(SELECT myoji from edoDaimyo WHERE id=?) ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound four times, once for each placeholder in order.
        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(id), Integer.toString(id), Integer.toString(id), Integer.toString(id)});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("name", cursor.getString(1));
            retMap.put("kamon_name", cursor.getString(2));
            retMap.put("kamon_id", cursor.getString(3));
            retMap.put("myoji", cursor.getString(4));
            retMap.put("kokudaka", cursor.getDouble(5));
            retMap.put("daimyo_kind", cursor.getString(6));
            retMap.put("catsle", cursor.getString(7));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Picks a random other daimyo whose daimyo_kind differs from the given row's. Only the kind is
     * compared, so the result may share kokudaka, kamon or myoji with the given row.
     */
    public Map getEdoDaimyoKindIncorrect(int id) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT id,name,kamon_name,kamon_id,myoji,kokudaka,daimyo_kind,catsle FROM edoDaimyo WHERE id<>? AND daimyo_kind<>(SELECT daimyo_kind from edoDaimyo WHERE id=?) ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(id), Integer.toString(id)});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("name", cursor.getString(1));
            retMap.put("kamon_name", cursor.getString(2));
            retMap.put("kamon_id", cursor.getString(3));
            retMap.put("myoji", cursor.getString(4));
            retMap.put("kokudaka", cursor.getDouble(5));
            retMap.put("daimyo_kind", cursor.getString(6));
            retMap.put("catsle", cursor.getString(7));
        }
        if (null != cursor) {
            cursor.close();
        }

        return retMap;
    }

    /**
     * Picks a random other daimyo whose catsle differs from the given row's. An unknown id makes
     * the subquery NULL and returns an empty Map.
     */
    public Map getEdoDaimyoCatsleIncorrect(int id) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT id,name,kamon_name,kamon_id,myoji,kokudaka,daimyo_kind,catsle FROM edoDaimyo WHERE id<>? AND catsle<>(SELECT catsle from edoDaimyo WHERE id=?) ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(id), Integer.toString(id)});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("name", cursor.getString(1));
            retMap.put("kamon_name", cursor.getString(2));
            retMap.put("kamon_id", cursor.getString(3));
            retMap.put("myoji", cursor.getString(4));
            retMap.put("kokudaka", cursor.getDouble(5));
            retMap.put("daimyo_kind", cursor.getString(6));
            retMap.put("catsle", cursor.getString(7));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Returns a random question of the given kind as seven entries, id as Integer and the rest as
     * String; an unknown kind gives an empty Map.
     */
    public Map getQuestion(String kind) {

        // 戻り値
        Map retMap = new HashMap();

        String sql = "SELECT id,str1,str2,str3,str4,kind,level FROM question WHERE kind=? ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        // kind is compared as text, so the caller must pass exactly the string stored from
        // question.csv.
        Cursor cursor = db.rawQuery(sql, new String[]{kind});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("str1", cursor.getString(1));
            retMap.put("str2", cursor.getString(2));
            retMap.put("str3", cursor.getString(3));
            retMap.put("str4", cursor.getString(4));
            retMap.put("kind", cursor.getString(5));
            retMap.put("level", cursor.getString(6));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * This picks a random question of the same kind whose str1 (the person) differs from the given
     * one, for use as a wrong choice.
     */
    public Map getQuestionIncorrect1(String kind, String person) {

        // 戻り値
        Map retMap = new HashMap();

        // Passing the correct question's own str1 rules out every row with that person, including
        // the correct question itself.
        String sql = "SELECT id,str1,str2,str3,str4,kind,level FROM question WHERE kind=? AND str1<>? ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        // Bound in placeholder order: kind first, then person.
        Cursor cursor = db.rawQuery(sql, new String[]{kind, person});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("str1", cursor.getString(1));
            retMap.put("str2", cursor.getString(2));
            retMap.put("str3", cursor.getString(3));
            retMap.put("str4", cursor.getString(4));
            retMap.put("kind", cursor.getString(5));
            retMap.put("level", cursor.getString(6));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * The result must differ in str1, str2 and str3 (person, myoji and country) at once. With few questions in a kind this is
     * more likely to find nothing and return an empty map.
     */
    public Map getQuestionIncorrect123(String kind, String person, String myoji, String country) {

        // 戻り値
        Map retMap = new HashMap();

        // Example: with person "A", myoji "B" and country "C", a row with str1 "X", str2 "Y" and
        // str3 "C" is rejected because its country matches.
        String sql = "SELECT id,str1,str2,str3,str4,kind,level FROM question WHERE kind=? AND str1<>? AND str2<>? AND str3<>? ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{kind, person, myoji, country});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("str1", cursor.getString(1));
            retMap.put("str2", cursor.getString(2));
            retMap.put("str3", cursor.getString(3));
            retMap.put("str4", cursor.getString(4));
            retMap.put("kind", cursor.getString(5));
            retMap.put("level", cursor.getString(6));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * The result must differ in both str1 and str2 (person and myoji). The other fields are not
     * constrained.
     */
    public Map getQuestionIncorrect12(String kind, String person, String myoji) {

        // 戻り値
        Map retMap = new HashMap();

        // Example: with person "A" and myoji "B", a row with str1 "X" and str2 "B" is rejected,
        // while one with str1 "X" and str2 "Y" may be chosen whatever its str3.
        String sql = "SELECT id,str1,str2,str3,str4,kind,level FROM question WHERE kind=? AND str1<>? AND str2<>? ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{kind, person, myoji});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("str1", cursor.getString(1));
            retMap.put("str2", cursor.getString(2));
            retMap.put("str3", cursor.getString(3));
            retMap.put("str4", cursor.getString(4));
            retMap.put("kind", cursor.getString(5));
            retMap.put("level", cursor.getString(6));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }

    /**
     * Only str2 (the myoji) has to differ here, so the result may share str1 with the given
     * question.
     */
    public Map getQuestionIncorrect2(String kind, String myoji) {

        // 戻り値
        Map retMap = new HashMap();

        // A row whose str2 is NULL never qualifies, since NULL <> ? yields NULL rather than true.
        String sql = "SELECT id,str1,str2,str3,str4,kind,level FROM question WHERE kind=? AND str2<>? ORDER BY RANDOM() LIMIT 1 ";

        // SQLの実行
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{kind, myoji});

        while (cursor.moveToNext()) {
            retMap.put("id", cursor.getInt(0));
            retMap.put("str1", cursor.getString(1));
            retMap.put("str2", cursor.getString(2));
            retMap.put("str3", cursor.getString(3));
            retMap.put("str4", cursor.getString(4));
            retMap.put("kind", cursor.getString(5));
            retMap.put("level", cursor.getString(6));
        }
        if (null != cursor) {
            cursor.close();
        }
        return retMap;
    }
}
