/*
 * Runs one speed test and mirrors its lifecycle into the home view model's state flow. It first
 * clears every result field and enters PREPARING, then runs ConnectionQualityTask on the IO
 * dispatcher with progress forwarded to applyProgressUpdate. Next it loads account info and writes
 * the final figures. Failures move the state to FAILED with a message, cancellation is rethrown,
 * and refreshJob is cleared in every outcome.
 */
package app.session2

import app.billing.ConnectionQualityTask
import app.main.createVpnStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class SpeedTestRunJob(
    private val viewModel: HomeViewModel,
    private val request: SpeedTestConnectionSnapshot
) {
    suspend fun run() {
        // All figures are zeroed before work starts so results from a previous run are not shown
        // during this one; progress starts at 0.04, not 0.
        viewModel.state.update {
            it.copy(
                isRunning = true,
                phase = SpeedTestPhase.PREPARING,
                currentSpeedMbps = 0.0,
                progressFraction = 0.04f,
                errorMessage = null,
                downloadMbps = 0.0,
                uploadMbps = 0.0,
                latencyMs = 0.0,
                jitterMs = 0.0,
                packetLossPercent = 0.0,
                qualityScore = 0,
                privacyCheck = null
            )
        }
        try {
            val result = withContext(viewModel.dependencies.accountRepository.dispatchers.io) {
                ConnectionQualityTask(
                    context = viewModel.dependencies.accountRepository,
                    onProgress = viewModel::applyProgressUpdate,
                    session = request.testContext
                ).run()
            }
            // loadAccount runs after the test and inside the try, so if it throws, the measured
            // results are dropped and the FAILED branch runs instead.
            val ipInfo = viewModel.loadAccount()

            // The displayed speed prefers upload: upload 0.0 with download 85.2 shows 85.2, while
            // upload 12.5 shows 12.5. privacyCheck is rebuilt from the state's current connection
            // and DNS setting.
            viewModel.state.update {
                it.copy(
                    isRunning = false,
                    phase = SpeedTestPhase.COMPLETE,
                    progressFraction = 1f,
                    latest = result,
                    downloadMbps = result.downloadMbps,
                    uploadMbps = result.uploadMbps,
                    latencyMs = result.latencyMs,
                    jitterMs = result.jitterMs,
                    packetLossPercent = result.packetLossPercent,
                    qualityScore = result.qualityScore,
                    // Keep the previous IP info when the lookup returned nothing
                    ipInfo = ipInfo ?: it.ipInfo,
                    privacyCheck = createVpnStatus(
                        it.currentState,
                        it.dnsProtectionEnabled
                    ),
                    currentSpeedMbps = result.uploadMbps.takeIf { speed -> speed > 0.0 } ?: result.downloadMbps,
                    errorMessage = null
                )
            }
        } catch (error: CancellationException) {
            // Rethrown before the general catch so a cancelled test is not reported as FAILED and
            // the coroutine still stops.
            throw error
        } catch (error: Throwable) {
            // The localized fallback text is used only when the exception carries no message.
            viewModel.state.update {
                it.copy(
                    isRunning = false,
                    phase = SpeedTestPhase.FAILED,
                    currentSpeedMbps = 0.0,
                    progressFraction = 0f,
                    errorMessage = error.message ?: appText(
                        viewModel.themeMode,
                        "Speed test failed.",
                        "فشل اختبار السرعة.",
                        "测速失败。",
                        "تست سرعت ناموفق بود.",
                        "Hız testi başarısız oldu."
                    )
                )
            }
        } finally {
            // Runs after success, failure and cancellation alike, so refreshJob is null whenever
            // run has finished.
            viewModel.refreshJob = null
        }
    }
}
