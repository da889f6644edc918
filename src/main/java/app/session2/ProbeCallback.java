/*
 * Deferred composable call that renders ReferralScreensKt.MilestoneCard with a captured milestone,
 * progress count, two flags and an action callback. Each invoke passes updateChangedFlags(1) and
 * returns Unit, and the trailing constructor int is not stored.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.main.ReferralScreensKt;
import app.model.ReferralMilestone;

public final class ProbeCallback implements Function2 {
    public final ReferralMilestone $milestone;
    public final int $progress;
    public final boolean $completed;
    public final boolean $enabled;
    public final J6.b_2 $onAction;

    public ProbeCallback(ReferralMilestone referralMilestone, int i, boolean z, boolean z2, J6.b_2 callback, int i2) {
        this.$milestone = referralMilestone;
        this.$progress = i;
        this.$completed = z;
        this.$enabled = z2;
        this.$onAction = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(1);
        ReferralScreensKt.MilestoneCard(this.$milestone, this.$progress, this.$completed, this.$enabled, this.$onAction, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
