// Stand-in for the game SDK, a sign-in and billing service that is not served and not rebuilt.
// It signs in with random tokens, answers every payment unpaid and logs what it would send or
// open, under the tag SJoyMSDK.
package com.starjoys.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class SJoyMSDK {

    public static final String TAG = "SJoyMSDK";

    /** Billing answers unpaid; only a test sets this to have a payment succeed. */
    public static boolean testPaySucceeds = false;

    private static final SJoyMSDK INSTANCE = new SJoyMSDK();

    private SJoyMsdkCallback callback;
    private boolean initialised;
    private String token;

    public static SJoyMSDK getInstance() {
        return INSTANCE;
    }

    public void doInit(Activity activity, String appKey, SJoyMsdkCallback callback) {
        this.callback = callback;
        initialised = appKey != null && !appKey.isEmpty();
        token = null;
        if (initialised) {
            callback.onInitSuccess();
        } else {
            callback.onInitFail("no app key");
        }
    }

    public void userLogin(Activity activity) {
        if (!initialised) {
            callback.onLoginFail("sdk not initialised");
            return;
        }
        callback.onLoginSuccess(signIn());
    }

    public void userSwitch(Activity activity) {
        if (token == null) {
            callback.onUserSwitchFail("nobody signed in");
            return;
        }
        token = null;
        callback.onLogoutSuccess();
        callback.onUserSwitchSuccess(signIn());
    }

    private Bundle signIn() {
        token = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        return bundle;
    }

    public void userPay(Activity activity, HashMap<String, String> payInfos) {
        log("userPay", payInfos);
        if (testPaySucceeds) {
            callback.onPaySuccess(new Bundle());
        } else {
            callback.onPayFail("unpaid");
        }
    }

    public void roleCreate(HashMap<String, String> infos) {
        log("roleCreate", infos);
    }

    public void roleEnterGame(HashMap<String, String> infos) {
        log("roleEnterGame", infos);
    }

    public void roleUpgrade(HashMap<String, String> infos) {
        log("roleUpgrade", infos);
    }

    public void openSdkWebPage(Activity activity, String url, String type) {
        log("openSdkWebPage", url + " " + type);
    }

    public void openSdkCustomerService(Activity activity) {
        log("openSdkCustomerService", "");
    }

    /** The SDK would ask the player to confirm; the stand-in confirms at once. */
    public void doExitGame(Activity activity) {
        callback.onExitGameSuccess();
    }

    public AppConfig getAppConfig(Context context) {
        return new AppConfig(context);
    }

    public void onStart() {
        log("onStart", "");
    }

    public void onRestart() {
        log("onRestart", "");
    }

    public void onResume() {
        log("onResume", "");
    }

    public void onPause() {
        log("onPause", "");
    }

    public void onStop() {
        log("onStop", "");
    }

    public void onDestroy() {
        log("onDestroy", "");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent", intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged", "");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode);
    }

    private static void log(String call, Object what) {
        Log.i(TAG, call + " " + what);
    }

    /** The app's ids, read from its manifest meta-data. */
    public static class AppConfig {
        private final Bundle metaData;

        AppConfig(Context context) {
            Bundle data = null;
            try {
                data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "no app info", e);
            }
            metaData = data == null ? new Bundle() : data;
        }

        private String read(String key) {
            return String.valueOf(metaData.get(key));
        }

        public String getApp_id() {
            return read("RA_APP_ID");
        }

        public String getCch_id() {
            return read("RA_CCH_ID");
        }

        public String getMd_id() {
            return read("RA_MD_ID");
        }

        public String getSdk_version() {
            return "stand-in-1.0";
        }
    }
}
