/*
 * Abstract package-private subtype of IllegalStateException, so handlers for IllegalStateException
 * also catch its subclasses.
 */
package app.session2;

abstract class IllegalStateFailure extends IllegalStateException {}
