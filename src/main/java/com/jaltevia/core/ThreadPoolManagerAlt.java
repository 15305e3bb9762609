/*
 * Holds a second shared executor configured like ThreadPoolManager, so tasks sent here never
 * compete with that pool's threads or queue.
 */
package com.jaltevia.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManagerAlt {
	private static int corePoolSize = 8;
	private static int maxPoolSize = 128;
	private static int keepAliveSeconds = 5;
	/**
	 * Capacity 128 means extra threads start only once the queue is full; a rejected task is
	 * printed by execute and dropped.
	 */
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(
			maxPoolSize);
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
			workQueue);
	
	static {
		// Allows the pool to shrink to zero threads when idle.
		executor.allowCoreThreadTimeOut(true);
	}
	
	public static  synchronized void execute(Runnable r) {
		try{
			if(!executor.isShutdown()){
				executor.execute(r);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
