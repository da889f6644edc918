// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the callbacks a CommandClient delivers on its own thread.
package io.nekohasekai.libbox;

public interface CommandClientHandler {
    void connected();

    void disconnected(String message);

    void setDefaultLogLevel(int level);

    void clearLogs();

    void writeLogs(LogIterator messageList);

    void writeStatus(StatusMessage message);

    void writeGroups(OutboundGroupIterator message);

    void initializeClashMode(StringIterator modeList, String currentMode);

    void updateClashMode(String newMode);

    void writeConnectionEvents(ConnectionEvents events);
}
