/*
 * Turns a Tickeos ticket into a web ticket destination by joining the fallback URL and the ident
 * with a slash; for example, x and 42 give x/42.
 */
package com.dormeria.ui.navigation

import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.ticketing.model.Ticket

fun navigateToTickeosTicket(navigator: Navigator, fallbackUrl: String, ticketIdent: String) =
    navigator.navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket("$fallbackUrl/$ticketIdent")))
