/*
 * Creates two shared C0.e_2 instances when the class is initialised, each pairing a fixed key with
 * a MessageActionDto constant.
 */
package app.session2;

public abstract class ThemeColors {
    public static final C0.e_2 primaryLambda;
    public static final C0.e_2 secondaryLambda;

    static {
        primaryLambda = new C0.e_2(838327496, MessageActionDto.PROMO_PANEL, false);
        secondaryLambda = new C0.e_2(-732154911, MessageActionDto.SCAN_HELP, false);
    }
}
