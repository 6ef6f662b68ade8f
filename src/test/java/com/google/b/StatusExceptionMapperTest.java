package com.google.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusExceptionMapperTest {

    @Test
    public void code8MapsToTheBaseExceptionAndOtherCodesToItsSubclass() {
        Exception busy = new c_2().getException(new Status(8, "busy"));
        assertSame(b_2.class, busy.getClass());
        assertEquals("busy", busy.getMessage());
        Exception other = new c_2().getException(new Status(13, "failed"));
        assertSame(a_2.class, other.getClass());
        assertEquals("failed", other.getMessage());
    }

    @Test
    public void anEmptyDetailMessageIsRefused() {
        try {
            new b_2("");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Detail message must not be empty", expected.getMessage());
        }
    }
}
