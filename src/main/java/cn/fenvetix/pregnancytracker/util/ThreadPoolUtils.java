/*
 * Runs submitted tasks on one shared pool: five core threads first, then a queue of ten, then
 * extra threads up to thirty. A task arriving beyond that is rejected by the executor's default
 * policy, which throws.
 */
package cn.fenvetix.pregnancytracker.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
	
	private static int CORE_POOL_SIZE = 5;
	private static int MAX_POOL_SIZE = 30;
	/**
	 * Used with TimeUnit.SECONDS, so idle extra threads wait 10000 seconds before ending.
	 */
	private static int KEEP_ALIVE_TIME = 10000;
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
	private static ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r);
		}
	};
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, 
			MAX_POOL_SIZE, 
			KEEP_ALIVE_TIME, 
			TimeUnit.SECONDS, 
			workQueue, 
			threadFactory);
	
	public static void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}
	
}
