/*
 * Value key pairing an image vector with config flags, so two keys match only when both fields are
 * equal, for hash-based lookups.
 */
package app.cache.keys

import vector.ImageVector

class ImageVectorCacheKey(
    val imageVector: ImageVector,
    val configFlags: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageVectorCacheKey) return false
        return imageVector == other.imageVector && configFlags == other.configFlags
    }

    /**
     * Hash is vector hash times 31 plus flags, consistent with equals.
     */
    override fun hashCode(): Int = imageVector.hashCode() * 31 + configFlags

    override fun toString(): String = "ImageVectorEntry(imageVector=$imageVector, configFlags=$configFlags)"
}
