/*
 * Holds shared ComposableLambda values for outlined buttons, such as cancel, try again and
 * download, each wrapping a HelpScreenLambdas body under its own fixed key.
 */
package app.session2;

import composable.ComposableLambda;

/**
 * All five fields are built once, in textual order, when the class is first initialized; the class
 * has no constructor or methods.
 */
public abstract class OutlinedButtonLambdas {
    public static final ComposableLambda cancelOutlinedAltLambda = new ComposableLambda(222210748, HelpScreenLambdas.CancelOutlinedButtonAlt, false);
    public static final ComposableLambda cancelOutlinedLambda = new ComposableLambda(1516798708, HelpScreenLambdas.CancelOutlinedButton, false);
    public static final ComposableLambda disconnectAndInstallLambda = new ComposableLambda(423281722, HelpScreenLambdas.DisconnectAndInstallButton, false);
    public static final ComposableLambda downloadFromWebsiteLambda = new ComposableLambda(-1799989607, HelpScreenLambdas.DownloadFromWebsiteOutlinedButton, false);
    public static final ComposableLambda tryAgainLambda = new ComposableLambda(-1598918633, HelpScreenLambdas.TryAgainButton, false);
}
