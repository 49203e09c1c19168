/*
 * Shows a full-width popup, built from the alertselectdialog layout, with two choice buttons and a
 * cancel button. Both choice buttons use the listener the caller passes in. Cancel dismisses the
 * popup, and so does a touch released above the alert2_ly panel. Only the Activity constructor
 * builds this content; the other constructors leave the button fields null, so hideopaizhao works
 * only on popups made by that constructor.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;

	/**
	 * Changes only the two button labels to video wording; the caller's click listener stays the
	 * same and must handle both cases.
	 */
	public void hideopaizhao(){
		//把拍照选项改为视频选项
		btn_take_photo.setText("录制视频");
		btn_pick_photo.setText("本地视频");
	}
	
	public SelectPicPopupWindow(Context context) {
		super(context);
	}

	public SelectPicPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectPicPopupWindow(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alertselectdialog, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.take_usepic);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.pick_usepic);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel_1_usepic);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The listener is attached to mMenuView, so the touch y and the panel's top share
				// its coordinates; a release above that top lies outside the panel.
				int height = mMenuView.findViewById(R.id.alert2_ly).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the background, including those that do
				// not dismiss the popup.
				return true;
			}
		});

	}

}
