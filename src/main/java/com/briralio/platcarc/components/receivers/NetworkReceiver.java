/*
 * Turns each received connectivity broadcast into two signals. It sends a MessagesHandler code to
 * the given Handler, which shows or hides MainActivity's system message, and it calls startService
 * on TaximetroZonalService with the matching Intents action. The only constructor takes the
 * Handler, so the receiver is created and registered in code.
 */
package com.briralio.platcarc.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.briralio.platcarc.components.Intents;
import com.briralio.platcarc.components.handlers.MessagesHandler;
import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.util.NetworkUtil;

public class NetworkReceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();
    private Handler handler;

    public NetworkReceiver(Handler handler) {

        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new Message is created for each broadcast, since a Message already handed to
        // sendMessage must not be sent again.
        Message m = new Message();
        int status = NetworkUtil.getConnectivityStatusString(context);

        // Any status other than TYPE_NOT_CONNECTED counts as connected.
        if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
            m.what = MessagesHandler.NETWORK_CONNECTED;
            handler.sendMessage(m);
            informarSiInternet(context);
            Log.d(TAG, "Tienes conexion a internet");
        } else {
            m.what = MessagesHandler.NETWORK_NOT_CONNECTED;
            handler.sendMessage(m);
            informarNoInternet(context);
            Log.d(TAG, "No tienes conexion a internet");
        }

    }

    public void informarNoInternet(Context context) {
        Intent inetIntent = new Intent(context, TaximetroZonalService.class);
        inetIntent.setAction(Intents.INTERNET_NO_CONNECTION);
        // startService creates the service if it is not running and delivers this action to its
        // onStartCommand.
        context.startService(inetIntent);
    }
    public void informarSiInternet(Context context) {
        Intent inetIntent = new Intent(context, TaximetroZonalService.class);
        inetIntent.setAction(Intents.INTERNET_CONNECTION);
        context.startService(inetIntent);
    }
}
