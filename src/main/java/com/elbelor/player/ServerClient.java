package com.elbelor.player;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/** Reports clicks and impressions to the game's server. */
public class ServerClient {

    protected static final String TAG = "server";

    /** Requests url with an HTTP GET on a thread of its own, off the UI thread. */
    public void sendClickInfo(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    Log.i(TAG, "sendClickInfo " + url + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.i(TAG, "sendClickInfo " + url + " failed: " + e);
                }
            }
        }).start();
    }
}
