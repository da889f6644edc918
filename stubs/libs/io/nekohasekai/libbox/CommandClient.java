// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// a client of the running CommandServer. connect() fails when no server was started. Callbacks
// come on the client's own thread: connected(), then, for the status command, a StatusMessage
// every statusInterval nanoseconds with the server's tun counters, and, for the connections
// command, the server's connections at the same interval: a reset batch first, then batches that
// update them and close those gone. The log command (0) yields nothing: the stand-in has no log lines.
package io.nekohasekai.libbox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
    private Set<String> sentConnections;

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
            sentConnections = null;
            started.execute(() -> deliver(handler::connected));
            long interval = options.getStatusInterval() > 0 ? options.getStatusInterval() : DEFAULT_STATUS_INTERVAL;
            if (options.hasCommand(COMMAND_STATUS)) {
                started.scheduleAtFixedRate(() -> deliver(() -> writeStatus(target, interval)), 0, interval,
                        TimeUnit.NANOSECONDS);
            }
            if (options.hasCommand(COMMAND_CONNECTIONS)) {
                started.scheduleAtFixedRate(() -> deliver(() -> writeConnections(target)), 0, interval,
                        TimeUnit.NANOSECONDS);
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

    private void writeConnections(CommandServer target) {
        List<Connection> current = target.connections();
        Set<String> ids = new HashSet<>();
        current.forEach(connection -> ids.add(connection.getId()));
        boolean reset = sentConnections == null;
        Set<String> closed = reset ? new HashSet<>() : sentConnections;
        closed.removeAll(ids);
        sentConnections = ids;
        handler.writeConnectionEvents(new ConnectionEvents(reset, current, closed));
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
