package org.selbemex.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.imageLoader;

/**
 * 列表用的图片加载：在线程池中取图，回到主线程显示；
 * 列表项被复用时只显示最后一次请求的图片
 */
public class ImageLoader {
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 按 ImageView 的布局尺寸显示 url 的图片；isLoadOnlyFromCache 为 true 时只用已缓存的图片
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		imageViews.put(imageView, url);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		final int w = lp == null ? 0 : Math.max(lp.width, 0);
		final int h = lp == null ? 0 : Math.max(lp.height, 0);
		Bitmap cached = imageLoader.getCache(url, w, h);
		if (cached != null || isLoadOnlyFromCache) {
			imageView.setImageBitmap(cached);
			return;
		}
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = imageLoader.returnBitMap(url, w, h);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
