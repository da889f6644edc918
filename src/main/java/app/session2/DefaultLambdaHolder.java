/*
 * Holds one shared ComposableLambda wrapping HelpScreenLambdas.DEFAULT, built once at class
 * initialization.
 */
package app.session2;

import composable.ComposableLambda;

public abstract class DefaultLambdaHolder {
    public static final ComposableLambda defaultLambda = new ComposableLambda(161865835, HelpScreenLambdas.DEFAULT, false);
}
