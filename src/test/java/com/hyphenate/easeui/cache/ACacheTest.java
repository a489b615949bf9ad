package com.hyphenate.easeui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void aValueWithALifetimeIsGoneAfterItWhileOthersStay() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("qiniu_upload_token", "t1", 1);
        cache.put("active_city", new JSONArray("[{\"id\":\"110000\"}]"));
        assertEquals("t1", cache.getAsString("qiniu_upload_token"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("qiniu_upload_token"));
        assertEquals("110000", cache.getAsJSONArray("active_city").getJSONObject(0).getString("id"));
    }
}
