/*
 * A dialog shown over a NativeActivity that keeps the system navigation bar hidden. show() makes
 * the window not focusable, shows it, hides the navigation bar and then restores focusability. A
 * visibility listener applies the hiding flags again whenever the system UI visibility changes.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class WebDialog extends Dialog {
	private NativeActivity activity;

	public WebDialog(Context context) {
		super(context);
		// The cast requires the context to be a NativeActivity; any other context throws
		// ClassCastException here.
		activity = (NativeActivity) context;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the dialog's views first, and the dialog's own onTouchEvent runs only when
        // none of them consumes the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
	
	private boolean passThrough(MotionEvent event) {
    	return activity.dispatchTouchEvent(event);
	}

	private void setNotFocusable() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	private void clearNotFocusable() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	public void hideNavigationBar() {
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

	    //监听底部虚拟按键的显示和隐藏
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
               int flags;
               // On KitKat and later the sticky immersive flag is added, so bars revealed by a
               // swipe hide again; older releases use low profile instead.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	       flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				  				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				  				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				  				| View.SYSTEM_UI_FLAG_FULLSCREEN;

               } else {
        	       flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				  				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				  				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				  				| View.SYSTEM_UI_FLAG_FULLSCREEN
				  				| View.SYSTEM_UI_FLAG_LOW_PROFILE;
               }
               getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        });
	}
	
	@Override
    public void show() {
		// The dialog stays unfocusable until the navigation bar flags and listener are in place,
		// and only then is focus allowed again.
		setNotFocusable();
	    super.show();
		hideNavigationBar();
		clearNotFocusable();
	}
}
