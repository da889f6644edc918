/*
 * Immutable tag that pairs a RecoveryManager with the generation and sequence of one attempt.
 * RecoveryRetryJob hands it to the connector callback.
 */
package app.vpn;

public final class RecoveryToken {
    public final RecoveryManager manager;
    public final long generation;
    public final long sequence;

    public RecoveryToken(RecoveryManager manager, long generation, long sequence) {
        this.manager = manager;
        this.generation = generation;
        this.sequence = sequence;
    }
}
