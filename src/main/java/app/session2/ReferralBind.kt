package app.session2

/**
 * 邀请码绑定路由。
 *
 * initialCode 为预填的邀请码，可为 null。
 * routeInstanceId 取创建时的 nanoTime，使每次创建的路由实例互不相等。
 */
data class ReferralBind(
    val initialCode: String?,
    val routeInstanceId: Long = System.nanoTime()
) : NavigationRoute
