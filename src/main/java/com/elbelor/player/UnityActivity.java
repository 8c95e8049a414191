package com.elbelor.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity. The Unity engine's own activity is not part of this plug-in; this one
 * holds what the plug-in reads: the running instance and the client of the game's server.
 */
public class UnityActivity extends Activity {

    public static UnityActivity mn;
    public static ServerClient _serverClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mn = this;
        _serverClient = new ServerClient();
    }
}
