// Stand-in for CameraX (androidx.camera), which no registry serves here;
// what is known about one frame. With no camera no frame ever exists.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
