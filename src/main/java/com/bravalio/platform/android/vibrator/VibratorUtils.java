/*
 * Drives the device vibrator: waveform loops, one-shot pulses, loops described as a JSON array,
 * and haptic feedback on the activity's decor view. A static on/off switch set by
 * openORCloseVibrator gates every start method, while performHapticFeedback ignores it. The last
 * Vibrator fetched is kept so that cancelLoopVibrator can stop it. On API 26 and higher,
 * VibrationEffect carries amplitudes; older versions fall back to a timing pattern or a duration
 * only.
 */
package com.bravalio.platform.android.vibrator;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;

public class VibratorUtils {
	/**
	 * Starts true, so vibration stays on until openORCloseVibrator receives a value other than 1.
	 */
	private static boolean isOpenVibrator=true;
	/**
	 * Replaced by each start call; until one has run, cancelLoopVibrator does nothing.
	 */
	private static Vibrator vibrator;
	
    /**
     * patter holds millisecond timings that alternate off and on, starting with a delay;
     * amplitudes runs parallel to it with values of 0–255 or -1 for the default; repeat is the
     * index to loop from, or -1 to play once. Below API 26 the amplitudes are ignored.
     */
    public static void startLoopVibrator(long[] patter, int[] amplitudes, int repeat) {
    	String logPattern = "";
    	for (int i = 0; i < patter.length; i++) {
    		logPattern += patter[i] + " ";
    	}
    	String logAmplitudes = "";
    	for (int i = 0; i < amplitudes.length; i++) {
    		logAmplitudes += amplitudes[i] + " ";
    	}
    	XinydUtils.logD("startLoopVibrator, patter: " + logPattern + ", amplitudes: " + logAmplitudes + ", repeat: " + repeat);
    	
    	// The arguments are logged even when vibration is off, and the method returns before
    	// fetching the service.
    	if(!isOpenVibrator)
    		return;

    	vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		VibrationEffect vibrationEffect = VibrationEffect.createWaveform(patter,amplitudes,repeat);
    		vibrator.vibrate(vibrationEffect);
    	} else {
    		vibrator.vibrate(patter, repeat);
    	}
    }
    
    public static void startLoopVibrator(String par) {
    	if(isOpenVibrator){
    		XinydUtils.logD("startLoopVibrator -> " + par);
    		try {
				vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
				// par is a JSON array of milliseconds; for example, "[0,200,100,200]" waits 0,
				// vibrates 200, pauses 100, vibrates 200, then repeats. A parse error is printed
				// and nothing vibrates.
				JSONArray array = new JSONArray(par);
				long[] temp = new long[array.length()];
				for (int i = 0; i < array.length(); i++) {
					temp[i] = array.getLong(i);
				}
				// Repeat index 0 loops the whole pattern until cancelLoopVibrator runs; this
				// legacy pattern call is used on every API level.
				vibrator.vibrate(temp,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    public static void cancelLoopVibrator() {
    	if(vibrator != null){
    		vibrator.cancel();
    	}
    }
    
    /**
     * On API 26 and higher, amplitudes must be 1–255 or -1 for the device default; older versions
     * ignore it.
     */
    public static void startSingleVibrator(long time,int amplitudes) {
    	if(!isOpenVibrator)
    		return;

    	XinydUtils.logD("startSingleVibrator, time: " + time + ", amplitudes: " + amplitudes);

        vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time,amplitudes);
            vibrator.vibrate(vibrationEffect);
        } else {
        	vibrator.vibrate(time);
        }
    }
    //打开或者关闭震动
    public static void openORCloseVibrator(int openORClose) {
    	// Only 1 enables vibration; any other value, such as 0 or 2, disables it.
    	if(openORClose==1) {
    		isOpenVibrator=true;
    	}else{
    		isOpenVibrator=false;
    	}
    }
    /**
     * Uses amplitude -1, the default amplitude, on every API level.
     */
    public static void startSingleVibrator(long time) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
    		startSingleVibrator(time,-1);
		}else{
			startSingleVibrator(time,-1);
		}
    }

	public static boolean hasAmplitudeControl(){
		// Returns false below API 26 without querying the device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Vibrator vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
			boolean support = vibrator.hasAmplitudeControl();
			XinydUtils.logE("hasAmplitudeControl(): " + vibrator.hasAmplitudeControl());
			return support;
		} else {
			return false;
		}
	}

	public static void performHapticFeedback(int feedbackConstant){
		XinydUtils.logD("performHapticFeedback -> " + feedbackConstant);
		// result reports whether the decor view performed the given feedback constant.
		boolean result = Constant.activity.getWindow().getDecorView().performHapticFeedback(feedbackConstant);
		XinydUtils.logD("performHapticFeedback -> " + result);
	}

	/**
	 * Reports only whether the device has a vibrator, and false when the service is unavailable.
	 */
	public static boolean isHapticFeedbackEnabled(){
		boolean supported = false;
		Vibrator vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator != null){
			supported = vibrator.hasVibrator();
		}
		return supported;
	}

}
