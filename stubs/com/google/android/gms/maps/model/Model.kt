// Stand-in for Google Maps' model classes.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    lateinit var position: LatLng

    fun position(latLng: LatLng) = apply { position = latLng }
}

class Marker(var position: LatLng) {
    var title: String? = null
    var tag: Any? = null
    var rotation = 0f
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()

    fun addAll(latLngs: Iterable<LatLng>) = apply { points += latLngs }
    /**
     * Ignores the color, unlike Google Maps, whose PolylineOptions stores it.
     */
    fun color(argb: Int) = this
}

class Polyline(private val shown: MutableList<Polyline>, val points: List<LatLng>) {
    fun remove() = shown.remove(this)
}
