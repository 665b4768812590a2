/*
 * Builds the passenger-options screen as a TextFragment. It formats passenger_options with the
 * passenger count, constraints and ride id.
 */
package com.dormeria.lib.passenger.options

import androidx.fragment.app.Fragment
import com.dormeria.R
import com.dormeria.ui.screens.TextFragment

fun createPassengerOptionsExistingRideFragment(passengers: Int, constraints: Int, rideId: String): Fragment =
    TextFragment().showing(R.string.passenger_options, passengers, constraints, rideId)
