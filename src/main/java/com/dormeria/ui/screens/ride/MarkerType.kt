/*
 * Marker kinds, and the type and title stored on a marker as its tag.
 */
package com.dormeria.ui.screens.ride

enum class MarkerType { ORIGIN, DESTINATION, PICKUP, DROPOFF, MY_LOCATION, VEHICLE }

data class MarkerInfoData(val type: MarkerType, val title: String)
