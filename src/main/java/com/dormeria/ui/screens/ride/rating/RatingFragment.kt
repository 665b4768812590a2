/*
 * Rating screen: a text fragment showing the rating string formatted with the ride id.
 */
package com.dormeria.ui.screens.ride.rating

import com.dormeria.R
import com.dormeria.ui.screens.TextFragment

class RatingFragment : TextFragment() {
    companion object {
        fun newInstance(rideId: String) = RatingFragment().showing(R.string.rating, rideId)
    }
}
