package app.session2

import kotlinx.serialization.Serializable

/// Результат проверки одного адреса.
@Serializable
data class ProbeTargetResult(
    /// Проверенный адрес.
    val url: String,
    /// Проверка прошла успешно.
    val success: Boolean,
    /// Длительность проверки в миллисекундах.
    val elapsedMillis: Long,
)
