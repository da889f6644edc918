/*
 * Produces localized notice text for crypto purchases. getNoticeMessage maps each PaymentStatus to
 * a message, mostly by passing five fixed translations to Localization.selectByLanguage. It hands
 * PlanBelowCryptoMinimum to formatMinimumPaymentMessage, the only case that uses
 * minimumPaymentUsd. That helper puts the dollar minimum into the sentence when the amount parses,
 * and uses a shorter sentence without it when it does not.
 */
package app.update

import app.session2.Language
import app.session2.Localization
import app.session2.LifetimeInfo
import app.session2.PaymentStatus
import java.math.RoundingMode

/**
 * Parses the amount as a BigDecimal and rounds up to two decimals, so "4.991" and "5" both show as
 * 5.00. toPlainString keeps an input such as "1E+1" out of exponent form, so it shows as 10.00.
 * Null or non-numeric input yields null here.
 */
internal fun formatMinimumPaymentMessage(minimumPaymentUsd: String?, language: Language): String {
    val usd = minimumPaymentUsd
        ?.toBigDecimalOrNull()
        ?.setScale(2, RoundingMode.UP)
        ?.toPlainString()

    // Every selectByLanguage call in this file keeps the order English, Arabic, Chinese, Persian,
    // Turkish, so each text sits in the same language slot.
    return if (usd != null) {
        Localization.selectByLanguage(
            language,
            "This plan is below the crypto minimum payment (about US\$$usd). Choose another plan or pay by card.",
            "قيمة هذه المدة أقل من الحد الأدنى للدفع بالعملات المشفرة (نحو US\$$usd). اختر مدة أخرى أو ادفع بالبطاقة.",
            "该时长金额低于加密货币最低付款额（约 US\$$usd），请选择其他时长或用银行卡",
            "مبلغ این دوره کمتر از حداقل پرداخت با ارز دیجیتال است (حدود US\$$usd). دوره دیگری انتخاب کنید یا با کارت بپردازید.",
            "Bu süre kripto asgari ödeme tutarının altında (yaklaşık US\$$usd). Başka bir süre seçin veya kartla ödeyin."
        )
    } else {
        Localization.selectByLanguage(
            language,
            "This plan is below the crypto minimum payment. Choose another plan or pay by card.",
            "قيمة هذه المدة أقل من الحد الأدنى للدفع بالعملات المشفرة. اختر مدة أخرى أو ادفع بالبطاقة.",
            "该时长金额低于加密货币最低付款额，请选择其他时长或用银行卡",
            "مبلغ این دوره کمتر از حداقل پرداخت با ارز دیجیتال است. دوره دیگری انتخاب کنید یا با کارت بپردازید.",
            "Bu süre kripto asgari ödeme tutarının altında. Başka bir süre seçin veya kartla ödeyin."
        )
    }
}

internal fun getNoticeMessage(notice: PaymentStatus, minimumPaymentUsd: String?, language: Language): String {
    // This when has no else, so the compiler requires a branch for every PaymentStatus value, and
    // a new status will not compile until a message is added here.
    return when (notice) {
        // Lifetime notices take their text from PriceFormatter with a LifetimeInfo constant
        // instead of inline translations.
        PaymentStatus.LifetimeAlreadyActive -> PriceFormatter.format(LifetimeInfo.ALREADY_ACTIVE, language)
        PaymentStatus.LifetimeSoldOut -> PriceFormatter.format(LifetimeInfo.SOLD_OUT, language)
        PaymentStatus.ActiveCardSubscription -> Localization.selectByLanguage(
            language,
            "You already have an auto-renewing plan. No need to buy again.",
            "لديك بالفعل خطة تتجدد تلقائيًا، لا حاجة للشراء مرة أخرى.",
            "你已有自动续费订阅，无需重复购买",
            "شما از قبل طرح با تمدید خودکار دارید؛ نیازی به خرید دوباره نیست.",
            "Zaten otomatik yenilenen bir planınız var, tekrar satın almanız gerekmez."
        )
        PaymentStatus.DisabledForJurisdiction -> Localization.selectByLanguage(
            language,
            "Crypto payment is not available yet.",
            "الدفع بالعملات المشفرة غير متاح بعد.",
            "加密货币付款暂未开放",
            "پرداخت با ارز دیجیتال هنوز فعال نشده است.",
            "Kripto ile ödeme henüz açık değil."
        )
        // Both conflict statuses share one retry-later message.
        PaymentStatus.IntentConflict, PaymentStatus.LifetimeQuoteConflict -> Localization.selectByLanguage(
            language,
            "Crypto payment is temporarily unavailable. Please try again later.",
            "الدفع بالعملات المشفرة غير متاح مؤقتًا. حاول لاحقًا.",
            "加密货币付款暂时不可用，请稍后再试",
            "پرداخت با ارز دیجیتال موقتاً در دسترس نیست. بعداً دوباره امتحان کنید.",
            "Kripto ile ödeme geçici olarak kullanılamıyor. Lütfen daha sonra tekrar deneyin."
        )
        PaymentStatus.NetworkError -> Localization.selectByLanguage(
            language,
            "Network unavailable",
            "الشبكة غير متاحة",
            "网络不可用",
            "شبکه در دسترس نیست",
            "Ağ kullanılamıyor"
        )
        PaymentStatus.RateLimited -> Localization.selectByLanguage(
            language,
            "Too many attempts. Please try again later.",
            "محاولات كثيرة جد\u064bا. حاول لاحقًا.",
            "操作太频繁，请稍后再试",
            "تلاش\u200cهای زیادی انجام شد. بعداً دوباره امتحان کنید.",
            "Çok fazla deneme. Lütfen daha sonra tekrar deneyin."
        )
        // minimumPaymentUsd is passed on only here, and every other status ignores it.
        PaymentStatus.PlanBelowCryptoMinimum -> formatMinimumPaymentMessage(minimumPaymentUsd, language)
        PaymentStatus.UnderpaidManualReview -> Localization.selectByLanguage(
            language,
            "The amount paid was not enough. Please contact support.",
            "المبلغ المدفوع غير كافٍ، يرجى التواصل مع الدعم.",
            "付款金额不足，请联系客服处理",
            "مبلغ پرداختی کافی نیست؛ لطفاً با پشتیبانی تماس بگیرید.",
            "Ödenen tutar yetersiz, lütfen destekle iletişime geçin."
        )
        // Unlike the conflict and rate-limit cases, this text invites a new purchase instead of a
        // retry.
        PaymentStatus.IntentExpired -> Localization.selectByLanguage(
            language,
            "The invoice has expired. You can buy again.",
            "انتهت صلاحية الفاتورة، يمكنك الشراء مرة أخرى.",
            "发票已过期，可重新购买",
            "صورتحساب منقضی شده است؛ می\u200cتوانید دوباره خرید کنید.",
            "Faturanın süresi doldu, yeniden satın alabilirsiniz."
        )
    }
}
