/*
 * Keeps one process-wide ThreadPoolExecutor behind a lazily created singleton, and execute queues
 * each Runnable on it.
 */
package com.telmeno.utility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private ThreadPoolExecutor executor = null;
    private static final int KEEP_ALIVE_SECONDS = 0;
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 8;

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ThreadPoolManager instance;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        if (executor == null) {
            //任务队列
            BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
            // ThreadPoolExecutor adds threads beyond the core only when the queue is full, and
            // this unbounded deque never fills. So at most 5 threads run, and the 0-second
            // keep-alive for extra threads never applies.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS,
                    workQueue);
        }
    }

    public final void execute(Runnable r) {
        //将Runnable加入线程池
        executor.execute(r);
    }

    private void shutdown() {
        executor.shutdown();
    }
}
