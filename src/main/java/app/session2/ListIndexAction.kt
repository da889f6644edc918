package app.session2

/**
 * Every kind performs the same lookup, so kind does not change the outcome.
 */
class ListIndexAction<T>(
    val kind: Int,
    val items: List<T>,
        ) : (Int) -> Any? {
    // Reads the item at the index (failing on a bad index) and reports no content type.
    override fun invoke(index: Int): Any? {
        when (kind) {
            0 -> items[index]
            1 -> items[index]
            2 -> items[index]
            else -> items[index]
        }
        return null
    }
}
