// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// only a type in the command server handler; it has no members here.
package io.nekohasekai.libbox;

public final class SystemProxyStatus {
    SystemProxyStatus() {
    }
}
