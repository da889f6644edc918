/*
 * Turns a single Double speed sample into a call to SpeedTestRepository.reportProgress for the
 * stored DelegatingInvoker, choosing upload or download by kind. The progress fraction is fixed
 * rather than passed in: 1.0 for upload and 0.7 for download.
 */
package app.billing;

import app.session2.DelegatingInvoker;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressCallback implements Function1 {

    /** 0 reports upload progress, any other value download progress. */
    public final int kind;

    /**
     * The repository that receives each report, and the DelegatingInvoker it reports for; both are
     * fixed at construction.
     */
    public final SpeedTestRepository reporter;

    public final DelegatingInvoker target;

    public ProgressCallback(SpeedTestRepository speedTestRepository, DelegatingInvoker delegatingInvoker, int i) {
        this.kind = i;
        this.reporter = speedTestRepository;
        this.target = delegatingInvoker;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        SpeedTestRepository speedTestRepository = this.reporter;
        DelegatingInvoker delegatingInvoker = this.target;
        switch (i) {
            case 0:
                // The argument must be a Double: any other type fails the cast with
                // ClassCastException, and null fails when it is unboxed.
                double doubleValue = ((Double) obj).doubleValue();
                // For upload, the sample is passed as the current value and again in the last
                // optional slot; the trailing 240 is passed to reportProgress as given.
                SpeedTestRepository.reportProgress(speedTestRepository, delegatingInvoker, TransferDirection.UPLOAD, 1.0f, doubleValue, null, null, null, null, Double.valueOf(doubleValue), 240);
                return Unit.INSTANCE;
            default:
                double doubleValue2 = ((Double) obj).doubleValue();
                // For download, the same sample goes in the slot before the last instead, and 368
                // is passed with it unchanged.
                SpeedTestRepository.reportProgress(speedTestRepository, delegatingInvoker, TransferDirection.DOWNLOAD, 0.7f, doubleValue2, null, null, null, Double.valueOf(doubleValue2), null, 368);
                return Unit.INSTANCE;
        }
    }
}
