/*
 * Ticket data attached to a ride: either Tickeos ticket identifiers with a fallback URL, or a
 * single web URL.
 */
package com.dormeria.domain.ride.models

sealed interface TicketData {
    data class TickeosTickets(val tickets: List<Ticket>, val fallbackUrl: String) : TicketData {
        data class Ticket(val ticketIdent: String)
    }

    data class WebTicket(val url: String) : TicketData
}
