/*
 * Runs submitted tasks on one shared pool of four threads, built when the class is first loaded
 * and not shut down anywhere in this class. Threads come from NamedThreadFactory, which gives each
 * one the maximum priority and a name made of a fixed prefix plus a counter, so the first thread
 * is "NetworkExecutor # 1".
 */
package ru.ok.androidtv.player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkExecutor {

    public static final ExecutorService executor;

    static {
        executor = Executors.newFixedThreadPool(4, new NamedThreadFactory("NetworkExecutor", Thread.MAX_PRIORITY));
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }


    private static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadCount = new AtomicInteger(0);
        private final String threadName;
        private final int threadPriority;

        public NamedThreadFactory(String name, int priority) {
            this.threadName = name;
            this.threadPriority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter starts at 0 and is incremented before use, so numbering begins at 1, and
            // the atomic increment keeps names distinct if threads are created concurrently.
            final long count = threadCount.incrementAndGet();
            Thread thread = new Thread(runnable);
            thread.setPriority(threadPriority);
            thread.setName(threadName + " # " + count);
            return thread;
        }
    }
}
