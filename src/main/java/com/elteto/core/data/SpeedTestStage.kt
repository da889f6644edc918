/*
 * Phases of a speed test, carried in SpeedTestProgress.stage.
 */
package com.elteto.core.data

enum class SpeedTestStage {
    PREPARING,
    PING,
    DOWNLOAD,
    UPLOAD
}
