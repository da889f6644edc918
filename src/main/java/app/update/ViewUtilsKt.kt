package app.update

import android.view.View

/**
 * Throws on the first null among the first index elements; index 0 checks nothing.
 */
fun checkNoNulls(os: Array<*>, index: Int) {
    for (i in 0 until index) {
        if (os[i] == null) {
            throw NullPointerException("at index $i")
        }
    }
}

/** True while this view's ViewTreeObserver exists and is still alive. */
fun View.isViewAttached(): Boolean {
    val observer = viewTreeObserver
    return observer != null && observer.isAlive
}
