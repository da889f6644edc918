/*
 * Captures a label, an enabled flag, a callback, a content object and flags, and on invoke
 * forwards them to one of two account screen functions. Which function is called depends on the
 * constructor used. The six-argument constructor sets kind 1 and stores a modifier as content. The
 * five-argument constructor sets kind 0 and stores a Function0 there.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

/** Two-way invoker: (0) AccountComposables.LoggedOutContent, (1) AccountComposables.DialogActionRow */
public final class DialogContentInvoker implements J6.Function2 {
    public final int kind;
    public final String label;
    public final boolean enabled;
    public final Function0 onClick;
    public final Object content;
    public final int flags;

    public DialogContentInvoker(int unusedFlags, int flags, G0.o_2 modifier, String description,
                                Function0 onConfirm, boolean enabled) {
        this.kind = 1;
        this.label = description;
        this.enabled = enabled;
        this.onClick = onConfirm;
        this.content = modifier;
        this.flags = flags;
    }

    public DialogContentInvoker(String description, boolean enabled,
                         Function0 onConfirm, Function0 content, int flags) {
        this.kind = 0;
        this.label = description;
        this.enabled = enabled;
        this.onClick = onConfirm;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        switch (kind) {
            case 0: {
                ((Integer) rawChanged).intValue();
                // Kind 0 combines the captured flags with 1 before Z. Kind 1 instead passes Z(1)
                // and the raw flags as separate arguments.
                final int m = u0.d_2.Z(flags | 1);
                u0.Composer c = (u0.Composer) composer;
                AccountComposables.LoggedOutContent(label, enabled, onClick, (Function0) content, c, m);
                return v6.Unit.INSTANCE;
            }
            default: {
                ((Integer) rawChanged).getClass();
                final int m = u0.d_2.Z(1);
                u0.Composer c = (u0.Composer) composer;
                // The argument order differs from the order of the stored fields: the Z value and
                // flags come first and enabled comes last.
                AccountComposables.DialogActionRow(m, flags, (G0.o_2) content, label, onClick, c, enabled);
                return v6.Unit.INSTANCE;
            }
        }
    }
}
