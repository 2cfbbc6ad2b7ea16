/*
 * Checks how a page reply becomes PageItem objects. The reply is handed straight to
 * didLoadSuccess, and the listener's success call arrives later through the main looper, so the
 * test sleeps and idles the looper until the items appear. Ringtone urls in the reply are
 * encrypted with RequestEncryptor, and a ringtone's name carries a description after its first
 * hyphen; the test checks that both are undone. It also checks that a later load with no cache
 * name does not store its reply under an earlier load's name, and that the item deserializer
 * rejects an item that lacks its name.
 */
package org.galdalin.kwjzew.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.galdalin.kwjzew.activity.RequestEncryptor;
import org.galdalin.kwjzew.data.db.DBJsonCacheManager;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.listenter.PageItemsDataModelListenter;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageItemsDataModelTest {
    static final String PLAIN_URL = "http://cdn.example/ringtones/rain+1.mp3";
    ArrayList<PageItem> items;

    /**
     * Builds one page item's JSON with fixed values for every key except style, name and data. The
     * missing-key test removes the name key from this text.
     */
    static String item(String style, String name, String data) {
        return "{\"forward_type\":\"2003\",\"isforward\":1,\"limit\":25,\"name\":\"" + name + "\",\"offset\":0,"
                + "\"preload\":1,\"section\":\"s\",\"sort\":\"hot\",\"style\":\"" + style + "\",\"title\":\"T\","
                + "\"type\":\"t\",\"data\":" + data + "}";
    }

    @Test
    public void pageReplyGivesItemsWithRingtonesAndCategories() throws Exception {
        String r = RequestEncryptor.randomLetters(10);
        // Encrypts the plain url with key characters picked from ten random letters, so the test
        // passes only if the model decrypts the field back to PLAIN_URL.
        String url = RequestEncryptor.encryptParam(RequestEncryptor.pickKeyChars(r), PLAIN_URL, r);
        String ringtones = "[{\"fullname\":7,\"name\":\"Rain-Soft-piano\",\"url\":\"" + url + "\",\"is_crbt\":1,\"created_utc\":1500000000}]";
        String categories = "[{\"name\":\"c1\",\"title\":\"C\",\"forward_type\":2002,\"link_url\":\"http://l.example\"}]";
        JSONObject reply = new JSONObject("{\"status\":0,\"data\":{\"data\":["
                + item("2001", "list", ringtones) + "," + item("1003", "cats", categories) + "]}}");

        new PageItemsDataModel(new PageItemsDataModelListenter() {
            public void didPageItemsLoadStart(PageItemsDataModel m) {}
            public void didPageItemsLoadSuccess(PageItemsDataModel m, ArrayList<PageItem> r) {
                items = r;
            }
            public void didPageItemsLoadFail(PageItemsDataModel m, VolleyError e) {}
            public void didPageItemsLoadFinished(PageItemsDataModel m) {}
        }).didLoadSuccess(null, reply);
        // Polls up to 500 times with 10 ms between tries, about five seconds, before the null
        // check fails.
        for (int i = 0; i < 500 && items == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(items);
        assertEquals(2, items.size());
        assertEquals("list", items.get(0).getName());
        assertEquals(Integer.valueOf(1), items.get(0).getPreload());
        Ringtone ringtone = items.get(0).getRingtones().get(0);
        assertEquals(7, ringtone.getFullname());
        // The name Rain-Soft-piano is split at its first hyphen only, giving the name Rain and the
        // description Soft-piano.
        assertEquals("Rain", ringtone.getName());
        assertEquals("Soft-piano", ringtone.getDescription());
        assertEquals(PLAIN_URL, ringtone.getUrl());
        assertEquals(1, ringtone.getIsCrbt());
        assertEquals(Long.valueOf(1500000000L), ringtone.getCreatedUtc());
        // The item with style 2001 has its data read as ringtones and its categories left null;
        // the 1003 item's data is read as categories.
        assertNull(items.get(0).getCategories());
        Category category = items.get(1).getCategories().get(0);
        assertEquals("c1", category.getName());
        assertEquals(Integer.valueOf(2002), category.getForwardType());
        assertEquals("http://l.example", category.getLinkUrl());
    }

    @Test
    public void pageLoadedWithoutCacheNameIsNotCachedUnderTheLastName() throws Exception {
        PageItemsDataModel model = new PageItemsDataModel(null);
        model.loadPageForName("a", "cache_a");
        // The second load gives no cache name, so its empty reply must not be stored under
        // cache_a, the first load's name.
        model.loadPageForName("b", null);
        model.didLoadSuccess(null, new JSONObject("{\"status\":0,\"data\":{\"data\":[]}}"));
        // Gives any background caching time to run before the cache is checked.
        Thread.sleep(500);
        assertNull(DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache("cache_a"));
    }

    @Test
    public void itemMissingARequiredKeyIsRefused() {
        // Removes the name key along with its trailing comma, which leaves JSON that still parses.
        final String noName = item("2001", "x", "[]").replace("\"name\":\"x\",", "");
        // The deserializer reports a missing required key as a NullPointerException, and Gson
        // passes that through.
        assertThrows(NullPointerException.class, () -> new GsonBuilder()
                .registerTypeAdapter(PageItem.class, new PageItemDeserializer()).create().fromJson(noName, PageItem.class));
    }
}
