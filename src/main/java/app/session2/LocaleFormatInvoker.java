/*
 * Renders ReferralScreens.ReferralInviteScreen from seven captured values (refresher, code, time
 * in milliseconds, two callbacks, locale and modifier), passing along the Composer it is called
 * with and flags derived from changedFlags.
 */
package app.session2;

import G0.Modifier;
import J6.Function1;
import J6.Function2;
import java.util.Locale;
import kotlin.jvm.functions.Function0;
import u0.Composer;
import u0.d_2;
import v6.Unit;

public final class LocaleFormatInvoker implements Function2 {

    public final ReferralRefresher refresher;
    public final String code;
    public final long timeMillis;
    public final Function0 onAction;
    public final Function1 onSelected;
    public final Locale locale;
    public final Modifier modifier;
    public final int changedFlags;

    public LocaleFormatInvoker(ReferralRefresher referralRefresher, String code, long timeMillis, Function0 onAction, Function1 onSelected, Locale locale, Modifier modifier, int changedFlags) {
        this.refresher = referralRefresher;
        this.code = code;
        this.timeMillis = timeMillis;
        this.onAction = onAction;
        this.onSelected = onSelected;
        this.locale = locale;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    /**
     * The second argument must be a non-null Integer; it is cast and checked with getClass before
     * anything renders, so null or another type throws.
     */
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // changedFlags | 1 forces bit 0 on before d_2.Z, e.g. 0 becomes 1 and 3 stays 3.
        int updatedFlags = d_2.Z(this.changedFlags | 1);
        Locale locale = this.locale;
        Modifier modifier = this.modifier;
        ReferralScreens.ReferralInviteScreen(this.refresher, this.code, this.timeMillis, this.onAction, this.onSelected, locale, modifier, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
