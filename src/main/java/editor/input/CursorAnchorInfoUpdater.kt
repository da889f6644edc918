/*
 * Builds a CursorAnchorInfo from cached text state and sends it to the input method manager.
 * Callers fill the state fields and flags, and updateCursorAnchorInfo2 reads them. It returns
 * early while the manager is inactive for the view or any cached value is null. Otherwise it
 * composes a screen transform, the selection, an insertion marker, composing character bounds and,
 * on newer API levels, extra bounds. The builder and both matrices are reused across calls, so
 * each call resets them before writing.
 */
package editor.input

import android.graphics.Matrix
import android.os.Build
import android.view.View
import android.view.inputmethod.CursorAnchorInfo
import app.main.ProxyTraffic
import app.update.MathUtils
import app.vpn.RangeUtils
import geometry.FocusTarget
import graphics.AndroidMatrixUtils
import graphics.Matrix4Utils
import input.InputConnectionState
import input.InputSelection
import layout.LayoutCoordinates
import style.ResolvedTextDirection
import text.SelectionRange
import text.TextLayoutResult

class CursorAnchorInfoUpdater(
    val textContext: TextContext,
    val platformInput: ViewTextInput
) {
    val lock = Any()
    var isMonitoring = false
    /**
     * Cleared only after a send; the early return leaves it as it was.
     */
    var isUpdatePending = false
    /**
     * Each of these four flags gates one optional section of the built info and is read once per
     * update.
     */
    var showInsertionMarker = false
    var showComposingBounds = false
    var includeHandleBounds = false
    var includeEditorBounds = false

    // Reusable objects
    val anchorInfoBuilder = CursorAnchorInfo.Builder()
    val matrixValues = Matrix4Utils.create()
    val matrix = Matrix()

    // State caches
    var textFieldValue: InputConnectionState? = null
    /**
     * These, together with textFieldValue, must all be non-null for an update to be sent.
     */
    var textLayoutResult: TextLayoutResult? = null
    var offsetMapping: InputSelection? = null
    var clipBounds: FocusTarget? = null
    var cursorRect: FocusTarget? = null

    fun updateCursorAnchorInfo2() {
        val inputMethodManager = platformInput.inputMethodManager()
        val view = platformInput.view as View

        val value = textFieldValue
        val layout = textLayoutResult
        val mapping = offsetMapping
        val bounds = clipBounds
        val rect = cursorRect

        if (!inputMethodManager.isActive(view) || value == null || mapping == null || layout == null || bounds == null || rect == null) {
            return
        }

        // Prepare matrix (screen coordinates)
        val screenMatrix = matrixValues
        // Reset first so the previous call's transform is not compounded.
        Matrix4Utils.reset(screenMatrix)
        // The screen transform is applied only when layout coordinates exist and are attached;
        // otherwise the matrix holds just the translation.
        val layoutNode = textContext.fieldState.layoutCoordinatesState.value as LayoutCoordinates?
        if (layoutNode != null && layoutNode.isAttached()) {
            layoutNode.transformToScreen(screenMatrix)
        }
        Matrix4Utils.translate(screenMatrix, -rect.left, -rect.top)
        val androidMatrix = matrix
        // The builder takes an android.graphics.Matrix, so the computed values are copied into the
        // reused one.
        AndroidMatrixUtils.setFrom(androidMatrix, screenMatrix)

        // Extract flags
        val showMarker = showInsertionMarker
        val showComposing = showComposingBounds
        val showHandles = includeHandleBounds
        val showEditor = includeEditorBounds

        val builder = anchorInfoBuilder
        // Clears data left by the previous build, since the builder is shared.
        builder.reset()

        // 1. Set Matrix and Selection
        builder.setMatrix(androidMatrix)

        val selection = value.selection
        val selectionStart = SelectionRange.start(selection)
        val selectionEnd = SelectionRange.end(selection)
        builder.setSelectionRange(selectionStart, selectionEnd)

        // 2. Insertion marker at the selection start
        if (showMarker && selectionStart >= 0) {
            val mappedOffset = mapping.originalToTransformed(selectionStart)
            val charRect = layout.getCursorRect(mappedOffset)

            val left = charRect.left
            val top = charRect.top
            val bottom = charRect.bottom

            // Clamp to the layout width
            val layoutWidth = (layout.size shr 32).toInt().toFloat()
            val markerX = MathUtils.clamp(left, 0f, layoutWidth)

            val topWithinBounds = ProxyTraffic.containsPoint(bounds, markerX, top)
            val bottomWithinBounds = ProxyTraffic.containsPoint(bounds, markerX, bottom)
            val isRtl = layout.getBidiRunDirection(mappedOffset) == ResolvedTextDirection.Rtl

            // Flags follow CursorAnchorInfo: 1 is a visible region, 2 is an invisible region and 4
            // is RTL. With the top inside the clip and the bottom outside, both 1 and 2 are set,
            // giving 3.
            var flags = 0
            if (topWithinBounds || bottomWithinBounds) flags = flags or 1
            if (!topWithinBounds || !bottomWithinBounds) flags = flags or 2
            if (isRtl) flags = flags or 4

            builder.setInsertionMarkerLocation(markerX, top, bottom, bottom, flags)
        }

        // 3. Composing text and its character bounds
        val composition = value.composition

        if (showComposing && composition != null) {
            val startOffset = SelectionRange.start(composition.packedValue)
            val endOffset = SelectionRange.end(composition.packedValue)

            // Skips compositions that are empty or have a negative start.
            if (startOffset >= 0 && startOffset < endOffset) {
                builder.setComposingText(startOffset, value.annotatedString.text.subSequence(startOffset, endOffset))

                val offsetStart = mapping.originalToTransformed(startOffset)
                val offsetEnd = mapping.originalToTransformed(endOffset)
                // Holds four floats per transformed character: left, top, right and bottom.
                val rects = FloatArray((offsetEnd - offsetStart) * 4)
                layout.multiParagraph.fillBoundingBoxes(RangeUtils.packRange(offsetStart, offsetEnd), rects)

                // Loops over original offsets but indexes rects by the transformed offset minus
                // offsetStart. With a mapping of +2, original 3 maps to offsetStart 5, and
                // original 4 maps to 6 and reads rects[4..7].
                for (i in startOffset until endOffset) {
                    val mapped = mapping.originalToTransformed(i)
                    val index = (mapped - offsetStart) * 4
                    val left = rects[index]
                    val top = rects[index + 1]
                    val right = rects[index + 2]
                    val bottom = rects[index + 3]

                    // Check visibility
                    var flags = 0
                    // 1: the character box overlaps the bounds
                    val isTotallyInvisible = (bounds.right <= left || right <= bounds.left ||
                            bounds.bottom <= top || bottom <= bounds.top)

                    if (!isTotallyInvisible) flags = flags or 1

                    // 2: a corner of the character box lies outside the bounds
                    if (!ProxyTraffic.containsPoint(bounds, left, top) || !ProxyTraffic.containsPoint(bounds, right, bottom)) {
                        flags = flags or 2
                    }

                    // 4: right-to-left run
                    if (layout.getBidiRunDirection(mapped) == ResolvedTextDirection.Rtl) {
                        flags = flags or 4
                    }

                    // Bounds are reported under the original offset i, not the transformed one.
                    builder.addCharacterBounds(i, left, top, right, bottom, flags)
                }
            }
        }

        // 4. Extra bounds on API 33+
        if (Build.VERSION.SDK_INT >= 33 && showHandles) {
            Api33Helper.applyBounds(builder, rect)
        }

        // 5. Extra bounds on API 34+
        if (Build.VERSION.SDK_INT >= 34 && showEditor) {
            // Receives the layout and clip bounds rather than the cursor rect.
            ConnectionState2.applyBounds(builder, layout, bounds)
        }

        // 6. Build and Send
        val info = builder.build()
        platformInput.inputMethodManager().updateCursorAnchorInfo(view, info)
        // Marks the pending update as delivered; reached only after updateCursorAnchorInfo has
        // been called.
        isUpdatePending = false
    }
}
