/*
 * Bottom popup with a change-avatar button and a cancel button. The two-argument constructor
 * inflates the alertdialog layout, hands the change button's clicks to the caller's listener, and
 * makes the window full width, focusable, animated and backed by a translucent black drawable. A
 * touch released above the alert1_ly view closes the window, and setvalue relabels the change
 * button.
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

public class PicPopupWindow extends PopupWindow {

    private Button btn_chang_photo,btn_cancel;

    private View mMenuView;


    public PicPopupWindow(Context context) {
        super(context);
    }

    public PicPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor builds the content; the other three leave the window empty and the
     * button fields null.
     */
    public PicPopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alertdialog, null);
        btn_chang_photo = (Button) mMenuView.findViewById(R.id.change_usepic);//更换头像
        btn_cancel=(Button)mMenuView.findViewById(R.id.cancel_usepic);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置按钮监听
        btn_chang_photo.setOnClickListener(itemsOnClick);

        //设置PicPopupWindow的View
        this.setContentView(mMenuView);
        //设置PicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置PicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置PicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // getTop of alert1_ly is where the menu starts inside mMenuView; an ACTION_UP at y
                // 100 with that top at 400 counts as a tap outside and dismisses, and returning
                // true consumes every touch on the root.
                int height = mMenuView.findViewById(R.id.alert1_ly).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
    /**
     * Needs the two-argument constructor, since it relies on btn_chang_photo being set.
     */
    public void setvalue(){
        btn_chang_photo.setText("上传视频");
    }
}
