/*
 * Composable callback that redraws FeedbackDialogKt.FeedbackDialog with five captured values,
 * passed in constructor order, plus the given Composer, then returns Unit.
 */
package app.session2;

import kotlin.jvm.functions.Function0;
import functions.Function2;
import functions.ComposableContent;
import app.update.FeedbackDialogKt;
import runtime.Composer;
import runtime.EffectsHelper;
import core.Unit;

public final class FeedbackDialogAction implements Function2 {
    public final EventMarker $marker;
    public final boolean $visible;
    public final ComposableContent $content;
    public final Function0 $onDismiss;
    public final Function0 $onSend;

    /**
     * The changed argument is not stored; each call recomputes the flags from the constant 385
     * instead.
     */
    public FeedbackDialogAction(EventMarker marker, boolean visible, ComposableContent content, Function0 onDismiss, Function0 onSend, int changed) {
        this.$marker = marker;
        this.$visible = visible;
        this.$content = content;
        this.$onDismiss = onDismiss;
        this.$onSend = onSend;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument must be a non-null Integer; its value is otherwise ignored.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int changed = EffectsHelper.updateChangedFlags(385);
        FeedbackDialogKt.FeedbackDialog(this.$marker, this.$visible, this.$content, this.$onDismiss, this.$onSend, composer, changed);
        return Unit.INSTANCE;
    }
}
