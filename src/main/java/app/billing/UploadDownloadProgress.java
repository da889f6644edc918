/*
 * Reports one speed sample, together with its progress fraction, to
 * SpeedTestRepository.reportProgress for the stored DelegatingInvoker. Kind chooses between upload
 * and download. It matches ProgressCallback, except that the fraction comes from the caller rather
 * than being fixed.
 */
package app.billing;

import app.session2.DelegatingInvoker;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UploadDownloadProgress implements Function2 {

    /** 0 reports upload progress, any other value download progress. */
    public final int kind;

    /**
     * The repository that receives each report, and the DelegatingInvoker it reports for; both are
     * set once in the constructor.
     */
    public final SpeedTestRepository reporter;

    public final DelegatingInvoker target;

    public UploadDownloadProgress(SpeedTestRepository speedTestRepository, DelegatingInvoker delegatingInvoker, int i) {
        this.kind = i;
        this.reporter = speedTestRepository;
        this.target = delegatingInvoker;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        SpeedTestRepository speedTestRepository = this.reporter;
        DelegatingInvoker delegatingInvoker = this.target;
        switch (i) {
            case 0:
                // The first argument must be a Double and the second a Float; a wrong type throws
                // ClassCastException, and null throws when it is unboxed.
                double doubleValue = ((Double) obj).doubleValue();
                float floatValue = ((Float) obj2).floatValue();
                // For upload, the caller's fraction is passed on unchanged, and the speed is
                // repeated in the last optional slot, with 240 passed as given.
                SpeedTestRepository.reportProgress(speedTestRepository, delegatingInvoker, TransferDirection.UPLOAD, floatValue, doubleValue, null, null, null, null, Double.valueOf(doubleValue), 240);
                return Unit.INSTANCE;
            default:
                double doubleValue2 = ((Double) obj).doubleValue();
                float floatValue2 = ((Float) obj2).floatValue();
                // For download, the speed is repeated in the slot before the last instead, with
                // 368 passed unchanged; for example, (12.5, 0.4f) reports DOWNLOAD at 0.4 with
                // 12.5 in both places.
                SpeedTestRepository.reportProgress(speedTestRepository, delegatingInvoker, TransferDirection.DOWNLOAD, floatValue2, doubleValue2, null, null, null, Double.valueOf(doubleValue2), null, 368);
                return Unit.INSTANCE;
        }
    }
}
