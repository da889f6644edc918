/*
 * Message kinds, each holding a fixed int number that a() returns for c_2.
 */
package app.messaging;

import d5.c_2;

public enum MessageType implements c_2 {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3);
    
    public final int number;

    MessageType(int number) {
        this.number = number;
    }

    @Override
    public int a() {
        return this.number;
    }
}
