/*
 * Suspend lambda that turns a stored JSON string into a QuotaPromptState and assigns it to the
 * owning TunnelController's dnsResolver field. invoke builds a fresh instance through create that
 * holds the string, then runs invokeSuspend directly; the body never suspends. Any of the
 * following yields the default state built with 511 and three nulls: a null, blank or unparsable
 * string, a missing or unsupported schema_version, or any exception while reading fields. The
 * field is therefore written on every run that gets past throwOnFailure.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public final class QuotaStateParser extends SuspendLambda implements Function2 {
    public Object json;
    public final TunnelController owner;

    public QuotaStateParser(TunnelController owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        QuotaStateParser quotaStateParser_ = new QuotaStateParser(this.owner, completion);
        quotaStateParser_.json = obj;
        return quotaStateParser_;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        QuotaStateParser parser = (QuotaStateParser) create((String) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        parser.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows a failed resume value before any parsing or state change
        // happens.
        ResultKt.throwOnFailure(obj);
        // create stores its argument untyped, but invoke casts it to String first, so json here is
        // a String or null.
        String raw = (String) json;
        Json mapper = JsonSupport.mapper;
        QuotaPromptState cachedState_;
        // Blank or unreadable stored JSON falls back to the default state.
        if (raw == null || StringsKt.isBlank(raw)) {
            cachedState_ = new QuotaPromptState(511, null, null, null);
        } else {
            Object obj_ = raw;
            try {
                // getJsonObject throws when the top level is not an object, such as an array or a
                // bare number. The catch below turns that into the default state.
                JsonObject json_ = JsonElementKt.getJsonObject(mapper.parseToJsonElement((String) obj_));
                JsonElement jsonelement_ = (JsonElement) json_.get("schema_version");
                Integer version_ = jsonelement_ != null ? JsonElementKt.getIntOrNull(JsonElementKt.getJsonPrimitive(jsonelement_)) : null;
                // Only schema_version 1 or 2 pass. A missing key, a non-integer value or a value
                // such as 3 is not in the list, and the resulting IllegalArgumentException is
                // caught below.
                if (!CollectionsKt.contains(ArraysKt.asList(new Integer[]{1, 2}), version_)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                JsonElement jsonelement_2 = (JsonElement) json_.get("principal_id");
                // getJsonPrimitive throws for an object or array value, which also lands in the
                // catch, while a JSON null gives null content.
                String principalId_ = jsonelement_2 != null ? JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(jsonelement_2)) : null;
                JsonElement jsonelement_3 = (JsonElement) json_.get("quota_cycle_id");
                String string = jsonelement_3 != null ? JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(jsonelement_3)) : null;
                if (string != null) {
                    // Trimming, then turning an empty result into null, means "" and "  " are
                    // stored as null, while " c1 " becomes "c1".
                    string = StringsKt.trim((CharSequence) string).toString();
                }
                String quotaCycleId_ = (string == null || string.length() <= 0) ? null : string;
                JsonElement jsonelement_4 = (JsonElement) json_.get("onboarding_soft_shown");
                Boolean bool = jsonelement_4 != null ? JsonElementKt.getBooleanOrNull(JsonElementKt.getJsonPrimitive(jsonelement_4)) : null;
                // Each shown flag defaults to false when its key is missing or its value is not a
                // boolean.
                boolean boolean_ = bool != null ? bool.booleanValue() : false;
                JsonElement jsonelement_5 = (JsonElement) json_.get("first_connection_shown");
                Boolean bool_2 = jsonelement_5 != null ? JsonElementKt.getBooleanOrNull(JsonElementKt.getJsonPrimitive(jsonelement_5)) : null;
                boolean firstConnectionShown_ = bool_2 != null ? bool_2.booleanValue() : false;
                JsonElement jsonelement_6 = (JsonElement) json_.get("warning_80_shown");
                Boolean bool_3 = jsonelement_6 != null ? JsonElementKt.getBooleanOrNull(JsonElementKt.getJsonPrimitive(jsonelement_6)) : null;
                boolean warning80Shown_ = bool_3 != null ? bool_3.booleanValue() : false;
                JsonElement jsonelement_7 = (JsonElement) json_.get("warning_90_shown");
                Boolean bool_4 = jsonelement_7 != null ? JsonElementKt.getBooleanOrNull(JsonElementKt.getJsonPrimitive(jsonelement_7)) : null;
                boolean warning90Shown_ = bool_4 != null ? bool_4.booleanValue() : false;
                JsonElement jsonelement_8 = (JsonElement) json_.get("last_traffic_used");
                Long long_2 = jsonelement_8 != null ? JsonElementKt.getLongOrNull(JsonElementKt.getJsonPrimitive(jsonelement_8)) : null;
                // A negative count is clamped to 0 (for example, -5 becomes 0). A missing or
                // non-numeric value stays null rather than becoming 0.
                Long trafficUsed_ = long_2 != null ? Long.valueOf(Math.max(0L, long_2.longValue())) : null;
                JsonElement jsonelement_9 = (JsonElement) json_.get("last_exhausted_state_version");
                // This version is kept as read, with no clamping, and is null when the key is
                // absent or the value is not a long.
                Long lastExhaustedStateVersion_ = jsonelement_9 != null ? JsonElementKt.getLongOrNull(JsonElementKt.getJsonPrimitive(jsonelement_9)) : null;
                JsonElement jsonelement_10 = (JsonElement) json_.get("last_promo_expired_marker");
                // Constructor order: principal id, cycle id, the four shown flags, traffic used,
                // exhausted state version, promo expired marker.
                cachedState_ = new QuotaPromptState(principalId_, quotaCycleId_, boolean_, firstConnectionShown_, warning80Shown_, warning90Shown_, trafficUsed_, lastExhaustedStateVersion_, jsonelement_10 != null ? JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(jsonelement_10)) : null);
            } catch (Throwable t_) {
                cachedState_ = new QuotaPromptState(511, null, null, null);
            }
        }
        // The parsed or default state replaces whatever the controller held before; no earlier
        // values are merged in.
        owner.dnsResolver = cachedState_;
        return Unit.INSTANCE;
    }
}
