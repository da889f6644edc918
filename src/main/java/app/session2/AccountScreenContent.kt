/*
 * Packs the arguments of five different small account and growth blocks into one object that can
 * be passed wherever a @Composable () -> Unit is expected. Each public constructor fixes a kind
 * from 0 to 4 and puts its own arguments into the same three untyped slots, in an order that
 * differs per kind. invoke reads kind back, casts the slots to the types that kind's constructor
 * stored, and emits that block. flag is shared by every kind but works differently in each branch:
 * it feeds button arguments, colors a row, or decides whether a section or button appears.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.DevicesSection
import app.common.UpdateStatusSection
import app.theme.AppColors
import app.widgets.PrimaryButton
import app.widgets.SecondaryButton
import com.google.android.gms.internal.measurement.z1_2

// Renders one of several content blocks; [kind] selects which one.
class AccountScreenContent private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val secondaryValue: Any?,
    private val primaryCallback: Any?,
    private val tertiaryValue: Any?,
) : @Composable () -> Unit {

    /**
     * Kind 0: secondaryValue holds email, primaryCallback holds onContinue and tertiaryValue holds
     * onOther.
     */
    constructor(
        email: String,
        flag: Boolean,
        onContinue: () -> Unit,
        onOther: () -> Unit,
    ) : this(0, flag, email, onContinue, onOther)

    /**
     * Kind 1 stores the icon in primaryCallback even though it is not a callback, with title and
     * message in the other two slots.
     */
    constructor(
        icon: ImageVector,
        flag: Boolean,
        title: String,
        message: String,
    ) : this(1, flag, title, icon, message)

    /**
     * Kind 2: state may be null only while flag is false, because invoke force-unwraps it to show
     * devices when flag is true; a null onDisconnect hides the disconnect button.
     */
    constructor(
        status: UpdateStatus,
        flag: Boolean,
        state: AccountState?,
        onDisconnect: (() -> Unit)?,
    ) : this(2, flag, status, onDisconnect, state)

    /**
     * Kind 3 takes flag as its third parameter, not its second; onDecline lands in primaryCallback
     * and onClose in tertiaryValue.
     */
    constructor(
        state: DiagnosticsState,
        onDecline: () -> Unit,
        flag: Boolean,
        onClose: () -> Unit,
    ) : this(3, flag, state, onDecline, onClose)

    /**
     * Kind 4 takes flag first; onLater lands in primaryCallback and offer in tertiaryValue, which
     * invoke reads only when the later button is shown.
     */
    constructor(
        flag: Boolean,
        state: ReactivationUiState,
        onLater: () -> Unit,
        offer: ReactivationOffer,
    ) : this(4, flag, state, onLater, offer)

    /**
     * The casts to function types are unchecked at runtime, so they hold only because the private
     * constructor is reachable solely through the public constructors above.
     */
    @Composable
    override fun invoke() {
        // Kinds 0 to 3 match explicitly; else handles kind 4, the only other value the
        // constructors produce.
        when (kind) {
            0 -> {
                val email = secondaryValue as String
                val onContinue = primaryCallback as () -> Unit
                val onOther = tertiaryValue as () -> Unit

                Column(
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = localizedText(
                            en = "You are signed out",
                            ar = "لقد سجّلت الخروج",
                            zh = "你已退出登录",
                            fa = "از حساب خارج شدی",
                            tr = "Çıkış yaptınız",
                        ),
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // localizedFormat fills the %s placeholder with email, which is passed as the
                    // trailing argument after the named translations.
                    Text(
                        text = localizedFormat(
                            en = "This device belongs to %s. Continuing may ask you to verify by email code.",
                            ar = "\u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632 \u0645\u0631\u062a\u0628\u0637 \u0628\u0640 %s. \u0642\u062f \u062a\u062a\u0637\u0644\u0628 \u0627\u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0627\u0644\u062a\u062d\u0642\u0642 \u0628\u0631\u0645\u0632 \u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a.",
                            zh = "\u6b64\u8bbe\u5907\u5c5e\u4e8e %s\u3002\u7ee7\u7eed\u4f7f\u7528\u53ef\u80fd\u9700\u8981\u901a\u8fc7\u90ae\u7bb1\u9a8c\u8bc1\u7801\u9a8c\u8bc1\u3002",
                            fa = "\u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0645\u062a\u0639\u0644\u0642 \u0628\u0647 %s \u0627\u0633\u062a. \u0627\u062f\u0627\u0645\u0647 \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u0646\u06cc\u0627\u0632 \u0628\u0647 \u062a\u0623\u06cc\u06cc\u062f \u0628\u0627 \u06a9\u062f \u0627\u06cc\u0645\u06cc\u0644 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u062f.",
                            tr = "Bu cihaz %s hesab\u0131na ait. Devam etmek i\u00e7in e-posta koduyla do\u011frulama gerekebilir.",
                            email,
                        ),
                        color = AppColors.textMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Both buttons get !flag as their fourth argument, so setting flag true
                    // changes that argument for both at once; each fills the width and carries a
                    // test tag for UI tests.
                    PrimaryButton(
                        localizedText(
                            en = "Continue (same account)",
                            ar = "\u0627\u0644\u0645\u062a\u0627\u0628\u0639\u0629 (\u0627\u0644\u062d\u0633\u0627\u0628 \u0646\u0641\u0633\u0647)",
                            zh = "\u7ee7\u7eed\u4f7f\u7528\uff08\u540c\u4e00\u8d26\u53f7\uff09",
                            fa = "\u0627\u062f\u0627\u0645\u0647 (\u0647\u0645\u0627\u0646 \u062d\u0633\u0627\u0628)",
                            tr = "Devam et (ayn\u0131 hesap)",
                        ),
                        onContinue,
                        Modifier.fillMaxWidth().testTag("elteto.account.continue_same_account"),
                        !flag,
                    )
                    SecondaryButton(
                        localizedText(
                            en = "Sign in with another email",
                            ar = "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0628\u0631\u064a\u062f \u0622\u062e\u0631",
                            zh = "\u767b\u5f55\u5176\u4ed6\u90ae\u7bb1",
                            fa = "\u0648\u0631\u0648\u062f \u0628\u0627 \u0627\u06cc\u0645\u06cc\u0644 \u062f\u06cc\u06af\u0631",
                            tr = "Ba\u015fka bir e-postayla giri\u015f yap",
                        ),
                        onOther,
                        Modifier.fillMaxWidth().testTag("elteto.account.login_other_email"),
                        !flag,
                    )
                }
            }
            1 -> {
                val icon = primaryCallback as ImageVector
                val title = secondaryValue as String
                val message = tertiaryValue as String

                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 11.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With flag true the tile uses the primary color and a border of primary at
                    // 12% opacity; with flag false it uses the surface and border colors.
                    val bg = if (flag) AppColors.primary else AppColors.surface
                    val border = if (flag) AppColors.primary.copy(alpha = 0.12f) else AppColors.border
                    IconTile(icon, bg, border)

                    // weight(1f) gives the text column all width left after the tile and the
                    // optional trailing icon, so long text ellipsizes instead of pushing the icon
                    // off the row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        // The title is cut to one line and the message to two, each ending in an
                        // ellipsis when it overflows.
                        Text(
                            text = title,
                            color = AppColors.textPrimary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        )
                        Text(
                            text = message,
                            color = AppColors.textMuted,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }

                    // The trailing 20dp icon in primary tint appears only when flag is true,
                    // matching the primary-colored tile.
                    if (flag) {
                        Icon(
                            imageVector = z1_2.c(),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = AppColors.primary,
                        )
                    }
                }
            }
            2 -> {
                val status = secondaryValue as UpdateStatus

                // The whole block scrolls vertically, and its scroll position is remembered across
                // recompositions.
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    UpdateStatusSection(status)
                    // Devices are shown only when flag is true; a null state at that point makes
                    // !! throw a NullPointerException.
                    if (flag) {
                        val state = (tertiaryValue as AccountState?)!!
                        DevicesSection(state.account, state.current, state.settings, state.previous, state.status)
                    }

                    // A null disconnect callback leaves the button out entirely.
                    val onDisconnect = primaryCallback as (() -> Unit)?
                    if (onDisconnect != null) {
                        TextButton(
                            onClick = onDisconnect,
                            modifier = Modifier.testTag("elteto.update.disconnect"),
                            content = disconnectButtonContent,
                        )
                    }
                }
            }
            3 -> {
                val state = secondaryValue as DiagnosticsState
                // A ReferralNotice always gets the decline button whatever flag is; any other
                // state gets the close button only when flag is false, and nothing when it is
                // true.
                if (state is ReferralNotice) {
                    TextButton(
                        onClick = primaryCallback as () -> Unit,
                        modifier = Modifier.testTag("elteto.diagnostics.decline"),
                        content = declineButtonContent,
                    )
                } else if (!flag) {
                    TextButton(
                        onClick = tertiaryValue as () -> Unit,
                        modifier = Modifier.testTag("elteto.diagnostics.close"),
                    ) {
                        DiagnosticsCloseLabel(state)
                    }
                }
            }
            else -> {
                val state = secondaryValue as ReactivationUiState
                // The later button needs both flag false and a stage other than UNAVAILABLE; with
                // flag false and stage UNAVAILABLE nothing renders and offer is never read.
                if (!flag && state.stage != ClaimStatus.UNAVAILABLE) {
                    val offer = tertiaryValue as ReactivationOffer
                    TextButton(
                        onClick = primaryCallback as () -> Unit,
                        modifier = Modifier.testTag("elteto.growth.reactivation.later"),
                    ) {
                        ReactivationLaterLabel(offer)
                    }
                }
            }
        }
    }
}
