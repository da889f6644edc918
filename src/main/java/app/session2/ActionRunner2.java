/*
 * Packages the arguments of one of four screen composables into a function Compose can call to
 * redraw that screen. The fields are typed as Object and Function so that one class can serve
 * several screens, and each invoke branch casts them back to the types its composable expects. The
 * general constructor takes the variant directly, while the two ReferralSummary constructors fix
 * it at 2 and 1. As a result, slot and trailing hold different types depending on which
 * constructor built the object.
 */
package app.session2;

import java.time.Instant;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.main.MainScreenKt;
import app.main.ReferralScreens;
import app.update.DedicatedNodeScreensKt;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ActionRunner2 implements Function2 {
    public final int variant;
    public final Object model;
    public final Function primaryAction;
    public final Function secondaryAction;
    public final Object argument;
    public final Object trailing;
    public final Object slot;

    /**
     * This constructor is used for variant 0 and any variant other than 1 or 2. The caller must
     * pass objects whose runtime types match the casts in that branch, or invoke fails with
     * ClassCastException.
     */
    public ActionRunner2(Object model, Object argument, Function primaryAction, Function secondaryAction, Object slot, Object trailing, int changed, int variant) {
        this.variant = variant;
        this.model = model;
        this.argument = argument;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.slot = slot;
        this.trailing = trailing;
    }

    /**
     * Fixes variant 2, so invoke calls ReferralActions; here slot holds a Function0 and trailing
     * holds a Function1.
     */
    public ActionRunner2(ReferralSummary model, Function0 primaryAction, Function0 secondaryAction, Function0 argument, Function0 slot, Function1 trailing, int changed) {
        variant = 2;
        this.model = model;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.argument = argument;
        this.slot = slot;
        this.trailing = trailing;
    }

    /**
     * Fixes variant 1, so invoke calls ReferralCard; here trailing holds a Function0 and slot
     * holds the G0.l_2 value, the reverse of the roles the other ReferralSummary constructor gives
     * them.
     */
    public ActionRunner2(ReferralSummary model, Function0 primaryAction, Function0 secondaryAction, Function0 argument, Function0 trailing, G0.l_2 slot, int changed) {
        variant = 1;
        this.model = model;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.argument = argument;
        this.trailing = trailing;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        int changed;
        switch (variant) {
            case 0:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                DedicatedNodeScreensKt.DraftHeader((DedicatedDraft) model, (String) argument, (Function0) this.primaryAction, (Function0) this.secondaryAction, (G0.l_2) this.slot, (Instant) this.trailing, composer, changed);
                return Unit.INSTANCE;
            case 1:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(49);
                ReferralScreens.ReferralCard((ReferralSummary) model, (Function0) this.primaryAction, (Function0) this.secondaryAction, (Function0) this.argument, (Function0) this.trailing, (G0.l_2) this.slot, composer, changed);
                return Unit.INSTANCE;
            case 2:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(49);
                ReferralScreens.ReferralActions((ReferralSummary) model, (Function0) this.primaryAction, (Function0) this.secondaryAction, (Function0) this.argument, (Function0) this.slot, (Function1) this.trailing, composer, changed);
                return Unit.INSTANCE;
            // Every variant other than 0, 1 and 2 lands here, so model must be a MainScreenState,
            // argument must be a Function1 and the four action fields must be C0.e_2 values.
            default:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(224641);
                MainScreenKt.MainScreen((MainScreenState) model, (Function1) argument, (C0.e_2) this.primaryAction, (C0.e_2) this.secondaryAction, (C0.e_2) slot, (C0.e_2) trailing, composer, changed);
                return Unit.INSTANCE;
        }
    }
}
