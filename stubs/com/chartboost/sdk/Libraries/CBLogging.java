/*
 * Stand-in for the Chartboost SDK's logging settings (com.chartboost.sdk.Libraries.CBLogging);
 * only the level that ChartBoostReporter sets.
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level {
        ALL
    }
}
