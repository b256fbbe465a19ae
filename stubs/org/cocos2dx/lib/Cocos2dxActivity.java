// Stand-in for the Cocos engine's activity: there is no GL thread here, so runOnGLThread queues
// the work on the main looper in its place.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
