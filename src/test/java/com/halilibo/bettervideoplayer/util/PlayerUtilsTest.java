package com.halilibo.bettervideoplayer.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test
    public void formatTimeAndWithAlphaFollowTheirRules() {
        assertEquals("01:02:05", PlayerUtils.formatTime(3725000, false));
        assertEquals("02:05", PlayerUtils.formatTime(125000, false));
        assertEquals("-02:05", PlayerUtils.formatTime(125000, true));
        assertEquals(128, Color.alpha(PlayerUtils.withAlpha(Color.RED, 0.5f)));
        assertEquals(64, Color.alpha(PlayerUtils.withAlpha(Color.argb(128, 0, 0, 0), 0.5f)));
    }
}
