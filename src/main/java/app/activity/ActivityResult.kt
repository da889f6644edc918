/*
 * Parcelable carrying an activity result code and an optional Intent. The parcel holds the code,
 * then a presence flag, then the Intent only when the flag is nonzero, so the reading constructor
 * must follow writeToParcel exactly.
 */
package app.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreatorFactory

class ActivityResult(
    public val data: Intent?,
    public val resultCode: Int
) : Parcelable {
    /**
     * Named arguments are evaluated in the order written, so the code is read before the flag even
     * though data is declared first.
     */
    public constructor(source: Parcel) : this(
        resultCode = source.readInt() ,
        data = if (source.readInt() != 0) Intent.CREATOR.createFromParcel(source) else null
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        dest.writeInt(if (data != null) 1 else 0)
        data?.writeToParcel(dest, flags)
    }

    override fun toString(): String {
        val code = when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{resultCode=$code, data=$data}"
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<ActivityResult> = ParcelCreatorFactory { source -> ActivityResult(source) }
    }
}
