/*
 * A no-argument action that passes the id of the captured CurrentDto to the callback unless
 * disabled was set at construction; when disabled it does nothing. The id is read at each invoke,
 * not when the action is built, and Unit is returned either way.
 */
package app.session2;

import app.model.CurrentDto;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConditionalInvokeAction implements Function0 {
    public final boolean disabled;
    public final Function1 callback;
    public final CurrentDto current;

    public ConditionalInvokeAction(boolean disabled, Function1 callback, CurrentDto current) {
        this.disabled = disabled;
        this.callback = callback;
        this.current = current;
    }

    @Override
    public final Object invoke() {
        if (!disabled) {
            String id = current.id;
            callback.invoke(id);
        }
        return Unit.INSTANCE;
    }
}
