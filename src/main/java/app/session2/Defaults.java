/*
 * Passes a new DefaultFactory(10) to app.update.W4_2.e when the class is first initialized.
 */
package app.session2;

import app.session.DefaultFactory;

public abstract class Defaults {
    public static final int initialLevel = 0;

    static {
        app.update.W4_2.e(new DefaultFactory(10));
    }
}
