/*
 * Shows a full-screen, edge-to-edge dialog for a VIP gift. It has a title built from the gift's
 * day count, an optional expiry date, a benefit card, an accept button and a dismiss path, drawn
 * over a looping confetti canvas. Each content element writes its root-space bounds into one
 * shared snapshot map through confettiKeepOut. The confetti canvas reads that map at draw time,
 * converts the rects to its own coordinates with confettiKeepOutRects and clips the dots out of
 * their union. Window flags are applied after composition, once the dialog window can be reached
 * from the view tree.
 */
package com.elteto.app

import android.animation.ValueAnimator
import android.os.Build
import android.view.WindowManager
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.WelcomeGift
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Number of confetti dots drawn per frame; each index also picks the dot's path, size and palette
 * entry.
 */
private const val CONFETTI_COUNT = 28

/**
 * The one-time VIP gift celebration dialog. Renders edge-to-edge with safe-drawing padding so the content stays clear
 * of the system bars and display cutout; dismissing it calls [onSecondary].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun WelcomeGiftDialog(
    gift: WelcomeGift,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
) {
    val locale = currentAppLocale()
    // Null when gift.expiresAt is missing, blank or unparsable; the expiry line and its spacer
    // below are then left out.
    val expiry = welcomeGiftExpiryLabel(gift.expiresAt, locale)
    // areas (title, benefit card, CTAs, note) publish their rect here so the falling confetti can be clipped OUT of
    // them — content must never render behind opaque confetti dots.
    val keepOut = remember { mutableStateMapOf<String, Rect>() }
    // A full-display overlay: decorFitsSystemWindows = false makes the dialog window edge-to-edge. On API 28+
    // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES also lets the window draw into the cutout area. Applied as a side
    // effect so the flags are re-asserted after every recomposition.
    Dialog(
        onDismissRequest = onSecondary,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Inside a Compose Dialog the content view's parent is expected to provide the dialog
        // window; if the cast fails, dialogWindow is null and no flags are applied.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
        // Keyed on the window, so the same lambda is kept until a different window appears.
        val applyDialogWindowFlags = remember(dialogWindow) {
            {
                dialogWindow?.let { window ->
                    val attrs = window.attributes
                    // Cutout modes only exist from API 28; SHORT_EDGES lets the window extend into
                    // a cutout on the short edges of the display.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        attrs.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                    // Android 11+: the window fits no system inset types; the content pads itself via safeDrawing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // A zero mask means no inset types are fitted by the window itself, which
                        // is why the Column pads with safeDrawing.
                        attrs.setFitInsetsTypes(0)
                    }
                    // Edits to the attrs object take effect only once they are handed back through
                    // setAttributes, so this assignment must follow both edits.
                    window.attributes = attrs
                    // Below Android 11 there is no fit-insets API, so FLAG_LAYOUT_NO_LIMITS is
                    // used to let the window lay out past the system bar bounds.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    }
                }
            }
        }
        SideEffect { applyDialogWindowFlags() }
        // Text colour for content sitting directly on the accent gradient; lower alphas below give
        // secondary and tertiary emphasis.
        val onAccent = Color.White
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            EltetoColors.AccentPrimary,
                            EltetoColors.AccentSecondary,
                            EltetoColors.BgPrimary,
                        ),
                    ),
                )
                .semantics { testTagsAsResourceId = true }
                .testTag("elteto.welcomegift"),
        ) {
            // confetti falls beneath the content; it is not rendered when system animations are disabled
            WelcomeGiftConfetti(keepOut)
            // Declared after the confetti inside the Box, so it is drawn above it. Inset padding
            // comes before verticalScroll, so the safe area stays fixed while the content scrolls
            // inside it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(24.dp))
                EltetoBrandLogo(Modifier.size(132.dp), null)
                Spacer(Modifier.height(20.dp))
                Text(
                    text = welcomeGiftTitle(gift.days),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = onAccent,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .semantics { heading() }
                        .testTag("elteto.welcomegift.title")
                        .confettiKeepOut("title", keepOut),
                )
                // Only a non-null label adds this text, its spacer and its keep-out entry.
                if (expiry != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = localizedTemplate("Valid until %s", "صالح حتى %s", "有效期至 %s", "اعتبار تا %s", "%s tarihine kadar geçerli", expiry),
                        style = MaterialTheme.typography.bodyLarge,
                        color = onAccent.copy(alpha = 0.88f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .testTag("elteto.welcomegift.expiry")
                            .confettiKeepOut("expiry", keepOut),
                    )
                }
                Spacer(Modifier.height(28.dp))
                // benefit card, registered as a confetti keep-out area
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .confettiKeepOut("benefits", keepOut)
                        .clip(RoundedCornerShape(20.dp))
                        .background(EltetoColors.BgCard.copy(alpha = 0.82f))
                        .padding(horizontal = 18.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Three fixed benefit rows. Each label is chosen by language from the five
                    // supplied translations.
                    WelcomeGiftBenefit(Icons.Outlined.Bolt, text = localizedString("VIP high-speed servers", "خوادم VIP عالية السرعة", "VIP 高速线路", "سرورهای پرسرعت VIP", "VIP yüksek hızlı sunucular"))
                    WelcomeGiftBenefit(Icons.Outlined.Public, text = localizedString("Choose from all regions", "اختر من جميع المناطق", "全部地区可选", "انتخاب از همه مناطق", "Tüm bölgeler arasından seçin"))
                    WelcomeGiftBenefit(Icons.Outlined.Block, text = localizedString("No ads", "بدون إعلانات", "无广告", "بدون تبلیغات", "Reklamsız"))
                }
                Spacer(Modifier.height(28.dp))
                // Its keep-out is registered after height(52.dp), so the confetti avoids the whole
                // 52 dp button and not just its label.
                Button(
                    onClick = onPrimary,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .testTag("elteto.welcomegift.primary")
                        .confettiKeepOut("primary", keepOut),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = EltetoColors.AccentPrimary,
                    ),
                ) {
                    Text(localizedString("Accept gift", "قبول الهدية", "接收礼物", "دریافت هدیه", "Hediyeyi kabul et"))
                }
                // Calls the same onSecondary as a back press or outside-tap dismissal, so both
                // ways of declining lead to one handler.
                TextButton(
                    onClick = onSecondary,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.welcomegift.secondary")
                        .confettiKeepOut("secondary", keepOut),
                ) {
                }
                Spacer(Modifier.height(4.dp))
                // Last keep-out area. At small sizes it is the text most likely to sit among
                // falling dots.
                Text(
                    text = localizedString(
                        "This is a free gift. You won't be charged when it ends.",
                        "هذه هدية مجانية. لن يتم خصم أي مبلغ عند انتهائها.",
                        "这是赠送的免费体验，到期后不会自动扣费。",
                        "این یک هدیه رایگان است و پس از پایان، مبلغی از شما کسر نمی\u200cشود.",
                        "Bu ücretsiz bir hediyedir; sona erdiğinde ücret alınmaz.",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = onAccent.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.confettiKeepOut("note", keepOut),
                )
            }
        }
    }
}

/**
 * One benefit row: a 36 dp translucent accent circle holding a 20 dp white icon, followed by the
 * label.
 */
@Composable
private fun WelcomeGiftBenefit(icon: ImageVector, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(EltetoColors.AccentPrimary.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative (null description), so accessibility services announce only
            // the row's text.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
        }
        Text(text = text, style = MaterialTheme.typography.bodyLarge, color = EltetoColors.TextPrimary)
    }
}

/**
 * Reads the current app language from composition, so the title is rebuilt when that language
 * changes. welcomeGiftTitleText takes the language explicitly and can be called outside
 * composition.
 */
@Composable
private fun welcomeGiftTitle(days: Int): String = welcomeGiftTitleText(LocalAppLanguage.current, days)

// Arabic pluralizes by count; zh/fa/tr are count-invariant.
fun welcomeGiftTitleText(language: AppLanguage, days: Int): String = appLocalizedTemplate(
    language,
    "We've activated %d days of VIP for you",
    "تم تفعيل VIP لمدة " + arabicDaysPhrase(days) + " لك",
    "已为你开通 %d 天 VIP 会员",
    "%d روز عضویت VIP برای شما فعال شد",
    "%d günlük VIP üyeliğiniz etkinleştirildi",
    days,
)

// Returns a template fragment; "%d" is filled in with the day count by the caller's template.
private fun arabicDaysPhrase(days: Int): String = when {
    // Counts 1 and 2 use fixed phrases with no %d placeholder, so no digit appears in the Arabic
    // title for them.
    days == 1 -> "يوم واحد"
    days == 2 -> "يومين"
    // Goes by the last two digits: 5 gives 5, which is in 3..10, and 103 gives 3, so both take
    // this form.
    days % 100 in 3..10 -> "%d أيام"
    // 15 and 111 (remainder 11) take this form. Counts such as 100 or 0 leave remainder 0 and fall
    // to the else branch.
    days % 100 in 11..99 -> "%d يومًا"
    else -> "%d يوم"
}

/**
 * Gap added around every keep-out rect. At density 2.0 this is 12 px on each side.
 */
private val CONFETTI_KEEP_OUT_MARGIN = 6.dp

// Publishes this element's bounds in root coordinates into the keep-out map under [key].
private fun Modifier.confettiKeepOut(key: String, keepOut: SnapshotStateMap<String, Rect>): Modifier =
    onGloballyPositioned { keepOut[key] = it.boundsInRoot() }

/**
 * Keep-out rects → the canvas' own coordinate space (via the canvas origin in ROOT coordinates), inflated by the
 * [margin] so no dot ever kisses an edge; empty rects dropped.
 */
fun confettiKeepOutRects(
    keepOutInRoot: Collection<Rect>,
    canvasOrigin: Offset,
    margin: Float,
): List<Rect> = keepOutInRoot
    .filterNot { it.isEmpty }
    .map { it.translate(-canvasOrigin).inflate(margin) }

/** Soft confetti falling beneath the content, clipped out of the keep-out areas. */
@Composable
private fun WelcomeGiftConfetti(keepOut: Map<String, Rect>) {
    // with the system animator duration scale at 0 (the "remove animations" switch) no confetti renders at all
    val animationsEnabled = remember { ValueAnimator.areAnimatorsEnabled() }
    // The setting is read once when this first enters composition; changing it while the dialog
    // stays open has no effect until it is composed again.
    if (!animationsEnabled) return
    // 6 s linear loop, restarted forever
    val transition = rememberInfiniteTransition(label = "welcome-gift-confetti")
    // Progress goes from 0 to 1 over each 6 s cycle and jumps back to 0, and every dot's position
    // is derived from it.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 6000, easing = LinearEasing), RepeatMode.Restart),
        label = "welcome-gift-confetti-progress",
    )
    // vibrant palette, kept soft via translucent dots over the gradient backdrop
    val colors = remember {
        listOf(
            Color(0xFFFBBF24),
            Color(0xFF34D399),
            Color(0xFFF472B6),
            Color(0xFF60A5FA),
            Color.White,
        )
    }
    // the canvas origin in ROOT coordinates — content positions are root-relative, so the keep-outs must be converted
    var canvasOriginInRoot by remember { mutableStateOf(Offset.Zero) }
    // Fills the same area as the Box. Its root position is recorded on every layout pass and used
    // as the origin for the keep-out conversion.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { canvasOriginInRoot = it.positionInRoot() },
    ) {
        // The animated value is read inside the draw lambda, so each frame triggers only a redraw
        // of this canvas, not a recomposition.
        val p = progress
        // dots are clipped OUT of every content area (difference clip) — opaque content must never show confetti
        val reserved = Path().apply {
            // The margin is converted to pixels at draw time, so it follows the current density.
            // All rects go into one path, whose union is clipped away below.
            confettiKeepOutRects(keepOut.values, canvasOriginInRoot, CONFETTI_KEEP_OUT_MARGIN.toPx()).forEach { addRect(it) }
        }
        // Difference clipping draws only outside the reserved path, so any part of a dot over a
        // content area is cut off rather than painted beneath it.
        clipPath(reserved, ClipOp.Difference) {
            repeat(CONFETTI_COUNT) { i ->
                val seed = (i * 0.618034f) % 1f
                // For i=1, 0.618034 × 7.3 = 4.5117, so the fraction 0.5117 places the dot just
                // right of centre.
                val x = ((seed * 7.3f) % 1f) * size.width
                // The fall rate is always in [0.6, 1.4) screen heights per cycle. For i=1, 2.2867
                // % 0.8 = 0.6867, plus 0.6 gives 1.2867.
                val fall = (seed * 3.7f % 0.8f + 0.6f)
                // The seed offsets the starting height, and % 1 wraps a dot that passes the bottom
                // back to the top. For i=1, y runs from 0.618 of the height at p=0, wraps at about
                // p=0.30, and reaches 0.905 at p=1.
                val y = (((fall * p) + seed) % 1f) * size.height
                // Radii cycle through 3, 4 and 5 dp by index.
                val radius = 3.dp.toPx() + (i % 3).dp.toPx()
                // Colours cycle through the five palette entries, so dots 0, 5, 10, … share one. A
                // fixed 0.85 alpha replaces each entry's own alpha.
                drawCircle(color = colors[i % colors.size].copy(alpha = 0.85f), radius = radius, center = Offset(x, y))
            }
        }
    }
}

/**
 * Localized medium-style date in [locale] and [zone] for [expiresAt] (an ISO-8601 instant or offset date-time), or
 * null when it is missing, blank or unparsable.
 */
fun welcomeGiftExpiryLabel(
    expiresAt: String?,
    locale: Locale,
    zone: ZoneId = ZoneId.systemDefault(),
): String? {
    // Null or whitespace-only input returns null before any parsing is attempted.
    val trimmed = expiresAt?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // Instant.parse is tried first. If it throws, the text is tried as an offset date-time; if
    // both fail, the function returns null instead of throwing.
    val instant = runCatching { Instant.parse(trimmed) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(trimmed).toInstant() }.getOrNull()
        ?: return null
    // The instant is shown in the given zone, so a time near midnight UTC can fall on a different
    // calendar day. Only the date is formatted, in the locale's medium style.
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withLocale(locale)
        .withZone(zone)
        .format(instant)
}
