/*
 * Verifies an emailed sign-in code for an EmailAuthViewModel and publishes every outcome by
 * replacing `owner.uiState.value`. It first writes a loading state built from the caller's
 * snapshot, then calls `verifyEmailCode` with the normalized email, the snapshot's code and the
 * current device id. On success it stores the verify response and a mode-dependent message. On
 * failure it tries these cases in order, and the first match wins: rate limiting, a
 * `ReconnectBlock`, a device-owner conflict, a failed guest merge, then a general failure mapping.
 */
package app.auth2

import app.auth.ReconnectBlock
import app.auth.ReconnectBlockReason
import app.main.NoticeMapper
import app.model.RouteHelper

internal suspend fun signInCoroutine(
    owner: EmailAuthViewModel,
    uiStateSnapshot: EmailAuthUiState,
    normalizedEmail: String
) {
    val uiState = owner.uiState
    
    val dependencies = owner.dependencies
    // Starts from the snapshot but clears the error, the notice and the purchase block from any
    // earlier attempt. Later writes copy from `uiState.value`, so the normalized email set here
    // carries through to every outcome.
    uiState.value = uiStateSnapshot.copy(
        isLoading = true,
        email = normalizedEmail,
        errorMessage = null,
        noticeAction = null,
        guestDirectPurchaseBlock = null
    )
    // `runCatching` catches every `Throwable` from the call, so all failures reach `onFailure`.
    runCatching {
        dependencies.authRepository.api.verifyEmailCode(
            normalize = normalizedEmail,
            code = uiStateSnapshot.code,
            deviceId = dependencies.deviceIdProvider.currentId()
        )
    }.onSuccess { verifyResponse ->
        uiState.value = uiState.value.copy(
            isLoading = false,
            completedAuth = EmailAuthCompletion(
                verifyResponse = verifyResponse,
                pendingReferralCode = RouteHelper.uppercaseTrimmedOrNull(uiState.value.referralCode)
            ),
            message = if (owner.mode == AuthMode.LINK) {
                // Only `AuthMode.LINK` gets the "linked" wording; every other mode gets "Signed
                // in.".
                Localized(
                    "Account linked.",
                    "تم ربط الحساب.",
                    "账户已绑定。",
                    "حساب متصل شد.",
                    "Hesap bağlandı."
                )
            } else {
                Localized(
                    "Signed in.",
                    "تم تسجيل الدخول.",
                    "已登录。",
                    "ورود انجام شد.",
                    "Giriş yapıldı."
                )
            }
        )
    }.onFailure { throwable ->
        if (owner.handleRateLimit(throwable, false)) {
            return@onFailure
        }
        if (throwable is ReconnectBlock) {
            // This `when` is used as a value, so its two branches must cover every
            // `ReconnectBlockReason` the compiler knows of.
            val blockMessage = when (throwable.reason) {
                ReconnectBlockReason.HAS_PURCHASED -> Localized(
                    "This device's account already has a purchase and can't be merged into an existing account. You can link a different email, or contact support for a refund and buy in your original account.",
                    "حساب هذا الجهاز لديه عملية شراء بالفعل ولا يمكن دمجه في حساب موجود. يمكنك ربط بريد إلكتروني آخر، أو التواصل مع الدعم لاسترداد المبلغ ثم الشراء من حسابك الأصلي.",
                    "本机账号已有购买，不能并入已有账号。可以绑定其他邮箱，或联系客服退款后在原账号购买。",
                    "حساب این دستگاه خرید دارد و نمی‌تواند با حساب موجود ادغام شود. می‌توانی ایمیل دیگری متصل کنی، یا برای بازپرداخت با پشتیبانی تماس بگیری و در حساب اصلی خرید کنی.",
                    "Bu cihazın hesabında zaten bir satın alma var ve mevcut bir hesapla birleştirilemez. Başka bir e-posta bağlayabilir veya iade için destekle iletişime geçip asıl hesabınızdan satın alabilirsiniz."
                )
                ReconnectBlockReason.PENDING_PAYMENT -> Localized(
                    "You have a payment in progress, so you can't sign in to an existing account yet. Finish or abandon the payment, then try again in 30 minutes.",
                    "لديك عملية دفع قيد التنفيذ، لذا لا يمكنك تسجيل الدخول إلى حساب موجود حاليًا. أكمل الدفع أو تخلَّ عنه، ثم حاول مجددًا بعد 30 دقيقة.",
                    "你有一笔进行中的付款，暂时不能登录已有账号。请先完成或放弃付款，30 分钟后再试。",
                    "یک پرداخت در حال انجام داری و فعلاً نمی‌توانی وارد حساب موجود شوی. پرداخت را تمام یا رها کن و ۳۰ دقیقه بعد دوباره تلاش کن.",
                    "Devam eden bir ödemeniz olduğu için henüz mevcut bir hesaba giriş yapamazsınız. Ödemeyi tamamlayın veya bırakın، 30 dakika sonra tekrar deneyin.".replace("،", ",")
                )
            }
            // The reason is kept in `guestDirectPurchaseBlock` alongside the message.
            uiState.value = uiState.value.copy(
                guestDirectPurchaseBlock = throwable.reason,
                isLoading = false,
                errorMessage = blockMessage
            )
            // `onFailure` is inline, so this `return` leaves `signInCoroutine` itself.
            // `noticeAction` stays null from the first write.
            return
        }
        // Inspect the throwable and up to three of its causes.
        val hasDeviceOwnerConflict = generateSequence(throwable) { nextThrowable ->
            nextThrowable.cause
        }.take(4).any { exceptionWithStackTrace ->
            val lowercaseMessage = exceptionWithStackTrace.message?.lowercase().orEmpty()
            "device_owner_conflict" in lowercaseMessage || "device owner conflict" in lowercaseMessage
        }
        // The walk follows `cause` links and stops early at a null cause. For example, a wrapper
        // whose cause has the message "DEVICE_OWNER_CONFLICT" matches after lowercasing. Both the
        // underscore and the spaced spellings count.
        if (hasDeviceOwnerConflict) {
            uiState.value = uiState.value.copy(
                isLoading = false,
                errorMessage = Localized(
                    "This device is already linked to another account. Delete that account first or use another device.",
                    "هذا الجهاز مرتبط بحساب آخر. احذف ذلك الحساب أولًا أو استخدم جهازًا آخر.",
                    "此设备已绑定其他账号，请先删除账户或使用其他设备",
                    "این دستگاه به حساب دیگری متصل است. ابتدا آن حساب را حذف کن یا از دستگاه دیگری استفاده کن.",
                    "Bu cihaz başka bir hesaba bağlı. Önce o hesabı silin veya başka bir cihaz kullanın."
                )
            )
            return
        }
        // This uses the same walk over at most four throwables, but only the underscore spelling
        // is matched here, ignoring case.
        val hasGuestMergeFailed = generateSequence(throwable) { nextThrowable ->
            nextThrowable.cause
        }.take(4).any { exceptionWithStackTrace ->
            exceptionWithStackTrace.message?.contains("guest_merge_failed", ignoreCase = true) == true
        }
        if (hasGuestMergeFailed) {
            uiState.value = uiState.value.copy(
                isLoading = false,
                errorMessage = Localized(
                    "Sign-in failed. Please try again later or contact support.",
                    "فشل تسجيل الدخول. حاول لاحقًا أو تواصل مع الدعم.",
                    "登录失败，请稍后重试或联系客服",
                    "ورود ناموفق بود. بعداً دوباره تلاش کن یا با پشتیبانی تماس بگیر.",
                    "Giriş başarısız. Daha sonra tekrar deneyin veya destekle iletişime geçin."
                )
            )
            return
        }
        // A non-null result supplies both the message (`first`) and the notice action (`second`).
        // When it is null, the generic "Verification failed." message is paired with
        // `NoticeMapper.fromFailure(throwable, true)`.
        val explicitSource = dependencies.failurePresentation(throwable)
        uiState.value = uiState.value.copy(
            isLoading = false,
            errorMessage = explicitSource?.first ?: Localized(
                "Verification failed.",
                "فشل التحقق.",
                "验证失败。",
                "تأیید ناموفق بود.",
                "Doğrulama başarısız oldu."
            ),
            noticeAction = if (explicitSource != null) explicitSource.second else NoticeMapper.fromFailure(throwable, true)
        )
    }
    
}
