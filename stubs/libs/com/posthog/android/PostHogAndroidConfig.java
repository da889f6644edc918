// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// the Android client's settings. Of these the stand-in uses the API key, host, maxBatchSize,
// maxQueueSize, personProfiles, getAnonymousId, httpClient and the beforeSend hooks; the rest are
// kept only so callers can set them. Getter and setter pairs give Kotlin property syntax.
package com.posthog.android;

import com.posthog.PostHogBeforeSend;
import com.posthog.errortracking.PostHogErrorTrackingConfig;
import com.posthog.PersonProfiles;
import com.posthog.android.replay.PostHogSessionReplayConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;

public final class PostHogAndroidConfig {
    final String apiKey;
    final String host;
    final List<PostHogBeforeSend> beforeSend = new ArrayList<>();
    private int flushAt = 20;
    private int maxBatchSize = 50;
    private int maxQueueSize = 1000;
    private boolean sessionReplay;
    private boolean captureElementInteractions;
    private boolean captureRageClicks;
    private boolean captureDeadClicks;
    private boolean preloadFeatureFlags;
    private boolean remoteConfig;
    private boolean sendFeatureFlagEvent;
    private boolean setDefaultPersonProperties;
    private boolean surveys;
    private PersonProfiles personProfiles = PersonProfiles.IDENTIFIED_ONLY;
    private final PostHogErrorTrackingConfig errorTrackingConfig = new PostHogErrorTrackingConfig();
    private Function1<UUID, UUID> getAnonymousId = id -> id;
    private OkHttpClient httpClient;

    /**
     * The five flags and the replay settings turn on automatic capture and replay in the real SDK;
     * the stand-in captures only what the app passes to capture().
     */
    public PostHogAndroidConfig(String apiKey, String host, boolean captureApplicationLifecycleEvents,
            boolean captureDeepLinks, boolean captureScreenViews, PostHogSessionReplayConfig sessionReplayConfig,
            boolean capturePushNotificationSubscriptions, boolean capturePushNotificationOpened) {
        this.apiKey = apiKey;
        this.host = host;
    }

    public int getFlushAt() {
        return flushAt;
    }

    public void setFlushAt(int flushAt) {
        this.flushAt = flushAt;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    public boolean getSessionReplay() {
        return sessionReplay;
    }

    public void setSessionReplay(boolean sessionReplay) {
        this.sessionReplay = sessionReplay;
    }

    public boolean getCaptureElementInteractions() {
        return captureElementInteractions;
    }

    public void setCaptureElementInteractions(boolean captureElementInteractions) {
        this.captureElementInteractions = captureElementInteractions;
    }

    public boolean getCaptureRageClicks() {
        return captureRageClicks;
    }

    public void setCaptureRageClicks(boolean captureRageClicks) {
        this.captureRageClicks = captureRageClicks;
    }

    public boolean getCaptureDeadClicks() {
        return captureDeadClicks;
    }

    public void setCaptureDeadClicks(boolean captureDeadClicks) {
        this.captureDeadClicks = captureDeadClicks;
    }

    public boolean getPreloadFeatureFlags() {
        return preloadFeatureFlags;
    }

    public void setPreloadFeatureFlags(boolean preloadFeatureFlags) {
        this.preloadFeatureFlags = preloadFeatureFlags;
    }

    public boolean getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(boolean remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public boolean getSendFeatureFlagEvent() {
        return sendFeatureFlagEvent;
    }

    public void setSendFeatureFlagEvent(boolean sendFeatureFlagEvent) {
        this.sendFeatureFlagEvent = sendFeatureFlagEvent;
    }

    public boolean getSetDefaultPersonProperties() {
        return setDefaultPersonProperties;
    }

    public void setSetDefaultPersonProperties(boolean setDefaultPersonProperties) {
        this.setDefaultPersonProperties = setDefaultPersonProperties;
    }

    public boolean getSurveys() {
        return surveys;
    }

    public void setSurveys(boolean surveys) {
        this.surveys = surveys;
    }

    public PersonProfiles getPersonProfiles() {
        return personProfiles;
    }

    public void setPersonProfiles(PersonProfiles personProfiles) {
        this.personProfiles = personProfiles;
    }

    public PostHogErrorTrackingConfig getErrorTrackingConfig() {
        return errorTrackingConfig;
    }

    /** Maps the SDK's own anonymous id to the one events carry. */
    public Function1<UUID, UUID> getGetAnonymousId() {
        return getAnonymousId;
    }

    public void setGetAnonymousId(Function1<UUID, UUID> getAnonymousId) {
        this.getAnonymousId = getAnonymousId;
    }

    /** When set, batches go out through this client; otherwise through HttpURLConnection. */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void addBeforeSend(PostHogBeforeSend hook) {
        beforeSend.add(hook);
    }
}
