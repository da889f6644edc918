/*
 * Captures every argument of AccountComposables.ActionButton so the call can be replayed as a
 * two-argument Compose restart function. invoke takes the Composer and an Integer and calls
 * ActionButton again with the stored values. kind is not used for branching here; it is forwarded
 * as the last argument.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LaunchInvoker implements Function2 {
    public final G0.o_2 repository;
    public final T0.f_2 source;
    public final String first;
    public final String second;
    public final String third;
    public final int flags;
    public final Function0 function;
    public final int mask;
    public final int kind;

    public LaunchInvoker(G0.o_2 repository, T0.f_2 source, String first, String second, String third, int flags, Function0 function, int mask, int kind) {
        this.repository = repository;
        this.source = source;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flags = flags;
        this.function = function;
        this.mask = mask;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The low bit of mask is set before updateChangedFlags, so a mask of 4 becomes 5.
        int changedFlags_ = RecomposeScopeImplKt.updateChangedFlags(mask | 1);
        G0.o_2 category_ = repository;
        T0.f_2 variant_ = source;
        String title_ = first;
        String subtitle_ = second;
        String badge_ = third;
        int label_ = flags;
        Function0 invoke_a = function;
        int invoke_ = kind;
        // The argument order must match ActionButton: the recomputed flags come right after the
        // Composer, and kind goes last.
        AccountComposables.ActionButton(category_, variant_, title_, subtitle_, badge_, label_, invoke_a, composer, changedFlags_, invoke_);
        return Unit.INSTANCE;
    }
}
