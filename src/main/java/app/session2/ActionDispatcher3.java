/*
 * Wraps one of three title composables as a two-argument function that Compose can call again to
 * redraw the same title. The constructor fixes an image, a text and a variant. Each invoke casts
 * its arguments to a Composer and an Integer, computes fresh changed flags and passes image and
 * text to the composable the variant selects: 0 for SectionTitle, 1 for SectionTitle2, and any
 * other value for GiftUi.showTitle.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActionDispatcher3 implements Function2 {
    public final int variant;
    public final T0.f_2 image;
    public final String text;

    public ActionDispatcher3(T0.f_2 image, String text, int changed, int variant) {
        this.variant = variant;
        this.image = image;
        this.text = text;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        int changed;
        switch (variant) {
            case 0:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // The incoming changed value is only cast; the flags passed on come from
                // updateChangedFlags(1) in every branch.
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                AccountComposables.SectionTitle(image, text, composer, changed);
                return Unit.INSTANCE;
            case 1:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                AccountComposables.SectionTitle2(image, text, composer, changed);
                return Unit.INSTANCE;
            default:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                GiftUi.showTitle(image, text, composer, changed);
                return Unit.INSTANCE;
        }
    }
}
