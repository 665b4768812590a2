/*
 * Shows a ride as five text rows, one per Step in declaration order, with the current step in
 * bold. Rows with null text are hidden, and each row can take a click listener.
 */
package com.dormeria.ui.widgets.itinerary

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.*
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.visible

class ItineraryView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    enum class Step { ORIGIN, PICKUP, SHUTTLE, DROPOFF, DESTINATION }

    /**
     * The row index equals the Step ordinal, which the show, onClick and setRideProgress lookups
     * all rely on.
     */
    private val rows = Step.values().map { TextView(context).also(::addView) }

    /**
     * A null step leaves every row normal. PICKUP has ordinal 1, so only the second row turns
     * bold.
     */
    fun setRideProgress(step: Step?) = rows.forEachIndexed { index, row -> row.setTypeface(null, if (index == step?.ordinal) Typeface.BOLD else Typeface.NORMAL) }

    private fun show(step: Step, text: String?) = rows[step.ordinal].run {
        this.text = text
        visible(text != null)
    }

    fun setOrigin(origin: String?) = show(Step.ORIGIN, origin)
    /**
     * Pickup and dropoff are resolved to text here, so those rows never get null text and stay
     * visible once set.
     */
    fun setPickup(pickup: TextRef) = show(Step.PICKUP, pickup.resolve(context))
    fun setShuttleName(name: String?) = show(Step.SHUTTLE, name)
    fun setDropoff(dropoff: TextRef) = show(Step.DROPOFF, dropoff.resolve(context))
    fun setDestination(destination: String?) = show(Step.DESTINATION, destination)

    private fun onClick(step: Step, listener: () -> Unit) = rows[step.ordinal].setOnClickListener { listener() }
    /**
     * The origin row reports route-to-pickup clicks, and the destination row reports
     * route-to-destination clicks.
     */
    fun setOnRouteToPickupClicked(listener: () -> Unit) = onClick(Step.ORIGIN, listener)
    fun setOnPickupClicked(listener: () -> Unit) = onClick(Step.PICKUP, listener)
    fun setOnShuttleClicked(listener: () -> Unit) = onClick(Step.SHUTTLE, listener)
    fun setOnDropoffClicked(listener: () -> Unit) = onClick(Step.DROPOFF, listener)
    fun setOnRouteToDestinationClicked(listener: () -> Unit) = onClick(Step.DESTINATION, listener)
}
