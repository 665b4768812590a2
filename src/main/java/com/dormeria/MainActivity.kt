/*
 * Runs the ride-status flow in one activity. App creates the shared AppComponent, then
 * MainActivity shows RideStatusFragment for the ride id in its launch intent. MainActivity also
 * serves as the Navigator that fragments reach through their activity. Fragment navigation
 * replaces the content container and pushes onto the back stack, and navigateBack pops that stack.
 * A back press goes first to the current fragment if it implements BackPressSupport.
 */
package com.dormeria

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dormeria.dagger.component.AppComponent
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.ride.status.RideStatusFragment

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is set before any activity starts, because reading the lateinit instance any
        // earlier throws.
        AppComponent.instance = AppComponent(this)
    }
}

class MainActivity : AppCompatActivity(), Navigator {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the shown fragment itself. The launching intent must carry rideId, and fromBookingList
        // defaults to false.
        if (savedInstanceState == null) show(RideStatusFragment.newInstance(intent.getStringExtra("rideId")!!, intent.getBooleanExtra("fromBookingList", false))).commit()
    }

    private fun show(fragment: Fragment) = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment)

    /**
     * Default back handling runs only when the fragment lacks BackPressSupport or returns false.
     */
    override fun onBackPressed() { if ((supportFragmentManager.findFragmentById(android.R.id.content) as? BackPressSupport)?.onBackPressed() != true) super.onBackPressed() }

    override fun navigateTo(fragment: Fragment) { show(fragment).addToBackStack(null).commit() }

    override fun navigateTo(destination: Destination) {
        // Expects a Ride.Ticketing destination holding a WebTicket. Its URL goes to whatever app
        // handles ACTION_VIEW.
        val ticket = (destination as Destination.Ride.Ticketing).ticket as Ticket.WebTicket
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ticket.url)))
    }

    /**
     * When the back stack is empty, going back closes the activity.
     */
    override fun navigateBack() { if (!supportFragmentManager.popBackStackImmediate()) finish() }

    override fun finishWorkflow() = finish()
}
