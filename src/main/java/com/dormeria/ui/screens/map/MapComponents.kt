/*
 * Keeps map drawings keyed, so repeated ride updates change existing drawings instead of adding
 * new ones. Markers are keyed by type, and polylines by their color resource.
 */
package com.dormeria.ui.screens.map

import android.content.Context
import com.dormeria.R
import com.dormeria.ui.screens.ride.*
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.*

class MapMarkersComponent(private val map: GoogleMap, context: Context) {
    private val markers = mutableMapOf<MarkerType, Marker>()

    fun updateMarkerPosition(type: MarkerType, latLng: LatLng) {
        // The first call for a type adds a marker; later calls only move it.
        markers[type]?.let { it.position = latLng } ?: markers.put(type, map.addMarker(MarkerOptions().position(latLng)))
    }

    // Does nothing for a type until updateMarkerPosition has created its marker. The same holds
    // for rotation.
    fun updateMarkerWindow(type: MarkerType, info: MarkerInfoData) = markers[type]?.run {
        title = info.title
        tag = info
    }

    fun updateMarkerRotation(type: MarkerType, rotation: Float) { markers[type]?.rotation = rotation }
}

class MapPolylinesComponent(private val map: GoogleMap, private val context: Context) {
    private val lines = mutableMapOf<Int, Polyline>()

    /**
     * The color resource doubles as the key, so each color shows at most one line. A null list
     * only removes the old line.
     */
    private fun draw(color: Int, points: List<LatLng>?) {
        lines.remove(color)?.remove()
        if (points != null) lines[color] = map.addPolyline(PolylineOptions().addAll(points).color(context.getColor(color)))
    }

    fun drawStraightLine(pickupLatLng: LatLng, dropOffLatLng: LatLng) = draw(R.color.route, listOf(pickupLatLng, dropOffLatLng))
    fun setPickupWalkingTrack(track: List<LatLng>?) = draw(R.color.walking_to_pickup, track)
    fun setDropoffWalkingTrack(track: List<LatLng>?) = draw(R.color.walking_from_dropoff, track)
    fun setDrivingTrack(track: List<LatLng>?) = draw(R.color.driving, track)
}
