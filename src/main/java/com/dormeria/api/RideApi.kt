/*
 * Fetches one ride by id; RideStatusViewModel polls this every 5 seconds.
 */
package com.dormeria.api

import com.dormeria.api.models.ApiRide

interface RideApi {
    fun getRide(id: String): ApiRide
}
