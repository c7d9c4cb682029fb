/*
 * Registers a ConnectivityReceiver for connectivity broadcasts when the process starts and keeps
 * the single app instance statically. setConnectivityListener stores the given listener in the
 * receiver's static field.
 */
package com.obmevik.service;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * The app: registers the ConnectivityReceiver and hands it the screen that listens.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.NetworkChangeListener listener) {
        // Replaces any earlier listener, so only the last screen to call this is told of changes.
        ConnectivityReceiver.listener = listener;
    }
}
