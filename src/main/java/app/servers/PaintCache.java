/*
 * Process-wide holder created once when the class loads: a singleton INSTANCE, one shared android
 * Paint and a ConcurrentHashMap.
 */
package app.servers;

import android.graphics.Paint;

import java.util.concurrent.ConcurrentHashMap;

public final class PaintCache
{
    public static final PaintCache INSTANCE;
    public static final Paint paint;
    public static final ConcurrentHashMap cache;
    
    static {
        INSTANCE = new PaintCache();
        paint = new Paint();
        cache = new ConcurrentHashMap<>();
    }
}
