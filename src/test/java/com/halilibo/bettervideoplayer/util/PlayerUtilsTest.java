/*
 * Checks three PlayerUtils helpers. formatTime takes milliseconds: 3725000 ms is 1 h 2 min 5 s,
 * the hour is shown only when present, and true adds a leading "-". withAlpha scales the colour's
 * own alpha: 255 × 0.5 gives 128, and 128 × 0.5 gives 64. isLightColor calls white and a light
 * yellow light, and black and a dark blue not light.
 */
package com.halilibo.bettervideoplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test
    public void formatTimeWithAlphaAndIsLightColorFollowTheirRules() {
        assertEquals("01:02:05", PlayerUtils.formatTime(3725000, false));
        assertEquals("02:05", PlayerUtils.formatTime(125000, false));
        assertEquals("-02:05", PlayerUtils.formatTime(125000, true));
        assertEquals(128, Color.alpha(PlayerUtils.withAlpha(Color.RED, 0.5f)));
        assertEquals(64, Color.alpha(PlayerUtils.withAlpha(Color.argb(128, 0, 0, 0), 0.5f)));
        assertTrue(PlayerUtils.isLightColor(Color.WHITE));
        assertTrue(PlayerUtils.isLightColor(Color.rgb(255, 255, 160)));
        assertFalse(PlayerUtils.isLightColor(Color.BLACK));
        assertFalse(PlayerUtils.isLightColor(Color.rgb(0, 0, 139)));
    }
}
