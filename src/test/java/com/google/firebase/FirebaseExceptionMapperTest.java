/*
 * Checks two things: which exception class FirebaseExceptionMapper builds for a Status code,
 * keeping the Status message, and that a FirebaseException refuses an empty detail message.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseExceptionMapperTest {

    @Test
    public void code8MapsToTheBaseExceptionAndOtherCodesToItsSubclass() {
        Exception busy = new FirebaseExceptionMapper().getException(new Status(8, "busy"));
        // assertSame on the class makes a subclass fail for code 8. Code 13 must give exactly
        // FirebaseApiNotAvailableException.
        assertSame(FirebaseException.class, busy.getClass());
        assertEquals("busy", busy.getMessage());
        Exception other = new FirebaseExceptionMapper().getException(new Status(13, "failed"));
        assertSame(FirebaseApiNotAvailableException.class, other.getClass());
        assertEquals("failed", other.getMessage());
    }

    @Test
    public void anEmptyDetailMessageIsRefused() {
        try {
            new FirebaseException("");
            // Reached only if the constructor accepts "", which fails the test.
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Detail message must not be empty", expected.getMessage());
        }
    }
}
