// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the engine's side of one DNS exchange handed to a LocalDNSTransport. The stand-in engine
// starts no exchanges, so answers given here go nowhere.
package io.nekohasekai.libbox;

public final class ExchangeContext {
    ExchangeContext() {
    }

    public void onCancel(CancelCallback callback) {
    }

    public void success(String result) {
    }

    public void rawSuccess(byte[] result) {
    }

    public void errorCode(int code) {
    }

    public void errnoCode(int code) {
    }
}
