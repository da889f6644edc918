/*
 * Holds one static AtomicBoolean, false at class load and shared process-wide.
 */
package app.session2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class InitFlagHolder {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
