/*
 * Singleton TelemetryEvent whose eventName always returns the string superseded.
 */
package app.session2;

public final class SupersededState extends TelemetryEvent {
    public static final SupersededState INSTANCE = new SupersededState();

    @Override
    public final String eventName() {
        return "superseded";
    }
}
