/*
 * Keeps one ApiClient per instance and shares a single static pool of two threads with an 80-slot
 * queue across all instances.
 */
package app.network.dto;

import app.http.ApiClient;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestExecutor {
    public static final ThreadPoolExecutor executor;

    static {
        // The constructor sets no rejection handler, so the default abort policy applies: a task
        // that arrives while both threads are busy and 80 tasks are already queued is rejected.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new ArrayBlockingQueue(80), new NamedDaemonThreadFactory(1));
        // Idle core threads exit after 30 seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }

    public final ApiClient client;

    public RequestExecutor(ApiClient client) {
        this.client = client;
    }
}
