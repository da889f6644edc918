// Stand-in for CameraX (androidx.camera), which no registry serves here;
// the base of what can be bound to a camera.
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }
}
