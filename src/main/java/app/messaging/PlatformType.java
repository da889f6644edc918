/*
 * Platform kinds, each holding a fixed int number that a() returns for c_2.
 */
package app.messaging;

import d5.c_2;

public enum PlatformType implements c_2 {
    UNKNOWN_OS(0),
    ANDROID(1),
    IOS(2),
    WEB(3);
    
    public final int number;

    PlatformType(int number) {
        this.number = number;
    }

    @Override
    public int a() {
        return this.number;
    }
}
