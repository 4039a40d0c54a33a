/*
 * Hosts the game's Android activity and connects it to the native game code: sign-in ids,
 * permission states, ad outcomes, purchases and lifecycle events are all pushed to the native side
 * as named messages through AndroidNDKHelper.SendMessageWithParameters. Startup runs onCreate,
 * which begins an anonymous Firebase sign-in; its callback stores the guest id in m_DeviceId and
 * calls startInitProcess, which runs initProcess at most once to set up ads, purchases and the
 * initial data message. Permission handling is a state machine kept in static flags that moves
 * between system permission dialogs, native popups and the app settings screen until
 * onRequestPermissionsResult or onActivityResult reports back. Google, Facebook and Apple sign-in
 * each end in sendUserId, with either a one-letter-prefixed id or "NO".
 */
package com.raldarix.HAHW;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.naver.glink.android.sdk.Glink;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.iap.CynoVioIapConfiguration;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.BaseGameActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built when the activity object is constructed, so it already exists when initProcess hands
     * it to UnityAds as both the global listener and the initialize listener.
     */
    final UnityAdsListener unityAdsListener = new UnityAdsListener();
    /**
     * Request code passed to startActivityForResult for the Google sign-in intent;
     * onActivityResult compares against it to route the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Public and static, so other code can post HANDLER_SEND_USERID or HANDLER_SEND_NOID messages
     * to it. It is replaced each time onCreate runs.
     */
    public static Handler staticHandler;
    private FirebaseAuth mAuth;
    /**
     * Holds the string "false" as a sentinel until anonymous sign-in succeeds; after that it holds
     * "U" followed by the Firebase uid. startInitProcess and GetGuestId compare against that
     * literal, so any real id must never equal "false".
     */
    public String m_DeviceId = "false";
    private FirebaseAnalytics mFirebaseAnalytics;
    static final String TAG = "MainActivity";
    private static boolean calledSetURLStreamHandlerFactory = false;
    /**
     * Static and created in initFacebook. onActivityResult forwards every result whose request
     * code is neither APP_SETTING nor RC_SIGN_IN to it, so initFacebook must run before any such
     * result arrives.
     */
    private static CallbackManager mCallbackManager;
    private static AccessTokenTracker mAccessTokenTracker;
    /**
     * Message codes read by staticHandler: HANDLER_SEND_USERID sends the current Facebook id, and
     * HANDLER_SEND_NOID sends "NO".
     */
    private static final int HANDLER_SEND_USERID = 0;
    private static final int HANDLER_SEND_NOID = 1;
    /**
     * True while the app settings screen opened by goApplicationSetting is showing. It stops a
     * second settings screen from opening, and onActivityResult clears it when the screen returns
     * with APP_SETTING.
     */
    private static boolean showAppSettingIntent = false;

    /**
     * Request code for the write-external-storage permission. It also serves as the
     * permission-type value accepted by checkPermissions, requestPermissions, goApplicationSetting
     * and goBackMainActivity.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 82;
    /**
     * Set once the storage permission has been requested through checkExternalStoragePermission.
     * Later denied checks then show a native popup instead of asking again. goApplicationSetting
     * resets it to false, so the next check asks the system again.
     */
    private static boolean firstPermissionRequest = false;

    /**
     * Request code and permission-type value for GET_ACCOUNTS, handled in parallel with the
     * storage code.
     */
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 81;
    /**
     * The accounts counterpart of firstPermissionRequest. Unlike the storage flag,
     * goApplicationSetting sets it to true rather than clearing it.
     */
    private static boolean getAccountPermissionRequest = false;


    /**
     * Remembers which permission type sent the user to the settings screen, so onActivityResult
     * can pass it to goBackMainActivity after the user returns.
     */
    private static int CUR_PERMISSIONS_TYPE = 0;
    /**
     * Request code for the app-details settings screen launched by goApplicationSetting.
     */
    private static final int APP_SETTING = 9002;

    /**
     * Set by requestPermissions while a system permission dialog it started is pending, and
     * cleared in onRequestPermissionsResult. While it is true, requestPermissions and
     * goApplicationSetting both return without doing anything.
     */
    private static boolean requestPermissionNormal = false;
    /**
     * Static, so once initProcess has run it will not run again for the rest of the process, even
     * if the activity is recreated.
     */
    private static boolean initialized = false;
    private static boolean initializedUnityAds = false;
    private static boolean initializedAddPopcorn = false;


    /**
     * Order matters here: FirebaseApp.initializeApp must precede the messaging, analytics and auth
     * calls below. initGoogleAuth must build mGoogleApiClient before onStart calls connect on it.
     * guestSignIn begins the asynchronous chain that ends in initProcess.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Low-profile, hidden navigation and fullscreen flags are combined with a bitwise OR into
        // a single call, so all three apply together.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FirebaseApp.initializeApp(this);

        String channelId = getString(R.string.default_notification_channel_name);
        // Subscribes this device to the FCM topic named by the notification-channel string
        // resource. The completion callback only logs success or failure and never retries.
        FirebaseMessaging.getInstance().subscribeToTopic(channelId)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = task.isSuccessful() ? "FCM channel ok" : "FCM channel fail";
                        Log.d(TAG, msg);
                    }
                });

        // 파이어베이스 애널리틱스 설정.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // NDKHandler.init(this) runs before any sign-in starts, so it has been called before any
        // sign-in callback can send messages to the native side.
        NDKHandler.init(this);

        initGoogleAuth();
        initFacebook();

        guestSignIn();

        // The no-argument Handler constructor binds to the Looper of the current thread. onCreate
        // runs on the main thread, so messages are handled there.
        staticHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_SEND_USERID) {
                    sendUserId(getFacebookUserID());
                } else if (msg.what == HANDLER_SEND_NOID) {
                    sendUserId("NO");
                };
            }
        };

        // Registered here and unregistered in onDestroy. The listener field is initialized during
        // construction, so it is non-null at this point.
        CynoVioIap.registerPurchasesUpdatedListener(mPurchaseUpdatedListener);

        // The client id, secret and cafe id are read from app resources, so changing them needs no
        // code change.
        Glink.init(this,
                getResources().getString(R.string.naver_client_id),// 자신의 네이버 클라이언트 ID값
                getResources().getString(R.string.naver_client_sec), // 자신의 네이버 클라이언트 시크릿 값
                getResources().getInteger(R.integer.naver_cafe_id)// 자신의 네이버 카페 ID값
        );

        // 녹화, 스크린샷 기능 사용 설정.
        Glink.setUseVideoRecord(this, true);
        Glink.setUseScreenshot(this, true);

        // 위젯(캐릭터, 전체화면 메뉴)를 띄우거나 지우는 경우 결과를 받습니다.
        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            @Override
            public void onSdkStarted() {

            }
        });
        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {

            }
        });

        // 게임 내에 App Scheme 배너 같은 것을 삽입 하였을때 사용자가 클릭 이벤트를 받습니다.
        Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
            @Override
            public void onClickAppSchemeBanner(String action) {

            }
        });

        // 사용자 등록 / 게시글 작성 / 댓글 적석 / 투표 참여 성공시 이벤트.
        Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
            @Override
            public void onJoined() {

            }
        });
        Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
            @Override
            public void onPostedArticle(int aId,int bId, int cId) {

            }
        });
        Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
            @Override
            public void onPostedComment(int id) {

            }
        });
        Glink.setOnVotedListener(new Glink.OnVotedListener() {
            @Override
            public void onVoted(int id) {

            }
        });

        // 위젯 / 전체화면메뉴를 통해 스크린샷을 요청하면 호출됩니다.
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {
                // screenshot returns null if writing the file failed, and that null is passed
                // straight on to startImageWrite.
                String path = screenshot(MainActivity.this); // 스크린 샷을 찍어 이미지 파일로 저장 하여
                Glink.startImageWrite(MainActivity.this, path);
            }
        });

        // 위젯/ 전체화면메뉴를 통해 녹화 정지 요청하면 호출됩니다.
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String path) {
                // The recording path comes from the SDK and is handed back to it unchanged to open
                // the video write screen.
                Glink.startVideoWrite(MainActivity.this, path);
            }
        });
    }

    /**
     * Passes the id to Firebase Analytics. mFirebaseAnalytics is set in onCreate, so this must not
     * be called earlier.
     */
    public void setFirebasSetUserId(String id){
        mFirebaseAnalytics.setUserId(  id );
    }

    /**
     * Invoked from guestSignIn's success callback and possibly from elsewhere. If the guest id is
     * not yet known, it restarts anonymous sign-in, whose callback calls back into this method.
     * Once the id exists, it starts Google game login and runs initProcess. The initialized flag
     * makes every call after the first one return at once.
     */
    public void startInitProcess(){
        if(initialized)
            return;

        if(!m_DeviceId.equals("false")) {
            googleLogin();
            initProcess();
        } else {
            guestSignIn();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reads the deep-link extra and parses it as JSON only to validate it, because the parsed
        // object is discarded. Any exception, including a failure to parse, is recorded to
        // Crashlytics instead of crashing. initProcess calls this with the launch intent so that
        // the launch intent gets the same check.
        String sLiveOpsData = intent.getStringExtra("com.igaworks.liveops.deepLink");
        try
        {
            new JSONObject(sLiveOpsData);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Dispatches by request code. Values other than the two permission codes are ignored.
     */
    public void checkPermissions(int permission_type){
        if(permission_type == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE){
            checkPermissions_EXTERNAL_STORAGE();
        }else if( permission_type == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS){
            checkPermissions_ACCOUNTS();
        }
    }

    /**
     * A granted permission is reported to the native side. Otherwise the native side is told to
     * show its storage-permission popup, and no system dialog is opened from here.
     */
    public void checkPermissions_EXTERNAL_STORAGE(){
        if(isExternalStoragePermissionAllowed()){
            setExternalStorageStatePermission();
        }else{
            //EXTERNAL_STORAGE 권한이 없습니다.
            popupPermissionAlarm_Storage();
        }
    }


    public void checkPermissions_ACCOUNTS(){
        if(isAccountsPermissionAllowed()){
            setGetAccountStatePermission();
        }else{
            popupPermissionAlarm_Account();
        }

    }

    /**
     * Opens the system app-details screen so the user can change permissions manually. It does
     * nothing while a normal request dialog is pending. It records the permission type for
     * onActivityResult and adjusts the per-type request flags, resetting the storage flag so the
     * next storage check asks the system again. The settings screen opens only if
     * showAppSettingIntent shows none is already open.
     */
    public void goApplicationSetting(int PERMISSIONS_TYPE) {

        if( requestPermissionNormal == true )
            return;

        CUR_PERMISSIONS_TYPE = PERMISSIONS_TYPE;

        if(PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE ) {
            firstPermissionRequest = false;
        }else if( PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS ){
            if( getAccountPermissionRequest == false )
                getAccountPermissionRequest = true;
        }

        if( showAppSettingIntent == false ) {
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            showAppSettingIntent = true;
            startActivityForResult(intent, APP_SETTING);
        }
    }

    /**
     * Routes the storage type to requestPermissionForUnityAds and the accounts type to
     * requestPermissionForAddPopcorn. Other values do nothing.
     */
    public void requestPermissionByType(int PERMISSIONS_TYPE) {
        if(PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE ) {
            requestPermissionForUnityAds();
        }else if( PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS ){
            requestPermissionForAddPopcorn();
        }
    }

    /**
     * Shows the system dialog for one permission and sets requestPermissionNormal, so repeated
     * calls are ignored until onRequestPermissionsResult clears the flag for that code.
     */
    public void requestPermissions(int PERMISSIONS_TYPE) {
        if( requestPermissionNormal == true )
            return;

        requestPermissionNormal = true;

        if (PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }else if(PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS ){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
        }
    }


    /**
     * Below API 23 (Marshmallow), permissions are granted at install time, so the method returns
     * true without checking. From 23 up, it reflects the current runtime grant.
     */
    public boolean isExternalStoragePermissionAllowed(){
        if (Build.VERSION.SDK_INT >= 23) {
            int SelfPermissioncheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (SelfPermissioncheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * If storage has never been requested through checkExternalStoragePermission, that method
     * decides between a dialog and a popup. Otherwise, a direct system request is made through
     * requestPermissions, subject to its pending-request guard.
     */
    public void requestPermissionForUnityAds(){

        if( !firstPermissionRequest ){
            checkExternalStoragePermission();
        } else {
            // 권한체크 거부한적 있음..
            requestPermissions(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Only marks ads as initialized. The actual UnityAds.initialize call happens in initProcess.
     */
    public void initUnityAds(){
        initializedUnityAds = true;
    }

    /**
     * These popup and state methods carry no payload. Each only sends the message name, with null
     * parameters, so the native side decides what to show.
     */
    public void popupPermissionAlarm(){
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionAlarm",null);
    }

    public void popupPermissionSettingAlarm(){
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionSettingAlarm",null);
    }

    public void popupPermissionAlarm_Account(){
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionAlarm_Account",null);
    }

    public void popupPermissionSettingAlarm_Account(){
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionSettingAlarm_Account",null);
    }

    public void popupPermissionAlarm_Storage(){
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionAlarm_Storage",null);
    }

    public void popupPermissionSettingAlarm_Storage(){
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionSettingAlarm_Storage",null);
    }


    /**
     * Handles accounts the same way requestPermissionForUnityAds handles storage. It then always
     * runs the storage check as well, so a single call may start both permission flows.
     */
    public void requestPermissionForAddPopcorn(){
        if( !getAccountPermissionRequest ){  // 권한요청을 한적이 없음..
            checkGetAccountsPermission();
        }else{
            //팝업 다시 요청..메세지..
            requestPermissions(MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
        }

        checkExternalStoragePermission();
    }

    /**
     * Only sets the flag that keeps the grant handlers from calling it twice.
     */
    public void initIgawAddPopcorn(){
        initializedAddPopcorn = true;
    }

    /**
     * Same rule as isExternalStoragePermissionAllowed, applied to GET_ACCOUNTS: true below API 23,
     * and the runtime grant from 23 up.
     */
    public boolean isAccountsPermissionAllowed(){
        if (Build.VERSION.SDK_INT >= 23) {
            int SelfPermissioncheck = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
            if (SelfPermissioncheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Runs after the user returns from the settings screen. For storage, a grant marks ads
     * initialized and notifies the native side, while a missing grant re-runs the storage check.
     * That check asks again, because goApplicationSetting cleared firstPermissionRequest. For
     * accounts, only a grant is acted on: it marks both flags, reports the accounts state and, if
     * storage is also granted, reports storage too. A missing accounts grant does nothing.
     */
    public void goBackMainActivity(int PERMISSIONS_TYPE) {
        if(PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE ) {
            if(isExternalStoragePermissionAllowed()){


                if( !initializedUnityAds ){
                    initUnityAds();
                }

                setExternalStorageStatePermission();
            }else{
                checkExternalStoragePermission();
            }
        }else if( PERMISSIONS_TYPE == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS ){

            if(isAccountsPermissionAllowed()){

                if(!initializedAddPopcorn){
                    initIgawAddPopcorn();
                }

                if( !initializedUnityAds ){
                    initUnityAds();
                }

                setGetAccountStatePermission();
                if(isExternalStoragePermissionAllowed()){
                    setExternalStorageStatePermission();
                }
            }
        }
    }

    public void setGetAccountStatePermission(){
        AndroidNDKHelper.SendMessageWithParameters("setGetAccountStatePermission",null);
    }

    public void setExternalStorageStatePermission(){
        AndroidNDKHelper.SendMessageWithParameters("setExternalStorageStatePermission",null);
    }


    /**
     * True only when both storage and accounts are granted on API 23 and up. Below that, it is
     * always true.
     */
    public boolean isAllPermissionAllowed(){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int SelfPermissioncheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int SelfPermissioncheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
            if (SelfPermissioncheck == PackageManager.PERMISSION_GRANTED && SelfPermissioncheck2 == PackageManager.PERMISSION_GRANTED ) {
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Returns true when GET_ACCOUNTS is granted. Otherwise it returns false after acting once. On
     * the first call, it sets getAccountPermissionRequest and shows the system dialog. After that,
     * it shows the plain account popup if the system says a rationale should be shown, and the
     * settings popup if not. The second case is how the system reports a permanent denial once a
     * request has been made.
     */
    public boolean checkGetAccountsPermission(){

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {

                if( getAccountPermissionRequest == false ) {
                    getAccountPermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
                }else{
                    popupPermissionAlarm_Account();
                }
            } else {
                if( getAccountPermissionRequest == false ) {
                    getAccountPermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
                }else{
                    popupPermissionSettingAlarm_Account();
                }
            }

            return false;

        } else {

            return true;

        }
    }

    /**
     * Same logic as checkGetAccountsPermission, using firstPermissionRequest and the storage
     * popups. For example, on a later call where the user previously chose not to be asked again,
     * the rationale check is false and the flag is true, so popupPermissionSettingAlarm_Storage is
     * sent.
     */
    public boolean checkExternalStoragePermission(){

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                if( firstPermissionRequest == false ) {
                    firstPermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }else{
                    popupPermissionAlarm_Storage();
                }
            } else {
                if( firstPermissionRequest == false ) {
                    firstPermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }else{
                    popupPermissionSettingAlarm_Storage();
                }
            }

            return false;

        } else {

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Each branch clears requestPermissionNormal first, so requestPermissions and
        // goApplicationSetting work again whatever the outcome.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {

                requestPermissionNormal = false;


                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // accounts permission granted..
                    setGetAccountStatePermission();

                    // A grant for accounts also marks ads initialized. Storage is reported only if
                    // it is already granted, so the native side learns both states from a single
                    // result.
                    if( isAccountsPermissionAllowed() ){
                        if( !initializedAddPopcorn ){
                            initIgawAddPopcorn();
                        }

                        if( !initializedUnityAds){
                            initUnityAds();
                        }

                        setGetAccountStatePermission();
                        if (isExternalStoragePermissionAllowed()) {
                            setExternalStorageStatePermission();
                        }
                    }

                } else {
                    // permission denied,
                    checkGetAccountsPermission();
                }
                return;

            }
            // Storage can be reported up to three times here: once directly, again after the ads
            // flag, and again if accounts is also granted. Each repeat sends the same message.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                requestPermissionNormal = false;

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setExternalStorageStatePermission();

                    // external storage permission granted..
                    if (isExternalStoragePermissionAllowed()) {

                        if (!initializedUnityAds) {
                            initUnityAds();
                        }


                        setExternalStorageStatePermission();

                    }


                    if( isAccountsPermissionAllowed() ){

                        if( !initializedAddPopcorn ){
                            initIgawAddPopcorn();
                        }

                        if( !initializedUnityAds){
                            initUnityAds();
                        }

                        setGetAccountStatePermission();
                        setExternalStorageStatePermission();
                    }



                } else {
                    // permission denied,
                    checkExternalStoragePermission();
                }
                return;

            }

        }

    }

    /**
     * Captures the whole window through the view drawing cache and writes it as a full-quality PNG
     * to the app's private files directory. For example, a currentTimeMillis value of 12345 gives
     * screenshot12345.png. The result is the file URI as a string. It is null if the file could
     * not be created, and the drawing cache is switched off again either way.
     */
    public String screenshot(Activity context){

        View rootView = context.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Bitmap bitmap = rootView.getDrawingCache(true);

        String filename = "screenshot" + System.currentTimeMillis() + ".png";
        String path = null;

        try {
            File file = new File(context.getFilesDir(), filename);
            file.createNewFile();
            path = file.toURI().toString();

            OutputStream os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();

        } catch (IOException mE) {
            FirebaseCrashlytics.getInstance().recordException(mE);
        }

        rootView.setDrawingCacheEnabled(false);

        return path;
    }

    /**
     * Runs once per process, guarded by the static initialized flag. It links the guest id to the
     * community SDK and starts UnityAds. Because UnityAds initializes asynchronously, the
     * readiness check that follows may report unavailable even when ads become ready shortly
     * after. It then initializes in-app purchases, re-checks the launch intent, and sends
     * setInitialData with device_id and app_version. If building the JSON fails, a partial object
     * is still sent.
     */
    public void initProcess(){
        if(initialized)
            return;

        initialized = true;

        Glink.syncGameUserId(this, GetGuestId());

        UnityAds.setListener(unityAdsListener);
        UnityAds.setDebugMode(false);
        UnityAds.initialize(this, getResources().getString(R.string.unityads_id), unityAdsListener, false );


        if (UnityAds.isReady()) {
            AndroidNDKHelper.SendMessageWithParameters("setUnityAdsAvailable",null);
        }
        else{
            AndroidNDKHelper.SendMessageWithParameters("setUnityAdsUnavailable",null);
        }



        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(getApplicationContext())
                .setAppKey(getResources().getString(R.string.toast_app_id))
                .setStoreCode("GG")
                .build());

        CynoVioSdk.setDebugMode(false);

        onNewIntent(this.getIntent());

        JSONObject appParms = new JSONObject();
        try{
            appParms.put("device_id", GetGuestId());
            appParms.put("app_version", Util.getAppVersion(this.getContext()));
        }catch(JSONException e){
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("setInitialData",appParms);

    }

    /**
     * Connects the Google client while the activity is visible. onStop disconnects it, and
     * onConnectionSuspended reconnects it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mGoogleApiClient.disconnect();
    }

    /**
     * onResume and onPause put an empty-string key with an empty value so the native side receives
     * a non-null parameter object.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JSONObject params = new JSONObject();
        try {
            params.put("","");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        AndroidNDKHelper.SendMessageWithParameters("onResume",params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JSONObject params = new JSONObject();
        try {
            params.put("","");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        AndroidNDKHelper.SendMessageWithParameters("onPause",params);
    }


    /**
     * Routes results by request code. The settings screen clears showAppSettingIntent before
     * resuming the permission flow. Google sign-in results are unpacked from the intent. Every
     * other code goes to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == APP_SETTING ) {
            showAppSettingIntent = false;
            goBackMainActivity(CUR_PERMISSIONS_TYPE);
        } else if (requestCode == RC_SIGN_IN) {
            //구글 로그인 관련.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            //페이스북 로그인 관련.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop receiving purchase updates
        CynoVioIap.unregisterPurchasesUpdatedListener(mPurchaseUpdatedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts Google game login only when isSignedIn reports the user is not signed in, so
     * signed-in users see no prompt.
     */
    public void loginCheck() {
        //구글 로그인 여부 수정
        if (isSignedIn() == false) {
            // 로그인 하지 않았을 때만...
            googleLogin();
        }
    }

    /**
     * Fetches mHelper from the context's getGameHelper on first use and then starts it with this
     * activity. The cast assumes getContext returns a BaseGameActivity.
     */
    private void googleLogin() {
        // 구글 로그인
        if (mHelper == null) {
            mHelper = ((BaseGameActivity)getContext()).getGameHelper();
        }

        if (mHelper != null) {
            mHelper.onStart( (BaseGameActivity)getContext() );
        }
    }

    /**
     * The options request an ID token, a server auth code and the account email, using the web
     * client id for both token requests. The built client uses this activity for connection and
     * failure callbacks.
     */
    private void initGoogleAuth() {

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestServerAuthCode (getString(R.string.default_web_client_id), false)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * The result returns through onActivityResult with RC_SIGN_IN and ends in handleSignInResult.
     */
    public void googleSignIn() {
        Log.d(TAG, "signIn");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A successful result sends "G" followed by the account id, for example G42 for id 42, and a
     * failed one sends "NO". A null result sends nothing at all.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                //대문자 G
                sendUserId("G" + acct.getId());
            } else {
                sendUserId("NO");
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
        mGoogleApiClient.connect();
    }

    /**
     * Only logs the failure and shows a toast. No reconnection is attempted.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Single exit point for every sign-in path. The native side receives setLoginUserId with a
     * prefixed id or "NO". If the put fails, the exception is recorded and an empty object is
     * still sent.
     */
    public void sendUserId(String user_id) {
        Log.d(TAG, "sendUserId:user_id=" + user_id);
        JSONObject sample = new JSONObject();
        try {
            sample.put("user_id", user_id);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        AndroidNDKHelper.SendMessageWithParameters("setLoginUserId",sample);
    }

    public void initFacebook() {
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Starts login with only public_profile, then registers the callback. The result arrives later
     * through onActivityResult and mCallbackManager, so registering after starting still catches
     * it. On success, if the profile has not loaded yet, the id is read once more after 1000 ms.
     * If it is still missing then, getFacebookUserID returns "NO".
     */
    public void facebookSignIn() {
        // Set the initial permissions to request from the user while logging in
        List<String> permissionNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), permissionNeeds);

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.v("LoginActivity", "onSuccess");
                        // User logged in Facebook successfully
                        if (Profile.getCurrentProfile() != null) {
                            sendUserId( getFacebookUserID() );
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    sendUserId( getFacebookUserID() );
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.e("LoginActivity", "facebook login canceled");
                        sendUserId( "NO" );
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("LoginActivity", "facebook login failed error");
                        sendUserId( "NO" );
                    }
                });
    }

    /**
     * Returns "F" followed by the current profile id, for example F42, or "NO" when no profile is
     * loaded.
     */
    public static String getFacebookUserID() {
        if (Profile.getCurrentProfile() != null) {
            return "F" + Profile.getCurrentProfile().getId();
        }
        return "NO";
    }

    /**
     * Starts a fresh task from the launcher component, then ends the process with System.exit(0),
     * so the new task begins with all static flags reset.
     */
    public void restartActivity() {
        Context context = (MainActivity) getContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        System.exit(0);
    }

    /**
     * Shows the placement "rewardedVideo" when ready. The outcome arrives later through
     * UnityAdsListener.onUnityAdsFinish. When ads are not ready, it sends videoCompleted with
     * reward NO at once, so the native side gets the same message shape either way.
     */
    public void showUnityAds() {
        if(UnityAds.isReady()) {
            UnityAds.show(this, "rewardedVideo");
        }
        else{
            JSONObject data = new JSONObject();
            try {
                data.put("reward", "NO");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted",data);
        }

    }

    /**
     * Answers through two different message names, carrying param "true" or "false", rather than
     * through a return value.
     */
    public void isUnityAdsAvailable() {
        if (UnityAds.isReady()) {
            JSONObject params = new JSONObject();
            try {
                params.put("param", "true");
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            AndroidNDKHelper.SendMessageWithParameters("setUnityAdsAvailable",params);
        }
        else{
            JSONObject params = new JSONObject();
            try {
                params.put("param", "false");
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            AndroidNDKHelper.SendMessageWithParameters("setUnityAdsUnavailable",params);
        }
    }

    /**
     * Signs in with Firebase's OAuth provider for apple.com. This also replaces mAuth. A success
     * with a user sends "A" followed by the Firebase uid, and a failure or a missing user sends
     * "NO".
     */
    public void appleSignIn() {
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        mAuth = FirebaseAuth.getInstance();
        Task<AuthResult> pending = mAuth.startActivityForSignInWithProvider(this, provider.build());
        pending.addOnSuccessListener(
                new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                        if ( authResult.getUser() != null ) {
                            sendUserId("A" + authResult.getUser().getUid());
                        } else {
                            sendUserId("NO");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "activitySignIn:onFailure", e);
                        sendUserId("NO");
                    }
                });

    }

    /**
     * If the id is still the "false" sentinel, this starts another anonymous sign-in but still
     * returns "false" right away, because the sign-in finishes asynchronously and updates
     * m_DeviceId only later.
     */
    public String GetGuestId() {
        if(m_DeviceId.equals("false")){
            guestSignIn();
        }
        Log.d(TAG, "device id : " + m_DeviceId);

        return m_DeviceId;
    }

    /**
     * The listener is bound to this activity, so the Tasks API drops it if the activity stops
     * first. On success it stores "U" plus the uid and continues into startInitProcess. On failure
     * it only logs, so m_DeviceId stays "false" and initialization waits for a later call.
     */
    public void guestSignIn() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, keep the anonymous user's id
                            FirebaseUser user = mAuth.getCurrentUser();

                            Log.d(TAG, "signInAnonymously:success" + user.getUid());

                            m_DeviceId = "U" + user.getUid();

                            startInitProcess();

                        } else {
                            // If sign in fails, only log it.
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Signs out of the Google client and only logs the resulting status. The native side is not
     * notified.
     */
    public void googleSingOut()
    {
        Log.d(TAG, "googleSingOut:call");
        Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if(status.isSuccess()) Log.d(TAG, "googleSingOut:success:signOut");
                        Log.d(TAG, "googleSingOut:signOut" + status.getStatusMessage() +", code:"+status.getStatusCode());
                    }
                });
    }

    public void facebookSignOut()
    {
        LoginManager.getInstance().logOut();
    }

    /**
     * Receives the outcome of every purchase flow. Each successful result becomes a separate
     * requestPurchaseItem message carrying payment sequence, access token, product, currency,
     * price and app key. Each failed result sends requestPurchaseItemFail with no details.
     */
    private IapService.PurchasesUpdatedListener mPurchaseUpdatedListener = new IapService.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults) {
            for (IapPurchaseResult purchaseResult : purchaseResults) {

                if (purchaseResult.isSuccess()) {
                    IapPurchase purchase = purchaseResult.getPurchase();

                    JSONObject sample = new JSONObject();
                    try {
                        sample.put("paymentSeq", purchase.getPaymentSequence());
                        sample.put("accessToken", purchase.getAccessToken());
                        sample.put("productSeq", purchase.getProductSeq());
                        sample.put("currency", purchase.getPriceCurrencyCode());
                        sample.put("price", purchase.getPrice());
                        sample.put("app_key", getResources().getString(R.string.toast_app_id));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    AndroidNDKHelper.SendMessageWithParameters("requestPurchaseItem",sample);
                } else {
                    AndroidNDKHelper.SendMessageWithParameters("requestPurchaseItemFail",null);
                }
            }
        }
    };

    /**
     * Returns nothing. The purchase outcome is delivered to mPurchaseUpdatedListener.
     */
    void requestInAppPurchase(String productId) {
        CynoVioIap.launchPurchaseFlow(this, IapPurchaseFlowParams.newBuilder()
                .setProductId(productId)
                .build());
    }

    /**
     * Asks for consumable purchases that have not been consumed yet and sends one
     * requestIncompletePurchaseItems message per purchase, with the same fields as a new purchase.
     * Nothing is sent when the query fails.
     */
    void requestIncompletePurchase() {
        CynoVioIap.queryConsumablePurchases(this, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(@NonNull IapResult iapResult, @Nullable List<IapPurchase> purchases) {
                if (iapResult.isSuccess()) {
                    // 소모되지 않은 구매 내역이 있는지 검사합니다.
                    for(int i = 0; i < purchases.size(); i++){
                        IapPurchase purchase = purchases.get(i);

                        JSONObject sample = new JSONObject();
                        try{
                            sample.put("paymentSeq", purchase.getPaymentSequence());
                            sample.put("accessToken", purchase.getAccessToken());
                            sample.put("productSeq", purchase.getProductSeq());
                            sample.put("currency", purchase.getPriceCurrencyCode());
                            sample.put("price", purchase.getPrice());
                            sample.put("app_key", getResources().getString(R.string.toast_app_id));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        AndroidNDKHelper.SendMessageWithParameters("requestIncompletePurchaseItems",sample);
                    }
                }
            }
        });
    }

    /**
     * Overridden with an empty body, so the back button neither finishes the activity nor reaches
     * the superclass.
     */
    @Override
    public void onBackPressed() {
        // do nothing..
    }

    /**
     * Only onUnityAdsFinish acts. COMPLETED sends videoCompleted with reward YES, and every other
     * finish state sends reward NO.
     */
    private class UnityAdsListener implements IUnityAdsListener
    {
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            if (result == UnityAds.FinishState.COMPLETED) {
                // Reward the user for watching the ad to completion.
                JSONObject data = new JSONObject();
                try {
                    data.put("reward", "YES");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                AndroidNDKHelper.SendMessageWithParameters("videoCompleted",data);
            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("reward", "NO");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Do not reward the user for a skipped or failed ad.
                AndroidNDKHelper.SendMessageWithParameters("videoCompleted",data);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }



}
