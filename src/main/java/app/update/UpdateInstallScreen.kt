/*
 * Turns the update flow's current ScreenState into a vertical panel of localized text, a progress
 * bar and buttons, and adds a predicate that sorts states into in-flight or not.
 * UpdateStateContent reads only its state argument, and each button passes its click straight to
 * one of the four callbacks. Moving between states is therefore left to whoever owns the state and
 * recomposes this panel with a new one. Messages carry their five translations inline through
 * LocalizedStrings, while button labels come from shared Strings entries. isInstallInProgress is
 * true for download, verification, the unknown-sources prompt and the system installer step, and
 * false for idle, the install confirmation and every failure.
 */
package app.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import adapters.DeferredAction
import app.replay.TaskLambda
import app.session2.ActionReference
import app.session2.DownloadFailedState
import app.session2.DownloadFailure
import app.session2.DownloadProgress
import app.session2.FollowInstallerState
import app.session2.IdleState
import app.session2.InstallingState
import app.session2.LocalizedStrings
import app.session2.ScreenState
import app.session2.UnknownSourcesState
import app.session2.VerifyingState
import app.theme.AppButton
import app.theme.AppColors
import app.theme.AppProgressBar
import app.theme.AppSecondaryButton
import app.theme.AppText

/**
 * The in-app update install panel: download progress, package verification, the VPN disconnect
 * notice with **Install**, the "Install unknown apps" and system installer prompts, and the failure
 * copy with **Retry** and Website. This composable is presentation-only; every action is a callback.
 */

/** Composes the install content for [state]; renders nothing while [IdleState]. */
@Composable
fun UpdateStateContent(
    state: ScreenState,
    onCancel: ActionReference,
    onRetry: DeferredAction,
    onConfirmInstall: ActionReference,
    onWebsite: TaskLambda,
) {
    // Returning before the Column means an idle screen adds no spacing and no "elteto.update.inapp"
    // node, so tests can check for that tag to tell whether the panel is showing.
    if (state == IdleState) return

    // The panel tag sits on the Column itself, so it exists whenever any non-idle state is shown.
    // The 12.dp spacing applies between each pair of children in every branch.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.update.inapp"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The IdleState branch never runs, since idle already returned above. It only lets the
        // when list that case alongside the others.
        when (state) {
            IdleState -> Unit

            is DownloadProgress -> {
                // The fraction is clamped to 0..1, so a count past the total, such as 2,100 of
                // 2,000 bytes, still shows as full. For example, 1,500,000 of 2,000,000 bytes
                // gives 0.75, which shows as "75%".
                val fraction = if (state.totalBytes > 0) {
                    (state.downloadedBytes.toFloat() / state.totalBytes).coerceIn(0f, 1f)
                } else {
                    // When the total is zero or negative, the size is treated as unknown and the
                    // panel shows 0% instead of dividing by it.
                    0f
                }
                // The last, unnamed argument is the value put in place of %s in whichever
                // translation is picked. toInt() truncates, so 0.999 shows as "99%" and only a
                // full download reads "100%".
                AppText(
                    text = LocalizedStrings.localizedFormat(
                        english = "Downloading\u2026 %s",
                        arabic = "\u062c\u0627\u0631\u064d \u0627\u0644\u062a\u0646\u0632\u064a\u0644\u2026 %s",
                        simplifiedChinese = "正在下载\u2026 %s",
                        persianAfghanistan = "در حال دانلود\u2026 %s",
                        turkish = "İndiriliyor\u2026 %s",
                        "${(100 * fraction).toInt()}%",
                    ),
                    modifier = Modifier.testTag("elteto.update.inapp.progress"),
                    color = AppColors.bodyText,
                )
                // The bar reads the same clamped fraction as the text, so the bar and the
                // percentage always agree.
                AppProgressBar(
                    progress = { fraction },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Cancel during the download calls the same onCancel as the Cancel button on the
                // install confirmation.
                AppSecondaryButton(
                    onClick = onCancel,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.update.inapp.cancel"),
                ) {
                    // The label comes from the shared Strings object, not from an inline
                    // translation.
                    AppText(text = Strings.dialogCancel)
                }
            }

            // Verification shows only a line of text, with no tag and no button, so it cannot be
            // cancelled from this panel.
            VerifyingState -> AppText(
                text = LocalizedStrings.localizedText(
                    english = "Verifying package\u2026",
                    arabic = "\u062c\u0627\u0631\u064d \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u062d\u0632\u0645\u0629\u2026",
                    simplifiedChinese = "正在校验安装包\u2026",
                    persianAfghanistan = "در حال بررسی بسته\u2026",
                    turkish = "Paket doğrulanıyor\u2026",
                ),
                color = AppColors.bodyText,
            )

            // Nothing is installed from this state until the user taps the button below. This
            // makes it the one place where the VPN disconnect notice appears before
            // onConfirmInstall runs.
            InstallingState -> {
                // The notice carries its own tag so tests can check that the warning came before
                // the install button.
                AppText(
                    text = LocalizedStrings.localizedText(
                        english = "Installing the update will disconnect the VPN.",
                        arabic = "سيؤدي تثبيت التحديث إلى قطع اتصال VPN.",
                        simplifiedChinese = "安装更新会断开 VPN。",
                        persianAfghanistan = "نصب به\u200cروزرسانی اتصال VPN را قطع می\u200cکند.",
                        turkish = "Güncellemeyi yüklemek VPN bağlantısını kesecek.",
                    ),
                    modifier = Modifier.testTag("elteto.update.inapp.disconnect_notice"),
                    color = AppColors.bodyText,
                )
                // This is the only button that calls onConfirmInstall.
                AppButton(
                    onClick = onConfirmInstall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.update.inapp.confirm_install"),
                ) {
                    // Uses the shared install label rather than an inline translation.
                    AppText(text = Strings.installUpdate)
                }
                // This reuses the "elteto.update.inapp.cancel" tag from the download branch. Only
                // one branch renders at a time, so the tag stays unique on screen.
                AppSecondaryButton(
                    onClick = onCancel,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.update.inapp.cancel"),
                ) {
                    // Uses the same shared cancel label as the download branch.
                    AppText(text = Strings.dialogCancel)
                }
            }

            // This state shows only an instruction. The user leaves the app to change the setting,
            // and the panel offers no button of its own.
            UnknownSourcesState -> AppText(
                text = LocalizedStrings.localizedText(
                    english = "Allow \"Install unknown apps\" for this app, then come back to continue.",
                    arabic = "اسمح بـ \"تثبيت تطبيقات غير معروفة\" لهذا التطبيق ثم عد للمتابعة.",
                    simplifiedChinese = "请为本应用允许「安装未知应用」，返回后自动继续。",
                    persianAfghanistan = "برای این برنامه «نصب برنامه\u200cهای ناشناس» را مجاز کنید و برگردید.",
                    turkish = "Bu uygulama için \"Bilinmeyen uygulamaları yükle\" iznini verin, sonra geri dönün.",
                ),
                color = AppColors.bodyText,
            )

            // Like the unknown-sources prompt, this state has no buttons, because the user
            // finishes the install in the system installer.
            FollowInstallerState -> AppText(
                text = LocalizedStrings.localizedText(
                    english = "Follow the system installer to finish.",
                    arabic = "اتبع مثبت النظام للإنهاء.",
                    simplifiedChinese = "请在系统安装界面完成安装。",
                    persianAfghanistan = "برای پایان، مراحل نصب\u200cکننده\u0647\u0654 سیستم را دنبال کنید.",
                    turkish = "Tamamlamak için sistem yükleyicisini izleyin.",
                ),
                color = AppColors.bodyText,
            )

            is DownloadFailedState -> {
                // The when is used as a value and has no else, so it must cover every
                // DownloadFailure case. A new failure kind needs a message here before this
                // compiles.
                AppText(
                    text = when (state.failure) {
                        // Network and I/O failures share one message that points the user to their
                        // connection.
                        DownloadFailure.NetworkError, DownloadFailure.IoError -> LocalizedStrings.localizedText(
                            english = "Download failed. Check your connection and try again.",
                            arabic = "فشل التنزيل. تحقق من الاتصال وحاول مرة أخرى.",
                            simplifiedChinese = "下载失败，请检查网络后重试。",
                            persianAfghanistan = "دانلود ناموفق بود. اتصال را بررسی کنید و دوباره تلاش کنید.",
                            turkish = "İndirme başarısız. Bağlantınızı kontrol edip tekrar deneyin.",
                        )

                        // Both verification failures say the file was deleted and that nothing was
                        // installed.
                        DownloadFailure.PackageNameMismatch, DownloadFailure.ChecksumMismatch -> LocalizedStrings.localizedText(
                            english = "The downloaded package failed verification and was deleted. Nothing was installed.",
                            arabic = "فشل التحقق من الحزمة التي تم تنزيلها وتم حذفها. لم يتم تثبيت أي شيء.",
                            simplifiedChinese = "下载的安装包校验失败，已删除，未安装任何内容。",
                            persianAfghanistan = "بسته\u0654 دانلودشده در بررسی رد شد و حذف شد. چیزی نصب نشد.",
                            turkish = "İndirilen paket doğrulanamadı ve silindi. Hiçbir şey yüklenmedi.",
                        )

                        // An invalid URL also states that nothing was installed.
                        DownloadFailure.InvalidUrl -> LocalizedStrings.localizedText(
                            english = "The download address is not trusted. Nothing was installed.",
                            arabic = "عنوان التنزيل غير موثوق. لم يتم تثبيت أي شيء.",
                            simplifiedChinese = "下载地址不受信任，未安装任何内容。",
                            persianAfghanistan = "نشانی دانلود معتبر نیست. چیزی نصب نشد.",
                            turkish = "İndirme adresi güvenilir değil. Hiçbir şey yüklenmedi.",
                        )

                        // A cancelled download is still shown as a failure state, so it too gets
                        // Retry and Website below.
                        DownloadFailure.Cancelled -> LocalizedStrings.localizedText(
                            english = "Download cancelled.",
                            arabic = "تم إلغاء التنزيل.",
                            simplifiedChinese = "已取消下载。",
                            persianAfghanistan = "دانلود لغو شد.",
                            turkish = "İndirme iptal edildi.",
                        )

                        // InstallBlocked and InstallerUnavailable show the same text.
                        DownloadFailure.InstallBlocked -> LocalizedStrings.localizedText(
                            english = "The update was not installed.",
                            arabic = "لم يتم تثبيت التحديث.",
                            simplifiedChinese = "更新未安装。",
                            persianAfghanistan = "به\u200cروزرسانی نصب نشد.",
                            turkish = "Güncelleme yüklenmedi.",
                        )

                        // This has the same copy as InstallBlocked, but it stays a separate branch
                        // of the when.
                        DownloadFailure.InstallerUnavailable -> LocalizedStrings.localizedText(
                            english = "The update was not installed.",
                            arabic = "لم يتم تثبيت التحديث.",
                            simplifiedChinese = "更新未安装。",
                            persianAfghanistan = "به\u200cروزرسانی نصب نشد.",
                            turkish = "Güncelleme yüklenmedi.",
                        )

                        // This text asks for the install permission, while UnknownSourcesState
                        // names the system setting.
                        DownloadFailure.PermissionNotGranted -> LocalizedStrings.localizedText(
                            english = "Allow installing updates from this app to continue.",
                            arabic = "اسمح بتثبيت التحديثات من هذا التطبيق للمتابعة.",
                            simplifiedChinese = "需要允许本应用安装更新才能继续。",
                            persianAfghanistan = "برای ادامه، اجازه\u0654 نصب به\u200cروزرسانی از این برنامه را بدهید.",
                            turkish = "Devam etmek için bu uygulamadan güncelleme yüklemeye izin verin.",
                        )
                    },
                    modifier = Modifier.testTag("elteto.update.inapp.failed"),
                    color = AppColors.bodyText,
                )
                // Retry appears for every failure kind, including a user cancel, and always calls
                // onRetry.
                AppButton(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.update.inapp.retry"),
                ) {
                    // Uses the shared retry label.
                    AppText(text = Strings.retry)
                }
                // The Website button sits under Retry as the secondary action for every failure.
                AppSecondaryButton(
                    onClick = onWebsite,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.update.inapp.website"),
                ) {
                    // Uses the shared label for opening the website.
                    AppText(text = Strings.openWebsite)
                }
            }
        }
    }
}

/** Whether this state is an in-flight install step (download, verification, permission prompt or system installer). */
fun ScreenState.isInstallInProgress(): Boolean =
    this is DownloadProgress ||
        this == VerifyingState ||
        this == UnknownSourcesState ||
        this == FollowInstallerState
