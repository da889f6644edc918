/*
 * Zero-argument function whose kind picks one of three behaviours around a wrapped Function0:
 * build a list of feature names, run the function if it is present, or report whether it is
 * present.
 */
package app.session2;

import app.network.dto.AuthErrorMatcher;
import app.update.ListKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ConditionalInvoker implements Function0 {
    public final int kind;
    public final Function0 function;

    public ConditionalInvoker(Function0 function0, int n) {
        this.kind = n;
        this.function = function0;
    }

    @Override
    public final Object invoke() {
        // Kind 1 and any kind other than 0 return from inside the switch; case 0 falls out of it
        // to build the list.
        switch (this.kind) {
            default: {
                return this.function != null;
            }
            case 1: {
                Function0 function0 = this.function;
                if (function0 == null) return Unit.INSTANCE;
                function0.invoke();
                return Unit.INSTANCE;
            }
            case 0:
        }
        // Kind 0 needs a non-null function that returns a Boolean. A true result adds
        // auto_select_v1, so the list holds seven names instead of six.
        boolean bl = (Boolean)this.function.invoke();
        Regex pattern = AuthErrorMatcher.authRequiredPattern;
        x6.b_2 builder = ListKt.createBuilder();
        builder.add("free_shared_nodes_v1");
        builder.add("shared_node_quality_v1");
        builder.add("shared_node_auto_connect_v1");
        builder.add("growth_campaigns_v1");
        builder.add("auth_hardening_v1");
        builder.add("growth_reactivation_v1");
        if (bl) {
            builder.add("auto_select_v1");
        }
        return ListKt.build(builder);
    }
}
