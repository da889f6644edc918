/*
 * Copies a fixed text to the system clipboard as plain text, then shows a short toast. The kind
 * value only chooses how the clipboard service is looked up and which clip label is used.
 */
package app.session2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

class CopyToClipboardAction(
    private val context: Context,
    private val text: String,
    private val toastMessage: String,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                // If the lookup does not yield a ClipboardManager, the copy is skipped silently,
                // but the toast is still shown.
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("checkout", text)
                cm?.setPrimaryClip(clip)
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
            }
            else -> {
                val clipboard = context.getSystemService(ClipboardManager::class.java)
                // Any kind other than 0 lands here and uses a different clip label.
                val clip = ClipData.newPlainText("user_id", text)
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
