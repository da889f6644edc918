/*
 * Value object holding six float animation values and a finished flag. Equality and hashing cover
 * all seven fields, and toString lists them in constructor order.
 */
package app.session2;

import app.update.MiscHelpersKt;
import app.vpn.control.LocaleStrings;

/**
 * Animation values of a single splash frame.
 */
public final class SplashFrame {

    public final float alpha;

    public final float checkProgress;

    public final float eyeScaleY;

    public final boolean finished;

    public final float jumpFraction;

    public final float scaleY;

    public final float wordmarkAlpha;

    /**
     * Parameter order (scaleY, jumpFraction, checkProgress, wordmarkAlpha, eyeScaleY, alpha,
     * finished) differs from the field declaration order, so positional callers must follow this
     * list.
     */
    public SplashFrame(float scaleY, float jumpFraction, float checkProgress, float wordmarkAlpha, float eyeScaleY, float alpha, boolean finished) {
        this.scaleY = scaleY;
        this.jumpFraction = jumpFraction;
        this.checkProgress = checkProgress;
        this.wordmarkAlpha = wordmarkAlpha;
        this.eyeScaleY = eyeScaleY;
        this.alpha = alpha;
        this.finished = finished;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SplashFrame)) {
            return false;
        }
        SplashFrame splashFrame = (SplashFrame) obj;
        // Float.compare instead of == makes two NaN values equal and 0.0f differ from -0.0f,
        // matching how Float.hashCode treats those values.
        if (Float.compare(this.scaleY, splashFrame.scaleY) != 0) {
            return false;
        }
        if (Float.compare(this.jumpFraction, splashFrame.jumpFraction) != 0) {
            return false;
        }
        if (Float.compare(this.checkProgress, splashFrame.checkProgress) != 0) {
            return false;
        }
        if (Float.compare(this.wordmarkAlpha, splashFrame.wordmarkAlpha) != 0) {
            return false;
        }
        if (Float.compare(this.eyeScaleY, splashFrame.eyeScaleY) != 0) {
            return false;
        }
        if (Float.compare(this.alpha, splashFrame.alpha) != 0) {
            return false;
        }
        return this.finished == splashFrame.finished;
    }

    public final int hashCode() {
        // Starts from Float.hashCode(scaleY)*31, folds in jumpFraction, checkProgress,
        // wordmarkAlpha, eyeScaleY and alpha in that order through nested
        // LocaleStrings.mixFloatHash calls each given 31, then adds Boolean.hashCode(finished),
        // which is 1231 for true and 1237 for false.
        return Boolean.hashCode(this.finished) + LocaleStrings.mixFloatHash(this.alpha, LocaleStrings.mixFloatHash(this.eyeScaleY, LocaleStrings.mixFloatHash(this.wordmarkAlpha, LocaleStrings.mixFloatHash(this.checkProgress, LocaleStrings.mixFloatHash(this.jumpFraction, Float.hashCode(this.scaleY) * 31, 31), 31), 31), 31), 31);
    }

    public final String toString() {
        // Fields are read into locals first, then appended in constructor order with a fixed label
        // before each value.
        float scale = this.scaleY;
        float jump = this.jumpFraction;
        float check = this.checkProgress;
        float wordmark = this.wordmarkAlpha;
        float eyeScale = this.eyeScaleY;
        float opacity = this.alpha;
        boolean done = this.finished;
        StringBuilder builder = new StringBuilder("PekpikSplashFrame(scaleY=");
        builder.append(scale);
        builder.append(", jumpFraction=");
        builder.append(jump);
        builder.append(", checkProgress=");
        builder.append(check);
        builder.append(", wordmarkAlpha=");
        builder.append(wordmark);
        builder.append(", eyeScaleY=");
        builder.append(eyeScale);
        builder.append(", alpha=");
        builder.append(opacity);
        builder.append(", finished=");
        // The finished flag and the closing parenthesis are handed to
        // MiscHelpersKt.appendBooleanAndBuild, whose result is returned as the text.
        return MiscHelpersKt.appendBooleanAndBuild(builder, done, ")");
    }
}
