/*
 * Holds three shared instances built once at class load. Each is built from an integer, a lambda
 * constant from ButtonLabelLambda, SettingsScreenLambda or PromptContent, and false.
 */
package app.session2;

/** Composable lambda holders */
public abstract class IconTokens {
    public static final C0.e_2 iconSmall = new C0.e_2(64341661, ButtonLabelLambda.REFERRAL_LOADING_TEXT, false);
    public static final C0.e_2 iconMedium = new C0.e_2(179038011, SettingsScreenLambda.DEFAULT_PANEL, false);
    public static final C0.e_2 iconLarge = new C0.e_2(-1292831319, PromptContent.ROOT, false);
}
