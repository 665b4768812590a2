/*
 * Station details screen: a text fragment formatting the station string with the area, title, ride
 * id and whether an elevator is available.
 */
package com.dormeria.ui.screens.ride.station

import com.dormeria.R
import com.dormeria.ui.screens.TextFragment

class StationsFragment : TextFragment() {
    companion object {
        fun newInstance(area: String, title: String, rideId: String, isElevatorAvailable: Boolean) =
            StationsFragment().showing(R.string.station, area, title, rideId, isElevatorAvailable)
    }
}
