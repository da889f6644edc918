/*
 * Creates daemon threads whose name depends on kind, so these threads never keep the JVM alive by
 * themselves.
 */
package app.network.dto;

import java.util.concurrent.ThreadFactory;

public final class NamedDaemonThreadFactory implements ThreadFactory {

    public final int kind;

    public NamedDaemonThreadFactory(int kind) {

        this.kind = kind;

    }

    @Override
    public Thread newThread(Runnable runnable) {

        Thread thread;

        // Kinds 0 and 1 each get their own name; every other value, negative ones included, falls
        // through to the default name.
        switch (this.kind) {

            case 0:

                thread = new Thread(runnable, "acme-auto-preprobe");
                thread.setDaemon(true);
                return thread;

            case 1:

                thread = new Thread(runnable, "acme-legacy-probe-dns");
                thread.setDaemon(true);
                return thread;

            default:

                thread = new Thread(runnable, "AcmeRecoveryIPC");
                thread.setDaemon(true);
                return thread;

        }

    }

}
