// Stand-in for the Facebook SDK's callback manager (not served here): the login here answers without an activity result, so nothing comes through it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; the SDK's manager hands results to registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
