/*
 * Creates four shared holders once when the class loads. Each is built from a fixed integer key, a
 * content object from ButtonContent2 or HelpScreenLambdas, and false.
 */
package app.session2;

public abstract class ReactivationComposables {
    public static final C0.e_2 serverChoiceCard;
    public static final C0.e_2 noFeaturesCard;
    public static final C0.e_2 howItWorksCard;
    public static final C0.e_2 whatYouGetCard;

    static {
        serverChoiceCard = new C0.e_2(1197034109, ButtonContent2.SERVER_CHOICE_CARD, false);
        noFeaturesCard = new C0.e_2(1420302758, ButtonContent2.NO_FEATURES_CARD, false);
        howItWorksCard = new C0.e_2(-733219815, HelpScreenLambdas.HowItWorksCard, false);
        whatYouGetCard = new C0.e_2(-1986628400, HelpScreenLambdas.WhatYouGetCard, false);
    }
}
