/*
 * Captures every argument of the premium paywall screen and replays them, with the Composer and a
 * value from Z, as a two-argument invoker that returns Unit.
 */
package app.session2;

import kotlin.jvm.functions.Function0;

/** Composable invoker for AccountComposables.PremiumPaywallContent with the captured arguments */
public final class ScreenContentInvoker implements J6.Function2 {
    public final G0.o_2 context;
    public final AccountUiState state;
    public final PromoUiState model;
    public final Function0 onAction;
    public final DirectCheckoutUiState theme;
    public final J6.Function2 content;
    public final Function0 onBack;
    public final Function0 onSave;
    public final boolean enabled;
    public final Function0 onDismiss;
    public final int flags;

    /**
     * Field names differ from the parameter names: modifier is stored as context and the
     * DirectCheckoutUiState as theme. The values otherwise keep the constructor's order.
     */
    public ScreenContentInvoker(G0.o_2 modifier, AccountUiState state, PromoUiState model,
                          Function0 onAction, DirectCheckoutUiState theme, J6.Function2 content,
                          Function0 onBack, Function0 onSave, boolean enabled,
                          Function0 onDismiss, int flags) {
        this.context = modifier;
        this.state = state;
        this.model = model;
        this.onAction = onAction;
        this.theme = theme;
        this.content = content;
        this.onBack = onBack;
        this.onSave = onSave;
        this.enabled = enabled;
        this.onDismiss = onDismiss;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        ((Integer) rawChanged).intValue();
        // flags is combined with 1 before Z; the incoming second argument is only unboxed as a
        // type check.
        final int m = u0.d_2.Z(flags | 1);
        u0.Composer c = (u0.Composer) composer;
        // Arguments go in the same order they were given to the constructor. Reordering one side
        // without the other changes which callback does what.
        AccountComposables.PremiumPaywallContent(context, state, model, onAction, theme, content, onBack, onSave, enabled, onDismiss, c, m);
        return v6.Unit.INSTANCE;
    }
}
