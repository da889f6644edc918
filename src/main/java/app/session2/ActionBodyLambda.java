/*
 * Picks one of six composable button calls from a single two-argument invoke, using the
 * backgroundBrush selector fixed at construction. The first invoke argument is cast to u0.o_2 and
 * passed on as the composer, and the second is never read. storeFactory and helpStrings hold the
 * values handed to the chosen call, and every branch returns v6.D_2.a.
 */
package app.session2;

import app.main.ScanComposables;
import app.servers.ServerListUi;
import app.update.ConnectScreen;
import kotlin.jvm.functions.Function0;

public final class ActionBodyLambda implements J6.d_2 {
    /**
     * Holds a Function0 for selectors 0 to 4 and a String for any other selector; invoke casts it
     * to match, so a mismatched pairing throws ClassCastException.
     */
    public final Object storeFactory;
    public final boolean helpStrings;
    public final int backgroundBrush;

    /**
     * Takes any Object, which is how a String reaches the default branch; the second constructor
     * accepts only a Function0.
     */
    public ActionBodyLambda(Object sessionFlow, boolean screenAlpha, int changed, int backgroundBrush) {
        this.backgroundBrush = backgroundBrush;
        this.storeFactory = sessionFlow;
        this.helpStrings = screenAlpha;
    }

    public ActionBodyLambda(boolean devicesSectionHeight, Function0 defaultPresentation, int changed, int backgroundBrush) {
        this.backgroundBrush = backgroundBrush;
        this.helpStrings = devicesSectionHeight;
        this.storeFactory = defaultPresentation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int backgroundBrush = this.backgroundBrush;
        u0.o_2 composer = (u0.o_2) obj;
        // Selector 0 calls AccountActionButton with u0.d_2.Z(49); selectors 1 to 4 use
        // u0.d_2.Z(1); any other value, such as 5 or -1, falls to UserIdCopyButton.
        switch (backgroundBrush) {
            case 0: {
                int i = u0.d_2.Z(49);
                boolean helpStrings = this.helpStrings;
                AccountComposables.AccountActionButton(i, (Function0) storeFactory, composer, helpStrings);
                return v6.D_2.a;
            }
            case 1: {
                int i = u0.d_2.Z(1);
                boolean helpStrings = this.helpStrings;
                ConnectScreen.ConnectActionButton(i, (Function0) storeFactory, composer, helpStrings);
                return v6.D_2.a;
            }
            case 2:
                ScanComposables.ScanActionButton(u0.d_2.Z(1), (Function0) storeFactory, composer, this.helpStrings);
                return v6.D_2.a;
            case 3: {
                int i = u0.d_2.Z(1);
                boolean helpStrings = this.helpStrings;
                ServerListUi.SearchEmpty(i, (Function0) storeFactory, composer, helpStrings);
                return v6.D_2.a;
            }
            case 4: {
                int i = u0.d_2.Z(1);
                boolean helpStrings = this.helpStrings;
                ServerListUi.RefreshButton(i, (Function0) storeFactory, composer, helpStrings);
                return v6.D_2.a;
            }
            default: {
                int i = u0.d_2.Z(1);
                // The argument order differs from the other branches: the string comes first and
                // the flag comes before the composer.
                AccountComposables.UserIdCopyButton((String) storeFactory, this.helpStrings, composer, i);
                return v6.D_2.a;
            }
        }
    }
}
