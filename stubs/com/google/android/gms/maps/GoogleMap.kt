// Stand-in for Google Maps, which needs Google Play services: draws nothing, keeps what the app sets.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.*

open class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private lateinit var map: GoogleMap

    fun onCreate(savedInstanceState: Bundle?) { map = GoogleMap() }

    fun getMapAsync(callback: (GoogleMap) -> Unit) = post { callback(map) }
}

class GoogleMap {
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    var padding = listOf(0, 0, 0, 0)
    val uiSettings = UiSettings()
    var cameraTarget: LatLng? = null
    var onInfoWindowClick: (Marker) -> Unit = {}

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) { padding = listOf(left, top, right, bottom) }

    fun setOnInfoWindowClickListener(listener: (Marker) -> Unit) { onInfoWindowClick = listener }

    fun addMarker(options: MarkerOptions) = Marker(options.position).also { markers += it }
    fun addPolyline(options: PolylineOptions) = Polyline(polylines, options.points).also { polylines += it }

    /**
     * This stub stores the target at once; the real GoogleMap moves the camera with an animation.
     */
    fun animateCamera(update: CameraUpdate) { cameraTarget = update.target }
}

class UiSettings {
    var isScrollGesturesEnabled = true
}

class CameraUpdate(val target: LatLng)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng)
}
