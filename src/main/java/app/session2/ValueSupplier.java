/*
 * Returns one identifier from an ActiveBackendConnection, chosen by index and read at call time.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier implements Function0 {
    public final ActiveBackendConnection source;

    public ValueSupplier(ActiveBackendConnection obj, int index) {
        this.index = index;
        this.source = obj;
    }

    @Override
    public final Object invoke() {
        // Index 0 yields requestId; every other index, negative ones included, yields
        // connectionId.
        switch (index) {
            default: {
                return source.connectionId;
            }
            case 0: {
                return source.requestId;
            }
        }
    }

    public final int index;
}
