// Stand-in for CameraX (androidx.camera), which no registry serves here;
// one camera frame handed to an analyzer. With no camera no frame ever exists.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    /** The frame's image, as the real CameraX hands it to ML Kit. */
    Image getImage();

    ImageInfo getImageInfo();
}
