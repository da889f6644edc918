/*
 * Serializable registration body; its deserialization constructor fills the optional fields with
 * defaults when their mask bits are clear.
 */
package app.network.dto;

import kotlin.KotlinNothingValueException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class RegistrationRequest {
    public static final SerializerHolder90 Companion = new SerializerHolder90();
    public final String accountId;
    public final String appVersion;
    public final String deviceId;
    public final boolean enabled;
    public final String locale;

    public RegistrationRequest(int i, String str, String str2, String str3, String str4, boolean z) {
        // Mask 7 requires bits 0 to 2 (accountId, deviceId, appVersion). Bit 3 brings locale,
        // otherwise null, and bit 4 brings enabled, otherwise true. So i = 7 gives a null locale
        // and enabled true.
        if (7 != (i & 7)) {
            PluginExceptionsKt.throwMissingFieldException(i, 7, GrowthAcceptanceAliasDtoSerializer.INSTANCE.getDescriptor());
            throw new KotlinNothingValueException();
        }
        this.accountId = str;
        this.deviceId = str2;
        this.appVersion = str3;
        this.locale = (i & 8) == 0 ? null : str4;
        this.enabled = (i & 16) == 0 ? true : z;
    }
}
