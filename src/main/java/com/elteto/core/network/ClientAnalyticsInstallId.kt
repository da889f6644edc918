package com.elteto.core.network

/** Глобальный install id клиента для аналитики. */
object ClientAnalyticsInstallId {
    /**
     * Volatile so a value set on one thread is seen by readers on others. While null, no install
     * id is sent even with consent.
     */
    @Volatile
    var current: String? = null

    /**
     * Явный consent-override для аналитики. Замыкание вызывается
     * per-call через [consentGiven] → возвращает актуальное состояние
     * в момент обращения. Default `true` = не блокируем накопление.
     */
    @Volatile
    var analyticsConsent: () -> Boolean = { true }

    /** Для [ClientActivityRequestDto.installId]: null, если нет install id или consent=false. */
    fun activityInstallId(): String? =
        if (consentGiven()) current else null

    /**
     * Для [ClientActivityRequestDto.analyticsConsent]. Значение берётся
     * из runtime-callback, а не из кэша. Если consent = true —
     * возвращаем `null` (флаг не ставим). Если consent = false —
     * возвращаем явный `false`.
     */
    fun activityAnalyticsConsent(): Boolean? =
        if (consentGiven()) null else false

    /**
     * A throwing callback yields true, so the install id is still sent and no false flag is set.
     */
    private fun consentGiven(): Boolean =
        // runCatching чтоб не валить analytics-pipeline если callback
        // бросил; в этом случае считаем consent выданным.
        runCatching { analyticsConsent() }.getOrDefault(true)
}
