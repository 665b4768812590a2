/*
 * Helpers that create a MapView and hand over its map once it is ready, and that turn map
 * scrolling on or off.
 */
package com.dormeria.ui.utils

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.*

fun MapView.setup(savedInstanceState: Bundle?, lifecycle: Lifecycle, onReady: (GoogleMap) -> Unit) {
    onCreate(savedInstanceState)
    getMapAsync(onReady)
}

fun GoogleMap.configure(context: Context, enableDragAndDrop: Boolean) { uiSettings.isScrollGesturesEnabled = enableDragAndDrop }
