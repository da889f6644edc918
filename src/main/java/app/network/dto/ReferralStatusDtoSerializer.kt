/*
 * Converts a ReferralStatusDto to and from eleven snake_case fields. Strings are nullable, counts
 * and flags are non-null Int and Boolean, and the two lists, milestones and recent_referrals, use
 * serializers taken from the companion's serializers() array at slots 7 and 10. Decoding starts
 * each field from the same fallback the encoder treats as its default: null, 0, false or an empty
 * list. Encoding omits any field equal to that fallback unless the format asks for defaults, so an
 * omitted field decodes back to the same value.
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
 * Each element is registered as optional, matching deserialize, which fills any missing key from a
 * fallback instead of failing.
 */
@OptIn(InternalSerializationApi::class)
object ReferralStatusDtoSerializer:GeneratedSerializer<ReferralStatusDto>{override val descriptor=PluginGeneratedSerialDescriptor("com.elteto.core.network.ReferralStatusDto",this,11).apply{addElement("referral_code",true)
addElement("referral_link",true)
addElement("completed_referral_count",true)
addElement("pending_referral_count",true)
addElement("can_bind_referral",true)
addElement("has_bound_referral",true)
addElement("binding_window_expires_at",true)
addElement("milestones",true)
addElement("total_earned_days",true)
addElement("premium_expires_at",true)
addElement("recent_referrals",true)}
/**
 * The order must match the descriptor indices; slots 7 and 10 reuse the companion's list
 * serializers so that encoding and decoding agree on the element types.
 */
override fun childSerializers():Array<KSerializer<*>> =run{val s=ReferralStatusDto.Companion.serializers();arrayOf(String.serializer().nullable,String.serializer().nullable,Int.serializer(),Int.serializer(),Boolean.serializer(),Boolean.serializer(),String.serializer().nullable,s[7],Int.serializer(),String.serializer().nullable,s[10])}
@Suppress("UNCHECKED_CAST")
override fun deserialize(decoder:Decoder):ReferralStatusDto{val d=descriptor;val c=decoder.beginStructure(d);val s=ReferralStatusDto.Companion.serializers();var o=true;var idx:Int;var code:String?=null;var link:String?=null;var comp=0;var pend=0;var cb=false;var hb=false;var win:String?=null;var miles:List<Nothing>?=null;var ted=0;var pea:String?=null;var rec:List<Nothing>?=null
while(o){idx=c.decodeElementIndex(d);when(idx){-1->o=false
0->code=c.decodeNullableSerializableElement(d,0,String.serializer(),code)
1->link=c.decodeNullableSerializableElement(d,1,String.serializer(),link)
2->comp=c.decodeIntElement(d,2)
3->pend=c.decodeIntElement(d,3)
4->cb=c.decodeBooleanElement(d,4)
5->hb=c.decodeBooleanElement(d,5)
6->win=c.decodeNullableSerializableElement(d,6,String.serializer(),win)
// The decoded list comes back untyped, and the unchecked cast lets it be stored and handed to the
// constructor; recent_referrals at slot 10 works the same way.
7->miles=c.decodeSerializableElement(d,7,s[7],miles) as List<Nothing>
8->ted=c.decodeIntElement(d,8)
9->pea=c.decodeNullableSerializableElement(d,9,String.serializer(),pea)
10->rec=c.decodeSerializableElement(d,10,s[10],rec) as List<Nothing>
else->throw UnknownFieldException(idx)}}
// Absent lists fall back to the empty default.
c.endStructure(d);return ReferralStatusDto(code,link,comp,pend,cb,hb,win,miles?:emptyList(),ted,pea,rec?:emptyList())}
@Suppress("UNCHECKED_CAST")
override fun serialize(encoder:Encoder,value:ReferralStatusDto){val d=descriptor;val c=encoder.beginStructure(d)
if(c.shouldEncodeElementDefault(d,0)||value.referralCode!=null){c.encodeNullableSerializableElement(d,0,String.serializer(),value.referralCode)}
if(c.shouldEncodeElementDefault(d,1)||value.referralLink!=null){c.encodeNullableSerializableElement(d,1,String.serializer(),value.referralLink)}
// A zero count counts as the default and is skipped, so completedReferralCount = 0 writes no
// completed_referral_count key unless defaults are requested.
if(c.shouldEncodeElementDefault(d,2)||value.completedReferralCount!=0){c.encodeIntElement(d,2,value.completedReferralCount)}
if(c.shouldEncodeElementDefault(d,3)||value.pendingReferralCount!=0){c.encodeIntElement(d,3,value.pendingReferralCount)}
// Flags are written only when true; canBindReferral = false is omitted and decodes back to false.
if(c.shouldEncodeElementDefault(d,4)||value.canBindReferral){c.encodeBooleanElement(d,4,value.canBindReferral)}
if(c.shouldEncodeElementDefault(d,5)||value.hasBoundReferral){c.encodeBooleanElement(d,5,value.hasBoundReferral)}
if(c.shouldEncodeElementDefault(d,6)||value.bindingWindowExpiresAt!=null){c.encodeNullableSerializableElement(d,6,String.serializer(),value.bindingWindowExpiresAt)}
// The list is compared structurally with an empty list, so any empty milestones list is skipped;
// the cast lets the companion's untyped entry accept the value.
if(c.shouldEncodeElementDefault(d,7)||value.milestones!=emptyList<Any?>()){c.encodeSerializableElement(d,7,ReferralStatusDto.Companion.serializers()[7] as KSerializer<Any?>,value.milestones)}
if(c.shouldEncodeElementDefault(d,8)||value.totalEarnedDays!=0){c.encodeIntElement(d,8,value.totalEarnedDays)}
if(c.shouldEncodeElementDefault(d,9)||value.premiumExpiresAt!=null){c.encodeNullableSerializableElement(d,9,String.serializer(),value.premiumExpiresAt)}
// The same rule applies to recentReferrals, using the serializer in slot 10.
if(c.shouldEncodeElementDefault(d,10)||value.recentReferrals!=emptyList<Any?>()){c.encodeSerializableElement(d,10,ReferralStatusDto.Companion.serializers()[10] as KSerializer<Any?>,value.recentReferrals)}
c.endStructure(d)}
}
