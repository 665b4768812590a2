/*
 * Drives the ride status screen. RideStatusViewModel polls the ride API every 5 seconds on the
 * main thread and keeps the latest ride in one LiveData. Every display value is derived from that
 * ride, while user actions and one-off events go out as Signals. RideStatusViewModelHolder keeps a
 * single view model across configuration changes and stops it when cleared. The remaining classes
 * are view helpers: footer buttons, map padding that follows the bottom sheet, a ticket chooser
 * and walking directions.
 */
package com.dormeria.ui.screens.ride.status

import android.Manifest
import android.content.*
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.*
import android.net.Uri
import android.os.*
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.*
import com.dormeria.R
import com.dormeria.api.RideApi
import com.dormeria.api.models.*
import com.dormeria.api.models.ApiRide.State.*
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.lib.navigator.navigator
import com.dormeria.textref.TextRef
import com.dormeria.ui.navigation.navigateToTickeosTicket
import com.dormeria.ui.screens.ride.*
import com.dormeria.ui.screens.ride.status.delegates.FooterContent
import com.dormeria.ui.widgets.BottomOptionsHandler
import com.dormeria.ui.widgets.itinerary.ItineraryView.Step
import com.dormeria.utils.binding.Signal
import com.dormeria.utils.extensions.visible
import com.google.android.gms.maps.*
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

class RideStatusViewModelHolder(private val context: Context, private val rideApi: RideApi) : ViewModel() {
    private var viewModel: RideStatusViewModel? = null

    /**
     * Created on the first call and reused after that, even when a later call passes another ride
     * id.
     */
    fun getViewModel(rideId: String, fromBookingList: Boolean) = viewModel ?: RideStatusViewModel(context, rideApi, rideId, fromBookingList).also { viewModel = it }

    /**
     * Stops the repeating poll and the GPS listener, which would otherwise keep running after the
     * screen is gone.
     */
    override fun onCleared() { viewModel?.stop() }
}

data class CancellationNote(val message: String, val publicTransportUri: String?)

/**
 * Marks absence explicitly; ifPresent runs the block only when the value is non-null.
 */
data class Optional<out T>(val value: T?) {
    fun ifPresent(block: (T) -> Unit) = value?.let(block)
}

private val ApiPlace.latLng get() = LatLng(lat, lng)
private val ApiVehiclePosition.latLng get() = LatLng(lat, lng)
/**
 * Relies on enum order: both COMPLETED and CANCELLED count as over.
 */
private val ApiRide.over get() = state >= COMPLETED
private fun ApiPlace.stop() = TextRef(R.string.stop, listOf(name, time))
private fun ApiPlace.marker(type: MarkerType) = latLng to MarkerInfoData(type, name)
/**
 * Gives a two-point line between the places. It gives Optional(null) when either place is missing
 * or the leg is no longer ahead.
 */
private fun track(from: ApiPlace?, to: ApiPlace?, ahead: Boolean) = Optional(if (ahead && from != null && to != null) listOf(from.latLng, to.latLng) else null)

class RideStatusViewModel(context: Context, private val rideApi: RideApi, private val rideId: String, private val fromBookingList: Boolean) {
    private val ride = MutableLiveData<ApiRide>()
    // Each derived value is recomputed from the whole ride whenever ride is set. None of them
    // emits before the first successful poll.
    private fun <T> derive(block: (ApiRide) -> T) = Transformations.map(ride) { block(it) }

    val progressBarVisible = MutableLiveData(true)
    val progressBarText = MutableLiveData(TextRef(R.string.loading))
    val errors = Signal<TextRef>()
    val headerText = derive {
        // Picks the header by state ordinal; PLANNED gives index 0 and header_planned. CANCELLED
        // has ordinal 4, past the four entries, and gets TextRef.EMPTY.
        listOf(R.string.header_planned, R.string.header_approaching, R.string.header_picked_up, R.string.header_completed).getOrNull(it.state.ordinal)?.let(::TextRef) ?: TextRef.EMPTY
    }
    val highlightBoxVisible = derive { it.state != CANCELLED }
    val highlightBoxIsInTextMode = derive { it.state != COMPLETED }
    val highlightImageDrawable = MutableLiveData(R.drawable.ride_completed)
    // Before pickup this shows the pickup time and name, and afterwards the dropoff's. For
    // example, a PLANNED ride with pickup time 10:02 gives pickup_at formatted with 10:02, plus
    // the pickup name.
    val highlightBoxTexts = derive {
        val beforePickup = it.state < PICKED_UP
        val stop = if (beforePickup) it.pickup else it.dropoff
        TextRef(if (beforePickup) R.string.pickup_at else R.string.arrival_at, listOf(stop.time)) to TextRef(stop.name)
    }
    // The cases are checked in order, so a completed ride shows Done even when it has tickets.
    val footerViewContent = derive {
        when {
            it.state == CANCELLED -> FooterContent.Empty
            it.state == COMPLETED -> FooterContent.DetailsWithDone
            it.ticketData != null -> FooterContent.DetailsWithTicket
            else -> FooterContent.Details
        }
    }
    // The step follows the state ordinal: PLANNED gives ORIGIN, APPROACHING gives PICKUP,
    // PICKED_UP gives SHUTTLE and COMPLETED gives DROPOFF. A cancelled ride gives no step.
    val progress = derive { Optional(Step.values().getOrNull(it.state.ordinal).takeIf { _ -> it.state != CANCELLED }) }
    val origin = derive { Optional(it.origin?.name) }
    val pickup = derive { it.pickup.stop() }
    val dropoff = derive { it.dropoff.stop() }
    val destination = derive { Optional(it.destination?.name) }
    val shuttleName = derive { ride -> Optional(ride.vehicleName?.let { TextRef(R.string.shuttle, listOf(it)) }) }
    val originMarkerInfo = derive { Optional(it.origin?.marker(MarkerType.ORIGIN)) }
    val destinationMarkerInfo = derive { Optional(it.destination?.marker(MarkerType.DESTINATION)) }
    val pickupMarkerInfo = derive { it.pickup.marker(MarkerType.PICKUP) }
    val dropoffMarkerInfo = derive { it.dropoff.marker(MarkerType.DROPOFF) }
    val pickupToDropOffRoute = derive { it.pickup.latLng to it.dropoff.latLng }
    // The walk to pickup shows only before PICKED_UP; the walk from dropoff shows until the ride
    // is over.
    val pickupWalkingTrack = derive { track(it.origin, it.pickup, it.state < PICKED_UP) }
    val dropoffWalkingTrack = derive { track(it.dropoff, it.destination, !it.over) }
    // A straight line from the vehicle to the pickup, shown only while APPROACHING with a known
    // vehicle position.
    val drivingTrack = derive { ride -> Optional(ride.vehiclePosition?.takeIf { ride.state == APPROACHING }?.let { listOf(it.latLng, ride.pickup.latLng) }) }
    // Unlike the derived values, this keeps the last known position when a ride arrives without
    // one.
    val vehiclePositions = MediatorLiveData<ApiVehiclePosition>().apply { addSource(ride) { ride -> ride.vehiclePosition?.let { value = it } } }
    val userPositions = MutableLiveData<LatLng>()
    val followMeEnabled = MutableLiveData(false)
    val backButtonVisible = MutableLiveData(fromBookingList)
    val editPassengerButtonVisible = derive { it.state == PLANNED }

    val actionMapUpdate = Signal<LatLng>()
    val actionGoogleMapsDirections = Signal<Pair<LatLng, LatLng>>()
    val actionNavigateToVehicleDetails = Signal<String>()
    val actionNavigateToStationDetails = Signal<Triple<String, TextRef, Boolean>>()
    val actionNavigateToRating = Signal<String>()
    val actionShowTipping = Signal<Unit>()
    val actionSceneCompleted = Signal<Unit>()
    val actionNavigateBackOrToTripSelection = Signal<Unit>()
    val actionNavigateToTicket = Signal<TicketData>()
    val rideCancelled = Signal<Optional<CancellationNote>>()
    val actionNavigateBack = Signal<Unit>()
    val actionNavigateToEditPassengers = Signal<Triple<Int, Int, String>>()
    val actionFinishActivity = Signal<Unit>()

    private val handler = Handler(Looper.getMainLooper())
    private val poll = object : Runnable {
        override fun run() {
            // getRide runs on the main thread. Any exception hides the progress bar and sends
            // error_loading, and polling goes on either way.
            runCatching { rideApi.getRide(rideId) }.fold(::update) {
                progressBarVisible.value = false
                errors.send(TextRef(R.string.error_loading))
            }
            // Reposts itself, so the poll repeats every 5000 ms until stop removes it.
            handler.postDelayed(this, 5000)
        }
    }
    private val locationManager = context.getSystemService(LocationManager::class.java)
    private val locationListener = LocationListener { userPositions.value = LatLng(it.latitude, it.longitude) }

    init {
        handler.post(poll)
        // Without fine location permission, no updates are requested and userPositions never gets
        // a value.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0f, locationListener)
        }
    }

    fun stop() {
        handler.removeCallbacks(poll)
        locationManager.removeUpdates(locationListener)
    }

    private fun update(ride: ApiRide) {
        // Compares against the previous ride before overwriting it. The cancellation event
        // therefore fires only on the transition into CANCELLED.
        if (ride.state == CANCELLED && this.ride.value?.state != CANCELLED) {
            rideCancelled.send(Optional(ride.cancellationMessage?.let { CancellationNote(it, ride.publicTransportUri) }))
        }
        this.ride.value = ride
        progressBarVisible.value = false
        // Unlike the cancellation event, this is sent again on each poll that returns a completed,
        // tippable ride.
        if (ride.state == COMPLETED && ride.tippable) actionShowTipping.send(Unit)
        // While the user is touching the map, polls leave the camera alone.
        if (followMeEnabled.value == false) sendMapUpdate()
    }

    // Centres on the vehicle if its position is known, otherwise on the pickup.
    private fun sendMapUpdate() = ride.value?.let { actionMapUpdate.send(it.vehiclePosition?.latLng ?: it.pickup.latLng) }

    private fun directions(from: ApiPlace?, to: ApiPlace?) { if (from != null && to != null) actionGoogleMapsDirections.send(from.latLng to to.latLng) }
    private fun station(stop: ApiPlace?) = stop?.run { actionNavigateToStationDetails.send(Triple(area, TextRef(name), hasElevator)) }
    fun onRouteToPickupClicked() { ride.value?.run { directions(origin, pickup) } }
    fun onRouteToDestinationClicked() { ride.value?.run { directions(dropoff, destination) } }
    fun onShuttleClicked() { ride.value?.vehicleName?.let(actionNavigateToVehicleDetails::send) }
    fun onPickupStationClicked() { station(ride.value?.pickup) }
    fun onDropoffStationClicked() { station(ride.value?.dropoff) }
    fun onTicketClicked() { ride.value?.ticketData?.let(actionNavigateToTicket::send) }
    fun onEditPassengersClicked() { ride.value?.run { actionNavigateToEditPassengers.send(Triple(passengers, maxPassengers, id)) } }
    fun onDoneClicked() = if (ride.value?.ratable == true) actionNavigateToRating.send(rideId) else actionSceneCompleted.send(Unit)
    fun onUserStartedInteractingWithMap() { followMeEnabled.value = true }

    // Recentres at once instead of waiting for the next poll.
    fun onUserStoppedInteractingWithMap() {
        followMeEnabled.value = false
        sendMapUpdate()
    }

    // Coming from the booking list always goes back. Otherwise, a ride that is over leads to
    // back-or-trip-selection, and an active ride finishes the activity.
    fun onBackClicked() = when {
        fromBookingList -> actionNavigateBack
        ride.value?.over == true -> actionNavigateBackOrToTripSelection
        else -> actionFinishActivity
    }.send(Unit)
}

class RideStatusBottomView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    enum class View { Empty, Details, DetailsWithTicket, DetailsWithDone }

    private val buttons = listOf(R.string.details, R.string.ticket, R.string.done).map { MaterialButton(context).apply { setText(it) }.also(::addView) }

    /**
     * The buttons are details, ticket and done, at indexes 0, 1 and 2. Details shows for
     * everything but Empty, ticket only for DetailsWithTicket and done only for DetailsWithDone.
     */
    fun showView(view: View) = listOf(view != View.Empty, view == View.DetailsWithTicket, view == View.DetailsWithDone).forEachIndexed { index, visible ->
        buttons[index].visible(visible)
    }

    fun detailsButtonClickListener(listener: () -> Unit) = buttons[0].setOnClickListener { listener() }
    fun ticketButtonClickListener(listener: () -> Unit) = buttons[1].setOnClickListener { listener() }
    fun doneButtonClickListener(listener: () -> Unit) = buttons[2].setOnClickListener { listener() }
}

class PaddedGoogleMap(private val map: GoogleMap, resources: Resources) {
    fun onBottomPaddingChanged(bottom: Int) = map.setPadding(0, 0, 0, bottom)
}

class RideStatusBottomSheetCallback(private val map: GoogleMap, vararg buttons: View) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {}
    /**
     * The padding equals the part of the parent the sheet covers, which keeps the map content
     * above it. For example, a parent height of 2000 with the sheet top at 1400 gives 600.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) = map.setPadding(0, 0, 0, (bottomSheet.parent as View).height - bottomSheet.top)
}

// The view model sends map updates only while the ride is followed.
fun mapUpdateHandler(viewModel: RideStatusViewModel, fragment: Fragment): (LatLng) -> Unit = { target ->
    fragment.requireView().findViewById<MapView>(R.id.mapView).getMapAsync { it.animateCamera(CameraUpdateFactory.newLatLng(target)) }
}

/**
 * The sheet lists ticket identifiers. The chosen index selects the ticket whose identifier is
 * appended to the fallback URL.
 */
fun bottomOptionsHandler(ticketData: TicketData.TickeosTickets, fragment: Fragment) = BottomOptionsHandler(fragment.requireContext(), ticketData.tickets.map { it.ticketIdent }) {
    navigateToTickeosTicket(fragment.navigator, ticketData.fallbackUrl, ticketData.tickets[it].ticketIdent)
}

/**
 * Opens Google Maps walking directions through a URL intent, with coordinates in decimal degrees.
 */
fun Fragment.startWalkingNavigation(start: LatLng, end: LatLng) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
    "https://www.google.com/maps/dir/?api=1&origin=${start.latitude},${start.longitude}&destination=${end.latitude},${end.longitude}&travelmode=walking"
)))
