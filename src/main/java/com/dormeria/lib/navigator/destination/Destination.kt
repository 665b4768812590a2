/*
 * Navigation targets that are not fragments; the only one defined is a ride ticket.
 */
package com.dormeria.lib.navigator.destination

import com.dormeria.lib.ticketing.model.Ticket

sealed interface Destination {
    sealed interface Ride : Destination {
        data class Ticketing(val ticket: Ticket) : Ride
    }
}
