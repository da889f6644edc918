// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// which command streams a CommandClient asks for, and how often status comes.
package io.nekohasekai.libbox;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CommandClientOptions {
    private final Set<Integer> commands = new LinkedHashSet<>();
    private long statusInterval;

    public CommandClientOptions() {
    }

    public void addCommand(int command) {
        commands.add(command);
    }

    public long getStatusInterval() {
        return statusInterval;
    }

    /** In nanoseconds. */
    public void setStatusInterval(long statusInterval) {
        this.statusInterval = statusInterval;
    }

    boolean hasCommand(int command) {
        return commands.contains(command);
    }
}
