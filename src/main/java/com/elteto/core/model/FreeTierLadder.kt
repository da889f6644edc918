/*
 * Maps the elapsed time of an automatic connection attempt on free routes to one of four progress
 * stages and their localized copy. It also holds fixed localized strings for failure, VIP and
 * fair-use messages. stageBoundaries turns the soft-notice time and total budget into three
 * nondecreasing cut points. stage and nextBoundary recompute those cut points on every call, so
 * nothing is kept between calls. Every copy entry carries English, Arabic, Chinese, Persian and
 * Turkish text.
 */
package com.elteto.core.model

/**
 * Progress copy for an automatic connection attempt on free routes.
 *
 * Pure time boundaries so the loading copy progression is deterministic and
 * testable; the view layer feeds elapsed time in and renders the matching copy.
 */
object FreeTierLadder {
    /** Copy changes 10 seconds into an automatic connection attempt. */
    const val SEARCHING_AFTER_MS = 10_000L

    /**
     * Elapsed-time boundaries at which the stage advances to SEARCHING, BUSY
     * and ALMOST_DONE. The soft notice is clamped into the total budget.
     */
    fun stageBoundaries(softNoticeMillis: Long, totalBudgetMillis: Long): List<Long> {
        // coerceIn pins the soft notice inside 0..totalBudgetMillis, so 120000 with a 90000 budget
        // becomes 90000; a negative budget makes coerceIn throw IllegalArgumentException.
        val softNotice = softNoticeMillis.coerceIn(0L, totalBudgetMillis)
        // This is never later than softNotice, which keeps the list ordered; a 5000 soft notice
        // gives 5000 here, leaving SEARCHING with zero width.
        val searching = minOf(SEARCHING_AFTER_MS, softNotice)
        // This is at least softNotice and otherwise two thirds of the budget by integer division:
        // soft notice 30000 with budget 90000 gives 60000, so the boundaries are [10000, 30000,
        // 60000].
        val almostDone = maxOf(softNotice, 2 * totalBudgetMillis / 3)
        return listOf(searching, softNotice, almostDone)
    }

    /**
     * The boundaries are recomputed on each call, so stage and nextBoundary only agree when both
     * get the same soft notice and budget.
     */
    fun stage(elapsedMillis: Long, softNoticeMillis: Long, totalBudgetMillis: Long): AutomaticProgressStage {
        val boundaries = stageBoundaries(softNoticeMillis, totalBudgetMillis)
        // Boundaries are tested from the last one down, so when two are equal the later stage wins
        // and the earlier one is skipped; elapsed 45000 with [10000, 30000, 60000] yields BUSY.
        return when {
            elapsedMillis >= boundaries[2] -> AutomaticProgressStage.ALMOST_DONE
            elapsedMillis >= boundaries[1] -> AutomaticProgressStage.BUSY
            elapsedMillis >= boundaries[0] -> AutomaticProgressStage.SEARCHING
            else -> AutomaticProgressStage.CONNECTING
        }
    }

    /**
     * The next elapsed-time boundary after [elapsedMillis], or null once the
     * ladder is already in its final stage.
     */
    fun nextBoundary(elapsedMillis: Long, softNoticeMillis: Long, totalBudgetMillis: Long): Long? {
        // Because the boundaries are nondecreasing, the first one above elapsedMillis is the
        // nearest: elapsed 45000 gives 60000, and elapsed 10000 gives 30000, since the comparison
        // is strict.
        for (boundary in stageBoundaries(softNoticeMillis, totalBudgetMillis)) {
            if (boundary > elapsedMillis) return boundary
        }
        // This is reached once elapsedMillis is at or past the ALMOST_DONE boundary, which is the
        // same point where stage stops changing.
        return null
    }

    /**
     * The when has no else branch, so any new stage value needs its own copy here.
     */
    fun stageText(stage: AutomaticProgressStage): LadderCopy = when (stage) {
        AutomaticProgressStage.CONNECTING -> LadderCopy(
            en = "Connecting…",
            ar = "جارٍ الاتصال…",
            zh = "正在连接…",
            fa = "در حال اتصال…",
            tr = "Bağlanıyor…",
        )
        AutomaticProgressStage.SEARCHING -> LadderCopy(
            en = "Finding an available route for you…",
            ar = "نبحث لك عن مسار متاح…",
            zh = "正在为你寻找可用线路…",
            fa = "در حال یافتن مسیر در دسترس برای شما…",
            tr = "Sizin için kullanılabilir bir rota aranıyor…",
        )
        AutomaticProgressStage.BUSY -> LadderCopy(
            en = "The network is busy right now. We're still trying, please wait…",
            ar = "الشبكة مزدحمة حاليًا. ما زلنا نحاول، يرجى الانتظار…",
            zh = "当前网络较忙，我们还在继续尝试，请稍候…",
            fa = "شبکه در حال حاضر شلوغ است. همچنان در حال تلاشیم، لطفاً صبر کنید…",
            tr = "Ağ şu anda yoğun. Denemeye devam ediyoruz, lütfen bekleyin…",
        )
        AutomaticProgressStage.ALMOST_DONE -> LadderCopy(
            en = "Almost there, trying the last few routes…",
            ar = "اقتربنا، نجرّب آخر المسارات…",
            zh = "快好了，正在尝试最后几条线路…",
            fa = "تقریباً تمام است، در حال امتحان آخرین مسیرها…",
            tr = "Neredeyse tamam, son birkaç rota deneniyor…",
        )
    }

    /**
     * This is fixed copy, not tied to any stage, that contrasts VIP routes with the waiting on
     * free routes.
     */
    val vipEntry = LadderCopy(
        en = "VIP routes can connect right away",
        ar = "مسارات VIP متاحة للاتصال فورًا",
        zh = "VIP 线路可立即连接",
        fa = "مسیرهای VIP فوراً وصل می‌شوند",
        tr = "VIP rotalar hemen bağlanabilir",
    )

    /** Shown when free routes could not be connected. */
    val freeRoutesFailed = LadderCopy(
        en = "Can't connect to free routes right now. Please try again later, or use VIP routes.",
        ar = "يتعذر الاتصال بالمسارات المجانية حاليًا. أعد المحاولة لاحقًا أو استخدم مسارات VIP.",
        zh = "暂时无法连接免费线路，请稍后重试，或使用 VIP 线路。",
        fa = "فعلاً اتصال به مسیرهای رایگان ممکن نیست. بعداً دوباره تلاش کنید یا از مسیرهای VIP استفاده کنید.",
        tr = "Şu anda ücretsiz rotalara bağlanılamıyor. Daha sonra tekrar deneyin veya VIP rotaları kullanın.",
    )

    /**
     * This is shorter copy on the same used-up VIP allowance that fairUseLocked explains in full.
     */
    val fairUseLockedTitle = LadderCopy(
        en = "VIP allowance used up",
        ar = "نفدت حصة VIP",
        zh = "VIP 高速额度已用完",
        fa = "سهمیه VIP تمام شد",
        tr = "VIP kotası doldu",
    )

    /** Shown when the VIP high-speed allowance for the current cycle is used up. */
    val fairUseLocked = LadderCopy(
        en = "Your VIP high-speed allowance for this cycle is used up. " +
            "You can keep using free servers, or upgrade for more allowance.",
        ar = "نفدت حصة VIP عالية السرعة لهذه الدورة. يمكنك مواصلة استخدام " +
            "الخوادم المجانية أو الترقية للحصول على حصة أكبر.",
        zh = "本周期 VIP 高速额度已用完，可继续使用免费节点，或升级获取更多额度。",
        fa = "سهمیه پرسرعت VIP این دوره تمام شده است. می‌توانید از سرورهای " +
            "رایگان استفاده کنید یا برای سهمیه بیشتر ارتقا دهید.",
        tr = "Bu dönemin VIP yüksek hız kotası doldu. Ücretsiz sunucuları " +
            "kullanmaya devam edebilir veya daha fazla kota için yükseltebilirsiniz.",
    )
    val upgrade = LadderCopy(
        en = "Upgrade",
        ar = "ترقية",
        zh = "升级",
        fa = "ارتقا",
        tr = "Yükselt",
    )
    val useFreeServers = LadderCopy(
        en = "Use free servers",
        ar = "استخدم الخوادم المجانية",
        zh = "使用免费节点",
        fa = "استفاده از سرورهای رایگان",
        tr = "Ücretsiz sunucuları kullan",
    )

    /** Shown when a manually chosen route failed; points back to automatic selection. */
    val manualFailureGuide = LadderCopy(
        en = "This route can't connect right now. Turn on automatic selection and we'll find an available route for you.",
        ar = "يتعذر الاتصال بهذا المسار حاليًا. فعّل الاختيار التلقائي وسنجد لك مسارًا متاحًا.",
        zh = "这条线路暂时连不上。开启自动选择，我们会帮你找到可用线路。",
        fa = "این مسیر فعلاً وصل نمی‌شود. انتخاب خودکار را روشن کنید تا یک مسیر در دسترس برایتان پیدا کنیم.",
        tr = "Bu rotaya şu anda bağlanılamıyor. Otomatik seçimi açın, sizin için kullanılabilir bir rota bulalım.",
    )
    val turnOnAutomaticSelection = LadderCopy(
        en = "Turn on automatic selection",
        ar = "تفعيل الاختيار التلقائي",
        zh = "开启自动选择",
        fa = "روشن کردن انتخاب خودکار",
        tr = "Otomatik seçimi aç",
    )
    val upgradeVip = LadderCopy(
        en = "Upgrade to VIP",
        ar = "الترقية إلى VIP",
        zh = "升级 VIP",
        fa = "ارتقا به VIP",
        tr = "VIP'e yükselt",
    )
    val cancel = LadderCopy(
        en = "Cancel",
        ar = "إلغاء",
        zh = "取消",
        fa = "لغو",
        tr = "İptal",
    )
}
