/*
 * Asks for the camera permission through the captured launcher inside a suspend block that create
 * rebuilds for each run. invoke makes a fresh copy from the scope and continuation, runs
 * invokeSuspend at once and returns v6.D_2.a, and no branch suspends. The granted and requested
 * holders are shared with whoever created the block, and their values decide whether the launcher
 * is called.
 */
package app.session2;

public final class CameraPermissionSuspendLambda extends B6.j_2 implements J6.d_2 {

    public final f.h_2 $launcher;
    public final u0.V_2 $granted;
    public final u0.V_2 $requested;

    public CameraPermissionSuspendLambda(f.h_2 launcher, u0.V_2 granted, u0.V_2 requested, z6.c_2 continuation) {
        super(2, continuation);
        this.$launcher = launcher;
        this.$granted = granted;
        this.$requested = requested;
    }

    @Override
    public final z6.c_2 create(Object obj, z6.c_2 continuation) {
        u0.V_2 granted = this.$granted;
        u0.V_2 requested = this.$requested;
        return new CameraPermissionSuspendLambda(this.$launcher, granted, requested, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CameraPermissionSuspendLambda suspendLambda = (CameraPermissionSuspendLambda) create((U6.B_2) obj, (z6.c_2) obj2);
        v6.D_2 unit = v6.D_2.a;
        suspendLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        A6.a_2 coroutineSuspended = A6.a_2.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        // ask for the camera only once, and only while it is not granted
        if (!(Boolean) this.$granted.getValue()) {
            u0.V_2 requested = this.$requested;
            if (!(Boolean) requested.getValue()) {
                // requested is set before the launcher is called, so a rerun of this block while
                // the request is still open does not launch a second request.
                requested.setValue(Boolean.TRUE);
                this.$launcher.a("android.permission.CAMERA");
            }
        }
        return v6.D_2.a;
    }
}
