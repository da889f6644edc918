/*
 * Turns a short failure code and a language into a localized notice holding a title, a body and an
 * optional follow-up action. createNotice resolves each part in turn: the title lookup also checks
 * the code, the body lookup picks the text, one special case swaps the offline body when retry is
 * off, and a final mapping chooses the action. Each text is passed to
 * Localization.selectByLanguage as five variants in the same order (English, Arabic, Chinese,
 * Persian, Turkish), and that call picks the one to show. createDefaultNotice just calls
 * createNotice with retry set to true. The object holds no state, so calls can come in any order.
 */
package app.main

import app.model.NoticeAction
import app.session2.Language
import app.session2.Localization
import app.session2.NetworkFailureNotice

/**
 * Builds user-facing notice copy for network and service failure codes.
 */
object NetworkNoticeFactory {

    /**
     * Recognized codes are N1, N2, N3, N4, O1, O2, V2, T1, S2 and A1, and any other code throws.
     * The retry flag changes only the body for N1 and has no effect on any other code.
     */
    fun createNotice(code: String, language: Language, retry: Boolean): NetworkFailureNotice {
        // This lookup is the only place that rejects an unknown code, with an
        // IllegalStateException naming it. The body and action lookups below both fall back to an
        // else branch and never throw, so this check guards the whole method. For example,
        // createNotice("X9", language, true) fails here before any body text is chosen.
        val title = when (code) {
            "N1" -> Localization.selectByLanguage(language, "No internet connection", "لا يوجد اتصال بالإنترنت", "网络未连接", "اتصال اینترنت وجود ندارد", "İnternet bağlantısı yok")
            "N2" -> Localization.selectByLanguage(language, "This network has no internet access", "هذه الشبكة لا تتيح الإنترنت", "当前网络无法上网", "این شبکه به اینترنت دسترسی ندارد", "Bu ağın internet erişimi yok")
            "N3" -> Localization.selectByLanguage(language, "Can't reach our service right now", "يتعذر الوصول إلى الخدمة حاليًا", "暂时连不上服务", "فعلاً دسترسی به سرویس ممکن نیست", "Şu anda hizmete ulaşılamıyor")
            "N4" -> Localization.selectByLanguage(language, "Slow connection", "اتصال بطيء", "网络较慢", "اتصال کند است", "Yavaş bağlantı")
            "O2" -> Localization.selectByLanguage(language, "Couldn't disconnect the leftover VPN", "تعذر قطع اتصال VPN المتبقي", "断开失败", "قطع اتصال VPN باقی‌مانده انجام نشد", "Artakalan VPN bağlantısı kesilemedi")
            "O1" -> Localization.selectByLanguage(language, "A leftover VPN connection was found", "تم العثور على اتصال VPN متبقٍّ", "检测到残留的 VPN 连接", "یک اتصال VPN باقی‌مانده پیدا شد", "Artakalan bir VPN bağlantısı bulundu")
            "V2" -> Localization.selectByLanguage(language, "Network lost", "انقطع اتصال الشبكة", "网络已断开", "اتصال شبکه قطع شد", "Ağ bağlantısı kesildi")
            "T1" -> Localization.selectByLanguage(language, "Check your device date and time", "تحقّق من تاريخ ووقت جهازك", "请检查系统时间", "تاریخ و ساعت دستگاه را بررسی کنید", "Cihazınızın tarih ve saatini kontrol edin")
            "S2" -> Localization.selectByLanguage(language, "Service is busy", "الخدمة مشغولة", "服务暂时繁忙", "سرویس مشغول است", "Hizmet meşgul")
            "A1" -> Localization.selectByLanguage(language, "Something went wrong", "حدثت مشكلة", "出了点问题", "مشکلی پیش آمد", "Bir sorun oluştu")
            else -> throw IllegalStateException("Unsupported network notice: $code")
        }
        // Because the title lookup has already thrown for unknown codes, the else branch here can
        // only be reached by V2. That branch supplies V2's text that the VPN is paused and will
        // reconnect automatically. Adding a new code to the title lookup without a body entry
        // would silently give it this V2 text.
        val body = when (code) {
            "N1" -> Localization.selectByLanguage(language, "Your device is offline. Check Wi-Fi or mobile data. We'll retry automatically when you're back online.", "جهازك غير متصل. تحقق من Wi-Fi أو بيانات الهاتف. سنعيد المحاولة تلقائيًا عند عودة الشبكة.", "你的设备当前没有网络，请检查 Wi-Fi 或移动数据。网络恢复后会自动重试。", "دستگاه آفلاین است. Wi-Fi یا داده همراه را بررسی کنید. پس از بازگشت شبکه خودکار تلاش می‌کنیم.", "Cihazınız çevrimdışı. Wi-Fi veya mobil veriyi kontrol edin. Bağlantı gelince otomatik yeniden deneyeceğiz.")
            "N2" -> Localization.selectByLanguage(language, "You're connected, but the network isn't reaching the internet. On hotel or airport Wi-Fi, sign in through the browser first.", "الشبكة متصلة لكنها لا تصل إلى الإنترنت. في شبكات الفنادق والمطارات، سجل الدخول عبر المتصفح أولاً.", "已连接网络，但无法访问互联网。如果是酒店、机场等 Wi-Fi，请先在浏览器完成登录认证。", "شبکه وصل است اما اینترنت در دسترس نیست. در Wi-Fi هتل یا فرودگاه ابتدا در مرورگر وارد شوید.", "Ağa bağlısınız ancak internet yok. Otel veya havaalanı Wi-Fi ağında önce tarayıcıdan giriş yapın.")
            "N3" -> Localization.selectByLanguage(language, "Your internet works, but our service isn't reachable from this network. We're trying other routes. You can also switch networks and retry.", "الإنترنت يعمل لكن الخدمة غير متاحة من هذه الشبكة. نحاول مسارات أخرى. يمكنك تغيير الشبكة وإعادة المحاولة.", "你的网络正常，但暂时无法连接到 Lumora 服务，可能是当前网络限制了访问。正在自动尝试其他线路，也可以换个网络（如切换到移动数据）再试。", "اینترنت شما کار می‌کند اما سرویس از این شبکه در دسترس نیست. مسیرهای دیگر را امتحان می‌کنیم. می‌توانید شبکه را تغییر دهید.", "İnternetiniz çalışıyor ancak hizmete bu ağdan ulaşılamıyor. Başka yollar deneniyor. Ağı değiştirip tekrar deneyebilirsiniz.")
            "N4" -> Localization.selectByLanguage(language, "The request timed out on this network. Try again or switch networks.", "انتهت مهلة الطلب. حاول لاحقًا أو غيّر الشبكة.", "当前网络较慢，请求超时了。请稍后重试或换个网络。", "درخواست در این شبکه بیش از حد طول کشید. دوباره تلاش کنید یا شبکه را تغییر دهید.", "İstek zaman aşımına uğradı. Yeniden deneyin veya ağı değiştirin.")
            "O2" -> Localization.selectByLanguage(language, "The leftover VPN connection is still on. Tap Retry to disconnect it.", "ما زال اتصال VPN المتبقي قائمًا. اضغط إعادة المحاولة لقطعه.", "残留的 VPN 连接仍在。请点「重试」再次断开。", "اتصال VPN باقی‌مانده هنوز فعال است. برای قطع آن «تلاش دوباره» را بزنید.", "Artakalan VPN bağlantısı hâlâ açık. Kesmek için Yeniden dene'ye dokunun.")
            "O1" -> Localization.selectByLanguage(language, "We cleaned it up for you. Tap Reconnect to use the VPN again.", "قمنا بتنظيفه لك. اضغط إعادة الاتصال لاستخدام VPN من جديد.", "已为你清理。点「重新连接」即可再次使用 VPN。", "برایتان پاکسازی شد. برای استفاده دوباره از VPN «اتصال دوباره» را بزنید.", "Sizin için temizlendi. VPN'i yeniden kullanmak için Yeniden bağlan'a dokunun.")
            "T1" -> Localization.selectByLanguage(language, "Your device's date or time is wrong, so we can't make a secure connection to Lumora. Turn on automatic date and time in Settings, then try again.", "تاريخ جهازك أو وقته غير صحيح، لذلك لا يمكننا إنشاء اتصال آمن بخدمة Lumora. فعّل ضبط التاريخ والوقت تلقائيًا من الإعدادات، ثم أعد المحاولة.", "你的设备日期或时间不正确，无法与 Lumora 服务建立安全连接。请在系统设置中开启「自动设置日期与时间」后重试。", "تاریخ یا ساعت دستگاه شما درست نیست، به همین دلیل نمی‌توانیم اتصال امن با سرویس Lumora برقرار کنیم. تنظیم خودکار تاریخ و ساعت را در تنظیمات روشن کنید و دوباره امتحان کنید.", "Cihazınızın tarihi veya saati yanlış olduğu için Lumora ile güvenli bağlantı kurulamıyor. Ayarlar'dan otomatik tarih ve saati açın, ardından tekrar deneyin.")
            "S2" -> Localization.selectByLanguage(language, "Please try again shortly. Your account and settings are safe.", "حاول بعد قليل. حسابك وإعداداتك محفوظة.", "请稍后再试，你的账号和设置不受影响。", "کمی بعد دوباره تلاش کنید. حساب و تنظیمات شما محفوظ است.", "Lütfen biraz sonra tekrar deneyin. Hesabınız ve ayarlarınız korunur.")
            "A1" -> Localization.selectByLanguage(language, "Please retry. If it keeps happening, export diagnostic logs from Settings and send them to us.", "أعد المحاولة. إذا استمرت المشكلة، أرسل سجلات التشخيص من الإعدادات.", "请重试；如果持续出现，可在设置中导出诊断日志发给我们。", "دوباره تلاش کنید. اگر مشکل ادامه داشت، گزارش‌های تشخیصی تنظیمات را ارسال کنید.", "Yeniden deneyin. Sorun sürerse Ayarlar'dan tanılama günlüklerini gönderin.")
            else -> Localization.selectByLanguage(language, "Your device lost its connection, so the VPN is paused. It will reconnect automatically when the network returns.", "انقطع اتصال الجهاز وتوقف VPN مؤقتًا. سيعود الاتصال تلقائيًا عند عودة الشبكة.", "设备网络中断，VPN 暂停。网络恢复后会自动重新连接。", "اتصال دستگاه قطع شده و VPN موقتاً متوقف است. با بازگشت شبکه خودکار وصل می‌شود.", "Cihazın bağlantısı kesildi, VPN duraklatıldı. Ağ geri geldiğinde otomatik bağlanacak.")
        }
        // The N1 body built above says retries are automatic, so when retry is false it is
        // replaced with wording that asks the user to try again by hand. For example, ("N1",
        // false) gets the manual wording, while ("N1", true) and ("N4", false) keep the body from
        // the lookup above.
        val resolvedBody = if (!retry && code == "N1") {
            Localization.selectByLanguage(language, "Your device is offline. Check Wi-Fi or mobile data, then try again.", "جهازك غير متصل. تحقق من Wi-Fi أو بيانات الهاتف، ثم أعد المحاولة.", "你的设备当前没有网络，请检查 Wi-Fi 或移动数据，然后手动重试。", "دستگاه آفلاین است. Wi-Fi یا داده همراه را بررسی کرده و دوباره تلاش کنید.", "Cihazınız çevrimdışı. Wi-Fi veya mobil veriyi kontrol edip yeniden deneyin.")
        } else body
        // The action is chosen by code: V2 maps to CONNECTED_NO_INTERNET and A1 to
        // EXPORT_DEBUG_LOGS. O1, O2 and S2 get no action. N1 to N4 and T1 fall through to
        // CANT_CONNECT. retryPrimary is set to true for every code and does not follow the retry
        // argument, so only the body text reflects that flag.
        return NetworkFailureNotice(
            code = code,
            title = title,
            body = resolvedBody,
            action = when (code) {
                "V2" -> NoticeAction.CONNECTED_NO_INTERNET
                "A1" -> NoticeAction.EXPORT_DEBUG_LOGS
                "O2", "O1", "S2" -> null
                else -> NoticeAction.CANT_CONNECT
            },
            retryPrimary = true
        )
    }

    /** Builds a notice using the automatic-retry wording. */
    fun createDefaultNotice(code: String, language: Language): NetworkFailureNotice =
        createNotice(code, language, retry = true)
}
