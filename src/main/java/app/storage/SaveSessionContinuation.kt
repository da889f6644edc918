package app.storage

import app.model.GroupedServerSnapshot

/**
 * Writes the snapshot as JSON, then stores the given contents in the sidecar file
 * or deletes that file when there are none.
 */
internal fun ServerSnapshotStore.saveSnapshot(snapshot: GroupedServerSnapshot, contents: String?) {
    // The snapshot is written before the sidecar, so a failure here leaves the sidecar as it was.
    snapshotFile.writeText(json.encodeToString(GroupedServerSnapshot.serializer(), snapshot))
    val existingExtra = sidecarFile
    if (contents != null) {
        existingExtra.writeText(contents)
    } else {
        // Null contents removes the sidecar file.
        existingExtra.delete()
    }
}
