/*
 * Checks the JSON cache on two keys: a key never written reads back as null, and a stored string
 * comes back exactly as written. Writing the same key again replaces its value and leaves the
 * other key as it was.
 */
package org.galdalin.kwjzew.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBJsonCacheManagerTest {
    @Test
    public void cachedJsonIsReadBackAndRewritten() {
        DBJsonCacheManager cache = DBJsonCacheManager.getDBJsonCacheManager();
        assertNull(cache.getJsonFromCache("default_keywords"));
        cache.cacheJson("default_keywords", "{\"status\":0,\"data\":[1]}", true);
        cache.cacheJson("default_home_page", "{\"other\":1}", true);
        assertEquals("{\"status\":0,\"data\":[1]}", cache.getJsonFromCache("default_keywords"));
        // The read below returns the newer string, so rewriting a key replaces its value rather
        // than keeping the first one.
        cache.cacheJson("default_keywords", "{\"status\":0,\"data\":[2]}", true);
        assertEquals("{\"status\":0,\"data\":[2]}", cache.getJsonFromCache("default_keywords"));
        assertEquals("{\"other\":1}", cache.getJsonFromCache("default_home_page"));
    }
}
