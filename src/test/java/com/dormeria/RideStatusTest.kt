/*
 * Loads a planned ride into RideServer, starts MainActivity with that ride's id, and checks that
 * the highlight title shows the pickup time.
 */
package com.dormeria

import android.content.Intent
import android.widget.TextView
import com.dormeria.api.RideServer
import com.dormeria.api.models.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class RideStatusTest {
    @Test
    fun showsTheRideStatus() {
        // PLANNED comes before PICKED_UP, so highlightBoxTexts puts this pickup time, 10:02, into
        // the title.
        RideServer.rides["r1"] = ApiRide("r1", ApiRide.State.PLANNED, null, null, ApiPlace("Main St", 1.0, 1.0, "10:02"), ApiPlace("Park", 2.0, 2.0))
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("rideId", "r1")).setup().get()
        Assert.assertEquals("Pickup at 10:02", activity.findViewById<TextView>(R.id.highlightTitleTextView).text)
    }
}
