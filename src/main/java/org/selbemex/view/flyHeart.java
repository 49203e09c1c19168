package org.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.selbemex.boosjapp.R;

/**
 * 直播页飘心：从点心按钮处不断升起彩色的心，边飘边淡出
 */
public class flyHeart extends View {
	private static final int TICK = 50;
	private static final int[] HEARTS = { R.drawable.xin, R.drawable.xin2, R.drawable.xin3, R.drawable.xin4,
			R.drawable.xin5 };
	private final List<float[]> hearts = new ArrayList<float[]>();
	private final Random random = new Random();
	private final Paint paint = new Paint();
	private Bitmap[] images;
	private int areaH, startX, startY;
	private int ticks = 0;
	private boolean running = false;
	private final Runnable tick = new Runnable() {
		public void run() {
			if (images != null && ticks++ % 6 == 0) {
				// x, y, 图片序号, 横向漂移
				hearts.add(new float[] { startX, startY, random.nextInt(images.length), random.nextFloat() * 4 - 2 });
			}
			for (Iterator<float[]> it = hearts.iterator(); it.hasNext();) {
				float[] h = it.next();
				h[1] -= 6;
				h[0] += h[3];
				if (h[1] < startY - areaH) {
					it.remove();
				}
			}
			invalidate();
			if (running) {
				postDelayed(this, TICK);
			}
		}
	};

	public flyHeart(Context context) {
		super(context);
	}

	public flyHeart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 飘心区域的宽高，与按钮在屏幕上的位置 */
	public void SetViewSize(int _w, int _h, int _x, int _y) {
		int[] mine = new int[2];
		getLocationOnScreen(mine);
		areaH = _h;
		startX = _x - mine[0];
		startY = _y - mine[1];
	}

	public void LoadFlowerImage() {
		images = new Bitmap[HEARTS.length];
		for (int i = 0; i < HEARTS.length; i++) {
			images[i] = BitmapFactory.decodeResource(getResources(), HEARTS[i]);
		}
	}

	public void initTimer() {
		if (!running) {
			running = true;
			postDelayed(tick, TICK);
		}
	}

	public void stopTimer() {
		running = false;
		removeCallbacks(tick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (float[] h : hearts) {
			paint.setAlpha((int) (255 * Math.max(0, h[1] - (startY - areaH)) / Math.max(areaH, 1)));
			canvas.drawBitmap(images[(int) h[2]], h[0], h[1], paint);
		}
	}
}
