/*
 * Renders the animated gift banner: given a Composer and an Integer, it calls
 * GiftUi.showAnimatedBanner with the captured banner map and returns Unit, whichever id it was
 * built with.
 */
package app.session2;

import functions.Function2;
import java.util.Map;
import runtime.Composer;
import runtime.EffectsHelper;
import core.Unit;

public final class AnimatedBannerAction implements Function2 {
    public final int $r8$classId;
    public final Map $banners;

    /**
     * Only the second integer and the map are stored; the first integer is not kept.
     */
    public AnimatedBannerAction(int i, int i2, Map map) {
        this.$r8$classId = i2;
        this.$banners = map;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int classId = this.$r8$classId;
        // The second argument must be a non-null Integer, but its value is never used; the changed
        // flags passed on come from the constant 7.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (classId) {
            case 0: {
                GiftUi.showAnimatedBanner(this.$banners, composer, EffectsHelper.updateChangedFlags(7));
                return Unit.INSTANCE;
            }
            default: {
                GiftUi.showAnimatedBanner(this.$banners, composer, EffectsHelper.updateChangedFlags(7));
                return Unit.INSTANCE;
            }
        }
    }
}
