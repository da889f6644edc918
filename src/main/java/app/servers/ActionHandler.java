/*
 * Stores every argument for one of two ServerListUi screen calls and makes that call later, when
 * invoked with two arguments. The variant fixed at construction picks the target: 0 calls
 * ServerScreenWithLocale, and any other value calls ServerScreen. Both targets get the same nine
 * stored values in the same order. The first invoke argument is cast to u0.o_2 and passed on as
 * the composer, and the second argument is not read.
 */
package app.servers;

import kotlin.jvm.functions.Function0;

public final class ActionHandler implements J6.d_2
{
    /**
     * Branch selector read on every invoke. Only 0 is matched explicitly, so any other value,
     * negative ones included, takes the default branch.
     */
    public final int variant;
    public final ServerListDependencies owner;
    public final Function0 firstAction;
    public final J6.b_2 firstCallback;
    public final Function0 secondAction;
    public final String message;
    public final G0.o_2 modifier;
    public final C0.e_2 firstContent;
    public final J6.b_2 secondCallback;
    public final C0.e_2 secondContent;
    
    public ActionHandler(final ServerListDependencies owner, final Function0 firstAction, final J6.b_2 firstCallback, final Function0 secondAction, final String message, final G0.o_2 modifier, final C0.e_2 firstContent, final J6.b_2 secondCallback, final C0.e_2 secondContent, final int changed, final int variant) {
        this.variant = variant;
        this.owner = owner;
        this.firstAction = firstAction;
        this.firstCallback = firstCallback;
        this.secondAction = secondAction;
        this.message = message;
        this.modifier = modifier;
        this.firstContent = firstContent;
        this.secondCallback = secondCallback;
        this.secondContent = secondContent;
    }
    
    @Override
    public final Object invoke(final Object p0, final Object obj) {
        switch (this.variant) {
            default: {
                final u0.o_2 composer = (u0.o_2)p0;
                // This branch passes 1 to u0.d_2.Z, while the variant 0 branch passes 1769481, so
                // the two targets receive different flag values.
                final int updateChangedFlags = u0.d_2.Z(1);
                final J6.b_2 secondCallback = this.secondCallback;
                final C0.e_2 secondContent = this.secondContent;
                ServerListUi.ServerScreen(this.owner, this.firstAction, this.firstCallback, this.secondAction, this.message, this.modifier, this.firstContent, secondCallback, secondContent, composer, updateChangedFlags);
                return v6.D_2.a;
            }
            case 0: {
                final u0.o_2 composer2 = (u0.o_2)p0;
                final int updateChangedFlags2 = u0.d_2.Z(1769481);
                final J6.b_2 secondCallback2 = this.secondCallback;
                final C0.e_2 secondContent2 = this.secondContent;
                ServerListUi.ServerScreenWithLocale(this.owner, this.firstAction, this.firstCallback, this.secondAction, this.message, this.modifier, this.firstContent, secondCallback2, secondContent2, composer2, updateChangedFlags2);
                return v6.D_2.a;
            }
        }
    }
}
