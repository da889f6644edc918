/*
 * Ends the shared session when one is active, resolving its repository through the injector on
 * first use, and builds a focus rectangle from a packed offset and size.
 */
package app.update

import core.Injector
import geometry.FocusTarget
import geometry.Offset
import geometry.Size
import session.SessionBase
import session.SessionModule
import session.SessionRepository

object SessionUtils {
    lateinit var sharedSessionRepository: SessionRepository
    fun endSharedSession() {
        try {
            // Looked up once and kept in the lateinit field, so later calls reuse it.
            if (!::sharedSessionRepository.isInitialized) {
                sharedSessionRepository = (Injector.getInstance().get(SessionModule::class.java) as SessionBase)
                    .sharedSessionRepositoryProvider.get()
            }
            if (sharedSessionRepository.hasActiveSession) {
                sharedSessionRepository.endSession()
            }
        } catch (exception: Exception) {
            // Failures are ignored
        }
    }

    /**
     * Right and bottom add width and height to the offset: offset (10, 20) with size (30, 40)
     * gives (10, 20, 40, 60).
     */
    fun rectFromOffsetAndSize(offset: Long, size: Long): FocusTarget {
        val left = Offset.x(offset)
        val top = Offset.y(offset)
        return FocusTarget(
            left,
            top,
            Offset.x(offset) + Size.width(size),
            Offset.y(offset) + Size.height(size)
        )
    }
}
