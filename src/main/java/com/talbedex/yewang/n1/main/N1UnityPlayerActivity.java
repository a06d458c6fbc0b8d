/*
 * Builds a UnityPlayer in onCreate, makes it the whole content view and requests focus for it, so
 * input reaches the player once the activity shows.
 */
package com.talbedex.yewang.n1.main;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Connects the app to the engine: the Unity player view fills the activity.
 */
public class N1UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
