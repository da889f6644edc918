package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import app.model.CommunicationPreferences
import app.model.CommunicationPreferencesChange
import app.model.PreferenceConflictException
import repository.PreferencesWrite
import app.network.dto.RequestSessionSnapshot

/**
 * Saves a preferences change. On success the saved preferences are published and stored in the
 * state. On a conflict the server's current preferences, if any, are published and the change is
 * kept as pending; other failures store a resolved error message.
 */
class SyncCoroutine2(
    val owner: AccountOwner,
    val request: RequestSessionSnapshot,
    val initialResult: CommunicationPreferences,
    val parameters: CommunicationPreferencesChange,
) {
    suspend fun run(scope: CoroutineScope) {
        // The write check is repeated before every state write and after each outside call, since
        // each one may suspend.
        owner.checkWriteResult(request)
        // Clearing the pending change here keeps it from showing as pending while it saves.
        owner.stateFlow.value = owner.stateFlow.value.copy(
            preferencesSaving = true,
            preferencesPending = null,
        )

        val deps = owner.dependencies
        val repository = deps.preferencesRepository

        // runCatching sends any thrown failure, including cancellation, to the onFailure branch.
        val result: Result<CommunicationPreferences> = runCatching {
            withContext(
                repository.dispatchers.io,
                PreferencesWrite(repository, initialResult.id, parameters),
            ) as CommunicationPreferences
        }

        // Both branches publish before writing state; without a server copy, failure keeps the
        // current profile.
        result.fold(
            onSuccess = {
                owner.checkWriteResult(request)
                deps.profileUpdated(it)
                owner.checkWriteResult(request)
                owner.stateFlow.value = owner.stateFlow.value.copy(
                    profile = it,
                    preferencesSaving = false,
                    preferencesSyncError = null,
                )
            },
            onFailure = {
                owner.checkWriteResult(request)
                val conflict = it as? PreferenceConflictException
                val end = conflict?.current
                if (end != null) deps.profileUpdated(end)
                owner.checkWriteResult(request)
                // A conflict keeps the change pending instead of reporting an error.
                val error = if (conflict != null) null else owner.resolveError(it, request)
                val current = owner.stateFlow.value
                owner.stateFlow.value = current.copy(
                    profile = end ?: owner.stateFlow.value.profile,
                    preferencesSaving = false,
                    preferencesPending = if (conflict != null) parameters else null,
                    preferencesSyncError = error,
                )
            },
        )
    }
}
