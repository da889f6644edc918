/*
 * Holds ready-made ComposableLambda values for buttons and cards, each pairing a fixed integer key
 * with a body taken from SettingsScreenLambda or HelpScreenLambdas. Every field is static and
 * final, so each lambda is built once, when the class is first initialized, and then shared by all
 * readers. The class is abstract and declares no constructor or methods, so callers only read its
 * fields.
 */
package app.session2;

import composable.ComposableLambda;

/**
 * Every entry passes false as its third argument, and no two fields in this class share the same
 * integer key.
 */
public abstract class ActionButtonLambdas {
    /**
     * The field name and the body it wraps are the only link between them, so renaming or
     * replacing a body means checking the field that points to it here.
     */
    public static final ComposableLambda accountPlanCardLambda = new ComposableLambda(-510522442, SettingsScreenLambda.ACCOUNT_PLAN_CARD, false);
    public static final ComposableLambda chooseOtherServerLambda = new ComposableLambda(-427118943, HelpScreenLambdas.ChooseOtherServerTextButton, false);
    public static final ComposableLambda chooseServerLambda = new ComposableLambda(-1336343189, HelpScreenLambdas.ChooseServerTextButton, false);
    public static final ComposableLambda connectionUnstableAltLambda = new ComposableLambda(-692255691, SettingsScreenLambda.CONNECTION_UNSTABLE_ALT, false);
    public static final ComposableLambda connectionUnstableLambda = new ComposableLambda(-842258330, SettingsScreenLambda.CONNECTION_UNSTABLE, false);
    public static final ComposableLambda helpCenterLambda = new ComposableLambda(1230764130, HelpScreenLambdas.HelpCenterTextButton, false);
    public static final ComposableLambda planCardLambda = new ComposableLambda(358033614, SettingsScreenLambda.PLAN_CARD, false);
    public static final ComposableLambda planFeaturesLambda = new ComposableLambda(-391338221, SettingsScreenLambda.PLAN_FEATURES, false);
    public static final ComposableLambda privacyLambda = new ComposableLambda(-1711475011, HelpScreenLambdas.PrivacyTextButton, false);
    public static final ComposableLambda resourceALambda = new ComposableLambda(305191010, HelpScreenLambdas.ResourceTextButtonA, false);
    public static final ComposableLambda resourceHLambda = new ComposableLambda(-2023447762, HelpScreenLambdas.ResourceTextButtonH, false);
    public static final ComposableLambda resourceILambda = new ComposableLambda(-530756625, HelpScreenLambdas.ResourceTextButtonI, false);
    public static final ComposableLambda resourceIAltLambda = new ComposableLambda(-1511949132, HelpScreenLambdas.ResourceTextButtonIAlt, false);
    public static final ComposableLambda resourceJLambda = new ComposableLambda(170101972, HelpScreenLambdas.ResourceTextButtonJ, false);
    public static final ComposableLambda retryAltLambda = new ComposableLambda(7386655, HelpScreenLambdas.RetryTextButtonAlt, false);
    public static final ComposableLambda retryTrLambda = new ComposableLambda(367237963, HelpScreenLambdas.RetryTextButtonTr, false);
    public static final ComposableLambda supportCardLambda = new ComposableLambda(-425268195, SettingsScreenLambda.SUPPORT_CARD, false);
    public static final ComposableLambda termsLambda = new ComposableLambda(1241348102, HelpScreenLambdas.TermsTextButton, false);
    public static final ComposableLambda upgradeLambda = new ComposableLambda(142000931, SettingsScreenLambda.UPGRADE, false);
    /**
     * Static fields initialize in textual order, so firstLambda is built last, after
     * upgradeLambda, even though its name suggests otherwise.
     */
    public static final ComposableLambda firstLambda = new ComposableLambda(1654030811, HelpScreenLambdas.FIRST, false);
}
