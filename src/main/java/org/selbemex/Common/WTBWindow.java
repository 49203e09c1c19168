/*
 * Keeps one shared loading ProgressDialog and one shared PopupWindow in static fields so any
 * screen can show and close them. onOpenDialog shows a dialog only when none is stored, and
 * closedDialog dismisses and clears it, so the two calls should be paired. popupWindow replaces
 * pop1 on each call, and closePopwindow dismisses only the latest one.
 */
package org.selbemex.Common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class WTBWindow {

	public static ProgressDialog  progressDialog=null;	
	public static PopupWindow pop1 = null;
	
	/** 加载等待窗口 **/
	public static void onOpenDialog(Context contextfg) {
		if(progressDialog==null){
			// Shown with no title, indeterminate and cancelable, so the back key can cancel it.
			progressDialog=ProgressDialog.show(contextfg, null, "加载中···",true,true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
				
	}
	/** 关闭等待窗口 **/
	public static void closedDialog(){
		if(progressDialog!=null){
			if(progressDialog.isShowing()) progressDialog.dismiss();
			// Cleared, also after a cancel by the back key, so the next onOpenDialog builds a new dialog.
			progressDialog=null;
			
		}
	}
	/*
	 *popwindow
	 * */
	@SuppressLint("InlinedApi")
	public static void popupWindow(View layout,View parent,int width,int height){		
		// Built unfocusable, then made focusable so its views can take key and text input.
		pop1 = new PopupWindow(layout, width, height, false);
		pop1.setFocusable(true);
		pop1.setOutsideTouchable(false);
		pop1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop1.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup normally.
                return false;
            }
        });
        pop1.setBackgroundDrawable(new BitmapDrawable());
        pop1.showAsDropDown(parent);
        
	}
	/*
	 * 关闭popwindow
	 * 
	 * **/
	public static void closePopwindow(){
		if(pop1!=null&&pop1.isShowing()){
			pop1.dismiss();
		}
		
	}
}
