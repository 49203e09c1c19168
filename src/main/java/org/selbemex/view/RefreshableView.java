package org.selbemex.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.selbemex.boosjapp.R;

/**
 * 下拉刷新：第一个子控件之上藏着刷新头，内容在顶部时下拉露出刷新头，
 * 拉过刷新头高度后松手即回调 onRefresh（主线程），一秒后刷新头收起。
 * 每个页面以 id 区分，各自记录上次刷新的时间。
 */
public class RefreshableView extends LinearLayout {
	private static final int TOUCH_SLOP = 10;
	private static final int STATUS_PULL = 0, STATUS_RELEASE = 1, STATUS_REFRESHING = 2, STATUS_DONE = 3;
	private final View header;
	private final ImageView arrow;
	private final ProgressBar progressBar;
	private final TextView description;
	private final SharedPreferences preferences;
	private PullToRefreshListener mListener;
	private int mId;
	private int hideHeaderHeight;
	private boolean loadOnce = false;
	private float yDown;
	private int status = STATUS_DONE;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = context.getSharedPreferences("pull_to_refresh", Context.MODE_PRIVATE);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		addView(header, 0);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!loadOnce && header.getHeight() > 0) {
			hideHeaderHeight = -header.getHeight();
			setHeaderTop(hideHeaderHeight);
			loadOnce = true;
		}
	}

	/** 内容已在顶部且向下拉时，由这里接管触摸 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = event.getRawY();
			return false;
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && status != STATUS_REFRESHING && getChildCount() > 1
				&& !getChildAt(1).canScrollVertically(-1) && event.getRawY() - yDown > TOUCH_SLOP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			setHeaderTop(Math.max(distance / 2 + hideHeaderHeight, hideHeaderHeight));
			status = distance / 2 + hideHeaderHeight > 0 ? STATUS_RELEASE : STATUS_PULL;
			updateHeader();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (status == STATUS_RELEASE) {
				status = STATUS_REFRESHING;
				setHeaderTop(0);
				updateHeader();
				preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
				if (mListener != null) {
					mListener.onRefresh();
				}
				postDelayed(new Runnable() {
					public void run() {
						finishRefreshing();
					}
				}, 1000);
			} else if (status == STATUS_PULL) {
				finishRefreshing();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void finishRefreshing() {
		status = STATUS_DONE;
		setHeaderTop(hideHeaderHeight);
	}

	private void setHeaderTop(int top) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	private void updateHeader() {
		int label = status == STATUS_PULL ? R.string.pull_to_refresh_pull_label
				: status == STATUS_RELEASE ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_refreshing_label;
		arrow.setVisibility(status == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(status == STATUS_RELEASE ? 180 : 0);
		progressBar.setVisibility(status == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		long updated = preferences.getLong("updated_at" + mId, 0);
		description.setText(getResources().getString(label)
				+ (updated == 0 ? "" : "\n上次更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(updated))));
	}
}
