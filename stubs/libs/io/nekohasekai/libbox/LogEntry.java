// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// one engine log line.
package io.nekohasekai.libbox;

public final class LogEntry {
    private final String message;

    LogEntry(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
