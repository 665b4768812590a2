// Stand-in for the ride backend (a server not to be had here): serves from memory the rides put into it.
package com.dormeria.api

import com.dormeria.api.models.ApiRide

object RideServer : RideApi {
    val rides = mutableMapOf<String, ApiRide>()

    override fun getRide(id: String) = rides[id] ?: throw NoSuchElementException("No ride $id")
}
