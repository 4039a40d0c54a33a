/*
 * Checks RequestSignature against fixed values: buildTimeKey on a worked example, and sign on a
 * known message and key.
 */
package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSignatureTest {

    @Test
    public void timeKeyIsRotatedByTheTimeAndTheSignatureIsItsHmac() throws Exception {
        // 00:00:01 UTC on the 1st: "abc" + "1000" + (0 + 0 + 1), rotated left by 1.
        assertEquals("bc10001a", RequestSignature.buildTimeKey("abc", 1000));
        // The expected text is fixed, so any change to the hash or its encoding in sign makes this
        // fail.
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=",
                RequestSignature.sign("The quick brown fox jumps over the lazy dog", "key"));
    }
}
