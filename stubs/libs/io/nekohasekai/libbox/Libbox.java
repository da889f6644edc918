// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the engine's static entry points.
package io.nekohasekai.libbox;

import java.io.FileOutputStream;

public final class Libbox {
    private static volatile SetupOptions setupOptions;
    private static volatile String locale;

    private Libbox() {
    }

    public static void setup(SetupOptions options) throws Exception {
        if (options == null) {
            throw new Exception("setup: missing options");
        }
        setupOptions = options;
    }

    public static void setLocale(String localeId) {
        locale = localeId;
    }

    /** Creates the file the engine's stderr would go to; the stand-in itself writes nothing there. */
    public static void redirectStderr(String path) throws Exception {
        new FileOutputStream(path, true).close();
    }

    public static Connections newConnections() {
        return new Connections();
    }
}
