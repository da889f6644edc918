/*
 * Retrofit asks this factory for a converter for each declared type. Responses are split by
 * carrier type, while request bodies always pass straight to the wrapped factory.
 */
package com.elteto.core.network

import java.lang.reflect.Type
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Decodes responses whose type is a [RawJsonCarrier] with [decodeCapturingRaw], so the carrier
 * keeps its raw JSON object; every other conversion goes to [delegate].
 */
class RawJsonCapturingConverterFactory(
    private val json: Json,
    private val delegate: Converter.Factory,
) : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? {
        // getRawType strips generic arguments, so any class implementing RawJsonCarrier matches.
        if (!RawJsonCarrier::class.java.isAssignableFrom(getRawType(type))) {
            return delegate.responseBodyConverter(type, annotations, retrofit)
        }
        // The serializer is looked up once, when Retrofit builds the converter, so a type without
        // one fails at that point.
        val serializer = json.serializersModule.serializer(type)
        // The whole body is read as a string before decoding and then closed. Decoding errors
        // reach the caller of the Retrofit call.
        return Converter<ResponseBody, Any?> { body -> body.use { json.decodeCapturingRaw(serializer, it.string()) } }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody>? =
        delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
