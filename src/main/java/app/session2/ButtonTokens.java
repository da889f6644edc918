/*
 * Holds two shared instances created once when the class loads, each built from an integer, a
 * lambda constant and false.
 */
package app.session2;

public abstract class ButtonTokens {
    public static final C0.e_2 buttonSmall = new C0.e_2(-427595756, PromptContent.INVITE_CODE_DIALOG, false);
    public static final C0.e_2 buttonLarge = new C0.e_2(-592402735, ButtonLabelLambda.BACK_BUTTON, false);
}
