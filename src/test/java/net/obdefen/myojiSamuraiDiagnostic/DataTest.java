/*
 * Checks that the bundled game database comes up with every table filled, that the user database
 * groups its ine history rows by kind, and that every image the data names can be decoded from the
 * assets. Each test reaches the data through getInstance with the test context and its asset
 * manager, and context() comes from GameTestBase.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import org.junit.Test;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DataTest extends GameTestBase {

    /**
     * Called by the tests in this file so they all reach the data the same way.
     */
    MyojiSamuraiDiagnosticData data() {
        return MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets());
    }

    @Test
    public void aFreshInstallFillsEveryTableFromTheAssets() {
        MyojiSamuraiDiagnosticData data = data();
        // getAllOfficeRank returns 299 rows, so rank 299 is the highest one; its color value must
        // be exactly six characters long.
        assertEquals(6, data.getByRankInfo(299).get("color").toString().length());
        assertEquals(299, data.getAllOfficeRank().size());
        assertFalse(data.getMyoji(9999).isEmpty());
        assertEquals(4, data.getCountries(8).size());
        // The item_id of famous visitor 77 must name an existing item row, which ties the visitor
        // and item tables together.
        assertFalse(data.getItem(Integer.parseInt(data.getComeFamous(77).get("item_id").toString())).isEmpty());
        assertFalse(data.getMessageNormal().isEmpty());
        assertFalse(data.getMessageRare().isEmpty());
        for (String kind : new String[]{"1", "2", "3", "4"}) {
            Map q = data.getQuestion(kind);
            // For each of the four question kinds, the three strings of a drawn question are
            // passed to the incorrect-answer query, and the row it returns must have a different
            // str1.
            Map wrong = data.getQuestionIncorrect123(kind, q.get("str1").toString(), q.get("str2").toString(), q.get("str3").toString());
            assertNotEquals(q.get("str1"), wrong.get("str1"));
        }
        Map daimyo = data.getEdoDaimyo();
        int id = Integer.parseInt(daimyo.get("id").toString());
        assertFalse(data.getEdoDaimyoIncorrect(id).isEmpty());
        assertNotEquals(daimyo.get("daimyo_kind"), data.getEdoDaimyoKindIncorrect(id).get("daimyo_kind"));
        assertNotEquals(daimyo.get("catsle"), data.getEdoDaimyoCatsleIncorrect(id).get("catsle"));
    }

    @Test
    public void aFreshUserDatabaseCountsTheIneHistoryByKind() {
        MyojiSamuraiDiagnosticUserData user = MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
        // Three inserts of two kinds must come back as two rows: kind "1" first, then kind "2"
        // with a count of 2, compared as a Long.
        user.insertIneHistory("2");
        user.insertIneHistory("1");
        user.insertIneHistory("2");
        List<Map> history = user.getIneHistory();
        assertEquals(2, history.size());
        assertEquals("1", history.get(0).get("ine_kind"));
        assertEquals(2L, history.get(1).get("ine_count"));
    }

    @Test
    public void everyImageTheDataNamesOpens() throws Exception {
        MyojiSamuraiDiagnosticData data = data();
        // This array is indexed by the item_kind parsed from each item row, so kind 4 resolves to
        // "item/4/" and kind 0 to the asset root.
        String[] dirs = {"", "item/1/", "item/2/", "item/2/", "item/4/", "item/5/", "item/6/"};
        Cursor c = data.getReadableDatabase().rawQuery("SELECT item_id FROM item", null);
        while (c.moveToNext()) {
            Map item = data.getItem(c.getInt(0));
            assertOpens(dirs[Integer.parseInt(item.get("item_kind").toString())] + item.get("item_image"));
        }
        c.close();
        for (Map country : (List<Map>) data.getCountries()) {
            assertOpens("commander/aroundVillageEnemy" + country.get("country_id") + ".png");
            assertOpens("commanderSilhouette/aroundVillageEnemySilhouette" + country.get("country_id") + ".png");
        }
        // The test relies on getComeFamous returning a row for every id from 1 to 77.
        for (int i = 1; i <= 77; i++) {
            assertOpens("comeFamous/comeFamous" + data.getComeFamous(i).get("id") + ".png");
        }
    }

    /**
     * Fails with the asset path as its message when BitmapFactory decodes nothing; an asset that
     * does not exist throws from open instead. The try-with-resources block closes the stream in
     * either case.
     */
    static void assertOpens(String asset) throws Exception {
        try (InputStream is = context().getAssets().open(asset)) {
            assertTrue(asset, BitmapFactory.decodeStream(is) != null);
        }
    }
}
