/*
 * Robolectric tests for CallMethod, whose static methods act on the activity passed to init in
 * launch, so every test relies on that call coming first. They cover the battery level from a
 * sticky broadcast, reading and copying the channel.ini asset, device and operator queries through
 * shadowed system services, the restart alarm, and copying entries out of the main obb zip. Files
 * are written under Robolectric's external storage and the activity's files folder.
 */
package com.android.callandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.talbedex.util.N1CSReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CallMethodTest {

    /**
     * The exact text the tests expect in the channel.ini asset; the checks compare bytes and
     * strings, so editing that asset means editing this too.
     */
    private static final String CHANNEL = "[channel]\nname=n1_official\n";

    private N1CSReceiver activity;

    @Before
    public void launch() {
        // setup() runs the activity through create, start and resume, so CallMethod.init gets a
        // live activity.
        activity = Robolectric.buildActivity(N1CSReceiver.class).setup().get();
        CallMethod.init(activity);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private ShadowTelephonyManager telephony() {
        // Values set on this shadow are what CallMethod's telephony queries read back.
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void batteryStateFollowsTheBroadcast() {
        // The intent is sticky, so a receiver registered earlier or later still sees level 45 of
        // scale 100.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100));
        // Runs the main looper's queued work so the broadcast is delivered before the check.
        shadowOf(activity.getMainLooper()).idle();
        // 45 / 100 gives 0.45, compared within 1e-6 to allow for float rounding.
        assertEquals(0.45f, CallMethod.MonitorBatteryState(), 1e-6f);
    }

    @Test
    public void channelConfigIsReadAndAMissingFileThrows() {
        // The channel config is already loaded right after launch, with no explicit read first.
        assertEquals(CHANNEL, CallMethod.GetiniConfig());
        try {
            // Reading an asset that does not exist must throw IOException.
            CallMethod.IniReader("missing.ini", activity);
            fail("a missing asset was read");
        } catch (IOException expected) {
            // The failed read must leave the config loaded earlier untouched.
            assertEquals(CHANNEL, CallMethod.GetiniConfig());
        }
    }

    @Test
    public void assetsAreReadAndCopied() throws IOException {
        // CHANNEL is plain ASCII, so its US_ASCII bytes equal the file's UTF-8 bytes.
        assertArrayEquals(CHANNEL.getBytes(StandardCharsets.US_ASCII), CallMethod.readFromStreamAsset("channel.ini"));

        File dir = Environment.getExternalStorageDirectory();
        File plain = new File(dir, "plain.ini");
        File checked = new File(dir, "checked.ini");
        // The plain copy returns nothing; only the written file shows it worked.
        CallMethod.CopyFromSteamAsset("channel.ini", plain.getPath());
        assertEquals(CHANNEL, read(plain));
        // The _S variant reports the result: true here, false for a missing asset below.
        assertTrue(CallMethod.CopyFromSteamAsset_S("channel.ini", checked.getPath()));
        assertEquals(CHANNEL, read(checked));
        assertFalse(CallMethod.CopyFromSteamAsset_S("missing.ini", new File(dir, "missing.ini").getPath()));
        // A missing asset reads as null instead of throwing.
        assertNull(CallMethod.readFromStreamAsset("missing.ini"));
        // Neither the "no" nor the "such" folder exists under external storage.
        File noDir = new File(dir, "no/such/plain.ini");
        CallMethod.CopyFromSteamAsset("channel.ini", noDir.getPath());
        // Copying into missing folders must neither create the file nor throw, since an
        // IOException would fail the test.
        assertFalse(noDir.exists());
    }

    @Test
    public void deviceInfoComesFromTheSystem() throws IOException {
        // ShadowBuild writes Build.VERSION.RELEASE, Build.MODEL and Build.BRAND, which the three
        // getters must return unchanged.
        ShadowBuild.setVersionRelease("15-test");
        ShadowBuild.setModel("Model-T");
        ShadowBuild.setBrand("Brand-B");
        assertEquals("15-test", CallMethod.GetSystemVersion());
        assertEquals("Model-T", CallMethod.GetSystemModel());
        assertEquals("Brand-B", CallMethod.GetDeviceBrand());

        // The permission is granted first, so GetIMEI is allowed to read the device id.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        telephony().setDeviceId("356938035643809");
        assertEquals("356938035643809", CallMethod.GetIMEI());
        // A null device id must come back as an empty string, not null.
        telephony().setDeviceId(null);
        assertEquals("", CallMethod.GetIMEI());

        // Works out the expected CPU name the same way from the host's /proc/cpuinfo: the first
        // line containing "Hardware", the text after its first colon, trimmed; it stays empty when
        // no line matches.
        String hardware = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.contains("Hardware")) {
                    hardware = line.split(":")[1].trim();
                    break;
                }
            }
        }
        assertEquals(hardware, CallMethod.GetCpuName());
    }

    @Test
    public void operatorCodesMapToTheirType() {
        // Each code pairs with the type at the same index: 46000 gives 2, 46005 gives 4, 46009
        // gives 3, and both 31026 and an empty code give 1.
        String[] codes = {"46000", "46005", "46009", "31026", ""};
        int[] types = {2, 4, 3, 1, 1};
        for (int i = 0; i < codes.length; i++) {
            telephony().setNetworkOperator(codes[i]);
            // The code is the assertion message, so a failure names the code that mapped wrongly.
            assertEquals(codes[i], types[i], CallMethod.GetOperatorType());
        }
    }

    @Test
    public void restartSetsAnAlarmForTheLauncherAndKillsTheProcess() {
        long start = System.currentTimeMillis();
        // Asks for a restart 500 ms from now.
        CallMethod.DoRestart(500);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must use AlarmManager.RTC, the wall-clock type without wakeup.
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger time must lie between the start time plus 500 and the time after the call
        // plus 500, so it is the call's own current time plus the delay.
        assertTrue(alarm.getTriggerAtMs() >= start + 500 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 500);
        // The pending intent must target N1CSReceiver, so the alarm relaunches this activity.
        assertEquals(N1CSReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // ShadowProcess only records the kill, which lets the test carry on and check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void obbEntriesAreCopiedAndFailuresReported() throws Exception {
        // The path must end in Android/obb/<package>/main.1.<package>.obb, so CallMethod asks for
        // main version 1 of this package.
        File obb = new File(CallMethod.GetMainObbFilePath());
        assertTrue(obb.getPath().endsWith(
                "/Android/obb/com.talbedex.yewang.n1/main.1.com.talbedex.yewang.n1.obb"));
        File out = new File(activity.getFilesDir(), "level.dat");
        String missing = "missing.dat";
        // No obb file exists yet, so the checked copy must report false.
        assertFalse(CallMethod.CopyFileFromZip_S("level.dat", out.getPath()));

        obb.getParentFile().mkdirs();
        // Try-with-resources closes the stream so the zip's central directory is written before
        // anything reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("level.dat"));
            zip.write("level one".getBytes(StandardCharsets.UTF_8));
        }
        // The plain copy is run first; the output is then deleted so the _S copy must write it
        // anew.
        CallMethod.CopyFileFromZip("level.dat", out.getPath());
        assertEquals("level one", read(out));
        assertTrue(out.delete());
        assertTrue(CallMethod.CopyFileFromZip_S("level.dat", out.getPath()));
        assertEquals("level one", read(out));

        // A missing entry makes the checked copy return false.
        assertFalse(CallMethod.CopyFileFromZip_S(missing, out.getPath()));
        try {
            // The plain copy must throw for a missing entry; any Exception type passes.
            CallMethod.CopyFileFromZip(missing, out.getPath());
            fail("a missing entry was copied");
        } catch (Exception expected) {
        }
        // With the obb deleted, the plain copy must throw as well.
        assertTrue(obb.delete());
        try {
            CallMethod.CopyFileFromZip("level.dat", out.getPath());
            fail("an entry was copied with no obb");
        } catch (Exception expected) {
        }
    }
}
