/*
 * Ticket model used for navigation; a web ticket is opened by its URL.
 */
package com.dormeria.lib.ticketing.model

sealed interface Ticket {
    data class WebTicket(val url: String) : Ticket
}
