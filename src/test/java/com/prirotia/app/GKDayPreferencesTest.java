package com.prirotia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hyphenate.easeui.utils.GKPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKDayPreferencesTest {

    @Test
    public void valuesHoldForTheDayTheyWereStoredOnly() {
        Context app = RuntimeEnvironment.getApplication();
        GKPreferences.init(app);
        GKDayPreferences.putInt("today_share_times", 2);
        GKDayPreferences.putBoolean("share_lottery", true);
        assertEquals(2, GKDayPreferences.getInt("today_share_times", 0));
        // 存值的日子变成昨天
        app.getSharedPreferences("gk_day_preferences", Context.MODE_PRIVATE).edit()
                .putString(GKDayPreferences.KEY_DAY, "20000101").commit();
        assertEquals(0, GKDayPreferences.getInt("today_share_times", 0));
        assertTrue(!GKDayPreferences.getBoolean("share_lottery", false));
    }
}
