// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// counts what the apps write into the tun the platform opened. It reads the packets through its
// own descriptor (/proc/self/fd/N) on a background thread and drops them, until it is closed: nothing
// is routed, so nothing comes back and downlink stays zero. A descriptor that cannot be read counts
// nothing.
package io.nekohasekai.libbox;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicLong;

final class TunTraffic {
    private static final long POLL_MILLIS = 50;
    private final AtomicLong uplinkTotal = new AtomicLong();
    private FileChannel channel;
    private boolean closed;

    TunTraffic(int fd) {
        if (fd >= 0) {
            // Opening a pipe whose writer is gone would block, so even the open runs off the caller's thread.
            Thread reader = new Thread(() -> read(fd), "libbox-tun-" + fd);
            reader.setDaemon(true);
            reader.start();
        }
    }

    long uplinkTotal() {
        return uplinkTotal.get();
    }

    long downlinkTotal() {
        return 0;
    }

    void close() {
        FileChannel open;
        synchronized (this) {
            closed = true;
            open = channel;
            channel = null;
        }
        closeQuietly(open);
    }

    private void read(int fd) {
        FileChannel opened;
        try {
            opened = new FileInputStream("/proc/self/fd/" + fd).getChannel();
        } catch (IOException | SecurityException e) {
            return;
        }
        synchronized (this) {
            if (closed) {
                closeQuietly(opened);
                return;
            }
            channel = opened;
        }
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        try {
            while (true) {
                int count = opened.read(buffer);
                if (count > 0) {
                    uplinkTotal.addAndGet(count);
                    buffer.clear();
                } else if (count < 0) {
                    // A tun has no end: past what was written so far (a file-backed descriptor ends
                    // there), the reader waits for more until close().
                    synchronized (this) {
                        if (closed) {
                            break;
                        }
                    }
                    Thread.sleep(POLL_MILLIS);
                }
            }
        } catch (IOException | InterruptedException e) {
            // Closed by close(), or the descriptor went away: counting stops.
        } finally {
            closeQuietly(opened);
        }
    }

    private static void closeQuietly(FileChannel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException ignored) {
            // Nothing more to release.
        }
    }
}
