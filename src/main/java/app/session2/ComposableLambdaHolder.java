/*
 * Holds a single static C0.e_2 instance, created once from SettingsScreenLambda.lambda.
 */
package app.session2;

public abstract class ComposableLambdaHolder {
    public static final C0.e_2 lambda = new C0.e_2(138195157, SettingsScreenLambda.lambda, false);
}
