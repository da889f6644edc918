/*
 * Returns random request codes from 0x00010000 through 0x7FFFFFFF inclusive.
 */
package app.activity

import kotlin.random.Random

object RequestCodeGenerator : () -> Int {
    override fun invoke(): Int = Random.nextInt(0x7FFF0000) + 0x00010000
}
