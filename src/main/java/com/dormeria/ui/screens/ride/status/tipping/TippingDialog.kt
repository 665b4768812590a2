/*
 * A dialog showing the tipping message for a ride, with an OK button that only closes it. The ride
 * id is kept in the arguments, so it survives recreation.
 */
package com.dormeria.ui.screens.ride.status.tipping

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dormeria.R
import com.dormeria.utils.extensions.FragmentArgumentDelegate

class TippingDialog : DialogFragment() {
    var rideId: String by FragmentArgumentDelegate()

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext()).setMessage(getString(R.string.tipping, rideId)).setPositiveButton(android.R.string.ok, null).create()
}

/**
 * Use this instead of the constructor, since rideId must be set before onCreateDialog reads it.
 */
fun createTippingDialog(rideId: String): DialogFragment = TippingDialog().apply { this.rideId = rideId }
