// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the engine's command server. It checks configs, starts the service by asking the platform for
// a tun (PlatformInterface.openTun) and counts what passes through it, all of it as one connection
// of the outbound the config routes to at last (route.final, else the first outbound), a new one for
// each start. The last started server is the one CommandClients connect to. It routes no packets.
package io.nekohasekai.libbox;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public final class CommandServer {
    private static final Object REGISTRY = new Object();
    private static CommandServer running;

    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    private volatile TunTraffic traffic;
    private String outboundTag = "";
    private String connectionId = "";
    private volatile boolean closed;

    public CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    /** Opens the server to CommandClients. */
    public void start() throws Exception {
        synchronized (REGISTRY) {
            if (closed) {
                throw new Exception("command server closed");
            }
            running = this;
        }
    }

    public void checkConfig(String configContent) throws Exception {
        SingBoxConfig.parse(configContent);
    }

    /** Checks the config, stops a running service, and starts one with the config's tun. */
    public synchronized void startOrReloadService(String configContent, OverrideOptions options) throws Exception {
        if (closed) {
            throw new Exception("command server closed");
        }
        JSONObject config = SingBoxConfig.parse(configContent);
        TunOptions tunOptions = SingBoxConfig.tunOptions(config);
        stopTraffic();
        if (tunOptions != null) {
            outboundTag = SingBoxConfig.finalOutbound(config);
            connectionId = UUID.randomUUID().toString();
            traffic = new TunTraffic(platform.openTun(tunOptions));
        }
    }

    /** Stops the service and closes the stand-in's own descriptor of its tun. */
    public synchronized void closeService() throws Exception {
        stopTraffic();
    }

    /** Asks the engine to redial after a network change; the stand-in holds no connections. */
    public void resetNetwork() throws Exception {
    }

    /** Stops the service and the server; connected clients see the stream end with "EOF". */
    public void close() throws Exception {
        synchronized (this) {
            stopTraffic();
        }
        synchronized (REGISTRY) {
            closed = true;
            if (running == this) {
                running = null;
            }
        }
        for (CommandClient client : clients) {
            clients.remove(client);
            client.serverClosed();
        }
    }

    static CommandServer running() {
        synchronized (REGISTRY) {
            return running;
        }
    }

    boolean attach(CommandClient client) {
        synchronized (REGISTRY) {
            if (closed) {
                return false;
            }
            clients.add(client);
            return true;
        }
    }

    void detach(CommandClient client) {
        clients.remove(client);
    }

    /** The service's connection with its totals; none while no service runs. */
    synchronized List<Connection> connections() {
        TunTraffic current = traffic;
        return current == null ? List.of()
                : List.of(new Connection(connectionId, outboundTag, current.uplinkTotal(), current.downlinkTotal()));
    }

    long uplinkTotal() {
        TunTraffic current = traffic;
        return current == null ? 0 : current.uplinkTotal();
    }

    long downlinkTotal() {
        TunTraffic current = traffic;
        return current == null ? 0 : current.downlinkTotal();
    }

    private void stopTraffic() {
        TunTraffic current = traffic;
        traffic = null;
        if (current != null) {
            current.close();
        }
    }
}
