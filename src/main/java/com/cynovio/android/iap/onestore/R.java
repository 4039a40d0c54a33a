package com.cynovio.android.iap.onestore;

public final class R {
    private R() { }
}
