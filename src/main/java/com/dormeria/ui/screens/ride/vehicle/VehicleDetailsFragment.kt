/*
 * Vehicle details screen: a text fragment showing vehicle_details formatted with the vehicle name.
 */
package com.dormeria.ui.screens.ride.vehicle

import com.dormeria.R
import com.dormeria.ui.screens.TextFragment

class VehicleDetailsFragment : TextFragment() {
    companion object {
        fun newInstance(vehicle: String) = VehicleDetailsFragment().showing(R.string.vehicle_details, vehicle)
    }
}
