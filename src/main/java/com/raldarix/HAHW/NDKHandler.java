/*
 * Bridges calls from the native game code to Android features. A single instance is created when
 * the class loads, and it registers itself with AndroidNDKHelper as its receiver. Each public
 * method takes a JSONObject of parameters, reads the keys it needs, and then forwards the work to
 * the MainActivity returned by MainActivity.getContext(), to a platform service, or to an SDK such
 * as Play Games, Glink, CynoVioSdk or Crashlytics. A missing or wrongly typed key raises
 * JSONException. Most methods record that in Crashlytics, a few print it, and either way the
 * forwarded call is skipped. getInitialData is the one path that answers back, with a
 * "setInitialData" message. The activity field must be set through init before showNaverCafe,
 * setRegisterUserId or alert run.
 */
package com.raldarix.HAHW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.games.Games;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.naver.glink.android.sdk.Glink;
import com.cynovio.android.CynoVioSdk;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NDKHandler {
    // Make class Sigleton
    private static NDKHandler instance;

    /**
     * Runs once, on the thread that first loads the class. Because of that, the Handler created in
     * the constructor is bound to that thread's Looper, and the thread must have one or the
     * Handler constructor throws.
     */
    static
    {
        instance = new NDKHandler();
    }

    public static NDKHandler getInstance()
    {
        return  instance;
    }

    private String appButton = "https://app.example/store";
    private String webButton = "https://cafe.example/community";

    final static String TAG = "NDKHandler";

    private Handler indicatorHandler;

    // Parent activity

    private Activity activity;

    // Hide controller constructor
    private NDKHandler()
    {
        indicatorHandler = new Handler();
        activity = null;
        // Registration happens here, inside the constructor, so only the static instance is ever
        // registered.
        AndroidNDKHelper.SetNDKReciever(this);  //Receive messages from Native (C++) Code
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Call this with the host activity before native code triggers any method that uses the
     * activity field. Until then the field is null.
     */
    public static void init(Activity activity)
    {
        instance.setActivity(activity);
    }

    /**
     * The JSON parameters are ignored. The call goes straight to MainActivity.startInitProcess.
     */
    public void startInitProcess(JSONObject values) { ( (MainActivity)MainActivity.getContext()).startInitProcess(); }

    public void requestPermissions(JSONObject values) {
        try {
            // getInt accepts a number, or a string that parses as one. A missing "type" throws, so
            // the MainActivity call is skipped and the error is recorded.
            int type = values.getInt("type");
            ( (MainActivity)MainActivity.getContext()).requestPermissionByType(type);
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void goApplicationSetting(JSONObject values) {
        try {
            int type = values.getInt("type");
            ( (MainActivity)MainActivity.getContext()).goApplicationSetting(type);
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void checkPermissions(JSONObject values) {
        try {
            int type = values.getInt("type");
            ( (MainActivity)MainActivity.getContext()).checkPermissions(type);
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    /**
     * Show a toast message for the user
     * @param values
     */
    public void showToastMessage(JSONObject values) {
        try {
            String message = values.getString("message");
            // The toast uses the long duration and sits at the bottom edge with no offset. The
            // message comes from the "message" key.
            Toast t = Toast.makeText(MainActivity.getContext(), message, Toast.LENGTH_LONG);
            t.setGravity(Gravity.BOTTOM, 0, 0);
            t.show();
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    /**
     * Opens an Activity on the default Browser
     *
     * @param values
     */
    public void openBrowser(JSONObject values) {
        try {
            String url = values.getString("url");
            // Uri.parse does not check the string. An ACTION_VIEW intent lets the system pick
            // whatever app handles that URI.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.getContext().startActivity(i);
        }
        catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showNaverCafe(JSONObject values) {
        // Uses the activity passed to init rather than MainActivity.getContext().
        Glink.startMenu(activity, 1);
    }

    public void showUnityAds(JSONObject values)  {
        ((MainActivity)MainActivity.getContext()).showUnityAds();
    }

    /**
     * Runs MainActivity.loginCheck first. The achievements screen is then started on the UI thread
     * with request code 10, so its result returns to the activity's onActivityResult under code
     * 10.
     */
    public void showAchievements(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).loginCheck();
        ((AppActivity)MainActivity.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                ((AppActivity)MainActivity.getContext()).startActivityForResult(Games.Achievements.getAchievementsIntent(((AppActivity)MainActivity.getContext()).getGameHelper().getApiClient()), 10);
            }
        });
    }

    /**
     * Unlocks an achievement
     * @param values
     */
    public void unlockAchievement(JSONObject values) {
        // Stays empty unless the key below matches. An empty value means the unlock is skipped.
        String achievementName = "";
        try {
            String achievement = values.getString("achievement");
            // compareTo returns 0 only for identical strings, so each branch is an exact match.
            // For example, "stageUp_500" resolves to the R.string.achievement_stageup_500 id,
            // while "stageUp_600" or "StageUp_500" matches nothing.
            if (achievement.compareTo("stageUp_50") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_50);
            } else if (achievement.compareTo("stageUp_100") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_100);
            } else if (achievement.compareTo("stageUp_500") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_500);
            } else if (achievement.compareTo("stageUp_1000") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_1000);
            } else if (achievement.compareTo("stageUp_1500") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_1500);
            } else if (achievement.compareTo("stageUp_2000") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_2000);
            } else if (achievement.compareTo("stageUp_2500") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_2500);
            } else if (achievement.compareTo("stageUp_3000") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_3000);
            } else if (achievement.compareTo("stageUp_3500") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_3500);
            } else if (achievement.compareTo("stageUp_4000") == 0) {
                achievementName = MainActivity.getContext().getString(R.string.achievement_stageup_4000);
            }
            if (achievementName.compareTo("") != 0) {
                // The unlock goes through the GameHelper API client of the context cast to
                // AppActivity.
                Games.Achievements.unlock(((AppActivity)MainActivity.getContext()).getGameHelper().getApiClient(), achievementName);
            }
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void showAdPopcorn(JSONObject values) {


    }

    public void showCoupon(JSONObject values) {
    }

    public void hideExitPopup(JSONObject values) {
    }

    public void showExitPopup(JSONObject values) {
    }

    public void setIAPId(JSONObject values) {
        try {
            String IAPId = values.getString("iap_id");
            // The "iap_id" value is passed unchanged to CynoVioSdk.setUserId.
            CynoVioSdk.setUserId(IAPId);
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void getInitialData(JSONObject values) {
        // The reply holds "device_id" from MainActivity.GetGuestId and "app_version" from
        // Util.getAppVersion.
        JSONObject info = new JSONObject();

        try {
            info.put("device_id", ((MainActivity)MainActivity.getContext()).GetGuestId());
            info.put("app_version",Util.getAppVersion(MainActivity.getContext()));

        } catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }

        // Sits outside the try, so the message is sent even if a put throws. In that case it
        // carries only the keys added before the failure.
        AndroidNDKHelper.SendMessageWithParameters("setInitialData", info);
    }

    public void prepareEndPopup(JSONObject values) {
    }

    /**
     * Kills this app's own process at once. No activity lifecycle callbacks or finish() run first.
     */
    public void forceEndGame(JSONObject values) { android.os.Process.killProcess(android.os.Process.myPid()); }

    public void isUnityAdsAvailable(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).isUnityAdsAvailable();
    }

    public void requestInAppPurchase(JSONObject values) {
        try {
            String item = values.getString("item");
            ((MainActivity)MainActivity.getContext()).requestInAppPurchase(item);
        } catch (JSONException e) {
            // Unlike most handlers here, a bad "item" key is only printed to the log and not
            // recorded in Crashlytics.
            e.printStackTrace();
        }
    }

    public void requestIncompletePurchase(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).requestIncompletePurchase();
    }

    // Show an alert dialog with some message to User
    private void alert(String message)
    {
        Log.d("alert","alert");
        // Builds on the activity field, so init must have run. The title is the app name, and the
        // single OK button has no listener, so it just closes the dialog.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,null)
                .create().show();
    }

    public void copyToClipboard(JSONObject values) {
        try {
            String content = values.getString("content");
            ClipboardManager clipboard =
                    (ClipboardManager)MainActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text with the label "text" and holds the "content" value. It
            // replaces whatever was on the clipboard.
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void sendIgawCommerceInfo(JSONObject values) {
        try {
            // The keys are read in order, so the first one that is missing or has the wrong type
            // stops the rest and records the exception.
            String orderID = values.getString("order_id");
            String productId = values.getString("product_id");
            String currency = values.getString("currency");
            double price = values.getDouble("price");
            String category = values.getString("category");
            String name = values.getString("product_name");
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void igawFirstTimeExperience(JSONObject values) {
        try {
            String activity = values.getString("Activities");
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void igawRetention(JSONObject values) {
        try {
            String activities = values.getString("Activities");
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void igawSubRetention(JSONObject values) {
        try {
            String activities = values.getString("Activities");
            String subActivities = values.getString("SubActivities");
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void igawCustomCohort(JSONObject values) {
        try {
            // "CohortType" must be numeric because getInt is used, while "Activities" is read as a
            // string.
            int cohortType = values.getInt("CohortType");
            String activities = values.getString("Activities");
        }
        catch (JSONException e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void loginGoogle(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).googleSignIn();
    }

    public void loginFacebook(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).facebookSignIn();
    }

    public void loginApple(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).appleSignIn();
    }

    public void logoutGoogle(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).googleSingOut();
    }

    public void logoutFacebook(JSONObject values) {
        ((MainActivity)MainActivity.getContext()).facebookSignOut();
    }


    public void showNotice(JSONObject values) {
    }


    public void loginGuest(JSONObject values) {
    }

    public void setRegisterUserId(JSONObject values) {
        try
        {
            // The same id goes first to MainActivity.setFirebasSetUserId and then to
            // Glink.syncGameUserId with the activity from init. If "user_id" is missing, neither
            // call is made, and the error is only printed.
            String userId = values.getString("user_id");
            ( (MainActivity)MainActivity.getContext()).setFirebasSetUserId(userId);
            //Save users id on Naver
            Glink.syncGameUserId(activity, userId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void restartGame(JSONObject values)
    {
        ( (MainActivity)MainActivity.getContext()).restartActivity();
    }
}
