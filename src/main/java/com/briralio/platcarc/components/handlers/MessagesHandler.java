/*
 * Updates MainActivity's system-message view from network-state messages: code 1 hides it, code 2
 * shows it, and any other code, EMMIT_INFO included, does nothing.
 */
package com.briralio.platcarc.components.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briralio.platcarc.MainActivity;

import java.lang.ref.WeakReference;

public class MessagesHandler extends Handler {
    /**
     * Held weakly so a queued message does not keep a finished activity alive; get() returns null
     * once the activity is collected.
     */
    WeakReference<MainActivity> activityRef;
    public final static int NETWORK_CONNECTED = 1;
    public final static int NETWORK_NOT_CONNECTED = 2;
    public final static int EMMIT_INFO = 3;
    public MessagesHandler(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity mainActivity = activityRef.get();
        // Messages that arrive after the activity is gone are dropped.
        if (mainActivity != null) {

            switch (msg.what) {

                case NETWORK_CONNECTED:
                    mainActivity.getMsjSistema().setVisibility(View.GONE);
                    break;

                case NETWORK_NOT_CONNECTED:
                    mainActivity.getMsjSistema().setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

}
