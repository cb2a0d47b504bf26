/*
 * Shows short toasts through one shared instance that holds the application context; each show
 * cancels the previous toast so only the latest message is on screen.
 */
package com.miratia.drawingboard.library.drawingtool.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastManager {
	private static ToastManager sToastManager; 

	private final Context mContext;
	private Toast mToast;

	private ToastManager(Context context) {
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Lazily creates the instance on first call without synchronisation; context arguments on
	 * later calls are ignored.
	 */
	public static ToastManager getInstance(Context context) {
		if(sToastManager == null) {
			sToastManager = new ToastManager(context);
		}
		
		return sToastManager;
	}
	
	public void show(final int resId) {
		if(mToast != null) {
			mToast.cancel();
		}
		
		mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        mToast.show();
	}

	public void showCenterVertically(final int resId) {
		if(mToast != null) {
			mToast.cancel();
		}

		mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// getView can return null, in which case only the toast's position is centred and the text
		// alignment is left as is.
		View toastView = mToast.getView();
		if(toastView != null) {
			TextView toastMsgView = (TextView) toastView.findViewById(android.R.id.message);
			if(toastMsgView != null)
				toastMsgView.setGravity(Gravity.CENTER);
		}

		mToast.show();
	}

	public void show(final String text) {
		if(mToast != null) {
			mToast.cancel();
		}
		
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        mToast.show();
	}
}
