// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the app reports the default network interface through it.
package io.nekohasekai.libbox;

public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained);
}
