/*
 * Puts two unrelated composable calls behind one invoke and chooses between them with
 * backgroundBrush, which each constructor fixes. The List constructor sets 0, which leads to
 * AccountComposables.DevicesSection, and the DirectPremiumPresentation constructor sets 1, which
 * leads to DirectPremiumScreen.Content. The shared Object and v6.e_2 fields hold different types
 * depending on the constructor, and the matching branch casts them back. The first invoke argument
 * is the composer and the second is never read.
 */
package app.session2;

import java.util.List;

import app.update.DirectPremiumScreen;
import kotlin.jvm.functions.Function0;

public final class DispatchLambda implements J6.d_2 {

    public final int backgroundBrush;
    public final Object resolve;
    public final Object makeDirectboot;
    public final Function0 constructor;
    public final v6.e_2 load;
    public final v6.e_2 secondary;
    /**
     * Holds first for selector 0 and changed for selector 1; for selector 1, invoke ORs it with 1
     * before passing it to u0.d_2.Z.
     */
    public final int helpStrings;
    /**
     * Holds second for selector 0 and defaultFlags for selector 1, and is passed on unchanged in
     * both branches.
     */
    public final int extraFlags;

    public DispatchLambda(DirectPremiumPresentation directPremiumPresentation, G0.o_2 modifier, Function0 action, Function0 action2, C0.e_2 content, int changed, int defaultFlags) {
        this.backgroundBrush = 1;
        this.resolve = directPremiumPresentation;
        this.makeDirectboot = modifier;
        this.constructor = action;
        this.load = action2;
        this.secondary = content;
        this.helpStrings = changed;
        this.extraFlags = defaultFlags;
    }

    public DispatchLambda(List list, int first, int second, String text, Function0 action, J6.b_2 callback, J6.b_2 callback2, int changed) {
        this.backgroundBrush = 0;
        this.resolve = list;
        this.helpStrings = first;
        this.extraFlags = second;
        this.makeDirectboot = text;
        this.constructor = action;
        this.load = callback;
        this.secondary = callback2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.backgroundBrush) {
            case 0: {
                u0.o_2 composer = (u0.o_2) obj;
                int i2 = u0.d_2.Z(1769473);
                J6.b_2 firstCallback = (J6.b_2) this.load;
                J6.b_2 secondCallback = (J6.b_2) this.secondary;
                AccountComposables.DevicesSection((List) this.resolve, this.helpStrings, this.extraFlags, (String) this.makeDirectboot, this.constructor, firstCallback, secondCallback, composer, i2);
                return v6.D_2.a;
            }
            default: {
                u0.o_2 composer = (u0.o_2) obj;
                // Example: changed 6 becomes 7 and changed 7 stays 7, so the low bit is always set
                // before u0.d_2.Z.
                int i2 = u0.d_2.Z(this.helpStrings | 1);
                DirectPremiumPresentation directPremiumPresentation = (DirectPremiumPresentation) this.resolve;
                C0.e_2 content = (C0.e_2) this.secondary;
                int extraFlags = this.extraFlags;
                DirectPremiumScreen.Content(directPremiumPresentation, (G0.o_2) this.makeDirectboot, this.constructor, (Function0) this.load, content, composer, i2, extraFlags);
                return v6.D_2.a;
            }
        }
    }
}
