/* Stand-in for the Facebook SDK (com.facebook): its context is the running application, as the SDK's own start-up
 * provider would set it, so sdkInitialize has nothing left to do. */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
