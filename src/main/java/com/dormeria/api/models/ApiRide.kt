/*
 * Data classes for a ride as the API returns it: places, vehicle position, passenger counts,
 * ticket data and flags for rating and tipping.
 */
package com.dormeria.api.models

import com.dormeria.domain.ride.models.TicketData

data class ApiVehiclePosition(val lat: Double, val lng: Double, val heading: Float?)

data class ApiPlace(val name: String, val lat: Double, val lng: Double, val time: String = "", val area: String = "", val hasElevator: Boolean = false)

data class ApiRide(
    val id: String, val state: State, val origin: ApiPlace?, val destination: ApiPlace?, val pickup: ApiPlace, val dropoff: ApiPlace,
    val vehicleName: String? = null, val vehiclePosition: ApiVehiclePosition? = null, val passengers: Int = 1, val maxPassengers: Int = 1,
    val ticketData: TicketData? = null, val cancellationMessage: String? = null, val publicTransportUri: String? = null,
    val ratable: Boolean = false, val tippable: Boolean = false,
) {
    /**
     * The declaration order matters. The view model compares states with < and >=, and maps their
     * ordinals onto header texts and itinerary steps.
     */
    enum class State { PLANNED, APPROACHING, PICKED_UP, COMPLETED, CANCELLED }
}
