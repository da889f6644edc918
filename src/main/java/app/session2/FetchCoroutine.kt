package app.session2

import kotlinx.coroutines.withContext
import repository.LookupCall
import repository.LookupTask

/** Runs the lookup for a query on the repository's dispatcher and returns its result. */
class FetchCoroutine(val owner: SessionController) {
    suspend fun run(query: String): Any? {
        // The repository is read on each call, so a replaced repository serves later lookups.
        val repository = owner.lookupRepository.value
        val call = LookupCall(repository, query)
        return withContext(repository.dispatchers.io, LookupTask(call))
    }
}
