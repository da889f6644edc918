/*
 * Empty abstract base that both analytics adapters extend to implement S0_2.
 */
package app.analytics;

import q4.S0_2;

public abstract class AnalyticsDelegateBase implements S0_2 {
}
