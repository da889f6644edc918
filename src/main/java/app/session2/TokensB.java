/*
 * Five more shared C0.e_2 values built at class load, each from a fixed int, a ButtonContent2 or
 * SettingsScreenLambda entry, and false. None of the ints repeats one used in TokensA.
 */
package app.session2;

public abstract class TokensB {
    public static final C0.e_2 OUTLINED_ICON_BUTTON_TOKEN = new C0.e_2(2128315610, ButtonContent2.OUTLINED_ICON_BUTTON, false);
    public static final C0.e_2 RETRY_OUTLINED_BUTTON_TOKEN = new C0.e_2(1161134567, ButtonContent2.RETRY_OUTLINED_BUTTON, false);
    public static final C0.e_2 LATER_BUTTON_TOKEN = new C0.e_2(-865921859, ButtonContent2.LATER_BUTTON, false);
    public static final C0.e_2 UPDATE_AVAILABLE_TOKEN = new C0.e_2(-1968191843, SettingsScreenLambda.UPDATE_AVAILABLE, false);
    public static final C0.e_2 ICON_TEXT_BUTTON_TOKEN = new C0.e_2(-756572476, ButtonContent2.ICON_TEXT_BUTTON, false);
}
