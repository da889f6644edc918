/*
 * Creates four shared holders at class load. Each is built from a fixed integer key, a content
 * object from HelpScreenLambdas or SettingsScreenLambda, and false.
 */
package app.session2;

public abstract class ToggleComposables {

    public static final C0.e_2 cancelTextButton = new C0.e_2(-288668058, HelpScreenLambdas.CancelTextButton, false);
    public static final C0.e_2 sendFeedback = new C0.e_2(1626106923, SettingsScreenLambda.SEND_FEEDBACK, false);
    public static final C0.e_2 subject = new C0.e_2(-108253444, SettingsScreenLambda.SUBJECT, false);
    public static final C0.e_2 describeProblem = new C0.e_2(-484970573, SettingsScreenLambda.DESCRIBE_PROBLEM, false);
}
