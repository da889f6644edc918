/*
 * Immutable ScreenEvent that carries downloaded and total byte counts and is compared by value.
 */
package app.session2;

public final class DownloadProgress implements ScreenEvent {
    public final long downloadedBytes;
    public final long totalBytes;

    public DownloadProgress(long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof DownloadProgress)) {
            return false;
        }
        DownloadProgress other = (DownloadProgress) that;
        return this.downloadedBytes == other.downloadedBytes && this.totalBytes == other.totalBytes;
    }

    @Override
    public int hashCode() {
        // The hash combines both longs as 31 * hash(downloaded) + hash(total), which keeps it
        // consistent with equals. For example, (1, 2) gives 31*1 + 2 = 33.
        return Long.hashCode(this.totalBytes) + (Long.hashCode(this.downloadedBytes) * 31);
    }

    @Override
    public String toString() {
        // The text is labelled Downloading rather than with the class name, e.g.
        // Downloading(downloadedBytes=5, totalBytes=10).
        StringBuilder sb = new StringBuilder("Downloading(downloadedBytes=");
        sb.append(this.downloadedBytes);
        sb.append(", totalBytes=");
        sb.append(this.totalBytes);
        sb.append(")");
        return sb.toString();
    }
}
