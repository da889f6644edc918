/*
 * Builds scan-sheet content. Selector 0 calls ScanComposables.ScanSheet directly, while any other
 * selector wraps a selector-0 copy of itself in C0.k.b and passes it to r0.n1_2.a. Both branches
 * test the low two bits of the second invoke argument and skip the call when composer.C() allows
 * it.
 */
package app.session2;

import app.main.ScanComposables;
import kotlin.jvm.functions.Function0;

public final class ScaffoldContentLambda implements J6.d_2 {

    public final int backgroundBrush;
    public final Function0 state;
    public final J6.b_2 content;

    public ScaffoldContentLambda(Function0 state, J6.b_2 content, int backgroundBrush) {
        this.backgroundBrush = backgroundBrush;
        this.state = state;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.backgroundBrush) {
            case 0: {
                u0.o_2 composer = (u0.o_2) obj;
                // nothing to recompose while the composer is skipping
                if ((((Number) obj2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    J6.b_2 content = this.content;
                    ScanComposables.ScanSheet(state, content, composer, 0);
                }
                return v6.D_2.a;
            }
            default: {
                u0.o_2 composer = (u0.o_2) obj;
                // Example: a second argument of 6 gives 6 & 3 = 2, so composer.C() decides; 7
                // gives 3, so r0.n1_2.a is always called.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                } else {
                    r0.n1_2.a(androidx.compose.foundation.layout.c_2.c, null, N0.u_2.b, 0L, 0.0F, 0.0F, null,
                            C0.k.b(752013134, new ScaffoldContentLambda(state, this.content, 0), composer), composer, 12583302, 122);
                }
                return v6.D_2.a;
            }
        }
    }
}
