// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the app passes an empty one to CommandServer.startOrReloadService.
package io.nekohasekai.libbox;

public final class OverrideOptions {
    public OverrideOptions() {
    }
}
