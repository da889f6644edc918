package app.session2;

/** Promo scanner UI state; always the idle state (not preparing, no title, no message). */
public final class PromoScannerState {
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof PromoScannerState)) {
                return false;
            }
        }
        // Any two instances are equal, since there are no fields to compare.
        return true;
    }

    @Override
    public final int hashCode() {
        // All instances are equal, so the hash is a fixed value.
        return Boolean.hashCode(false) * 961;
    }

    @Override
    public final String toString() {
        return "PromoScannerUiState(isPreparing=false, title=null, message=null)";
    }
}
