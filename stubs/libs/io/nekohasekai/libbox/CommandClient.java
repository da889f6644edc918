// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// a client of the running CommandServer. connect() fails when no server was started. Callbacks
// come on the client's own thread: connected(), then, for the status command, a StatusMessage
// every statusInterval nanoseconds with the server's tun counters, and, for the connections
// command, one reset batch (the stand-in proxies no connections). The log command (0) yields
// nothing: the stand-in has no log lines.
package io.nekohasekai.libbox;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class CommandClient {
    static final int COMMAND_STATUS = 1;
    static final int COMMAND_CONNECTIONS = 4;
    private static final long DEFAULT_STATUS_INTERVAL = 1_000_000_000L;

    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private ScheduledExecutorService worker;
    private CommandServer server;
    private long lastUplinkTotal = -1;
    private long lastDownlinkTotal = -1;

    public CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    public void connect() throws Exception {
        CommandServer target = CommandServer.running();
        synchronized (this) {
            if (worker != null) {
                throw new Exception("command client already connected");
            }
            if (target == null || !target.attach(this)) {
                throw new Exception("dial command server: not running");
            }
            ScheduledExecutorService started = Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "libbox-command-client");
                thread.setDaemon(true);
                return thread;
            });
            worker = started;
            server = target;
            lastUplinkTotal = -1;
            lastDownlinkTotal = -1;
            started.execute(() -> deliver(handler::connected));
            if (options.hasCommand(COMMAND_STATUS)) {
                long interval = options.getStatusInterval() > 0 ? options.getStatusInterval() : DEFAULT_STATUS_INTERVAL;
                started.scheduleAtFixedRate(() -> deliver(() -> writeStatus(target, interval)), 0, interval,
                        TimeUnit.NANOSECONDS);
            }
            if (options.hasCommand(COMMAND_CONNECTIONS)) {
                started.execute(() -> deliver(() -> handler.writeConnectionEvents(new ConnectionEvents(true, List.of()))));
            }
        }
    }

    /** Ends the stream; no further callbacks arrive. */
    public void disconnect() throws Exception {
        ScheduledExecutorService stopped;
        CommandServer from;
        synchronized (this) {
            stopped = worker;
            from = server;
            worker = null;
            server = null;
        }
        if (stopped != null) {
            from.detach(this);
            stopped.shutdownNow();
        }
    }

    /** The server closed: after any callback in progress, the handler hears "EOF". */
    void serverClosed() {
        ScheduledExecutorService stopping;
        synchronized (this) {
            stopping = worker;
            worker = null;
            server = null;
            if (stopping == null) {
                return;
            }
            stopping.execute(() -> deliver(() -> handler.disconnected("EOF")));
        }
        // Periodic status stops; the one-off callbacks already queued still run.
        stopping.shutdown();
    }

    private void writeStatus(CommandServer target, long intervalNanos) {
        long uplinkTotal = target.uplinkTotal();
        long downlinkTotal = target.downlinkTotal();
        long uplink = rate(uplinkTotal, lastUplinkTotal, intervalNanos);
        long downlink = rate(downlinkTotal, lastDownlinkTotal, intervalNanos);
        lastUplinkTotal = uplinkTotal;
        lastDownlinkTotal = downlinkTotal;
        handler.writeStatus(new StatusMessage(uplink, downlink, uplinkTotal, downlinkTotal, 0, 0));
    }

    /** Bytes per second since the previous report; 0 for the first one or after a reset. */
    private static long rate(long total, long previous, long intervalNanos) {
        if (previous < 0 || total < previous) {
            return 0;
        }
        return (total - previous) * 1_000_000_000L / intervalNanos;
    }

    /** A handler that throws does not end the stream. */
    private static void deliver(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
