/*
 * Exception that carries a ConnectivityStatus value for whoever catches it.
 */
package app.bootstrap

class BootstrapStateException(
    val state: ConnectivityStatus
) : Exception()
