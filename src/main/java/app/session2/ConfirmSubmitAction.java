/*
 * Zero-argument action that reads two strings from captured states and hands them, together with a
 * combined flag, to a three-argument callback, then returns Unit.
 */
package app.session2;

import kotlin.jvm.functions.Function0;
import functions.ComposableContent;
import runtime.ComposeState;
import core.Unit;

public final class ConfirmSubmitAction implements Function0 {
    public final ComposableContent $callback;
    public final boolean $enabled;
    public final ComposeState $first;
    public final ComposeState $second;
    public final ComposeState $third;

    public ConfirmSubmitAction(ComposableContent callback, boolean enabled, ComposeState first, ComposeState second, ComposeState third) {
        this.$callback = callback;
        this.$enabled = enabled;
        this.$first = first;
        this.$second = second;
        this.$third = third;
    }

    @Override
    public final Object invoke() {
        // The first two states must hold a String or null; a value of any other type throws
        // ClassCastException here.
        String string = (String) this.$first.getValue();
        String string2 = (String) this.$second.getValue();
        // Short-circuit order matters: when $enabled is false the third state is never read and
        // false is passed, so it may hold anything then, even null; when $enabled is true, the
        // flag equals the third state's Boolean.
        Boolean boolValueOf = this.$enabled && ((Boolean) this.$third.getValue()).booleanValue();
        this.$callback.invoke(string, string2, boolValueOf);
        return Unit.INSTANCE;
    }
}
