/*
 * Keeps five static C0.e_2 instances. Each is created once, at class initialization, from one
 * HelpScreenLambdas member, its own fixed integer key and false, so every reader shares the same
 * objects.
 */
package app.session2;

public abstract class ComposableLambdaHolder2 {
    public static final C0.e_2 lambdaOne = new C0.e_2(-692685174, HelpScreenLambdas.ResourceTextButtonR, false);
    public static final C0.e_2 lambdaTwo = new C0.e_2(1772992321, HelpScreenLambdas.helpLambdaTwo, false);
    public static final C0.e_2 lambdaThree = new C0.e_2(1261980162, HelpScreenLambdas.helpLambdaThree, false);
    public static final C0.e_2 lambdaFour = new C0.e_2(-690664977, HelpScreenLambdas.helpLambdaFour, false);
    public static final C0.e_2 lambdaFive = new C0.e_2(-1852473760, HelpScreenLambdas.helpLambdaFive, false);
}
