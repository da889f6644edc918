/*
 * A Runnable with two jobs picked by kind. Kind 0 schedules on a VpnSession a ServiceRestartTask
 * that reconnects only if that session is still current, and kind 1 forwards a capture-start event
 * to the camera callback held in field b of a t.g holder. Fields are shared across kinds and cast
 * back in run.
 */
package app.vpn;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Parcelable;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

import java.util.concurrent.atomic.AtomicLong;

import tunnel.VpnSession;

public final class CaptureStartTask implements Runnable {
    public final int kind;
    public final long frameNumber;
    public final long timestamp;
    public final Object target;
    public final Object session;
    public final Parcelable request;

    /**
     * For kind 0 the intent is stored in request and the service in session, and frameNumber holds
     * the scheduling delay.
     */
    public CaptureStartTask(VpnSession vpnSession, long frameNumber, EltetoVpnService eltetoVpnService, long timestamp, Intent intent) {
        this.kind = 0;
        this.target = vpnSession;
        this.frameNumber = frameNumber;
        this.session = eltetoVpnService;
        this.timestamp = timestamp;
        this.request = intent;
    }

    public CaptureStartTask(t.g callbackHolder, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, long frameNumber, long timestamp) {
        this.kind = 1;
        this.target = callbackHolder;
        this.session = cameraCaptureSession;
        this.request = captureRequest;
        this.frameNumber = frameNumber;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        long timestamp = this.timestamp;
        Parcelable parcelable = this.request;
        Object session = this.session;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = EltetoVpnService.generationCounter;
                EltetoVpnService service = (EltetoVpnService) session;
                Intent intent = (Intent) parcelable;
                VpnSession vpnSession = (VpnSession) target;
                long frameNumber = this.frameNumber;
                // Argument order matters: this.timestamp becomes the restart task's token, and
                // frameNumber serves both as the delay and as the restart's timestamp, which is
                // later stored in lastStartGeneration.
                vpnSession.schedule(frameNumber, new ServiceRestartTask(service, vpnSession, timestamp, frameNumber, intent, 0));
                break;
            default:
                ((CameraCaptureSession.CaptureCallback) ((t.g) target).b).onCaptureStarted((CameraCaptureSession) session, (CaptureRequest) parcelable, this.frameNumber, timestamp);
                break;
        }
    }
}
