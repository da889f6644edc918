/*
 * Captures a modifier, six strings and a click callback and replays them to
 * ConnectScreen.LabeledButton with the Composer and a value from Z.
 */
package app.session2;

import app.update.ConnectScreen;
import kotlin.jvm.functions.Function0;

/** Composable invoker for ConnectScreen.LabeledButton with the captured arguments */
public final class ShareDialogInvoker implements J6.Function2 {
    public final G0.o_2 context;
    public final String label;
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String hint;
    public final String actionLabel;
    public final Function0 onAction;
    public final int flags;

    /**
     * description is stored as label, lockedLabel as actionLabel and onClick as onAction; the
     * order of the strings is kept.
     */
    public ShareDialogInvoker(G0.o_2 modifier, String description, String title, String subtitle,
                  String detail, String hint, String lockedLabel,
                  Function0 onClick, int flags) {
        this.context = modifier;
        this.label = description;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.hint = hint;
        this.actionLabel = lockedLabel;
        this.onAction = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        ((Integer) rawChanged).intValue();
        // The captured flags are combined with 1 before Z; the incoming second argument is only
        // unboxed.
        final int m = u0.d_2.Z(flags | 1);
        u0.Composer c = (u0.Composer) composer;
        ConnectScreen.LabeledButton(context, label, title, subtitle, detail, hint, actionLabel, onAction, c, m);
        return v6.Unit.INSTANCE;
    }
}
