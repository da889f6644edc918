/*
 * Per-method request rules retained at runtime so resolvePolicy can read them reflectively;
 * resolvePolicy applies these same defaults to methods without the annotation.
 */
package app.network.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequestPolicy {
    boolean attachTokenIfPresent() default false;

    ReplayPolicy replayPolicy() default ReplayPolicy.DEFAULT;

    boolean requiresAuth() default true;

    UnauthorizedPolicy unauthorizedPolicy() default UnauthorizedPolicy.NONE;
}
