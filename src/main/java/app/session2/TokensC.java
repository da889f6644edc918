/*
 * Three shared C0.e_2 values built at class load in the same way as TokensA's, each with its own
 * int and its own entry.
 */
package app.session2;

public abstract class TokensC {
    public static final C0.e_2 BACK_BUTTON_TOKEN = new C0.e_2(-568952291, SettingsScreenLambda.BACK_BUTTON, false);
    public static final C0.e_2 CANCEL_BUTTON_FIVE_TOKEN = new C0.e_2(632038328, ButtonContent2.CANCEL_BUTTON_FIVE, false);
    public static final C0.e_2 ICON_BUTTON_TOKEN = new C0.e_2(401868967, ButtonContent2.ICON_BUTTON, false);
}
