package app.storage

import kotlinx.coroutines.sync.withLock

internal suspend fun FileStateStore.deleteFile() {
    // Deleting a missing file is a no-op. Later reads then return the default state.
    mutex.withLock {
        if (file.exists()) file.delete()
    }
}
