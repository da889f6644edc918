package app.session2

/** Reports a traffic state timeout, then hands over to the controller. */
internal suspend fun TunnelController.connectWait() {
    // The timeout is reported before the controller call, so it is logged even if that call fails.
    appContext.eventReporter.report(TrafficEvent.TRAFFIC_STATE_TIMEOUT)
    appContext.controller.connectWaitWithBl(true)
}
