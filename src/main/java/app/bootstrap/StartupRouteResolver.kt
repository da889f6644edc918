/*
 * Picks the first screen at startup. It reads the app language, publishes a localized "preparing"
 * status, then checks privacy acceptance and onboarding completion in turn; each failed check
 * publishes a blocked state and returns. Past both checks it restores the session, reads the
 * cached server list, publishes the home state and starts a reconnect. That reconnect asks for a
 * guest bootstrap only when the session is LoggedOutState. Any exception other than cancellation
 * goes to handleFailure without reconnect.
 */
package app.bootstrap

import app.model.LoggedOutState
import app.update.bootstrapBlockedState
import app.update.homeBootstrapState
import app.update.logBootstrap
import app.update.pickLocalizedMessage
import app.update.sessionStateLabel
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first

class StartupRouteResolver(private val controller: BootstrapViewModel) {
    suspend fun resolve() {
        val deps = controller.dependencies
        try {
            val language = deps.appPreferencesStore.appLanguage.first()
            // first() suspends, so this check keeps a cancelled resolver from writing state
            // afterwards.
            coroutineContext.ensureActive()
            controller.logTag = language
            logBootstrap("start", "appLanguage=$language")

            val stateFlow = controller.stateFlow
            stateFlow.value = BootstrapUiState(
                destination = null,
                statusLine = pickLocalizedMessage(
                    language,
                    "Preparing startup flow",
                    "جارٍ تجهيز مسار البدء",
                    "正在准备启动流程",
                    "در حال آماده‌سازی مسیر شروع",
                    "Başlangıç akışı hazırlanıyor",
                ),
                sessionSummary = null,
                serverCount = 0,
                errorMessage = null,
            )

            val accepted = deps.appPreferencesStore.privacyAccepted.first()
            logBootstrap("privacy_gate", "accepted=$accepted")
            if (!accepted) {
                // onboardingReady=false marks the privacy gate, while the onboarding gate below
                // passes true to the same builder.
                stateFlow.value = bootstrapBlockedState(language = language, onboardingReady = false)
                logBootstrap("route_resolved", "destination=privacy")
                return
            }

            val completed = deps.appPreferencesStore.onboardingCompleted.first()
            logBootstrap("onboarding_gate", "completed=$completed")
            if (!completed) {
                stateFlow.value = bootstrapBlockedState(language = language, onboardingReady = true)
                logBootstrap("route_resolved", "destination=onboarding")
                return
            }

            logBootstrap("session_restore", "start")
            // The session must be restored before sessionState is read, because that value picks
            // the home state and the reconnect mode.
            deps.sessionRepository.restoreSession()
            val session = deps.sessionRepository.sessionState.value
            logBootstrap("session_restore", "complete state=${sessionStateLabel(session)}")

            val list = deps.serverRepository.fetchOutput()
            // The server fetch suspends too, so cancellation is checked again before the home
            // state is published.
            coroutineContext.ensureActive()
            logBootstrap("server_cache_restore", "count=${list.size}")
            val state = homeBootstrapState(
                language = language,
                session = session,
                serverCount = list.size,
            )
            stateFlow.value = state

            // A logged-out session asks the reconnect to start a guest bootstrap; any other
            // session reconnects with that flag false.
            if (session == LoggedOutState) {
                controller.launchReconnect(startGuestBootstrapWhenRemote = true)
                logBootstrap(
                    "route_resolved",
                    "destination=home session=guest_bootstrap_pending serverCount=${state.serverCount}",
                )
                return
            }

            controller.launchReconnect(startGuestBootstrapWhenRemote = false)
            logBootstrap(
                "route_resolved",
                "destination=home session=${sessionStateLabel(session)} serverCount=${list.size} refresh=background",
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            coroutineContext.ensureActive()
            // shouldReconnect is false here, unlike the generic catch in the sync pass.
            controller.handleFailure(error, shouldReconnect = false)
        }
    }
}
