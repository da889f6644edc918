/*
 * Sorts the section whose key is "dedicated_nodes" before every other section; any two other
 * sections compare as equal.
 */
package app.model

internal class DedicatedNodesFirstComparator : Comparator<Section> {
    override fun compare(a: Section, b: Section): Int {
        val aDedicated = a.key == "dedicated_nodes"
        val bDedicated = b.key == "dedicated_nodes"
        return compareValues(bDedicated, aDedicated)
    }
}
