/*
 * Composable callback that draws one of two rows from captured values: id 0 calls
 * RedeemScreensKt.GiftCodeRow with the code, the amount and the content as a ComposableLambda, and
 * any other id calls UiComponents.TagChip with the same code and amount and the content as a
 * Modifier.
 */
package app.session2;

import functions.Function2;
import composable.ComposableLambda;
import ui.Modifier;
import runtime.Composer;
import runtime.EffectsHelper;
import app.main.RedeemScreensKt;
import app.main.UiComponents;
import core.Unit;

public final class DualRowAction implements Function2 {
    public final long $amount;
    public final String $code;
    /**
     * Typed as Object because its meaning depends on the id; content of the wrong kind for the id
     * throws ClassCastException when invoked.
     */
    public final Object $content;
    public final int $r8$classId;

    /**
     * The fourth integer argument is not stored.
     */
    public DualRowAction(String str, long j, Object obj, int i, int classId) {
        this.$r8$classId = classId;
        this.$code = str;
        this.$amount = j;
        this.$content = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Changed flags here come from the constant 385, while the TagChip path uses 1.
                RedeemScreensKt.GiftCodeRow(this.$code, this.$amount, (ComposableLambda) this.$content, composer, EffectsHelper.updateChangedFlags(385));
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                UiComponents.TagChip(this.$code, this.$amount, (Modifier) this.$content, composer2, EffectsHelper.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
        }
    }
}
