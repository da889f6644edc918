/*
 * Holds four shared instances created once at class load, each built from an integer, a constant
 * from ButtonLabelLambda or PromptContent, and false.
 */
package app.session2;

public abstract class SpacingTokens {
    public static final C0.e_2 spacingSmall = new C0.e_2(198671818, ButtonLabelLambda.OPEN_SETTINGS_BUTTON, false);
    public static final C0.e_2 spacingMedium = new C0.e_2(-235833780, ButtonLabelLambda.CLOSE_SECONDARY_BUTTON, false);
    public static final C0.e_2 spacingLarge = new C0.e_2(-650973167, PromptContent.VPN_SETTINGS_DIALOG, false);
    public static final C0.e_2 spacingXLarge = new C0.e_2(1279257682, PromptContent.VPN_ALWAYS_ON_DIALOG, false);
}
