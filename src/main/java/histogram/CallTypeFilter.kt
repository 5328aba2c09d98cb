/*
 * Maps the three known call type names to their configuration flags and treats any other name as
 * disabled, logging it only when logging is on.
 */
package histogram

import config.HistogramConfig
import logging.Logger

object CallTypeFilter {
    fun isCallTypeEnabled(callType: String, configuration: HistogramConfig): Boolean =
        when (callType) {
            "Cold" -> configuration.isColdEnabled()
            "Cool" -> configuration.isCoolEnabled()
            "Warm" -> configuration.isWarmEnabled()
            else -> {
                // Matching is exact and case-sensitive, so "cold" lands here.
                if (Logger.isLoggingEnabled()) {
                    Logger.log("Unknown histogram call type: $callType")
                }
                false
            }
        }
}
