/*
 * Builds the user-facing notice for a network failure code. networkFailureNotice picks a localized
 * title and message for the code and the chosen AppLanguage, maps the code to an optional
 * HelpArticle, and packs them into a NetworkFailureNotice. Every string goes through
 * networkFailureNoticeText, which passes the five translations to appLocalizedString in one fixed
 * order. The title lookup runs first and is the only one that rejects unknown codes, so the
 * message and article lookups only ever see the ten recognized codes. The automaticRecovery flag
 * changes only the offline message.
 */
package com.elteto.app

import com.elteto.core.model.HelpArticle

/**
 * Immutable notice handed to the UI. A null helpArticle means the code has no help link. showRetry
 * defaults to true, and networkFailureNotice never passes it, so every notice built there allows
 * retry.
 */
data class NetworkFailureNotice(
    val code: String,
    val title: String,
    val message: String,
    val helpArticle: HelpArticle?,
    val showRetry: Boolean = true,
)

/**
 * Fixes the translation order for every call below: English, Arabic, Simplified Chinese, Persian,
 * Turkish. All five parameters are Strings, so swapping two still compiles but shows text in the
 * wrong language. Adding a language means changing this signature and every call site.
 */
private fun networkFailureNoticeText(
    language: AppLanguage,
    en: String,
    ar: String,
    zhHans: String,
    fa: String,
    tr: String
): String = appLocalizedString(language, en, ar, zhHans, fa, tr)

/**
 * code must be one of N1, N2, N3, N4, O1, O2, T1, S2, V2 or A1; any other value throws
 * IllegalStateException. Setting automaticRecovery to false changes only the N1 message, to one
 * that asks the user to retry by hand. The title and article stay the same.
 */
fun networkFailureNotice(
    code: String,
    language: AppLanguage,
    automaticRecovery: Boolean = true
): NetworkFailureNotice {
    /**
     * Besides choosing the title, this lookup validates the code. It runs before the message and
     * article lookups, so an unknown code such as "X9" throws here before any other text is built.
     */
    val title = when (code) {
        "N1" -> networkFailureNoticeText(
            language,
            "No internet connection",
            "لا يوجد اتصال بالإنترنت",
            "网络未连接",
            "اتصال اینترنت وجود ندارد",
            "İnternet bağlantısı yok"
        )
        "N2" -> networkFailureNoticeText(
            language,
            "This network has no internet access",
            "هذه الشبكة لا تتيح الإنترنت",
            "当前网络无法上网",
            "این شبکه به اینترنت دسترسی ندارد",
            "Bu ağın internet erişimi yok"
        )
        "N3" -> networkFailureNoticeText(
            language,
            "Can't reach our service right now",
            "يتعذر الوصول إلى الخدمة حاليًا",
            "暂时连不上服务",
            "فعلاً دسترسی به سرویس ممکن نیست",
            "Şu anda hizmete ulaşılamıyor"
        )
        "N4" -> networkFailureNoticeText(
            language,
            "Slow connection",
            "اتصال بطيء",
            "网络较慢",
            "اتصال کند است",
            "Yavaş bağlantı"
        )
        "O1" -> networkFailureNoticeText(
            language,
            "A leftover VPN connection was found",
            "تم العثور على اتصال VPN متبقٍّ",
            "检测到残留的 VPN 连接",
            "یک اتصال VPN باقی‌مانده پیدا شد",
            "Artakalan bir VPN bağlantısı bulundu"
        )
        "O2" -> networkFailureNoticeText(
            language,
            "Couldn't disconnect the leftover VPN",
            "تعذر قطع اتصال VPN المتبقي",
            "断开失败",
            "قطع اتصال VPN باقی‌مانده انجام نشد",
            "Artakalan VPN bağlantısı kesilemedi"
        )
        "T1" -> networkFailureNoticeText(
            language,
            "Check your device date and time",
            "تحقّق من تاريخ ووقت جهازك",
            "请检查系统时间",
            "تاریخ و ساعت دستگاه را بررسی کنید",
            "Cihazınızın tarih ve saatini kontrol edin"
        )
        "S2" -> networkFailureNoticeText(
            language,
            "Service is busy",
            "الخدمة مشغولة",
            "服务暂时繁忙",
            "سرویس مشغول است",
            "Hizmet meşgul"
        )
        "V2" -> networkFailureNoticeText(
            language,
            "Network lost",
            "انقطع اتصال الشبكة",
            "网络已断开",
            "اتصال شبکه قطع شد",
            "Ağ bağlantısı kesildi"
        )
        "A1" -> networkFailureNoticeText(
            language,
            "Something went wrong",
            "حدثت مشكلة",
            "出了点问题",
            "مشکلی پیش آمد",
            "Bir sorun oluştu"
        )
        else -> throw IllegalStateException("Unsupported network notice: $code")
    }

    /**
     * V2 has no branch of its own and falls into else, which holds its VPN-paused text. Other
     * unknown codes never get here because the title lookup already threw. The trailing let then
     * applies the automaticRecovery override to the chosen text.
     */
    val message = when (code) {
        "N1" -> networkFailureNoticeText(
            language,
            "Your device is offline. Check Wi-Fi or mobile data. We'll retry automatically when you're back online.",
            "جهازك غير متصل. تحقق من Wi-Fi أو بيانات الهاتف. سنعيد المحاولة تلقائيًا عند عودة الشبكة.",
            "你的设备当前没有网络，请检查 Wi-Fi 或移动数据。网络恢复后会自动重试。",
            "دستگاه آفلاین است. Wi-Fi یا داده همراه را بررسی کنید. پس از بازگشت شبکه خودکار تلاش می‌کنیم.",
            "Cihazınız çevrimdışı. Wi-Fi veya mobil veriyi kontrol edin. Bağlantı gelince otomatik yeniden deneyeceğiz."
        )
        "N2" -> networkFailureNoticeText(
            language,
            "You're connected, but the network isn't reaching the internet. On hotel or airport Wi-Fi, sign in through the browser first.",
            "الشبكة متصلة لكنها لا تصل إلى الإنترنت. في شبكات الفنادق والمطارات، سجل الدخول عبر المتصفح أولاً.",
            "已连接网络，但无法访问互联网。如果是酒店、机场等 Wi-Fi，请先在浏览器完成登录认证。",
            "شبکه وصل است اما اینترنت در دسترس نیست. در Wi-Fi هتل یا فرودگاه ابتدا در مرورگر وارد شوید.",
            "Ağa bağlısınız ancak internet yok. Otel veya havaalanı Wi-Fi ağında önce tarayıcıdan giriş yapın."
        )
        "N3" -> networkFailureNoticeText(
            language,
            "Your internet works, but our service isn't reachable from this network. We're trying other routes. You can also switch networks and retry.",
            "الإنترنت يعمل لكن الخدمة غير متاحة من هذه الشبكة. نحاول مسارات أخرى. يمكنك تغيير الشبكة وإعادة المحاولة.",
            "你的网络正常，但暂时无法连接到 Lumora 服务，可能是当前网络限制了访问。正在自动尝试其他线路，也可以换个网络（如切换到移动数据）再试。",
            "اینترنت شما کار می‌کند اما سرویس از این شبکه در دسترس نیست. مسیرهای دیگر را امتحان می‌کنیم. می‌توانید شبکه را تغییر دهید.",
            "İnternetiniz çalışıyor ancak hizmete bu ağdan ulaşılamıyor. Başka yollar deneniyor. Ağı değiştirip tekrar deneyebilirsiniz."
        )
        "N4" -> networkFailureNoticeText(
            language,
            "The request timed out on this network. Try again or switch networks.",
            "انتهت مهلة الطلب. حاول لاحقًا أو غيّر الشبكة.",
            "当前网络较慢，请求超时了。请稍后重试或换个网络。",
            "درخواست در این شبکه بیش از حد طول کشید. دوباره تلاش کنید یا شبکه را تغییر دهید.",
            "İstek zaman aşımına uğradı. Yeniden deneyin veya ağı değiştirin."
        )
        "O1" -> networkFailureNoticeText(
            language,
            "We cleaned it up for you. Tap Reconnect to use the VPN again.",
            "قمنا بتنظيفه لك. اضغط إعادة الاتصال لاستخدام VPN من جديد.",
            "已为你清理。点「重新连接」即可再次使用 VPN。",
            "برایتان پاکسازی شد. برای استفاده دوباره از VPN «اتصال دوباره» را بزنید.",
            "Sizin için temizlendi. VPN'i yeniden kullanmak için Yeniden bağlan'a dokunun."
        )
        "O2" -> networkFailureNoticeText(
            language,
            "The leftover VPN connection is still on. Tap Retry to disconnect it.",
            "ما زال اتصال VPN المتبقي قائمًا. اضغط إعادة المحاولة لقطعه.",
            "残留的 VPN 连接仍在。请点「重试」再次断开。",
            "اتصال VPN باقی‌مانده هنوز فعال است. برای قطع آن «تلاش دوباره» را بزنید.",
            "Artakalan VPN bağlantısı hâlâ açık. Kesmek için Yeniden dene'ye dokunun."
        )
        "T1" -> networkFailureNoticeText(
            language,
            "Your device's date or time is wrong, so we can't make a secure connection to Lumora. Turn on automatic date and time in Settings, then try again.",
            "تاريخ جهازك أو وقته غير صحيح، لذلك لا يمكننا إنشاء اتصال آمن بخدمة Lumora. فعّل ضبط التاريخ والوقت تلقائيًا من الإعدادات، ثم أعد المحاولة.",
            "你的设备日期或时间不正确，无法与 Lumora 服务建立安全连接。请在系统设置中开启「自动设置日期与时间」后重试。",
            "تاریخ یا ساعت دستگاه شما درست نیست، به همین دلیل نمی‌توانیم اتصال امن با سرویس Lumora برقرار کنیم. تنظیم خودکار تاریخ و ساعت را در تنظیمات روشن کنید و دوباره امتحان کنید.",
            "Cihazınızın tarihi veya saati yanlış olduğu için Lumora ile güvenli bağlantı kurulamıyor. Ayarlar'dan otomatik tarih ve saati açın, ardından tekrar deneyin."
        )
        "S2" -> networkFailureNoticeText(
            language,
            "Please try again shortly. Your account and settings are safe.",
            "حاول بعد قليل. حسابك وإعداداتك محفوظة.",
            "请稍后再试，你的账号和设置不受影响。",
            "کمی بعد دوباره تلاش کنید. حساب و تنظیمات شما محفوظ است.",
            "Lütfen biraz sonra tekrar deneyin. Hesabınız ve ayarlarınız korunur."
        )
        "A1" -> networkFailureNoticeText(
            language,
            "Please retry. If it keeps happening, export diagnostic logs from Settings and send them to us.",
            "أعد المحاولة. إذا استمرت المشكلة، أرسل سجلات التشخيص من الإعدادات.",
            "请重试；如果持续出现，可在设置中导出诊断日志发给我们。",
            "دوباره تلاش کنید. اگر مشکل ادامه داشت، گزارش‌های تشخیصی تنظیمات را ارسال کنید.",
            "Yeniden deneyin. Sorun sürerse Ayarlar'dan tanılama günlüklerini gönderin."
        )
        else -> networkFailureNoticeText(
            language,
            "Your device lost its connection, so the VPN is paused. It will reconnect automatically when the network returns.",
            "انقطع اتصال الجهاز وتوقف VPN مؤقتًا. سيعود الاتصال تلقائيًا عند عودة الشبكة.",
            "设备网络中断，VPN 暂停。网络恢复后会自动重新连接。",
            "اتصال دستگاه قطع شده و VPN موقتاً متوقف است. با بازگشت شبکه خودکار وصل می‌شود.",
            "Cihazın bağlantısı kesildi, VPN duraklatıldı. Ağ geri geldiğinde otomatik bağlanacak."
        )
    }.let { baseMessage ->
        if (!automaticRecovery && code == "N1") {
            // Example: code N1 with automaticRecovery false gets this "check Wi-Fi or mobile data,
            // then try again" text instead of the promise of an automatic retry. N1 with true, or
            // any other code with false, keeps baseMessage.
            networkFailureNoticeText(
                language,
                "Your device is offline. Check Wi-Fi or mobile data, then try again.",
                "جهازك غير متصل. تحقق من Wi-Fi أو بيانات الهاتف، ثم أعد المحاولة.",
                "你的设备当前没有网络，请检查 Wi-Fi 或移动数据，然后手动重试。",
                "دستگاه آفلاین است. Wi-Fi یا داده همراه را بررسی کرده و دوباره تلاش کنید.",
                "Cihazınız çevrimdışı. Wi-Fi veya mobil veriyi kontrol edip yeniden deneyin."
            )
        } else baseMessage
    }

    /**
     * Connectivity codes N1 to N4 and the clock code T1 link to CANT_CONNECT. The leftover-VPN
     * codes O1 and O2 and the busy code S2 get no article. A1 points to log export and V2 to
     * CONNECTED_NO_INTERNET.
     */
    val article = when (code) {
        "N1" -> HelpArticle.CANT_CONNECT
        "N2" -> HelpArticle.CANT_CONNECT
        "N3", "N4", "T1" -> HelpArticle.CANT_CONNECT
        "O1", "O2" -> null
        "S2" -> null
        "A1" -> HelpArticle.EXPORT_DEBUG_LOGS
        "V2" -> HelpArticle.CONNECTED_NO_INTERNET
        else -> HelpArticle.CANT_CONNECT
    }
    /**
     * Only four arguments are passed, so showRetry takes its default of true. The code is stored
     * as given and is the same value that selected the title, message and article.
     */
    return NetworkFailureNotice(code, title, message, article)
}
