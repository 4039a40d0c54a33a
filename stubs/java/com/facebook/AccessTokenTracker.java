// Stand-in for the Facebook SDK's access token tracker (not served here): used only as a field type.
package com.facebook;

/**
 * Empty here; the SDK's tracker declares onCurrentAccessTokenChanged.
 */
public abstract class AccessTokenTracker {
}
