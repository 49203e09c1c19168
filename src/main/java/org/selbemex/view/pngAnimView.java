/*
 * Plays a frame animation from one bitmap cut into equal-width vertical strips. setInfo decodes
 * the image and resets to frame 0. startAnim posts a Runnable that advances the frame every 80 ms
 * and reposts itself while running. onDraw copies the current strip to the centre of the view.
 * stopAnim clears the flag and removes any pending post, so repeated start and stop calls never
 * stack callbacks.
 */
package org.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 单张图片的帧动画：图片横向等分为若干帧，依次显示
 */
public class pngAnimView extends View {
	private static final int FRAME_TIME = 80;
	private Bitmap strip;
	private int frameCount = 1;
	private int frame = 0;
	private boolean running = false;
	private final Runnable nextFrame = new Runnable() {
		public void run() {
			// Wraps to 0 after the last frame; with 4 frames the sequence is 0, 1, 2, 3, 0.
			frame = (frame + 1) % frameCount;
			invalidate();
			if (running) {
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	public pngAnimView(Context context) {
		super(context);
	}

	public pngAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 帧数与图片资源 */
	public void setInfo(int _frameCount, int _resId) {
		frameCount = _frameCount;
		strip = BitmapFactory.decodeResource(getResources(), _resId);
		frame = 0;
		invalidate();
	}

	public void startAnim() {
		if (!running) {
			running = true;
			postDelayed(nextFrame, FRAME_TIME);
		}
	}

	public void stopAnim() {
		running = false;
		removeCallbacks(nextFrame);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is one frame, so a 400x100 strip with 4 frames asks for 100x100.
		int w = strip == null ? 0 : strip.getWidth() / frameCount;
		int h = strip == null ? 0 : strip.getHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strip == null) {
			return;
		}
		int w = strip.getWidth() / frameCount;
		Rect src = new Rect(frame * w, 0, frame * w + w, strip.getHeight());
		int left = (getWidth() - w) / 2, top = (getHeight() - strip.getHeight()) / 2;
		canvas.drawBitmap(strip, src, new Rect(left, top, left + w, top + strip.getHeight()), null);
	}
}
