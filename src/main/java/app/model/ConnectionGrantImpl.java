/*
 * Abstract class declaring no members, so concrete subclasses implement whatever ConnectionGrant
 * requires.
 */
package app.model;

public abstract class ConnectionGrantImpl implements ConnectionGrant {
}
