// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// a hook run on each event before it is queued; returning null drops the event.
package com.posthog;

public interface PostHogBeforeSend {
    PostHogEvent run(PostHogEvent event);
}
