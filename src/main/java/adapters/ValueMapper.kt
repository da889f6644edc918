/*
 * Maps one untyped value by the index given at construction. Its branches cast, read m_2 and
 * PostHogEvent fields, return constants or a bounded random int, and convert PostHog survey enums
 * to and from their strings.
 */
package adapters

import com.posthog.PostHogEvent
import com.posthog.surveys.SurveyAppearancePosition
import com.posthog.surveys.SurveyAppearanceWidgetType
import com.posthog.surveys.SurveyMatchType
import java.util.UUID

/**
 * Single-argument lambdas; [kind] selects which one runs.
 */
class ValueMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> value as UUID
        // If nextInt draws from 0 until the bound, the sum spans 65536 through Int.MAX_VALUE: the
        // top draw, 2147418111, plus 65536 is 2147483647.
        1 -> M6.d_2.v.e().nextInt(2147418112) + 65536
        2 -> value == null
        // A value of another type gives null here, not an exception.
        3 -> value as? U6.x_2
        4 -> true
        5 -> false
        6 -> (value as m_2).f
        7 -> (value as m_2).g
        8 -> (value as m_2).k
        9 -> "snapshot"
        10 -> (value as PostHogEvent).isFatalExceptionEvent()
        11 -> (value as m_2).h
        // The cast and read of n run first, so a non-m_2 value throws, but the result is 50
        // whatever n holds; 18 to 20 do the same with 20, 1000 and 30.
        12 -> {
            (value as m_2).n
            50
        }
        13 -> (value as m_2).f
        14 -> (value as m_2).g
        15 -> (value as m_2).k
        16 -> "Event " + (value as PostHogEvent).event
        17 -> (value as PostHogEvent).isFatalExceptionEvent()
        18 -> {
            (value as m_2).n
            20
        }
        19 -> {
            (value as m_2).n
            1000
        }
        20 -> {
            (value as m_2).n
            30
        }
        21 -> "log"
        22 -> (value as m_2).h
        23 -> 5000L  // kept as Long constant – do NOT convert to Int
        24 -> {
            (value as SurveyAppearancePosition).value
        }
        25 -> SurveyAppearancePosition.Companion.fromValue(value as String)
        26 -> (value as SurveyAppearanceWidgetType).value
        27 -> SurveyAppearanceWidgetType.Companion.fromValue(value as String)
        28 -> (value as SurveyMatchType).value
        else -> SurveyMatchType.Companion.fromValue(value as String)
    }
}
