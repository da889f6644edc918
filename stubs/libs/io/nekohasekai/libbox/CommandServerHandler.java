// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the command server's callbacks into the app. The stand-in engine calls none of them.
package io.nekohasekai.libbox;

public interface CommandServerHandler {
    void serviceStop() throws Exception;

    void serviceReload() throws Exception;

    SystemProxyStatus getSystemProxyStatus() throws Exception;

    void setSystemProxyEnabled(boolean isEnabled) throws Exception;

    void writeDebugMessage(String message);
}
