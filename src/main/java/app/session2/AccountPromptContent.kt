/*
 * Renders one of several dialog and card UI pieces from a single invoke(p0, p1) entry point,
 * choosing the piece by the caseIndex given at construction. Every branch casts p0 to u0.o_2 and
 * p1 to Number. When the low two bits of p1 equal 2 and composer.C() returns true, it calls only
 * composer.Q(); otherwise it emits content through the composer. Ten explicit indices and the
 * fallback branch draw single buttons, each passing onAction and a prebuilt content object from
 * AccountDialogButtons, UpdateDialogButtons, ServerReachabilityButtons, MaintenanceButtons or
 * ServerButtons to r0.W_2. Index 3 instead lays out an account-linking card whose button is the
 * one place onAction is wired in that case. All branches return the same v6.D_2.a value.
 */
package app.session2

import app.components.PrimaryButtons
import app.servers.ServerButtons
import app.theme.AppColors

/**
 * onAction is the single callback every branch wires in, so one instance can trigger only that one
 * action. caseIndex is read on every invoke. Any value outside 0..10, including negatives, falls
 * through to the else branch, which draws ServerButtons.closeIconContent.
 */
class AccountPromptContent(
    val onAction: () -> Unit,
    val caseIndex: Int,
) : J6.d_2 {
    /**
     * p0 must be a u0.o_2 and p1 a Number, or the casts throw ClassCastException. The skip test
     * keeps only the low two bits of p1. For p1 = 6, 6 and 3 = 2, so if composer.C() also returns
     * true, only composer.Q() runs. For p1 = 7 the bits are 3, and content is emitted whatever
     * composer.C() returns.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // modifier is the base that every tagged or sized modifier below starts from. Case 3 also
        // passes it unchanged to the header row, the features column and the shield icon sizing.
        val modifier = G0.l_2.a
        // unit is returned from every branch, so the caller gets the same value whichever case
        // ran.
        val unit = v6.D_2.a
        when (this.caseIndex) {
            0 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val content = AccountDialogButtons.cancelContent
                    // Cases 0 and 2 pass null in the modifier slot and pair it with the integers
                    // 805306368 and 510. Tagged cases pass a modifier and pair it with 805306416
                    // and 508. Keep the pair matched to the modifier argument when moving a button
                    // between the two forms.
                    r0.W_2.g(onAction, null, false, null, null, null, content, composer, 805306368, 510)
                }
                return unit
            }
            1 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Each tagged case attaches its own string to the base modifier through
                    // androidx.compose.ui.platform.a_2.a. The keys follow the
                    // elteto.<area>.<action> pattern and differ per case, so a new case should
                    // pick a new string rather than reuse an existing one.
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.account.delete.confirm")
                    val content = AccountDialogButtons.deleteConfirmContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            2 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val content = AccountDialogButtons.closeContent
                    r0.W_2.g(onAction, null, false, null, null, null, content, composer, 805306368, 510)
                }
                return unit
            }
            3 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // iconSize is used twice: here as the first padding argument of the outer
                    // column, and later as the shield icon's size. Changing it to 20f therefore
                    // moves both values to 20.
                    val iconSize = 18f
                    val columnModifier = androidx.compose.foundation.layout.b_2.h(modifier, iconSize, 16f)
                    // The outer column spaces its children by 12. The header row uses 8 and the
                    // features column uses 10, each passed through c0.f_2.
                    val columnArrangement = c0.f_2(12f)
                    val horizontalAlignment = G0.b_2.G
                    // horizontalAlignment is shared with the features column policy, so both
                    // columns receive the same G0.b_2.G alignment.
                    val columnPolicy = c0.s_2.a(columnArrangement, horizontalAlignment, composer, 6)
                    // The key hash is captured before composer.Z() and compared with composer.L()
                    // after the node is started. X.L_2.p runs only when composer.O is true or the
                    // two values differ. For example, a hash of 41 read here against 41 from L()
                    // skips the call unless O is set.
                    val columnKeyHash = composer.P
                    val columnLocalMap = composer.m()
                    val columnMaterialized = G0.a_2.c(columnModifier, composer)
                    val constructor = f1.j_2.b
                    // Emits the outer column layout node.
                    composer.Z()
                    // composer.O selects between creating the node with constructor and calling
                    // composer.i0(). The same choice is repeated for the row and the features
                    // column, all sharing the constructor f1.j_2.b.
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    val setMeasurePolicy = f1.j_2.f
                    // The four setters run in the same order for every node here: measure policy,
                    // local map, composite key hash (only conditionally), then the materialized
                    // modifier. The row and the features column reuse the setter values fetched
                    // once for the outer column.
                    u0.d_2.W(setMeasurePolicy, columnPolicy, composer)
                    val setLocalMap = f1.j_2.e
                    u0.d_2.W(setLocalMap, columnLocalMap, composer)
                    val setCompositeKeyHash = f1.j_2.g
                    if (composer.O || composer.L() != columnKeyHash) {
                        X.L_2.p(columnKeyHash, composer, columnKeyHash, setCompositeKeyHash)
                    }
                    val setModifier = f1.j_2.d
                    u0.d_2.W(setModifier, columnMaterialized, composer)
                    // Header row: shield icon and title.
                    val rowPolicy = c0.d0_2.b(c0.f_2(8f), G0.b_2.E, composer, 54)
                    val rowKeyHash = composer.P
                    val rowLocalMap = composer.m()
                    val rowMaterialized = G0.a_2.c(modifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, rowPolicy, composer)
                    u0.d_2.W(setLocalMap, rowLocalMap, composer)
                    if (composer.O || composer.L() != rowKeyHash) {
                        X.L_2.p(rowKeyHash, composer, rowKeyHash, setCompositeKeyHash)
                    }
                    u0.d_2.W(setModifier, rowMaterialized, composer)
                    // The shield icon gets null as its second argument, unlike StatusLabel, which
                    // passes a label there. Its size comes from iconSize through c_2.k, and its
                    // tint is AppColors.accent.
                    val shieldIcon = app.update.O_2.b()
                    val iconTint = AppColors.accent
                    r0.S_2.a(
                        shieldIcon,
                        null,
                        androidx.compose.foundation.layout.c_2.k(modifier, iconSize),
                        iconTint,
                        composer,
                        432,
                        0
                    )
                    // Localized.text receives the English wording first, then four further
                    // strings, then the composer, and its result becomes the title. Every text in
                    // this card uses this five-strings-then-composer order, so a new string needs
                    // all five in place.
                    val title = Localized.text(
                        "Link an email to protect your VPN setup",
                        "\u0627\u0631\u0628\u0637 \u0628\u0631\u064a\u062f\u064b\u0627 \u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a\u064b\u0627 \u0644\u062d\u0645\u0627\u064a\u0629 \u0625\u0639\u062f\u0627\u062f\u0627\u062a VPN \u0627\u0644\u062e\u0627\u0635\u0629 \u0628\u0643",
                        "\u5173\u8054\u90ae\u7bb1\uff0c\u4fdd\u62a4\u4f60\u7684 VPN \u914d\u7f6e",
                        "\u0628\u0631\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0627\u0632 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a VPN \u062e\u0648\u062f \u0627\u06cc\u0645\u06cc\u0644 \u0631\u0627 \u0645\u062a\u0635\u0644 \u06a9\u0646",
                        "VPN yap\u0131land\u0131rman\u0131z\u0131 korumak i\u00e7in e-posta ba\u011flay\u0131n",
                        composer
                    )
                    val typographyLocal = r0.B1_2.a
                    // The title and body styles both come from the same typography local,
                    // r0.B1_2.a: property h for the title and l for the body.
                    val titleStyle = (composer.k(typographyLocal) as r0.A1_2).h
                    // Text calls pass only the text, color and style. Every other slot is left at
                    // null, 0 or false, and the trailing 65530 is used unchanged by every
                    // r0.v1_2.b call in both files.
                    r0.v1_2.b(
                        title,
                        null,
                        AppColors.textPrimary,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        titleStyle,
                        composer,
                        0,
                        0,
                        65530
                    )
                    // This is the first of three composer.p(true) calls in this case, matching the
                    // three composer.Z() starts. Because it follows the title, the description
                    // below is emitted after the header row's content. Keep the counts in step
                    // when adding or removing nested layouts.
                    composer.p(true)
                    val description = Localized.text(
                        "Sync account details, manage devices, and restore access after switching devices.",
                        "\u0632\u0627\u0645\u0646 \u0645\u0639\u0644\u0648\u0645\u0627\u062a \u0627\u0644\u062d\u0633\u0627\u0628\u060c \u0648\u0623\u062f\u0631 \u0627\u0644\u0623\u062c\u0647\u0632\u0629\u060c \u0648\u0627\u0633\u062a\u0639\u062f \u0627\u0644\u0648\u0635\u0648\u0644 \u0628\u0639\u062f \u062a\u0628\u062f\u064a\u0644 \u0627\u0644\u062c\u0647\u0627\u0632.",
                        "\u540c\u6b65\u8d26\u6237\u4fe1\u606f\u3001\u7ba1\u7406\u8bbe\u5907\uff0c\u5e76\u5728\u66f4\u6362\u8bbe\u5907\u540e\u6062\u590d\u4f7f\u7528\u3002",
                        "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062d\u0633\u0627\u0628 \u0631\u0627 \u0647\u0645\u06af\u0627\u0645 \u06a9\u0646\u060c \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627 \u0631\u0627 \u0645\u062f\u06cc\u0631\u06cc\u062a \u06a9\u0646 \u0648 \u0628\u0639\u062f \u0627\u0632 \u062a\u0639\u0648\u06cc\u0636 \u062f\u0633\u062a\u06af\u0627\u0647 \u062f\u0648\u0628\u0627\u0631\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0631\u0627 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u06a9\u0646.",
                        "Hesap bilgilerini e\u015fitleyin, cihazlar\u0131 y\u00f6netin ve cihaz de\u011fi\u015ftirdikten sonra eri\u015fimi geri y\u00fckleyin.",
                        composer
                    )
                    val bodyStyle = (composer.k(typographyLocal) as r0.A1_2).l
                    // The description uses AppColors.textSecondary, against the title's
                    // AppColors.textPrimary, and shares the same null/0/false slot pattern.
                    r0.v1_2.b(
                        description,
                        null,
                        AppColors.textSecondary,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        bodyStyle,
                        composer,
                        0,
                        0,
                        65530
                    )
                    // Feature list column.
                    val featuresPolicy = c0.s_2.a(c0.f_2(10f), horizontalAlignment, composer, 6)
                    val featuresKeyHash = composer.P
                    val featuresLocalMap = composer.m()
                    val featuresMaterialized = G0.a_2.c(modifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, featuresPolicy, composer)
                    u0.d_2.W(setLocalMap, featuresLocalMap, composer)
                    if (composer.O || composer.L() != featuresKeyHash) {
                        X.L_2.p(featuresKeyHash, composer, featuresKeyHash, setCompositeKeyHash)
                    }
                    u0.d_2.W(setModifier, featuresMaterialized, composer)
                    // Each FeatureRow takes an icon, a localized label, the composer and a final
                    // 0. The rows appear in call order, so reordering these three calls reorders
                    // the list.
                    FeatureRows.FeatureRow(
                        X0.c_2.a(),
                        Localized.text(
                            "Sync across devices",
                            "\u0645\u0632\u0627\u0645\u0646\u0629 \u0639\u0628\u0631 \u0627\u0644\u0623\u062c\u0647\u0632\u0629",
                            "\u8de8\u8bbe\u5907\u540c\u6b65\u6570\u636e",
                            "\u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0628\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627",
                            "Cihazlar aras\u0131nda e\u015fitle",
                            composer
                        ),
                        composer,
                        0
                    )
                    FeatureRows.FeatureRow(
                        k4.c0_2.d(),
                        Localized.text(
                            "Restore your account anytime",
                            "\u0627\u0633\u062a\u0639\u062f \u062d\u0633\u0627\u0628\u0643 \u0641\u064a \u0623\u064a \u0648\u0642\u062a",
                            "\u968f\u65f6\u6062\u590d\u4f60\u7684\u8d26\u6237",
                            "\u0647\u0631 \u0632\u0645\u0627\u0646 \u062d\u0633\u0627\u0628\u062a \u0631\u0627 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u06a9\u0646",
                            "Hesab\u0131n\u0131z\u0131 istedi\u011finiz zaman geri y\u00fckleyin",
                            composer
                        ),
                        composer,
                        0
                    )
                    FeatureRows.FeatureRow(
                        com.google.android.gms.internal.measurement.H1_2.b(),
                        Localized.text(
                            "Back up settings to the cloud",
                            "\u0627\u0646\u0633\u062e \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u062d\u062a\u064a\u0627\u0637\u064a\u064b\u0627 \u0625\u0644\u0649 \u0627\u0644\u0633\u062d\u0627\u0628\u0629",
                            "\u4e91\u7aef\u5907\u4efd\u8bbe\u7f6e",
                            "\u062a\u0646\u0638\u064a\u0645\u0627\u062a \u0631\u0627 \u062f\u0631 \u0627\u0628\u0631 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646 \u0628\u06af\u06cc\u0631",
                            "Ayarlar\u0131n\u0131z\u0131 buluta yedekleyin",
                            composer
                        ),
                        composer,
                        0
                    )
                    // This second composer.p(true) comes after the three feature rows, so the
                    // button below is emitted after that block rather than among the rows.
                    composer.p(true)
                    val buttonText = Localized.text(
                        "Associate Email",
                        "\u0631\u0628\u0637 \u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a",
                        "\u5173\u8054\u90ae\u7bb1",
                        "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0645\u06cc\u0644",
                        "E-postay\u0131 Ba\u011fla",
                        composer
                    )
                    // buttonModifier first applies c_2.d with 1.0f (the same call StatusLabel uses
                    // on its row), then attaches the elteto.account.link_email string.
                    val buttonModifier = androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                        "elteto.account.link_email"
                    )
                    // onAction is passed as the button's second argument and is wired nowhere else
                    // in case 3. The false and null slots and the 384, 24 pair are passed
                    // unchanged.
                    PrimaryButtons.PrimaryButton(buttonText, onAction, buttonModifier, false, null, composer, 384, 24)
                    // This third composer.p(true) balances the composer.Z() that started the outer
                    // column. Dropping any of the three p(true) calls leaves the starts and ends
                    // unbalanced.
                    composer.p(true)
                }
                return unit
            }
            4 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Cases 4 to 10 differ only in their key string and content object. All of
                    // them use the tagged form with 805306416 and 508.
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.update.later")
                    val content = UpdateDialogButtons.laterContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            5 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.auto_select.accept")
                    val content = ServerReachabilityButtons.autoSelectAcceptContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            6 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.reachability.retry")
                    val content = ServerReachabilityButtons.retryContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            7 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.reachability.choose_server")
                    val content = ServerReachabilityButtons.chooseServerContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            8 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.maintenance.retry")
                    val content = MaintenanceButtons.retryContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            9 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Cases 9 and 10 both draw fair-use buttons from ServerButtons and are told
                    // apart only by their upgrade and free keys and content.
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.servers.fair_use_upgrade")
                    val content = ServerButtons.fairUseUpgradeContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            10 -> {
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val taggedModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.servers.fair_use_free")
                    val content = ServerButtons.fairUseFreeContent
                    r0.W_2.g(onAction, taggedModifier, false, null, null, null, content, composer, 805306416, 508)
                }
                return unit
            }
            else -> {
                // The fallback is the only branch that calls r0.W_2.d instead of r0.W_2.g. It
                // passes six arguments with the integers 196608 and 30, and null for the modifier.
                val composer = p0 as u0.o_2
                if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val content = ServerButtons.closeIconContent
                    r0.W_2.d(onAction, null, false, null, content, composer, 196608, 30)
                }
                return unit
            }
        }
    }
}
