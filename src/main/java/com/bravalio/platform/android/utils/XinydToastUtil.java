/*
 * Shows user-facing messages: toasts posted to the main thread, error dialogs with a call trace in
 * test mode, and a one-button dialog. One shared Toast is reused under a lock, and each call
 * updates its text, duration and gravity before showing it. showErrorInTest(String) moves onto
 * Constant.activity's UI thread before building its dialog, and outside test mode the message is
 * only logged.
 */
package com.bravalio.platform.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;

public class XinydToastUtil {

    /**
     * Bound to the main looper, so showMessage can be called from any thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first showMessage with that call's context and kept afterwards; later calls
     * only change its text, duration and gravity.
     */
    private static Toast toast = null;
    
    private static Object synObj = new Object();
    
    public static void showMessage(Context context, final String msg) {
    	
    	showMessage(context, msg, Toast.LENGTH_LONG);
    }
    
    /**
     * len goes to Toast.setDuration, for example Toast.LENGTH_LONG from the two-argument overload.
     */
    public static void showMessage(final Context act, final String msg, final int len) {
    	
        handler.post(new Runnable() {
            public void run() {
            	
            	synchronized (synObj) {
            		
                    if(toast == null){
                        toast = Toast.makeText(act, msg, len);
                    }
                    toast.setText(msg);
                    toast.setDuration(len);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
				}
            	
            }
        });
    }
	
	public static void showErrorInTest(Context context, String message){
		if(Constant.isTesting){
			try {
				StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();

				StringBuffer sb = new StringBuffer();
				sb.append("\n");

				// Skips the first three frames of the trace and appends each remaining frame as a
				// "class: method" line below the message.
				for (int i = 3; i < stackElements.length; i ++) {
					sb.append(stackElements[i].getClassName()).append(": ").append(stackElements[i].getMethodName()).append("\n");
				}

				new AlertDialog.Builder(context)
						.setTitle("Error!Please check the params [Only Show In Test]")
						.setMessage(message + sb.toString())
						.create().show();
			} catch (Exception e) {
				// A failure while building or showing the dialog is written to the SDK log file
				// and does not reach the caller.
				SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
			}
        }else{
        	XinydUtils.logE("error in SDK: " + message);
        }
	}
	
	public static void showErrorInTest(final String message) {
		
		// Requires Constant.activity to be set; that activity both runs the call and serves as the
		// dialog's context.
		Constant.activity.runOnUiThread(new Runnable() {
			
			public void run() {
				
				showErrorInTest(Constant.activity, message);
			}
		});
	}
	
	public static void showDialog(final Context context, final String message) {
        // The given context builds the dialog, but it runs on Constant.activity's UI thread; the
        // button label comes from getMessage("confirm").
        Constant.activity.runOnUiThread(new Runnable() {
            public void run() {
            	new android.app.AlertDialog.Builder(context)
            			.setMessage(message)
            			.setPositiveButton(XinydUtils.getMessage("confirm"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
							}
						}).create().show();
            }
        });
    }
}
