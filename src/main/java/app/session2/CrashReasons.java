/*
 * Holds a fixed list of three reason strings, shared through one static field.
 */
package app.session2;

import java.util.List;

public abstract class CrashReasons {
    public static final List reasons = w6.m_2.n(new String[]{"crash", "jetsam", "unknown"});
}
