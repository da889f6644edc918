/*
 * Shared C0.e_2 values created once when the class loads, one per field. Each is built from a
 * fixed int, one entry of ButtonContent2 or SettingsScreenLambda, and false. Because the fields
 * are static final and built in declaration order, both content classes are read when TokensA is
 * first used.
 */
package app.session2;

public abstract class TokensA {
    /**
     * Every int and every content entry appears only once in this class, and all 27 fields pass
     * false as the third argument.
     */
    public static final C0.e_2 SAVE_BUTTON_TOKEN = new C0.e_2(-913606419, ButtonContent2.SAVE_BUTTON, false);
    public static final C0.e_2 CANCEL_BUTTON_FOUR_TOKEN = new C0.e_2(990057259, ButtonContent2.CANCEL_BUTTON_FOUR, false);
    public static final C0.e_2 ADD_ROUTING_RULE_TOKEN = new C0.e_2(-1750681530, SettingsScreenLambda.ADD_ROUTING_RULE, false);
    /**
     * DONE_BUTTON, DONE_BUTTON_TWO and DONE_BUTTON_THREE are separate fields, each with its own
     * int and entry.
     */
    public static final C0.e_2 DONE_BUTTON_TWO_TOKEN = new C0.e_2(-1481578642, ButtonContent2.DONE_BUTTON_TWO, false);
    public static final C0.e_2 SELECT_PROTOCOL_TOKEN = new C0.e_2(1976313543, SettingsScreenLambda.SELECT_PROTOCOL, false);
    public static final C0.e_2 DONE_BUTTON_THREE_TOKEN = new C0.e_2(-2049550865, ButtonContent2.DONE_BUTTON_THREE, false);
    public static final C0.e_2 ROUTING_MODE_TOKEN = new C0.e_2(1408341320, SettingsScreenLambda.ROUTING_MODE, false);
    public static final C0.e_2 CLOSE_BUTTON_TOKEN = new C0.e_2(1677444208, ButtonContent2.CLOSE_BUTTON, false);
    public static final C0.e_2 LANGUAGE_TOKEN = new C0.e_2(840369097, SettingsScreenLambda.LANGUAGE, false);
    /**
     * SAVE_BUTTON_ALT has its own int and its own entry, distinct from SAVE_BUTTON's.
     */
    public static final C0.e_2 SAVE_BUTTON_ALT_TOKEN = new C0.e_2(340303166, ButtonContent2.SAVE_BUTTON_ALT, false);
    /**
     * CANCEL_BUTTON and its TWO, THREE and FOUR variants each have a field here; the FIVE variant
     * lives in TokensC.
     */
    public static final C0.e_2 CANCEL_BUTTON_TOKEN = new C0.e_2(630647804, ButtonContent2.CANCEL_BUTTON, false);
    public static final C0.e_2 RENAME_DEVICE_TOKEN = new C0.e_2(1028879447, SettingsScreenLambda.RENAME_DEVICE, false);
    public static final C0.e_2 DEVICE_NAME_TOKEN = new C0.e_2(-1287815204, SettingsScreenLambda.DEVICE_NAME, false);
    public static final C0.e_2 REMOVE_BUTTON_TOKEN = new C0.e_2(-227669057, ButtonContent2.REMOVE_BUTTON, false);
    public static final C0.e_2 CANCEL_BUTTON_TWO_TOKEN = new C0.e_2(62675581, ButtonContent2.CANCEL_BUTTON_TWO, false);
    public static final C0.e_2 REMOVE_DEVICE_TOKEN = new C0.e_2(460907224, SettingsScreenLambda.REMOVE_DEVICE, false);
    public static final C0.e_2 OTP_SIX_DIGIT_TOKEN = new C0.e_2(1075973906, SettingsScreenLambda.OTP_SIX_DIGIT, false);
    public static final C0.e_2 DELETE_BUTTON_TOKEN = new C0.e_2(-1173084256, ButtonContent2.DELETE_BUTTON, false);
    public static final C0.e_2 CANCEL_BUTTON_THREE_TOKEN = new C0.e_2(1798704094, ButtonContent2.CANCEL_BUTTON_THREE, false);
    public static final C0.e_2 DELETE_ACCOUNT_TOKEN = new C0.e_2(1345448441, SettingsScreenLambda.DELETE_ACCOUNT, false);
    public static final C0.e_2 DONE_BUTTON_TOKEN = new C0.e_2(620247159, ButtonContent2.DONE_BUTTON, false);
    public static final C0.e_2 DEBUG_LOGS_TOKEN = new C0.e_2(1131593086, SettingsScreenLambda.DEBUG_LOGS, false);
    public static final C0.e_2 CLEAR_BUTTON_TOKEN = new C0.e_2(-1202987827, ButtonContent2.CLEAR_BUTTON, false);
    public static final C0.e_2 SHARE_BUTTON_TOKEN = new C0.e_2(-1170808444, ButtonContent2.SHARE_BUTTON, false);
    public static final C0.e_2 ADD_BUTTON_TOKEN = new C0.e_2(1833231245, ButtonContent2.ADD_BUTTON, false);
    public static final C0.e_2 REMOVE_RULE_BUTTON_TOKEN = new C0.e_2(290398820, ButtonContent2.REMOVE_RULE_BUTTON, false);
    public static final C0.e_2 ALREADY_HAVE_ACCOUNT_BUTTON_TOKEN = new C0.e_2(825738495, ButtonContent2.ALREADY_HAVE_ACCOUNT_BUTTON, false);
}
