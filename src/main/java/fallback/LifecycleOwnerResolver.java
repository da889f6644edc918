/*
 * Returns the f0_2 provided through lifecycleOwnerLocal, or, when none is provided, whatever U_2.e
 * returns for the current View.
 */
package fallback;

import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.U_2;
import androidx.lifecycle.f0_2;

import u0.o_2;
import u0.w_2;

public abstract class LifecycleOwnerResolver {
    public static final w_2 lifecycleOwnerLocal = new w_2(NullSupplier.INSTANCE);

    public static f0_2 resolveLifecycleOwner(o_2 composer) {
        // Each W call is closed by a p(false); the inner pair wraps only the fallback branch.
        composer.W(-584162872);
        f0_2 provided = (f0_2) composer.k(lifecycleOwnerLocal);
        if (provided == null) {
            // Nothing provided: fall back to the owner attached to the current view
            composer.W(1382572291);
            View view = (View) composer.k(AndroidCompositionLocals_androidKt.f);
            provided = U_2.e(view);
            composer.p(false);
        }
        composer.p(false);
        return provided;
    }
}
