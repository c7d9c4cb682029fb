/*
 * Passes the network state to one static listener on each broadcast it receives. MyApplication
 * registers an instance for CONNECTIVITY_ACTION and sets the listener, and the broadcast asks
 * ConnectivityManager for the active network.
 */
package com.obmevik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener that MyApplication holds whether the network is up, on every connectivity
 * change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Static, so MyApplication can set it without holding the receiver; broadcasts are dropped
     * while it is null.
     */
    static NetworkChangeListener listener;

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (listener != null) {
            // No active network counts as disconnected.
            listener.onNetworkChanged(network != null && network.isConnected());
        }
    }
}
