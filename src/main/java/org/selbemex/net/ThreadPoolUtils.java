package org.selbemex.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池：网络请求与图片解码都在这里执行
 */
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newFixedThreadPool(6);

	public static void execute(Runnable _runnable) {
		pool.execute(_runnable);
	}
}
