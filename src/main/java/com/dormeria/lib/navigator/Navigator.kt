/*
 * Navigation calls that fragments make on their hosting activity, reached through the navigator
 * property.
 */
package com.dormeria.lib.navigator

import androidx.fragment.app.Fragment
import com.dormeria.lib.navigator.destination.Destination

interface Navigator {
    fun navigateTo(fragment: Fragment)
    fun navigateTo(destination: Destination)
    fun navigateBack()
    fun finishWorkflow()
}

/**
 * Throws if the fragment is not attached or its activity does not implement Navigator.
 */
val Fragment.navigator get() = requireActivity() as Navigator
