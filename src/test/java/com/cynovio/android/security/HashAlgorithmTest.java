/*
 * Checks that the MD5, SHA-1 and SHA-256 helpers each hash the string "abc" to a fixed expected
 * digest, compared as the text toString returns.
 */
package com.cynovio.android.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashAlgorithmTest {

    @Test
    public void knownDigestsOfAKnownInput() throws Exception {
        // Each digest must match exactly as lowercase hex with no separators.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashAlgorithm.md5().hash("abc").toString());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashAlgorithm.sha1().hash("abc").toString());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HashAlgorithm.sha256().hash("abc").toString());
    }
}
