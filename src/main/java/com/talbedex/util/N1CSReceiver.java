/*
 * Connects a Unity game to a mobile account and payment SDK from inside the Unity player activity.
 * Unity calls the static methods here (login, pay, role data upload, permission requests, splash
 * control), and each forwards the call to the SDK singleton or to Android APIs. Results come back
 * asynchronously through the SDK callback built in Init or through onRequestPermissionsResult, and
 * every reply goes to Unity through SendUnityByJson. Most methods read the static instance, so
 * they only work after onCreate has set it. The activity lifecycle events are passed to the SDK
 * after the superclass handles each one.
 */
package com.talbedex.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sp.vs.vs;
import com.starjoys.msdk.SJoyMSDK;
import com.starjoys.msdk.SJoyMsdkCallback;
import com.talbedex.yewang.n1.main.N1UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N1CSReceiver extends N1UnityPlayerActivity {

    /**
     * Set once in onCreate and read by nearly every static method; it stays null until then.
     */
    public static N1CSReceiver instance;
    /**
     * Controls only whether ShowToast shows a toast; logging through print happens either way. It
     * starts true until SetDebug changes it.
     */
    static boolean is_debug = true;
    /**
     * 0 after the SDK reports init success and -1 otherwise, including before any result arrives.
     * Unity reads it only through GetSDKInitStatus, because the init callbacks send no message.
     */
    public static int		       bInitSuccess = -1;
    public static String		   pushMessage = null;
    public static String		   packageName =  "";
    public static PackageManager   packageManager;

    /**
     * Filled in onCreate. Until then it is 0, which AuthPermissionByUnity treats as below 23 and
     * reports as granted without asking.
     */
    private static int              targetSdkVersion = 0;

    /**
     * A non-null bgView marks the splash as shown. ShowSplash uses it to avoid adding the overlay
     * twice, and HideSplash uses it to decide whether to remove anything.
     */
    private ImageView bgView = null;
    private ImageView splashView = null;

    // ==================================  base interface in Android.S.C.A =================================================================================
    public static N1CSReceiver GetInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new vs().a(this);

        super.onCreate(savedInstanceState);

        // Must come before ShowSplash and Init, which reach the activity through instance. Without
        // it ShowSplash would return without drawing, and doInit would get a null activity.
        instance = this;

        // Cached for AuthPermissionByUnity, which decides between runtime requests and an
        // immediate grant using this value.
        targetSdkVersion = this.getApplicationInfo().targetSdkVersion;

        // Placed after super.onCreate because ShowSplash adds nothing while mUnityPlayer is still
        // null.
        ShowSplash();

        Init();

        // for android notch screen !!
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The cutout mode field exists only from API 28 (P). SHORT_EDGES lets the window extend
        // into the notch area on the short screen edges.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    // ==================================  custom interface in Android.S.C.A =================================================================================
    public static void SetDebug(String value){
        N1CSReceiver n1 = GetInstance();
        if (n1 != null) {
            // Any value other than exactly "true" turns debug off. value must be non-null, and the
            // call has no effect before onCreate has set instance.
            if(value.equals("true")){
                is_debug = true;
            }else{
                is_debug = false;
            }
        }
    }

    /**
     * Always logs the text. The toast appears only when onCreate has run and debug is on.
     */
    public static void ShowToast(final String msg) {
        print(msg);
        N1CSReceiver n1 = N1CSReceiver.GetInstance();
        if (n1 != null) {
            if (N1CSReceiver.is_debug) {
                Toast.makeText(N1CSReceiver.instance,msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Unity
    public static void SendUnityByJson(final String methodName, final String params) {
        // A null name or params becomes "", so Unity always receives both keys. For example,
        // ("onPayFail", null) sends {"methodName":"onPayFail","params":""} to the
        // CalledFromAndroid method of the "gamemain" object. params is a string, so JSON passed in
        // by callers arrives as escaped text inside it.
        JSONObject jobj = new JSONObject();
        String name = (methodName == null)?"":methodName;
        String msg  = (params == null)?"":params;
        try {
            jobj.put("methodName",name);
            jobj.put("params",msg);
            UnityPlayer.UnitySendMessage("gamemain","CalledFromAndroid", jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every bridge log line goes to debug level under the tag "Unity".
     */
    public static void print(String msg) {
        Log.d("Unity", msg);
    }

    /**
     * Lays two image views over the Unity player: a backdrop using the "white" drawable and a
     * centre-cropped "splash" drawable. Both are looked up by name in the app package. The overlay
     * is added only when "white" exists, mUnityPlayer is set and the window metrics are non-zero.
     */
    public static void ShowSplash() {
        try {
            N1CSReceiver tmpInstance = N1CSReceiver.GetInstance();

            // A non-null bgView means a splash was already built, so a repeated call does nothing.
            if (tmpInstance != null && tmpInstance.bgView == null) {
                if (UnityPlayer.currentActivity == null) {
                    return;
                }

                Resources resources = UnityPlayer.currentActivity.getResources();
                if (resources != null) {
                    tmpInstance.bgView = new ImageView(UnityPlayer.currentActivity);
                    // getIdentifier returns 0 when the package has no drawable with that name, and
                    // this branch is skipped in that case.
                    int splash_bg = resources.getIdentifier("white", "drawable", UnityPlayer.currentActivity.getPackageName());
                    Log.d("[splash_bg Identifier]", String.valueOf(splash_bg));
                    if (splash_bg != 0) {
                        tmpInstance.splashView = new ImageView(UnityPlayer.currentActivity);
                        int splash_img = resources.getIdentifier("splash", "drawable", UnityPlayer.currentActivity.getPackageName());
                        if (tmpInstance.mUnityPlayer != null) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            // These metrics describe the app window, which can be smaller than the
                            // physical screen when system bars take space.
                            tmpInstance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            int width = displayMetrics.widthPixels;
                            int height = displayMetrics.heightPixels;
                            Log.d("[splash]", String.valueOf(width) + " * " + String.valueOf(height));
                            if (width != 0 && height != 0) {
                                Display display = tmpInstance.getWindowManager().getDefaultDisplay();
                                DisplayMetrics dm = new DisplayMetrics();
                                // These defaults remain only if the reflective getRealMetrics call
                                // below fails.
                                int screenWidth = 1920;
                                int screenHeight= 1080;
                                try {
                                    // full screen size including system decorations
                                    Class<?> c = Class.forName("android.view.Display");
                                    // The method is looked up by name, so if it is absent the
                                    // catch keeps the 1920x1080 defaults instead of aborting the
                                    // splash.
                                    Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                                    method.invoke(display, dm);
                                     screenWidth = dm.widthPixels;
                                     screenHeight = dm.heightPixels;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                tmpInstance.bgView.setBackgroundResource(splash_bg);
                                tmpInstance.bgView.setScaleType(ImageView.ScaleType.FIT_XY);

                                tmpInstance.splashView.setBackgroundResource(splash_img);
                                tmpInstance.splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                // The backdrop takes the real screen size and the splash takes the
                                // window size. The later child draws on top, so the splash appears
                                // over the backdrop.
                                tmpInstance.mUnityPlayer.addView(tmpInstance.bgView, screenWidth, screenHeight);
                                tmpInstance.mUnityPlayer.addView(tmpInstance.splashView, width, height);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("[ShowSplash]", e.getMessage());
        }
    }

    /**
     * Removal is posted to the UI thread because Android views may only be changed there, and
     * callers may be on another thread.
     */
    public static void HideSplash() {
        try {
            if (UnityPlayer.currentActivity == null) {
                return;
            }
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    N1CSReceiver tmpInstance = N1CSReceiver.GetInstance();
                    if (tmpInstance != null && tmpInstance.bgView != null) {
                        if (tmpInstance.mUnityPlayer != null) {
                            tmpInstance.mUnityPlayer.removeView(tmpInstance.bgView);
                            // Clearing bgView makes a second HideSplash do nothing and lets
                            // ShowSplash build the overlay again.
                            tmpInstance.bgView = null;

                            if (tmpInstance.splashView != null) {
                                tmpInstance.mUnityPlayer.removeView(tmpInstance.splashView);
                                tmpInstance.splashView = null;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("[HideSplash]", e.getMessage());
        }
    }

    /**
     * Reads an int from the application meta-data in the manifest. The result is -1 when the
     * package lookup fails or there is no meta-data bundle. A missing or non-int key yields 0,
     * because Bundle.getInt defaults to 0. Both instance and UnityPlayer.currentActivity must be
     * non-null.
     */
    public static int GetMetaData(final String key){
        int metadata = -1;
        try{
            PackageManager pm = N1CSReceiver.instance.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(appInfo != null) {
                if (appInfo.metaData != null) {
                    metadata = appInfo.metaData.getInt(key);
                }
            }
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    /**
     * The result is "" only when there is no meta-data bundle. Bundle.getString returns null for a
     * missing key or a non-string value. A purely numeric manifest value is stored as an int, so
     * it also comes back null here.
     */
    public static String GetMetaDataStr(final String key){
        String metadata = "";
        try {
            PackageManager pm = N1CSReceiver.instance.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.metaData != null) {
                    metadata = appInfo.metaData.getString(key);
                }
            }
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        print("GetMetaDataStr:  metadata is " + metadata);

        return metadata;
    }

    /**
     * Sends, for example, {"bSdkInit":0,"sdkInfo":"{\"appID\":...}"}. sdkInfo is JSON text stored
     * as a string, and SendUnityByJson then wraps the whole object as text a second time.
     */
    public static void GetSDKInitStatus() {
        if (N1CSReceiver.instance == null)
            return;
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("bSdkInit",bInitSuccess);
            jobj.put("sdkInfo", GetSdkInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendUnityByJson("onGetSDKInitStatus", jobj.toString());
    }
    // ==================================  SDK interface =================================================================================

    public static void Init() {

        // Each SDK event becomes a Unity method name of the same name. The init events only update
        // bInitSuccess, so Unity learns the init outcome by calling GetSDKInitStatus.
        SJoyMsdkCallback sdkCallback = new SJoyMsdkCallback() {
            @Override
            public void onInitSuccess() {
                bInitSuccess = 0;
            }

            @Override
            public void onInitFail(String msg) {
                bInitSuccess = -1;
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                JSONObject jobj = new JSONObject();
                try {
                    // If the bundle has no token, getString gives null and JSONObject.put with
                    // null drops the key, so Unity receives "{}".
                    jobj.put("token",bundle.getString("token"));
                    SendUnityByJson("onLoginSuccess", jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(String msg) {
                // The SDK message is passed as the raw params string; a null message arrives as
                // "".
                SendUnityByJson("onLoginFail", msg);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("token",bundle.getString("token"));
                    SendUnityByJson("onUserSwitchSuccess", jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserSwitchFail(String msg) {
                SendUnityByJson("onUserSwitchFail", "");
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                SendUnityByJson("onPaySuccess", "");
            }

            @Override
            public void onPayFail(String msg) {
                SendUnityByJson("onPayFail", msg);
            }

            @Override
            public void onExitGameSuccess() {
                // The message is handed to Unity, then the activity finishes and System.exit ends
                // the process, so nothing after this call runs.
                SendUnityByJson("onExitGameSuccess","");
                N1CSReceiver.instance.finish();
                System.exit(1);
            }

            @Override
            public void onExitGameFail() {
            }

            @Override
            public void onLogoutSuccess() {
                SendUnityByJson("onLogoutSuccess", "");
            }

            @Override
            public void onLogoutFail(String msg) {

            }
        };

        // The app key comes from the RA_APP_KEY manifest entry and can be null under the rules of
        // GetMetaDataStr.
        String appkey = GetMetaDataStr("RA_APP_KEY");
        SJoyMSDK.getInstance().doInit(N1CSReceiver.instance, appkey, sdkCallback);
    }

    /**
     * The outcome arrives later through onLoginSuccess or onLoginFail, so Init must already have
     * registered the callback.
     */
    public static void Login(){
        SJoyMSDK.getInstance().userLogin(N1CSReceiver.instance);
    }

    public static void Switch(){
       SJoyMSDK.getInstance().userSwitch(N1CSReceiver.instance);
    }

    public static void CustomerServer(){
        SJoyMSDK.getInstance().openSdkCustomerService(N1CSReceiver.instance);
    }

    public static void DoExitGame(){
        SJoyMSDK.getInstance().doExitGame(N1CSReceiver.instance);
    }

    public static void Pay(String u3d_msg) {
        try {
            // All nine keys are required; getString throws on the first missing one, userPay is
            // then skipped and Unity gets onPayFail. Numbers are coerced to text, so
            // {"Price":6} sends money "6".
            JSONObject object = new JSONObject(u3d_msg);
            String sMoney = object.getString("Price");
            String sOrderNo = object.getString("OrderNo");
            String sProductName = object.getString("ProductName");
            String sExtra = object.getString("Extra");
            String sRoleID = object.getString("RoleId");
            String sRoleName = object.getString("RoleName");
            String sRoleLevel = object.getString("RoleLevel");
            String sServerId = object.getString("ServerId");
            String sServerName = object.getString("ServerName");

            // Renames Unity's keys to the SDK's keys, for example ProductName to order_name and
            // Extra to order_ext. The pay result returns through onPaySuccess or onPayFail.
            HashMap<String, String> payInfos = new HashMap<String, String>();
            payInfos.put("money", sMoney);
            payInfos.put("order_no", sOrderNo);
            payInfos.put("order_name", sProductName);
            payInfos.put("order_ext", sExtra);
            payInfos.put("role_id", sRoleID);
            payInfos.put("role_name", sRoleName);
            payInfos.put("role_level", sRoleLevel);
            payInfos.put("server_id", sServerId);
            payInfos.put("server_name", sServerName);

            SJoyMSDK.getInstance().userPay(N1CSReceiver.instance,payInfos);
        } catch (Exception e) {
            e.printStackTrace();
            SendUnityByJson("onPayFail", e.getMessage());
        }
    }

    /**
     * Expects all ten keys. Every put follows the last read, so one missing key or bad JSON
     * returns an empty map rather than a partial one.
     */
    public static HashMap<String, String> genUploadData(String u3d_msg) {
        HashMap<String, String> infos = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(u3d_msg);
            String sRoleId = object.getString("RoleId");
            String sRoleName = object.getString("RoleName");
            String sRoleLevel = object.getString("RoleLevel");
            String sServerId = object.getString("ServerId");
            String sServerName = object.getString("ServerName");
            String sCoinNum = object.getString("CoinNum");
            String sVip = object.getString("Vip");
            String sGroup = object.getString("Group");
            String sNowTime = object.getString("NowTime");
            String sExtension = object.getString("Extension");

            infos.put("roleId", sRoleId);
            infos.put("roleName", sRoleName);
            infos.put("roleLevel", sRoleLevel);
            infos.put("serverId", sServerId);
            infos.put("serverName", sServerName);
            // The renames are CoinNum to balance, Group to partyName, NowTime to timeCreate and
            // Extension to extra.
            infos.put("balance", sCoinNum);
            infos.put("vip", sVip);
            infos.put("partyName", sGroup);
            infos.put("timeCreate", sNowTime);
            infos.put("extra", sExtension);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * dataType must be non-null, because a switch on a null String throws NullPointerException.
     * "1" reports role creation, "2" entering the game, and "3" a level-up with extend stored as
     * timeLevelUp. Any other value parses the data and sends nothing.
     */
    public static void UploadData(String dataType, String u3d_data, String extend) {
        HashMap<String, String> infos = genUploadData(u3d_data);

        switch (dataType) {
            case "1":
                SJoyMSDK.getInstance().roleCreate(infos);
                break;
            case "2":
                SJoyMSDK.getInstance().roleEnterGame(infos);
                break;
            case "3":
                infos.put("timeLevelUp", extend);
                SJoyMSDK.getInstance().roleUpgrade(infos);
                break;
            default:
                break;
        }
    }


    /**
     * 打开sdk指定网页
     */
    public static void OpenSdkWebPage(String url, String dType) {
        // Only "1" selects the normal page type. Any other value, including null, opens the dialog
        // type, and "1".equals tolerates null.
        if ("1".equals(dType)) {
            SJoyMSDK.getInstance().openSdkWebPage(N1CSReceiver.instance, url, "rs_web_normal_type");
        } else {
            SJoyMSDK.getInstance().openSdkWebPage(N1CSReceiver.instance, url, "rs_web_dialog_type");
        }
    }

    /**
     * 获取sdk相关信息
     */
    public static String GetSdkInfo() {

        // Builds JSON text from four app-config fields. A getter that returns null drops its key,
        // because JSONObject.put removes a key given null.
        JSONObject jobj = new JSONObject();
        try {
            String appID = SJoyMSDK.getInstance().getAppConfig(N1CSReceiver.instance).getApp_id();
            String cchID = SJoyMSDK.getInstance().getAppConfig(N1CSReceiver.instance).getCch_id();
            String mdID = SJoyMSDK.getInstance().getAppConfig(N1CSReceiver.instance).getMd_id();
            String sdkVersion =  SJoyMSDK.getInstance().getAppConfig(N1CSReceiver.instance).getSdk_version();

            jobj.put("appID",appID);
            jobj.put("cchID", cchID);
            jobj.put("mdID", mdID);
            jobj.put("sdkVersion", sdkVersion);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj.toString();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook runs the superclass first and then forwards the same event to the
        // SDK.
        SJoyMSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SJoyMSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SJoyMSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJoyMSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SJoyMSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJoyMSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJoyMSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJoyMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The SDK sees every permission result first. This class then acts only on request codes
        // 101 and 123.
        SJoyMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // The length check covers a grantResults array shorter than permissions;
                        // any unmatched permission is logged as denied.
                        if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //permission was granted
                            Log.i("GCloud", "onRequestPermissionsResult: " + permissions[i] + " Granted!");
                        } else {
                            // permission denied
                            Log.i("GCloud", "onRequestPermissionsResult: " + permissions[i] + " Denied!");
                        }
                    }
                } else {
                    Log.e("GCloud", "onRequestPermissionsResult: permissions or grantResults is empty");
                }
            }
            break;
            // request code used by AuthPermissionByUnity
            case 123: {
                // Results for code 123 go back to Unity as onAuthPermission.
                onAuthPermissionByUnity(permissions,grantResults);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 授权
     *
     * @param u3d_msg
     */
    public static void AuthPermissionByUnity(String u3d_msg) {

        // Below target 23 permissions are granted at install, so nothing is requested and Unity
        // is told at once that they are granted.
        if(targetSdkVersion < Build.VERSION_CODES.M){
            Log.d("Untiy","targetSdkVersion less 23!!!");
            // A one-element grant array is passed because onAuthPermissionByUnity reports an empty
            // array as failure.
            onAuthPermissionByUnity(new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        }else{
            ArrayList<String> permissionList = new ArrayList<String>();

            try {
                // Expects a JSON array of permission names, such as ["android.permission.CAMERA"].
                // If parsing fails, Unity gets no onAuthPermission reply.
                JSONArray jsonArray = new JSONArray(u3d_msg);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String element = jsonArray.getString(i);
                    permissionList.add(element);
                }

                // Code 123 routes the system's answer back through onRequestPermissionsResult to
                // onAuthPermissionByUnity.
                RequestPermission(N1CSReceiver.instance, permissionList, 123);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否有某项权限
     *
     * @param string_permission
     * @return
     */
    public static int CheckPermission(String string_permission) {

        // Returns 0 when granted and -1 otherwise. It needs onCreate to have set instance.
        int ret = -1;

        if (ContextCompat.checkSelfPermission(N1CSReceiver.instance.getApplicationContext(),
                string_permission) != PackageManager.PERMISSION_GRANTED) {
            ret = -1;
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissionsList
     * @param requestCode
     */
    private static void RequestPermission(Activity activity, List<String> permissionsList, int requestCode) {

        // A null activity or list sends no request and no reply to Unity.
        if ((activity != null) && (permissionsList != null)) {
            ArrayList<String> needRequestPermissonList = new ArrayList<String>();

            for (int i = 0; i < permissionsList.size(); i++) {
                String permission = permissionsList.get(i);
                // Null entries are skipped, and only permissions not yet granted are collected.
                if (permission != null) {
                    if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                            permission) != PackageManager.PERMISSION_GRANTED) {
                        //未授权
                        needRequestPermissonList.add(permission);
                    }
                }

                // Logs every entry, including ones already granted.
                print("need get permission:" + permission);
            }

            // When every permission is already granted no request is made, and Unity is told
            // at once that they are granted.
            if (0 < needRequestPermissonList.size()) {
                // Only the ungranted subset is requested. The answer arrives later in
                // onRequestPermissionsResult with the same request code.
                ActivityCompat.requestPermissions(activity, needRequestPermissonList
                        .toArray(new String[needRequestPermissonList.size()]), requestCode);
            } else {
                // The single-grant array gives a non-empty, all-granted input, which makes the
                // reply 0.
                onAuthPermissionByUnity(new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
            }
        }
    }

    /**
     * 授权回调
     *
     * @param permissions
     * @param grantResults
     */
    public static void onAuthPermissionByUnity(String[] permissions, int[] grantResults) {

        int bSuccess =  -1;

        // Succeeds only when every result is a grant; an empty array, as for an interrupted
        // request, reports -1.
        if (grantResults.length > 0) {
            bSuccess = 0;
        }else{
            bSuccess = -1;
        }
        // PERMISSION_GRANTED is 0, so [0,0] reports 0, while [0,-1] reports -1 because one denial
        // is enough.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                bSuccess = -1;
            }
        }

        JSONObject jobj = new JSONObject();
        try {
            // Unity receives params such as {"bSuccess":0}.
            jobj.put("bSuccess",bSuccess);
            SendUnityByJson("onAuthPermission", jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
