/*
 * Returns an HttpGet for GET and an HttpPost for every other method.
 */
package com.milevo.mobill.net;

class OkHttpFactory {

    private OkHttpFactory() {
    }

    static OKHttpTemplate create(HttpMethod method, String url) {
        return method.equals(HttpMethod.GET) ? new HttpGet(url) : new HttpPost(url);
    }

}
