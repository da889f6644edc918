// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// the Android entry point. capture() builds the event on the caller's thread and runs the
// beforeSend hooks; a background thread then POSTs the queued events as one JSON batch to
// "<host>/batch/", through the configured OkHttpClient or else HttpURLConnection. A batch that
// fails is dropped quietly. Nothing is written to disk.
package com.posthog.android;

import android.app.Application;
import android.os.Build;
import com.posthog.PostHogBeforeSend;
import com.posthog.PostHogEvent;
import com.posthog.PostHogInterface;
import com.posthog.PersonProfiles;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostHogAndroid {
    private static final String LIB = "posthog-android";
    private static final String LIB_VERSION = "0.0.0-stand-in";

    private PostHogAndroid() {
    }

    /**
     * The application is ignored, so nothing here reads device storage or app lifecycle as the
     * real SDK does.
     */
    public static PostHogInterface with(Application application, PostHogAndroidConfig config) {
        return new Client(config);
    }

    private static final class Client implements PostHogInterface {
        private final PostHogAndroidConfig config;
        private final String anonymousId;
        private final ArrayDeque<PostHogEvent> queue = new ArrayDeque<>();
        private final ExecutorService sender = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "posthog-sender");
            thread.setDaemon(true);
            return thread;
        });
        private volatile boolean optedOut;
        private volatile boolean closed;

        Client(PostHogAndroidConfig config) {
            this.config = config;
            // A fresh random id is made for each client, so the anonymous id changes on every
            // launch, whereas the real SDK keeps its anonymous id in storage across launches.
            this.anonymousId = config.getGetAnonymousId().invoke(UUID.randomUUID()).toString();
        }

        @Override
        public void capture(String event, String distinctId, Map<String, Object> properties) {
            if (optedOut || closed) {
                return;
            }
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("$lib", LIB);
            all.put("$lib_version", LIB_VERSION);
            all.put("$os", "Android");
            all.put("$os_version", Build.VERSION.RELEASE);
            all.put("$device_model", Build.MODEL);
            if (config.getPersonProfiles() == PersonProfiles.NEVER) {
                all.put("$process_person_profile", false);
            }
            if (properties != null) {
                all.putAll(properties);
            }
            PostHogEvent built = new PostHogEvent(event, distinctId != null ? distinctId : anonymousId, all);
            for (PostHogBeforeSend hook : config.beforeSend) {
                try {
                    built = hook.run(built);
                } catch (RuntimeException e) {
                    built = null;
                }
                if (built == null) {
                    return;
                }
            }
            synchronized (queue) {
                queue.addLast(built);
                while (queue.size() > Math.max(1, config.getMaxQueueSize())) {
                    queue.removeFirst();
                }
            }
            try {
                // A flush is started after every captured event, so flushAt is never consulted;
                // the real SDK waits until flushAt events are queued or its flush interval passes.
                sender.execute(this::flush);
            } catch (RejectedExecutionException e) {
                // Closed meanwhile: the event stays unsent.
            }
        }

        @Override
        public void optOut() {
            optedOut = true;
            synchronized (queue) {
                queue.clear();
            }
        }

        @Override
        public void close() {
            closed = true;
            sender.shutdown();
        }

        private void flush() {
            while (!optedOut) {
                List<PostHogEvent> batch = new ArrayList<>();
                synchronized (queue) {
                    while (!queue.isEmpty() && batch.size() < Math.max(1, config.getMaxBatchSize())) {
                        batch.add(queue.removeFirst());
                    }
                }
                if (batch.isEmpty()) {
                    return;
                }
                try {
                    post(body(batch));
                } catch (Exception e) {
                    // The batch is dropped.
                }
            }
        }

        private String body(List<PostHogEvent> batch) throws JSONException {
            JSONArray events = new JSONArray();
            for (PostHogEvent event : batch) {
                JSONObject json = new JSONObject();
                json.put("event", event.getEvent());
                json.put("distinct_id", event.getDistinctId());
                json.put("properties", event.getProperties() == null ? new JSONObject() : new JSONObject(event.getProperties()));
                json.put("uuid", event.getUuid().toString());
                json.put("timestamp", event.getTimestamp().toString());
                events.put(json);
            }
            JSONObject body = new JSONObject();
            body.put("api_key", config.apiKey);
            body.put("batch", events);
            body.put("sent_at", Instant.now().toString());
            return body.toString();
        }

        private void post(String json) throws IOException {
            String host = config.host;
            String url = (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + "/batch/";
            OkHttpClient client = config.getHttpClient();
            if (client != null) {
                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                        .build();
                client.newCall(request).execute().close();
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        }
    }
}
