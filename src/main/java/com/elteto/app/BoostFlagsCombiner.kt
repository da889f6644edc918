/*
 * Pairs the two boost flags, enabled first and reward second, in that order.
 */
package com.elteto.app

private class BoostFlagsCombiner : suspend (Boolean, Boolean) -> Pair<Boolean, Boolean> { override suspend fun invoke(enabled: Boolean, reward: Boolean) = enabled to reward }
