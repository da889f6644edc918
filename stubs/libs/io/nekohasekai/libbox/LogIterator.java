// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// a batch of engine log lines sent to a command client.
package io.nekohasekai.libbox;

public interface LogIterator {
    boolean hasNext();

    LogEntry next();
}
