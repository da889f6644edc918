/*
 * Runs one step on the RewardedAdWatcher, then invokes the payload and returns v6.D_2.a. Selector
 * 0 calls store.reset(), and any other selector releases store.lock.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

public final class RunThenInvokeAction implements Function0 {

    public final int helpStrings;
    public final RewardedAdWatcher store;
    public final Function0 payload;

    public RunThenInvokeAction(RewardedAdWatcher store, Function0 payload, int backgroundBrush) {
        this.helpStrings = backgroundBrush;

        this.store = store;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.helpStrings) {
            case 0:
                // The payload runs only after reset returns; if reset throws, the payload is
                // skipped.
                store.reset();
                payload.invoke();
                return v6.D_2.a;
            default:
                store.lock.release();
                payload.invoke();
                return v6.D_2.a;
        }
    }
}
