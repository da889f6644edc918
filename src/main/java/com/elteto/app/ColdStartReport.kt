package com.elteto.app

/**
 * Завершённый замер холодного старта. Все поля — времена в миллисекундах.
 */
data class ColdStartReport(
    /** Начало процесса приложения (`Process.getStartUptimeMillis`). */
    val t0: Long,
    /** Старт анимации заставки. Null, когда заставка пропущена. */
    val t1: Long?,
    /** Конец анимации заставки. Null, когда заставка пропущена. */
    val t2: Long?,
    /** Первый кадр главного экрана, но не раньше конца заставки. */
    val t3: Long,
) {
    // Длительность заставки и время старта без неё.
    val brandMillis: Long = if (t1 != null && t2 != null) t2 - t1 else 0
    /**
     * Example: t0=100, t1=200, t2=700, t3=900 gives brand=500 and j01=300, the start time with the
     * splash removed.
     */
    val j01Millis: Long = t3 - t0 - brandMillis

    /** Единая строка структурированного лога. */
    fun logLine(): String = "cold_start t0=$t0 t1=${t1 ?: "-"} t2=${t2 ?: "-"} t3=$t3 brand=$brandMillis j01=$j01Millis"
}
