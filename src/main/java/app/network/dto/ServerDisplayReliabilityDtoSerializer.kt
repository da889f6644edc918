/*
 * Converts a ServerDisplayReliabilityDto to and from five optional fields: level, notice_required,
 * notice_code, title and message. Every field is nullable, including the Boolean notice flag, so
 * decoding leaves any missing key null and encoding drops nulls unless the format asks for
 * defaults. The index order 0 to 4 is shared by the descriptor, childSerializers, the when
 * branches, the constructor call and serialize, and all of them must change together.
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
 * All five elements are registered as optional, since deserialize gives every missing key a null
 * fallback.
 */
@OptIn(InternalSerializationApi::class)
object ServerDisplayReliabilityDtoSerializer:GeneratedSerializer<ServerDisplayReliabilityDto>{override val descriptor=PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerDisplayReliabilityDto",this,5).apply{addElement("level",true)
addElement("notice_required",true)
addElement("notice_code",true)
addElement("title",true)
addElement("message",true)}
override fun childSerializers():Array<KSerializer<*>> =arrayOf(String.serializer().nullable,Boolean.serializer().nullable,String.serializer().nullable,String.serializer().nullable,String.serializer().nullable)
override fun deserialize(decoder:Decoder):ServerDisplayReliabilityDto{val d=descriptor;val c=decoder.beginStructure(d);var o=true;var idx:Int;var l:String?=null;var nr:Boolean?=null;var nc:String?=null;var t:String?=null;var m:String?=null
while(o){idx=c.decodeElementIndex(d);when(idx){-1->o=false
0->l=c.decodeNullableSerializableElement(d,0,String.serializer(),l)
// Because noticeRequired is a nullable Boolean, a missing key stays null rather than false, which
// keeps "not sent" apart from an explicit false.
1->nr=c.decodeNullableSerializableElement(d,1,Boolean.serializer(),nr)
2->nc=c.decodeNullableSerializableElement(d,2,String.serializer(),nc)
3->t=c.decodeNullableSerializableElement(d,3,String.serializer(),t)
4->m=c.decodeNullableSerializableElement(d,4,String.serializer(),m)
else->throw UnknownFieldException(idx)}}
// Arguments follow index order, so a payload holding only title gives (null, null, null, title,
// null).
c.endStructure(d);return ServerDisplayReliabilityDto(l,nr,nc,t,m)}
override fun serialize(encoder:Encoder,value:ServerDisplayReliabilityDto){val d=descriptor;val c=encoder.beginStructure(d)
if(c.shouldEncodeElementDefault(d,0)||value.level!=null){c.encodeNullableSerializableElement(d,0,String.serializer(),value.level)}
// An explicit false is still written here, since only null counts as the default for this flag.
if(c.shouldEncodeElementDefault(d,1)||value.noticeRequired!=null){c.encodeNullableSerializableElement(d,1,Boolean.serializer(),value.noticeRequired)}
if(c.shouldEncodeElementDefault(d,2)||value.noticeCode!=null){c.encodeNullableSerializableElement(d,2,String.serializer(),value.noticeCode)}
if(c.shouldEncodeElementDefault(d,3)||value.title!=null){c.encodeNullableSerializableElement(d,3,String.serializer(),value.title)}
if(c.shouldEncodeElementDefault(d,4)||value.message!=null){c.encodeNullableSerializableElement(d,4,String.serializer(),value.message)}
c.endStructure(d)}
}
