/*
 * Draws a Premium purchase prompt as composable content: a title, a body text and a full-width
 * column holding a buy button and a dismiss button, with the wording and details chosen by kind.
 * Both branches run the same sequence: a skip check on changed and composer.C(), label lookups
 * through requestAuthorization, and two r0.v1_2.b text calls styled from composer.k(typography).
 * After those come the column node setup and the two buttons. Kind 0 adds an alert-coloured title,
 * a NoticeHost notice and a string attached to the buy modifier; other kinds use the accent colour
 * and a "Later" label.
 */
package app.session2

import app.main.requestLogin
import app.model.NoticeAction
import app.notice.NoticeHost
import app.theme.AppColors

/**
 * onBuy and onDismiss are never called here; they are handed unchanged to the two buttons. Because
 * kind is read on every invoke, the branch is picked anew each time this content is invoked.
 */
class PremiumPromptContent(
    private val onBuy: () -> Unit,
    private val onDismiss: () -> Unit,
    private val kind: Int,
) : (c0.v_2, u0.o_2, Int) -> Unit {

    // kind 0: free traffic used up; any other kind: traffic sync settled.
    override fun invoke(scope: c0.v_2, composer: u0.o_2, changed: Int) {
        // Read once so that both branches build the column's modifier from the same base value.
        val modifierCompanion = G0.l_2.a
        when (kind) {
            0 -> {
                // The check passes only when bit 0x10 is set and bit 0x01 is clear: changed = 16
                // gives 16 and with C() true only Q() runs and nothing is drawn, while changed =
                // 17 gives 17 and the prompt is drawn.
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // Each label lookup below is preceded by V with an integer that differs at
                    // every call site and is followed by p(false); the dismiss label in this
                    // branch is looked up without such a pair.
                    composer.V(1530632084)
                    // Five variants of the same text are passed with the composer, and the
                    // returned string is what gets drawn; the buy button label below passes the
                    // same five strings, so an edit to one should be made to both.
                    val title = requestAuthorization(
                        "Buy Premium",
                        "\u0634\u0631\u0627\u0621 Premium",
                        "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910",
                        "\u062e\u0631\u06cc\u062f Premium",
                        "Premium Sat\u0131n Al",
                        composer
                    )
                    composer.p(false)
                    val typography = r0.B1_2.a
                    // The value from composer.k(typography) is cast to r0.A1_2; the title uses its
                    // h style and the body its k style, and the cast throws ClassCastException if
                    // another type comes back.
                    val titleStyle = (composer.k(typography) as r0.A1_2).h
                    // This branch colours the title with AppColors.alert, while the other branch
                    // uses AppColors.accent; every other argument is the same in both.
                    r0.v1_2.b(title, null, AppColors.alert, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65530)
                    composer.V(1531115033)
                    val body = requestAuthorization(
                        "Free traffic is exhausted. Buy Premium to unlock unlimited traffic, all servers, and multi-device sync.",
                        "\u0627\u0646\u062a\u0647\u062a \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629. \u0627\u0634\u062a\u0631\u0650 Premium \u0644\u0641\u062a\u062d \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0648\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0648\u0627\u0644\u0645\u0632\u0627\u0645\u0646\u0629 \u0628\u064a\u0646 \u0627\u0644\u0623\u062c\u0647\u0632\u0629.",
                        "\u514d\u8d39\u6d41\u91cf\u5df2\u7528\u5c3d\u3002\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910\u5373\u53ef\u89e3\u9501\u4e0d\u9650\u6d41\u91cf\u3001\u5168\u90e8\u8282\u70b9\u548c\u591a\u8bbe\u5907\u540c\u6b65\u3002",
                        "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a. \u0628\u0627 \u062e\u0631\u06cc\u062f Premium \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f\u060c \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0648 \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0686\u0646\u062f \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646.",
                        "\u00dccretsiz trafik t\u00fckendi. S\u0131n\u0131rs\u0131z trafik, t\u00fcm sunucular ve \u00e7oklu cihaz senkronu i\u00e7in Premium sat\u0131n al\u0131n.",
                        composer
                    )
                    composer.p(false)
                    val bodyStyle = (composer.k(typography) as r0.A1_2).k
                    r0.v1_2.b(body, null, AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530)
                    // Only this branch shows the FREE_TRAFFIC_USED_UP notice, placed after the
                    // body text and before the button column.
                    NoticeHost.show(NoticeAction.FREE_TRAFFIC_USED_UP, null, null, composer, 6, 6)
                    // Button column: measure policy, node creation and modifier.
                    val fullWidth = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    c0.i_2.a
                    // The measure policy is built from c0.f_2(10) and G0.b_2.D before Z() is
                    // called, so it is ready for the first W call after the node step.
                    val measurePolicy = c0.d0_2.b(c0.f_2(10), G0.b_2.D, composer, 6)
                    // The key is captured before the node step so that it can be compared with L()
                    // afterwards.
                    val compoundKey = composer.P
                    val localMap = composer.m()
                    val materialized = G0.a_2.c(fullWidth, composer)
                    val constructor = f1.j_2.b
                    composer.Z()
                    // composer.O decides between passing the constructor from f1.j_2.b to l and
                    // calling i0; the same flag later forces the key update.
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    // The three W calls store the measure policy, the local map and the
                    // materialized modifier, in that order, each under its own f1.j_2 field.
                    u0.d_2.W(f1.j_2.f, measurePolicy, composer)
                    u0.d_2.W(f1.j_2.e, localMap, composer)
                    val setKeyHash = f1.j_2.g
                    // Runs when composer.O is true or when L() differs from the key captured
                    // earlier; with O false and L() equal to that key, the call is skipped.
                    if (composer.O || composer.L() != compoundKey) {
                        X.L_2.p(compoundKey, composer, compoundKey, setKeyHash)
                    }
                    u0.d_2.W(f1.j_2.d, materialized, composer)
                    composer.V(505358093)
                    val buyLabel = requestAuthorization(
                        "Buy Premium",
                        "\u0634\u0631\u0627\u0621 Premium",
                        "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910",
                        "\u062e\u0631\u06cc\u062f Premium",
                        "Premium Sat\u0131n Al",
                        composer
                    )
                    composer.p(false)
                    // Only the kind 0 buy button has the string "elteto.traffic.exhausted.open"
                    // attached to its modifier; the other branch uses the bare c0.f0_2.a() value.
                    val buyModifier = androidx.compose.ui.platform.a_2.a(c0.f0_2.a(), "elteto.traffic.exhausted.open")
                    // onBuy is passed on exactly as given; the buy button is the first child of
                    // the column.
                    requestLogin.TextButton(buyLabel, onBuy, buyModifier, false, null, composer, 0, 24)
                    val dismissLabel = requestAuthorization(
                        "Dismiss",
                        "\u0625\u062e\u0641\u0627\u0621",
                        "\u5173\u95ed",
                        "\u0628\u0633\u062a\u0646",
                        "Kapat",
                        composer
                    )
                    // The dismiss button follows the buy button in the column, with onDismiss
                    // passed on as given.
                    requestLogin.AccentButton(0, 8, c0.f0_2.a(), dismissLabel, onDismiss, composer, false)
                    // p(true) is the last call of the branch, made after both buttons have been
                    // added to the column.
                    composer.p(true)
                }
            }
            else -> {
                // This is the same check as in kind 0: changed = 0x10 with C() true skips drawing,
                // while changed = 0x11 always draws.
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // From here the branch mirrors the kind 0 layout, but with no notice, no
                    // attached string and different V keys and texts, so any change to the column
                    // must be made in both branches.
                    composer.V(1196726535)
                    val title = requestAuthorization(
                        "Buy Premium",
                        "\u0634\u0631\u0627\u0621 Premium",
                        "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910",
                        "\u062e\u0631\u06cc\u062f Premium",
                        "Premium Sat\u0131n Al",
                        composer
                    )
                    composer.p(false)
                    val typography = r0.B1_2.a
                    val titleStyle = (composer.k(typography) as r0.A1_2).h
                    // The accent colour here replaces the alert colour used for the kind 0 title.
                    r0.v1_2.b(title, null, AppColors.accent, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65530)
                    composer.V(1197180530)
                    val body = requestAuthorization(
                        "Traffic sync has settled. Buy Premium from Account to continue with unlimited traffic.",
                        "\u0627\u0633\u062a\u0642\u0631\u062a \u0645\u0632\u0627\u0645\u0646\u0629 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a. \u0627\u0634\u062a\u0631\u0650 Premium \u0645\u0646 \u0627\u0644\u062d\u0633\u0627\u0628 \u0644\u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0628\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0645\u062d\u062f\u0648\u062f\u0629.",
                        "\u6d41\u91cf\u540c\u6b65\u5df2\u5b8c\u6210\u3002\u8bf7\u524d\u5f80\u8d26\u6237\u9875\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910\u540e\u7ee7\u7eed\u4f7f\u7528\u4e0d\u9650\u6d41\u91cf\u3002",
                        "\u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u062a\u0631\u0627\u0641\u06cc\u06a9 \u067e\u0627\u06cc\u062f\u0627\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a. \u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u0628\u0627 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f \u0627\u0632 \u062d\u0633\u0627\u0628 Premium \u0628\u062e\u0631.",
                        "Trafik e\u015fitlemesi tamamland\u0131. S\u0131n\u0131rs\u0131z trafikle devam etmek i\u00e7in Hesap b\u00f6l\u00fcm\u00fcnden Premium sat\u0131n al\u0131n.",
                        composer
                    )
                    composer.p(false)
                    val bodyStyle = (composer.k(typography) as r0.A1_2).k
                    // Unlike kind 0, no NoticeHost notice follows the body, so the column comes
                    // straight after the text.
                    r0.v1_2.b(body, null, AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530)
                    // Button column: measure policy, node creation and modifier.
                    val fullWidth = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    c0.i_2.a
                    val measurePolicy = c0.d0_2.b(c0.f_2(10), G0.b_2.D, composer, 6)
                    val compoundKey = composer.P
                    val localMap = composer.m()
                    val materialized = G0.a_2.c(fullWidth, composer)
                    val constructor = f1.j_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(f1.j_2.f, measurePolicy, composer)
                    u0.d_2.W(f1.j_2.e, localMap, composer)
                    val setKeyHash = f1.j_2.g
                    // This uses the same rule as in kind 0: the update runs when O is true or when
                    // L() no longer matches the key captured before Z().
                    if (composer.O || composer.L() != compoundKey) {
                        X.L_2.p(compoundKey, composer, compoundKey, setKeyHash)
                    }
                    u0.d_2.W(f1.j_2.d, materialized, composer)
                    composer.V(-1368267040)
                    val buyLabel = requestAuthorization(
                        "Buy Premium",
                        "\u0634\u0631\u0627\u0621 Premium",
                        "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910",
                        "\u062e\u0631\u06cc\u062f Premium",
                        "Premium Sat\u0131n Al",
                        composer
                    )
                    composer.p(false)
                    // This is a plain modifier with no attached string, so nothing distinguishes
                    // this buy button from the kind 0 one except its position in this branch.
                    val buyModifier = c0.f0_2.a()
                    requestLogin.TextButton(buyLabel, onBuy, buyModifier, false, null, composer, 0, 24)
                    // The label reads "Later" instead of "Dismiss", but the button still passes
                    // onDismiss, so both wordings lead to the same callback.
                    val laterLabel = requestAuthorization(
                        "Later",
                        "\u0644\u0627\u062d\u0642\u064b\u0627",
                        "\u7a0d\u540e",
                        "\u0628\u0639\u062f\u0627\u064b",
                        "Daha Sonra",
                        composer
                    )
                    // These are the same AccentButton arguments as in kind 0 apart from the label,
                    // so the two branches lay out the second button identically.
                    requestLogin.AccentButton(0, 8, c0.f0_2.a(), laterLabel, onDismiss, composer, false)
                    // Like the kind 0 branch, this ends with p(true) after both buttons are in the
                    // column.
                    composer.p(true)
                }
            }
        }
    }

}
