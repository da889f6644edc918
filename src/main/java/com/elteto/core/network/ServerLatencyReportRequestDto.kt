/*
 * Request body carrying a batch of server latency reports with the sending platform's name.
 * @EncodeDefault makes the platform field appear in the output even when it keeps its default
 * value, which kotlinx.serialization would otherwise leave out.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ServerLatencyReportRequestDto(
    @EncodeDefault
    val platform: String = "android",
    val reports: List<ServerLatencyReportDto> = emptyList()
)
