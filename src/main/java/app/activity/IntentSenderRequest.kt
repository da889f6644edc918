/*
 * Parcelable describing an IntentSender launch: the sender, an optional fill-in Intent, and the
 * flag mask and values. writeToParcel and CREATOR use the same field order (sender, fill-in
 * Intent, mask, values), so either changes only together with the other.
 */
package app.activity

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreatorFactory

class IntentSenderRequest(
    val intentSender: IntentSender,
    val fillInIntent: Intent?,
    val flagsMask: Int,
    val flagsValues: Int
) : Parcelable {


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        /**
         * The readParcelable overload taking only a class loader is deprecated on newer Android
         * releases.
         */
        @Suppress("DEPRECATION")
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> = ParcelCreatorFactory { source ->
            IntentSenderRequest(
                source.readParcelable<IntentSender>(IntentSenderRequest::class.java.classLoader) as IntentSender,
                source.readParcelable(IntentSenderRequest::class.java.classLoader),
                source.readInt(),
                source.readInt()
            )
        }
    }
}
