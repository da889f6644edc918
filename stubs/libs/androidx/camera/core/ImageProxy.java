// Stand-in for CameraX (androidx.camera), which no registry serves here;
// one camera frame handed to an analyzer. With no camera no frame ever exists.
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();
}
