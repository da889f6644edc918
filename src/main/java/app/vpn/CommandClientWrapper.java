/*
 * Adapts a libbox CommandClient to the ConnectionHandle interface, so recovery code can open and
 * close it through one type. Both methods switch on kind, but every branch makes the same call on
 * the client.
 */
package app.vpn;

import io.nekohasekai.libbox.CommandClient;

public final class CommandClientWrapper implements ConnectionHandle {
    /**
     * Picks a switch branch in connect and disconnect; any value ends in the same client call.
     */
    public final int kind;
    public final CommandClient client;

    public CommandClientWrapper(CommandClient commandClient, int i) {
        this.kind = i;
        this.client = commandClient;
    }

    @Override
    public final void connect() {
        int i = this.kind;
        CommandClient commandClient = this.client;
        switch (i) {
            case 0:
                commandClient.connect();
                break;
            default:
                commandClient.connect();
                break;
        }
    }

    @Override
    public final void disconnect() {
        int i = this.kind;
        CommandClient commandClient = this.client;
        switch (i) {
            case 0:
                commandClient.disconnect();
                break;
            default:
                commandClient.disconnect();
                break;
        }
    }
}
