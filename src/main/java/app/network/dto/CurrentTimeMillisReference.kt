/*
 * Supplies a function that reads wall-clock milliseconds afresh on each call.
 */
package app.network.dto

internal fun currentTimeMillisReference(): () -> Long = System::currentTimeMillis
