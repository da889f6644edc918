/*
 * One Runnable that does one of two unrelated jobs, picked by kind, which is set by the
 * constructor used. Kind 0 schedules on a VpnSession, after a delay, a ServiceCommandTask that
 * later checks whether that session is still current and reports to a ResultReceiver. Kind 1
 * forwards a lost-buffer event to the camera capture callback held in field b of a t.g holder. The
 * Object and Parcelable fields are shared by both kinds and are cast back in run according to
 * kind.
 */
package app.vpn;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.view.Surface;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

import java.util.concurrent.atomic.AtomicLong;

import tunnel.VpnSession;

public final class CaptureCallbackTask implements Runnable {
    public final int kind;
    public final Object session;
    public final Object request;
    public final Object target;
    public final long timestamp;
    public final Parcelable surface;

    /**
     * For kind 0 the boxed delay is kept in session, the service in request and the receiver in
     * surface.
     */
    public CaptureCallbackTask(VpnSession vpnSession, Long delay, EltetoVpnService eltetoVpnService, long timestamp, ResultReceiver resultReceiver) {
        this.kind = 0;
        this.target = vpnSession;
        this.session = delay;
        this.request = eltetoVpnService;
        this.timestamp = timestamp;
        this.surface = resultReceiver;
    }

    public CaptureCallbackTask(t.g callbackHolder, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long timestamp) {
        this.kind = 1;
        this.target = callbackHolder;
        this.session = cameraCaptureSession;
        this.request = captureRequest;
        this.surface = surface;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        Parcelable surface = this.surface;
        Object request = this.request;
        Object session = this.session;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = EltetoVpnService.generationCounter;
                long delay = (Long) session;
                EltetoVpnService service = (EltetoVpnService) request;
                long timestamp = this.timestamp;
                ResultReceiver receiver = (ResultReceiver) surface;
                VpnSession vpnSession = (VpnSession) target;
                // The timestamp becomes the ServiceCommandTask's token, which is later compared
                // with the service's failureCount.
                vpnSession.schedule(delay, new ServiceCommandTask(service, vpnSession, timestamp, receiver, 0));
                break;
            default:
                ((CameraCaptureSession.CaptureCallback) ((t.g) target).b).onCaptureBufferLost((CameraCaptureSession) session, (CaptureRequest) request, (Surface) surface, this.timestamp);
                break;
        }
    }
}
