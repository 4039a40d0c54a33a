/*
 * Holds two compile-time string constants, the RECEIVE and SEND permission names, in a nested
 * permission class.
 */
package com.raldarix.HAHW;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String RECEIVE = "com.raldarix.HAHW.toast.push.permission.RECEIVE";
        public static final java.lang.String SEND = "com.raldarix.HAHW.toast.push.permission.SEND";
    }
}
