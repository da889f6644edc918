/*
 * Utilities for copying an editor's text into an EditorInfo's surrounding-text extras, plus slice
 * helpers for object arrays. setInitialSurroundingText orders the selection bounds, then either
 * writes empty extras, writes the whole text, or cuts a window of at most 2048 characters around
 * the selection, and always finishes through setSurroundingText. rangeEquals, arrayToString and
 * fillNull each walk an array slice from start.
 */
package app.update

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import app.inputmethod.EditorInfoApi30
import kotlin.math.min

/**
 * Returns true only when list has exactly count elements and each equals, by equals(), the array
 * element at the same position past start; start + count must stay inside the array.
 */
internal fun rangeEquals(os: Array<*>, start: kotlin.Int, count: kotlin.Int, list: List<*>): kotlin.Boolean {
    
        if (count != list.size) {
            return false;
        }
        var offset = 0;
        while (offset < count) {
            if (os[start + offset] != list[offset]) {
                return false;
            }
            offset++;
        }
        return true;
    
}

/**
 * The builder starts at 2 + count * 3 characters as a size guess. An element that is the very
 * collection passed as self (checked by identity) prints as a marker, so a self-containing
 * collection does not recurse into its own toString.
 */
internal fun arrayToString(os: Array<*>, start: kotlin.Int, count: kotlin.Int, self: Collection<*>): kotlin.String {
    
        val buffer = StringBuilder(2 + count * 3);
        buffer.append('[');
        var offset = 0;
        while (offset < count) {
            if (offset > 0) {
                buffer.append(", ");
            }
            val item = os[start + offset];
            if (item === self) {
                buffer.append("(this Collection)");
            } else {
                buffer.append(item);
            }
            offset++;
        }
        buffer.append(']');
        return buffer.toString();
    
}

/**
 * Clears indices from start up to but not including endInclusive; if start is at or past
 * endInclusive, nothing changes.
 */
fun Array<Any?>.fillNull(start: kotlin.Int, endInclusive: kotlin.Int) {
    
        var offset = start;
        while (offset < endInclusive) {
            this[offset] = null;
            offset++;
        }
    
}

internal fun setInitialSurroundingText(editorInfo: EditorInfo, text: CharSequence) {
    if (Build.VERSION.SDK_INT >= 30) {
        EditorInfoApi30.setInitialSurroundingText(editorInfo, text)
        return
    }
    text.javaClass
    if (Build.VERSION.SDK_INT >= 30) {
        EditorInfoApi30.setInitialSurroundingText(editorInfo, text)
        return
    }
    // The selection may run backwards, so the bounds are swapped to make selectionStart no greater
    // than selectionEnd.
    var selectionStart = editorInfo.initialSelStart
    var selectionEnd = editorInfo.initialSelEnd
    if (selectionStart > selectionEnd) {
        val swapped = selectionStart
        selectionStart = selectionEnd
        selectionEnd = swapped
    }
    val textLength = text.length
    // An invalid selection reports no surrounding text.
    if (selectionStart < 0 || selectionEnd > textLength) {
        setSurroundingText(editorInfo, null, 0, 0)
        return
    }
    // Keeps only the class and variation bits, so flag bits do not stop a password type from
    // matching.
    val inputType = editorInfo.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
    if (inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
        inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
        inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
    ) {
        // Never expose the contents of password fields.
        setSurroundingText(editorInfo, null, 0, 0)
    } else if (textLength <= 2048) {
        setSurroundingText(editorInfo, text, selectionStart, selectionEnd)
    } else {
        // Keep at most 2048 characters; a selection longer than 1024 is left out.
        val selected = selectionEnd - selectionStart
        // Example: length 5000, selection 3000 to 3010 gives selected 10 and remaining 2038. The
        // head then gets min(3000, 1630) = 1630, the foot min(1990, 408) = 408, and headIndex
        // 1370. The text passed on is 1370 to 3418, 2048 characters, with the selection at 1630 to
        // 1640.
        val maxLengthSelected = if (selected > 1024) 0 else selected
        val remaining = 2048 - maxLengthSelected

        // The text before the selection gets up to 80% of what remains.
        var footOffset =
            min(textLength - selectionEnd, remaining - min(selectionStart, (remaining * 0.8).toInt()))
        // The head takes whatever the foot left unused, so a selection near the end of the text
        // still fills the window.
        var headOffset = min(selectionStart, remaining - footOffset)
        var headIndex = selectionStart - headOffset

        // Don't split surrogate pairs at either end.
        if (Character.isLowSurrogate(text[headIndex])) {
            headIndex++
            headOffset--
        }
        if (Character.isHighSurrogate(text[selectionEnd + footOffset - 1])) {
            footOffset--
        }

        // When the selection is dropped, maxLengthSelected is 0, so both offsets equal headOffset
        // and the selection collapses to a caret between head and foot.
        val selectionHead = headOffset + maxLengthSelected
        val truncatedText =
            if (maxLengthSelected != selected) {
                TextUtils.concat(
                    text.subSequence(headIndex, headIndex + headOffset),
                    text.subSequence(selectionEnd, selectionEnd + footOffset)
                )
            } else {
                text.subSequence(headIndex, headIndex + selectionHead + footOffset)
            }

        setSurroundingText(editorInfo, truncatedText, headOffset, selectionHead)
    }
}

/**
 * Creates the extras Bundle if it is missing, then stores a SpannableStringBuilder copy of
 * sourceText (or null) and the two offsets under the EditorInfoCompat keys; the last argument is
 * stored as the selection end.
 */
internal fun setSurroundingText(
    editorInfo: EditorInfo,
    sourceText: CharSequence?,
    headOffsetInSource: Int,
    footOffsetInSource: Int
) {
    if (editorInfo.extras == null) {
        editorInfo.extras = Bundle()
    }
    editorInfo.extras.putCharSequence(
        "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
        sourceText?.let { SpannableStringBuilder(it) }
    )
    editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", headOffsetInSource)
    editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", footOffsetInSource)
}
