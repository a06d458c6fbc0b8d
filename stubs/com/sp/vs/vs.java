// Stand-in for a third-party library that the activity calls first. What it does can't be learnt
// from its caller, so this stand-in does nothing.
package com.sp.vs;

import android.app.Activity;

public class vs {

    public void a(Activity activity) {
    }
}
