/*
 * Converts a CryptoInvoiceDto to and from five snake_case fields, all nullable strings. The
 * descriptor fixes each field's index, and childSerializers, deserialize, the constructor call and
 * serialize all follow that same order, so adding or reordering a field means changing every one
 * of them together. Missing keys decode as null, and null fields are dropped when encoding.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Registers five optional elements, whose indices 0 to 4 are the ones every method below relies
 * on.
 */
@OptIn(InternalSerializationApi::class)
object CryptoInvoiceDtoSerializer:GeneratedSerializer<CryptoInvoiceDto>{override val descriptor=PluginGeneratedSerialDescriptor("com.elteto.core.network.CryptoInvoiceDto",this,5).apply{addElement("invoice_id",true)
addElement("pay_url",true)
addElement("status",true)
addElement("expires_at",true)
addElement("grant_end",true)}
override fun childSerializers():Array<KSerializer<*>> =arrayOf(String.serializer().nullable,String.serializer().nullable,String.serializer().nullable,String.serializer().nullable,String.serializer().nullable)
override fun deserialize(decoder:Decoder):CryptoInvoiceDto{val d=descriptor;val c=decoder.beginStructure(d);var o=true;var idx:Int;var i:String?=null;var p:String?=null;var s:String?=null;var e:String?=null;var g:String?=null
// Keys are read in whatever order the input supplies them; -1 ends the loop and any index outside
// 0 to 4 throws UnknownFieldException.
while(o){idx=c.decodeElementIndex(d);when(idx){-1->o=false
0->i=c.decodeNullableSerializableElement(d,0,String.serializer(),i)
1->p=c.decodeNullableSerializableElement(d,1,String.serializer(),p)
2->s=c.decodeNullableSerializableElement(d,2,String.serializer(),s)
3->e=c.decodeNullableSerializableElement(d,3,String.serializer(),e)
4->g=c.decodeNullableSerializableElement(d,4,String.serializer(),g)
else->throw UnknownFieldException(idx)}}
// Keys never seen stay null, so a payload holding only pay_url gives CryptoInvoiceDto(null,
// payUrl, null, null, null).
c.endStructure(d);return CryptoInvoiceDto(i,p,s,e,g)}
override fun serialize(encoder:Encoder,value:CryptoInvoiceDto){val d=descriptor;val c=encoder.beginStructure(d)
// A null invoiceId is left out unless the format is set to encode defaults, which is why decoding
// must read absence as null.
if(c.shouldEncodeElementDefault(d,0)||value.invoiceId!=null){c.encodeNullableSerializableElement(d,0,String.serializer(),value.invoiceId)}
if(c.shouldEncodeElementDefault(d,1)||value.payUrl!=null){c.encodeNullableSerializableElement(d,1,String.serializer(),value.payUrl)}
if(c.shouldEncodeElementDefault(d,2)||value.status!=null){c.encodeNullableSerializableElement(d,2,String.serializer(),value.status)}
if(c.shouldEncodeElementDefault(d,3)||value.expiresAt!=null){c.encodeNullableSerializableElement(d,3,String.serializer(),value.expiresAt)}
if(c.shouldEncodeElementDefault(d,4)||value.grantEnd!=null){c.encodeNullableSerializableElement(d,4,String.serializer(),value.grantEnd)}
c.endStructure(d)}
}
