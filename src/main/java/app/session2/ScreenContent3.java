/*
 * Content function that holds the arguments of one OnboardingCard call and replays them each time
 * it is invoked with a composer. It reads only its first argument, as a u0.o_2 composer, and
 * ignores the second.
 */
package app.session2;

import app.update.OnboardingScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenContent3 implements Function2 {
    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final String label;
    public final G0.o_2 image;
    public final C0.e_2 colors;
    public final int flags;
    public final int modifiers;

    public ScreenContent3(boolean bl, String string, String string2, String string3, G0.o_2 modifier, C0.e_2 e2, int n, int n2) {
        this.enabled = bl;
        this.title = string;
        this.subtitle = string2;
        this.label = string3;
        this.image = modifier;
        this.colors = e2;
        this.flags = n;
        this.modifiers = n2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        u0.o_2 composer = (u0.o_2)object;
        // Bit 0 is forced on in flags before u0.d_2.Z receives it, while modifiers passes through
        // unchanged.
        int n = u0.d_2.Z(this.flags | 1);
        boolean bl = this.enabled;
        String string = this.title;
        String string2 = this.subtitle;
        String string3 = this.label;
        G0.o_2 modifier = this.image;
        C0.e_2 e2 = this.colors;
        int n3 = this.modifiers;
        // The argument order is enabled, title, subtitle, label, image and colors, then the
        // composer and the two ints.
        OnboardingScreens.OnboardingCard(bl, string, string2, string3, modifier, e2, composer, n, n3);
        return Unit.INSTANCE;
    }
}
