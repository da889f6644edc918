// Stand-in for CameraX (androidx.camera), which no registry serves here;
// picks a camera by the way it faces.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
