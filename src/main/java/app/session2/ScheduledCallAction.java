/*
 * A no-argument action that passes the captured ManagedDevice to the captured callback and returns
 * Unit. The two switch branches are identical, so the variant given at construction does not
 * change the behaviour. The callback's own return value is dropped.
 */
package app.session2;

import app.model.ManagedDevice;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScheduledCallAction implements Function0 {
    public final int variant;
    public final Function1 callback;
    public final ManagedDevice device;

    public ScheduledCallAction(Function1 callback, ManagedDevice device, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public final Object invoke() {
        ManagedDevice target;
        Function1 action;
        switch (variant) {
            case 0:
                action = callback;
                target = device;
                action.invoke(target);
                return Unit.INSTANCE;
            default:
                action = callback;
                target = device;
                action.invoke(target);
                return Unit.INSTANCE;
        }
    }
}
