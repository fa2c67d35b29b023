/*
 * Hosts the SDK as the game's Unity activity would. onCreate registers this activity as
 * UnityPlayer.currentActivity and hands Xinyd the activity and the optional settings string. Each
 * later lifecycle callback runs the base class first, then the matching Xinyd method.
 */
package com.bravalio.platform.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Xinyd;
import com.unity3d.player.UnityPlayer;

/**
 * Stands in for the game's Unity activity: it starts the SDK and forwards its lifecycle.
 * The "settings" extra, when given, replaces the settings file of the assets.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // Set before Xinyd.init, so it is already in place while the SDK starts.
        UnityPlayer.currentActivity = this;
        // getStringExtra returns null when the intent carries no settings extra.
        Xinyd.init(this, getIntent().getStringExtra("settings"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Xinyd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Xinyd.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Xinyd.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Xinyd.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Xinyd.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
