/*
 * Runs, as one test without assertions, the calls the engine makes at start: init, the SDK status
 * query, login and hiding the splash.
 */
package com.talbedex.util;

import com.android.callandroid.CallMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays Android and launches the activity, and this example plays the
 * engine's part. What the engine receives shows in the printed log.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void start() {
        // Streaming ShadowLog to standard output prints every logged engine message and SDK call
        // as it happens.
        ShadowLog.stream = System.out;
        N1CSReceiver activity = Robolectric.buildActivity(N1CSReceiver.class).setup().get();

        CallMethod.init(activity);
        N1CSReceiver.GetSDKInitStatus();
        N1CSReceiver.Login();
        N1CSReceiver.HideSplash();
    }
}
