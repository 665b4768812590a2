/*
 * Ride details screen: a text fragment showing ride_details formatted with the ride id.
 */
package com.dormeria.ui.screens.ride.status.details

import com.dormeria.R
import com.dormeria.ui.screens.TextFragment

class RideDetailsFragment : TextFragment() {
    companion object {
        fun newInstance(rideId: String) = RideDetailsFragment().showing(R.string.ride_details, rideId)
    }
}
