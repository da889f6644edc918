/*
 * Abstract unchecked exception type extending IllegalStateException, declaring no members of its
 * own.
 */
package app.session2;

abstract class AbstractPlaybackError extends IllegalStateException {
}
