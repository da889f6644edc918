/*
 * Deferred composable call that re-renders one of two UI pieces with the arguments captured at
 * construction. The constructor used sets $r8$classId: 0 selects AccountComposables.IconToggleRow
 * and 1 selects ConnectScreen.InfoCard. The shared Object fields $leading and $trailing hold
 * differently typed values in each variant, and invoke casts them back to match. Each call ORs 1
 * into the stored $$changed mask, passes the result through updateChangedFlags, and forwards the
 * stored $$default mask unchanged.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.update.ConnectScreen;

public final class ClipWithGray implements Function2 {
    public final int $r8$classId;
    public final Modifier $modifier;
    /* Icon for the toggle row, title for the info card. */
    public final Object $leading;
    public final String $labelLeft;
    public final String $tagLeft;
    public final boolean $showArrowLeft;
    public final boolean $showArrow;
    /* Change callback for the toggle row, subtitle for the info card. */
    public final Object $trailing;
    public final int $$changed;
    public final int $$default;

    /**
     * Toggle-row variant: the icon goes into $leading and the J6.b_2 callback into $trailing.
     */
    public ClipWithGray(Modifier modifier, ImageVector imageVector, String str, String str2, boolean z, boolean z2, J6.b_2 callback, int i, int i2) {
        this.$r8$classId = 0;
        this.$modifier = modifier;
        this.$leading = imageVector;
        this.$labelLeft = str;
        this.$tagLeft = str2;
        this.$showArrowLeft = z;
        this.$showArrow = z2;
        this.$trailing = callback;
        this.$$changed = i;
        this.$$default = i2;
    }

    /**
     * Info-card variant: str3 and str4 go into the Object slots $leading and $trailing, and the
     * first boolean goes into $showArrowLeft.
     */
    public ClipWithGray(Modifier modifier, boolean z, String str, String str2, String str3, String str4, boolean z2, int i, int i2) {
        this.$r8$classId = 1;
        this.$modifier = modifier;
        this.$showArrowLeft = z;
        this.$labelLeft = str;
        this.$tagLeft = str2;
        this.$leading = str3;
        this.$trailing = str4;
        this.$showArrow = z2;
        this.$$changed = i;
        this.$$default = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Bit 0 is forced on before conversion. For example, a stored mask of 6 becomes 7,
                // and a stored 7 stays 7.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                // These casts hold only because the first constructor stored an ImageVector and a
                // J6.b_2. An instance built by the other constructor would throw
                // ClassCastException on this path.
                ImageVector imageVector = (ImageVector) this.$leading;
                String str = this.$labelLeft;
                String str2 = this.$tagLeft;
                J6.b_2 callback = (J6.b_2) this.$trailing;
                AccountComposables.IconToggleRow(this.$modifier, imageVector, str, str2, this.$showArrowLeft, this.$showArrow, callback, composer, updateChangedFlags, this.$$default);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                String str = this.$labelLeft;
                String str2 = this.$tagLeft;
                String str4 = (String) this.$trailing;
                boolean z2 = this.$showArrow;
                // InfoCard receives the values in the same order the second constructor took them:
                // modifier, first boolean, four strings, then the last boolean.
                ConnectScreen.InfoCard(this.$modifier, this.$showArrowLeft, str, str2, (String) this.$leading, str4, z2, composer, updateChangedFlags, this.$$default);
                return Unit.INSTANCE;
            }
        }
    }
}
