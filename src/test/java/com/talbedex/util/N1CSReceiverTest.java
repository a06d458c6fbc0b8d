/*
 * Robolectric tests for N1CSReceiver, the activity that links the engine to the SJoyMSDK sign-in
 * and billing calls. Replies meant for the engine are read back from the log that
 * UnityPlayer.UnitySendMessage writes, and the SDK calls from the log under SJoyMSDK.TAG, so each
 * test drives a static N1CSReceiver method and then checks one or both logs. Every test launches a
 * fresh activity with debug mode on, after which the SDK has been initialised and the splash is
 * laid over the player.
 */
package com.talbedex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.starjoys.msdk.SJoyMSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class N1CSReceiverTest {

    /**
     * Used as the permission names for the permission checks and requests.
     */
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";

    private ActivityController<N1CSReceiver> controller;
    private N1CSReceiver activity;

    @Before
    public void launch() {
        // is_debug is static and the toast test turns it off through SetDebug, so it is reset here
        // before each launch to keep the tests independent.
        N1CSReceiver.is_debug = true;
        controller = Robolectric.buildActivity(N1CSReceiver.class).setup();
        activity = controller.get();
    }

    /** The params of the last message with that method name that reached the engine, or null. */
    static String reply(String methodName) throws Exception {
        // Later matches overwrite earlier ones, so the last reply for the method wins.
        String params = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Every engine message must go to gamemain's CalledFromAndroid with a JSON body, or
            // every lookup fails.
            assertTrue(item.msg.startsWith("gamemain CalledFromAndroid {"));
            // The JSON starts at the first brace, after the object and method names that
            // UnitySendMessage prepends.
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
            if (message.getString("methodName").equals(methodName)) {
                params = message.getString("params");
            }
        }
        return params;
    }

    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<String>();
        // Each entry is the SDK call name, a space, then its argument, for example a payment map's
        // "{money=6, ...}" text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SJoyMSDK.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    private UnityPlayer player() {
        // onCreate sets the player as the content view, so it is the content frame's first child.
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsPlayerAndInitialisesSdk() throws Exception {
        assertSame(activity, N1CSReceiver.GetInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(player());
        // The window must lay out into the short-edge display cutout area.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        N1CSReceiver.GetSDKInitStatus();
        // The status reply is JSON with bSdkInit and sdkInfo, the latter a JSON string nested
        // inside it.
        JSONObject status = new JSONObject(reply("onGetSDKInitStatus"));
        // 0 means the SDK init succeeded during launch; the failure case below gives -1.
        assertEquals(0, status.getInt("bSdkInit"));
        JSONObject info = new JSONObject(status.getString("sdkInfo"));
        // The ids are the manifest meta-data RA_APP_ID, RA_CCH_ID and RA_MD_ID read through
        // getAppConfig, sent as strings.
        assertEquals("1001", info.getString("appID"));
        assertEquals("2001", info.getString("cchID"));
        assertEquals("3001", info.getString("mdID"));
        assertEquals(SJoyMSDK.getInstance().getAppConfig(activity).getSdk_version(), info.getString("sdkVersion"));
    }

    @Test
    public void initWithoutAppKeyFailsAndLoginIsRefused() throws Exception {
        // Removing RA_APP_KEY from the manifest meta-data means Init passes no app key, which
        // SJoyMSDK's doInit answers with onInitFail.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("RA_APP_KEY");
        N1CSReceiver.Init();
        N1CSReceiver.GetSDKInitStatus();
        assertEquals(-1, new JSONObject(reply("onGetSDKInitStatus")).getInt("bSdkInit"));

        // After the failed init, Login must forward the SDK's failure message and send no success.
        N1CSReceiver.Login();
        assertEquals("sdk not initialised", reply("onLoginFail"));
        assertNull(reply("onLoginSuccess"));
    }

    @Test
    public void splashIsLaidOverThePlayerOnceAndHidden() {
        UnityPlayer player = player();
        // The splash is two children: index 0 is sized to the real display, and index 1 to the app
        // area, which leaves out the system bars.
        assertEquals(2, player.getChildCount());
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics app = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(app);
        assertEquals(real.widthPixels, player.getChildAt(0).getLayoutParams().width);
        assertEquals(real.heightPixels, player.getChildAt(0).getLayoutParams().height);
        assertEquals(app.widthPixels, player.getChildAt(1).getLayoutParams().width);
        assertEquals(app.heightPixels, player.getChildAt(1).getLayoutParams().height);
        // The white drawable is looked up by name so the test does not depend on the generated R
        // class.
        int white = activity.getResources().getIdentifier("white", "drawable", activity.getPackageName());
        assertEquals(white, shadowOf(player.getChildAt(0).getBackground()).getCreatedFromResId());

        // A second ShowSplash adds nothing, since the count stays at 2.
        N1CSReceiver.ShowSplash();
        assertEquals(2, player.getChildCount());

        // HideSplash removes both splash children from the player.
        N1CSReceiver.HideSplash();
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void toastShowsOnlyWhileDebugIsOn() {
        // With debug on, ShowToast shows the text as a toast.
        N1CSReceiver.ShowToast("first");
        assertEquals("first", ShadowToast.getTextOfLatestToast());

        // SetDebug takes the flag as a string.
        N1CSReceiver.SetDebug("false");
        N1CSReceiver.ShowToast("second");
        // With debug off no new toast appears, so the count stays at the first one.
        assertEquals(1, ShadowToast.shownToastCount());
        // The text goes to the log under the tag "Unity" instead.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Unity");
        assertEquals("second", logged.get(logged.size() - 1).msg);
    }

    @Test
    public void metaDataIsReadFromTheManifest() {
        // Integer meta-data comes back as an int.
        assertEquals(1001, N1CSReceiver.GetMetaData("RA_APP_ID"));
        // A key missing from the manifest gives 0 instead of throwing.
        assertEquals(0, N1CSReceiver.GetMetaData("NO_SUCH_KEY"));
        assertEquals("n1-app-key", N1CSReceiver.GetMetaDataStr("RA_APP_KEY"));
    }

    @Test
    public void loginAndSwitchSendTokens() throws Exception {
        N1CSReceiver.Switch();
        // With nobody signed in, the switch fails and the engine gets empty params, not the SDK's
        // failure message.
        assertEquals("", reply("onUserSwitchFail"));

        N1CSReceiver.Login();
        // A successful login sends JSON holding the SDK's token.
        String token = new JSONObject(reply("onLoginSuccess")).getString("token");
        assertTrue(!token.isEmpty());

        N1CSReceiver.Switch();
        // A switch first reports the logout with empty params, then a new sign-in.
        assertEquals("", reply("onLogoutSuccess"));
        String switched = new JSONObject(reply("onUserSwitchSuccess")).getString("token");
        // SJoyMSDK makes a new random token on each sign-in, so the switched token differs.
        assertNotEquals(token, switched);
    }

    @Test
    public void payMapsTheOrderAndReportsTheResult() throws Exception {
        // All nine fields are given; Price is a JSON number, the rest are strings.
        String order = "{\"Price\":6,\"OrderNo\":\"O1\",\"ProductName\":\"Gems\",\"Extra\":\"x\",\"RoleId\":\"R1\","
                + "\"RoleName\":\"Ann\",\"RoleLevel\":\"7\",\"ServerId\":\"S1\",\"ServerName\":\"One\"}";
        N1CSReceiver.Pay(order);
        String call = sdkCalls().get(sdkCalls().size() - 1);
        // Expected key mapping: Price to money, OrderNo to order_no, ProductName to order_name,
        // Extra to order_ext, and the role and server fields to their snake_case keys.
        for (String pair : new String[] {"money=6", "order_no=O1", "order_name=Gems", "order_ext=x", "role_id=R1",
                "role_name=Ann", "role_level=7", "server_id=S1", "server_name=One"}) {
            assertTrue(call, call.startsWith("userPay ") && call.contains(pair));
        }
        // With billing unpaid, the SDK's failure message is forwarded as the onPayFail params.
        assertEquals("unpaid", reply("onPayFail"));

        // The flag is static, so finally resets it even when Pay throws, keeping later tests
        // unpaid.
        SJoyMSDK.testPaySucceeds = true;
        try {
            N1CSReceiver.Pay(order);
        } finally {
            SJoyMSDK.testPaySucceeds = false;
        }
        // A successful payment is reported with empty params.
        assertEquals("", reply("onPaySuccess"));

        int calls = sdkCalls().size();
        // With the Extra key renamed the order is not accepted, so Pay makes no SDK call at all.
        N1CSReceiver.Pay(order.replace("\"Extra\"", "\"Other\""));
        assertEquals(calls, sdkCalls().size());
    }

    @Test
    public void uploadDataReachesTheRoleCallOfItsType() {
        // A role with all ten fields the upload reads.
        String role = "{\"RoleId\":\"R1\",\"RoleName\":\"Ann\",\"RoleLevel\":\"7\",\"ServerId\":\"S1\",\"ServerName\":\"One\","
                + "\"CoinNum\":\"50\",\"Vip\":\"2\",\"Group\":\"G\",\"NowTime\":\"1700\",\"Extension\":\"e\"}";
        int before = sdkCalls().size();
        // The first argument picks the call: "1" creates the role, "2" enters the game, "3"
        // upgrades it and "4" makes no call.
        N1CSReceiver.UploadData("1", role, "");
        N1CSReceiver.UploadData("2", role, "");
        // Only the upgrade uses the third argument, sent as timeLevelUp.
        N1CSReceiver.UploadData("3", role, "1800");
        N1CSReceiver.UploadData("4", role, "");
        List<String> calls = sdkCalls().subList(before, sdkCalls().size());
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("roleCreate "));
        assertTrue(calls.get(1).startsWith("roleEnterGame "));
        assertTrue(calls.get(2).startsWith("roleUpgrade ") && calls.get(2).contains("timeLevelUp=1800"));
        // Expected key mapping, checked on the create call: CoinNum to balance, Group to
        // partyName, NowTime to timeCreate, Extension to extra, the rest camel-cased.
        for (String pair : new String[] {"roleId=R1", "roleName=Ann", "roleLevel=7", "serverId=S1", "serverName=One",
                "balance=50", "vip=2", "partyName=G", "timeCreate=1700", "extra=e"}) {
            assertTrue(calls.get(0).contains(pair));
        }
    }

    @Test
    public void webPageAndCustomerServiceReachTheSdk() {
        // Type "1" opens the page as rs_web_normal_type and "2" as rs_web_dialog_type.
        N1CSReceiver.OpenSdkWebPage("http://localhost/news", "1");
        N1CSReceiver.OpenSdkWebPage("http://localhost/news", "2");
        N1CSReceiver.CustomerServer();
        List<String> calls = sdkCalls();
        // The last three SDK calls must be these, in this order.
        assertEquals("openSdkWebPage http://localhost/news rs_web_normal_type", calls.get(calls.size() - 3));
        assertEquals("openSdkWebPage http://localhost/news rs_web_dialog_type", calls.get(calls.size() - 2));
        assertTrue(calls.get(calls.size() - 1).startsWith("openSdkCustomerService"));
    }

    @Test
    public void exitGameRepliesFinishesAndExitsWithOne() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            N1CSReceiver.DoExitGame();
            fail("the process did not exit");
        } catch (SecurityException e) {
            // The exit status must be 1.
            assertEquals("exit 1", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
        // Before exiting, the activity replies to the engine with empty params and starts
        // finishing.
        assertEquals("", reply("onExitGameSuccess"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Drives the activity through its lifecycle, then a new intent, each step of which must
        // reach the SDK.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        activity.onConfigurationChanged(new Configuration());
        // Two permissions but only one result: CAMERA gets the grant, and AUDIO, which has no
        // result, is logged as denied.
        activity.onRequestPermissionsResult(101, new String[] {CAMERA, AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // The calls are joined into one string, so only their presence is checked, not their
        // order.
        String calls = sdkCalls().toString();
        for (String name : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 7 0", "onConfigurationChanged", "onRequestPermissionsResult 101", "onDestroy"}) {
            assertTrue(name, calls.contains(name));
        }
        // The per-permission results are logged under the tag "GCloud", in request order.
        List<ShadowLog.LogItem> grants = ShadowLog.getLogsForTag("GCloud");
        assertEquals("onRequestPermissionsResult: " + CAMERA + " Granted!", grants.get(0).msg);
        assertEquals("onRequestPermissionsResult: " + AUDIO + " Denied!", grants.get(1).msg);
    }

    @Test
    public void permissionsAreCheckedAskedForAndReported() throws Exception {
        // CheckPermission returns PackageManager's codes: -1 for denied, 0 for granted.
        assertEquals(-1, N1CSReceiver.CheckPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(0, N1CSReceiver.CheckPermission(CAMERA));

        // The engine passes the permissions as a JSON array of names.
        N1CSReceiver.AuthPermissionByUnity("[\"" + CAMERA + "\",\"" + AUDIO + "\"]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Requests go out with request code 123.
        assertEquals(123, request.requestCode);
        // CAMERA was granted above, so only AUDIO is asked for.
        assertArrayEquals(new String[] {AUDIO}, request.requestedPermissions);

        // A result for code 123 is reported as onAuthPermission, with bSuccess 0 when granted.
        activity.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, new JSONObject(reply("onAuthPermission")).getInt("bSuccess"));
        // A denial gives bSuccess -1.
        activity.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(-1, new JSONObject(reply("onAuthPermission")).getInt("bSuccess"));
        // A list whose permissions are all granted answers bSuccess 0.
        N1CSReceiver.AuthPermissionByUnity("[\"" + CAMERA + "\"]");
        assertEquals(0, new JSONObject(reply("onAuthPermission")).getInt("bSuccess"));

        // Malformed JSON must not throw out of the call.
        N1CSReceiver.AuthPermissionByUnity("[not json");
        // It must not make a new request either; the last one is still the one from above.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
