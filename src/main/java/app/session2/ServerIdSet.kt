/*
 * Insertion-ordered server ids seeded with the first id, plus a counter starting at zero.
 */
package app.session2

import java.util.LinkedHashSet

class ServerIdSet(val firstServerId: String) {
    var count: Int = 0

    val serverIds: LinkedHashSet<String> = linkedSetOf(firstServerId)
}
