/*
 * Singleton function object whose invoke always returns null.
 */
package app.fallback

internal object NullSupplier : () -> Any? {
    override fun invoke(): Any? = null
}
