/*
 * Window helpers for the SDK's panels on Constant.activity: layout params for full-screen or
 * in-screen overlay panels, hiding and restoring system bars, display cutout padding, and
 * screen-size checks. The static isActive flag links the two bar methods: exitImmersive sets it on
 * API 35+ for games that are not landscape, and from then on immersiveMode does nothing. Most
 * methods read Constant.activity, which must already be set.
 */
package com.bravalio.platform.android.utils;

import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bravalio.platform.android.Constant;

public class XinydUIUtils {

    /**
     * Starts false and only exitImmersive sets it, to true; nothing here resets it, so once set,
     * immersiveMode stays a no-op.
     */
    public static boolean isActive;

    /**
     * A MATCH_PARENT panel of type TYPE_APPLICATION_PANEL with translucent pixels; FLAG_FULLSCREEN
     * hides the status bar while it shows, and the screen is kept on.
     */
    public static LayoutParams fullScreenParams(){
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_APPLICATION_PANEL, LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
    }

    /**
     * Same as fullScreenParams except that FLAG_LAYOUT_IN_SCREEN replaces FLAG_FULLSCREEN.
     */
    public static LayoutParams notFullScreenParams(){
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_APPLICATION_PANEL, LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
    }

    /**
     * Runs on the caller's thread: it lets the window draw behind the system bars, then hides the
     * navigation, status and system bars, and a swipe shows them only briefly.
     */
    public static void immersiveMode(View view){
        if(!isActive){
            XinydUtils.logE("=======immersiveMode========");
            WindowCompat.setDecorFitsSystemWindows(Constant.activity.getWindow(), false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(Constant.activity.getWindow(), Constant.activity.getWindow().getDecorView());
            if(controller != null){
                controller.hide(WindowInsetsCompat.Type.navigationBars());
                controller.hide(WindowInsetsCompat.Type.statusBars());
                controller.hide(WindowInsetsCompat.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }


    public static void exitImmersive(){
        // Acts only when KeyboardHeightUtils reports immersive mode, an activity exists, the API
        // level is 35 or higher and the game is not landscape.
        if(!KeyboardHeightUtils.isImmersiveModeEnabled)return;
        if(Constant.activity == null)return;
        if(Build.VERSION.SDK_INT >= 35){
            if(XinydUtils.isLandscapeGame())return;
            // Set before the posted show runs, so any immersiveMode call made in between is
            // already skipped.
            isActive = true;
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(Constant.activity.getWindow(), Constant.activity.getWindow().getDecorView());
                    if(controller == null)return;
                    controller.show(WindowInsetsCompat.Type.systemBars());
                }
            });
        }
    }

    public static void setShowInCutOut(LayoutParams params){
        if (Build.VERSION.SDK_INT >= 28) {
            // Applies on API 28 and higher; on older versions the params are left unchanged.
            params.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

    }

    public static void cutoutSupport(final View view){
        if(Build.VERSION.SDK_INT >= 28){
            // Deferred with view.post. It adds the cutout's safe top inset to the current top
            // padding and sets left, right and bottom padding to 0; for example, a top of 10 with
            // an 80 px inset becomes 90. Calling it again adds the inset again.
            view.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout displayCutout = Constant.activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if(displayCutout != null){
                        view.setPadding(0,view.getPaddingTop() + displayCutout.getSafeInsetTop(),0,0);
                    }

                }
            });

        }
    }

    public static boolean isFoldableDevice(){
        // True when the device declares a hinge-angle sensor.
        return Constant.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    public static boolean isOnInnerScreen(){
        int smallestScreenWidthDp = Constant.activity.getResources().getConfiguration().smallestScreenWidthDp;
        // A smallest width of 600 dp or more counts as the inner screen: 411 gives false and 673
        // gives true.
        if(smallestScreenWidthDp >= 600){
            return true;
        }else{
            return false;
        }
    }

}
