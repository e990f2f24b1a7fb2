// Stand-in for the PushPole push SDK: a plain stand-in written from this project's callers.
// There is no push network here, so there is nothing to register with.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {
    public static void initialize(Context context, boolean showDialog) {
    }
}
