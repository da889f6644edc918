// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// run when the engine cancels a DNS exchange (ExchangeContext.onCancel).
package io.nekohasekai.libbox;

public interface CancelCallback {
    void cancel();
}
