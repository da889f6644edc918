/*
 * Message event kinds, each holding a fixed int number that a() returns for c_2.
 */
package app.messaging;

import d5.c_2;

public enum MessageEventType implements c_2 {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);
    
    public final int number;

    MessageEventType(int number) {
        this.number = number;
    }

    @Override
    public int a() {
        return this.number;
    }
}
