/*
 * Shows the live status of one ride: a Google map with markers and route lines sits under a bottom
 * sheet that holds the itinerary, a highlight box and a footer of buttons. onViewCreated sets up
 * insets and accessibility, then waits for the MapView to hand over its GoogleMap. Only inside
 * that callback do initView, bindView and bindViewModel run, in that order, so the marker and
 * polyline components exist before any binding uses them. View model streams drive view state, map
 * drawing and navigation, and clicks and map touches are sent back to view model methods. The
 * sheet's peek height is recomputed in one posted runnable, and the map's bottom padding follows
 * the visible sheet.
 */
package com.dormeria.ui.screens.ride.status

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dormeria.R
import com.dormeria.api.models.ApiVehiclePosition
import com.dormeria.dagger.component.AppComponent
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.lib.cancellation.priming.CancellationPrimingFragment
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.passenger.options.createPassengerOptionsExistingRideFragment
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.navigation.navigateToTickeosTicket
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.map.MapMarkersComponent
import com.dormeria.ui.screens.map.MapPolylinesComponent
import com.dormeria.ui.screens.ride.MarkerInfoData
import com.dormeria.ui.screens.ride.MarkerType
import com.dormeria.ui.screens.ride.rating.RatingFragment
import com.dormeria.ui.screens.ride.station.StationsFragment
import com.dormeria.ui.screens.ride.status.delegates.FooterContent
import com.dormeria.ui.screens.ride.status.details.RideDetailsFragment
import com.dormeria.ui.screens.ride.status.tipping.createTippingDialog
import com.dormeria.ui.screens.ride.vehicle.VehicleDetailsFragment
import com.dormeria.ui.utils.configure
import com.dormeria.ui.utils.setup
import com.dormeria.ui.widgets.MapViewTouchable
import com.dormeria.ui.widgets.ProgressView
import com.dormeria.ui.widgets.createBottomOptions
import com.dormeria.ui.widgets.itinerary.ItineraryView
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.expand
import com.dormeria.utils.extensions.setBottomSheetOutline
import com.dormeria.utils.extensions.setText
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.focusForAccessibility
import com.dormeria.utils.isAccessibilityEnabled
import com.dormeria.utils.setAccessibilityTraversalBefore

/**
 * Implementing BackPressSupport lets the system back press go to the view model instead of
 * straight to the navigator.
 */
class RideStatusFragment : IokiFragment(), BackPressSupport {

    /**
     * Both arguments are written by newInstance before the fragment is attached. rideIdArg is also
     * passed on to the stations screen, the tipping dialog and the details screen.
     */
    private var rideIdArg: String by FragmentArgumentDelegate()
    private var fromBookingListArg: Boolean by FragmentArgumentDelegate()

    /**
     * This is set when the map is ready and cleared in onDestroyView. The peek-height runnable
     * reaches it with ?., so a run after the view is destroyed does not touch a stale map.
     */
    private var googleMap: PaddedGoogleMap? = null

    /**
     * Both are assigned in initView. Every binding that uses them is registered later in the same
     * map-ready callback, so they are always initialised before use.
     */
    private lateinit var mapMarkers: MapMarkersComponent
    private lateinit var mapPolylines: MapPolylinesComponent
    private var paymentSelectionDialog: AlertDialog? = null

    /**
     * The view model is created lazily, so the fragment arguments are read only on first use,
     * which happens after the view exists. The holder comes from the fragment-scoped
     * ViewModelProvider and builds the view model from the ride id and the booking-list flag.
     */
    private val viewModel: RideStatusViewModel by lazy {
        ViewModelProvider(this, AppComponent.instance.viewModelFactory)
            .get(RideStatusViewModelHolder::class.java)
            .getViewModel(rideIdArg, fromBookingListArg)
    }

    /**
     * Peek height is the highlight container height plus the footer height. For example, a 180 px
     * highlight and a 96 px footer give a peek of 276 px and 96 px of bottom padding, which keeps
     * the sheet's content above the footer. The runnable returns early when the view is already
     * gone.
     */
    private val bottomSheetUpdateRunnable = Runnable {
        if (Logger.isLoggable(Severity.DEBUG)) Logger.logDebug(this, "updateBottomSheetPeekHeight")
        val highlightContainer = view?.findViewById<View>(R.id.highlightContainer) ?: return@Runnable
        // A zero height means the highlight container has no laid-out size, so the top of the
        // itinerary is used as the height above it instead.
        val highlightContainerHeight: Int = if (highlightContainer.height != 0) {
            highlightContainer.height
        } else {
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).top
        }
        val bottomButtonHeight = requireView().findViewById<RideStatusBottomView>(R.id.buttonContainer).height
        val peekHeight = highlightContainerHeight + bottomButtonHeight
        val behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bookingAcceptBottomSheet))
        // The behaviour and the padding are only written when their values change, which avoids
        // triggering another layout pass for nothing.
        if (behavior.peekHeight != peekHeight) behavior.peekHeight = peekHeight
        if (requireView().findViewById<ConstraintLayout>(R.id.bookingAcceptBottomSheet).paddingBottom != bottomButtonHeight) {
            requireView().findViewById<ConstraintLayout>(R.id.bookingAcceptBottomSheet).setPadding(0, 0, 0, bottomButtonHeight)
        }
        // The map's bottom padding is kept equal to the new peek height.
        googleMap?.onBottomPaddingChanged(peekHeight)
    }

    override val layoutId: Int
        get() = R.layout.fragment_ride_status

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top spacer, the footer and the progress view are registered for window-inset
        // fitting, and build() then applies it.
        with(EdgeToEdge(requireActivity().window)) {
            fit(requireView().findViewById<View>(R.id.topSpace)) { }
            fit(requireView().findViewById<View>(R.id.buttonContainer)) { }
            fit(requireView().findViewById<View>(R.id.progressView)) { }
            build()
        }
        setupAccessibility()
        // The setup lambda runs once the map is ready and is tied to the view lifecycle. The three
        // calls in it must keep their order, because bindViewModel relies on the components that
        // initView creates.
        requireView().findViewById<MapView>(R.id.mapView).run {
            setup(
                savedInstanceState = savedInstanceState,
                lifecycle = viewLifecycleOwner.lifecycle
            ) { map ->
                googleMap = PaddedGoogleMap(map, this@RideStatusFragment.resources)
                initView(map)
                bindView(viewModel, map)
                bindViewModel(viewModel)
            }
        }
    }

    private fun initView(map: GoogleMap) {
        // Drag and drop is switched on when the map is configured.
        map.configure(context = requireContext(), enableDragAndDrop = true)
        mapMarkers = MapMarkersComponent(map = map, context = requireContext())
        mapPolylines = MapPolylinesComponent(map = map, context = requireContext())

        with(BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bookingAcceptBottomSheet))) {
            // The sheet starts expanded. With accessibility on, the sheet is locked against
            // dragging and no peek update is posted here, although later bindings still post one.
            expand()
            if (requireView().isAccessibilityEnabled) {
                isDraggable = false
            } else {
                postBottomSheetPeekHeightUpdate()
            }
            // The callback gets the map, the my-location button and the edit-passengers button so
            // it can react to the sheet moving.
            addBottomSheetCallback(
                RideStatusBottomSheetCallback(
                    map,
                    requireView().findViewById(R.id.fabMyLocation),
                    requireView().findViewById(R.id.editPassengersButton)
                )
            )
        }
        requireView().findViewById<View>(R.id.bookingAcceptBottomSheet).setBottomSheetOutline()
        // The map padding follows the visible sheet whenever the itinerary is laid out again.
        requireView().findViewById<ItineraryView>(R.id.bookingItinerary).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            map.setPadding(
                0,
                0,
                0,
                requireView().findViewById<ConstraintLayout>(R.id.bookingAcceptBottomSheet).let {
                    // A collapsed sheet pads the map by its peek height. In any other state the
                    // map is padded by the sheet's full height.
                    BottomSheetBehavior.from(it).run { if (state == BottomSheetBehavior.STATE_COLLAPSED) peekHeight else it.height }
                }
            )
        }
    }

    /**
     * Screen readers visit the back button before the my-location button.
     */
    private fun setupAccessibility() {
        val backButton = requireView().findViewById<View>(R.id.backButton)
        val fabMyLocation = requireView().findViewById<View>(R.id.fabMyLocation)

        backButton.setAccessibilityTraversalBefore(fabMyLocation)
    }

    override fun onDestroyView() {
        googleMap = null
        super.onDestroyView()
    }

    /**
     * A peek update still waiting in the queue is dropped when the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        view?.removeCallbacks(bottomSheetUpdateRunnable)
    }

    private fun bindViewModel(viewModel: RideStatusViewModel) {
        bind(viewModel.highlightBoxVisible) { visible ->
            requireView().findViewById<View>(R.id.highlightGroup).visible(visible)
            // Showing or hiding the highlight group changes the container height, so the peek
            // height is recomputed.
            postBottomSheetPeekHeightUpdate()
        }
        bind(viewModel.headerText) { text ->
            val isVisible = text != TextRef.EMPTY
            requireView().findViewById<View>(R.id.headerTextView).visible(isVisible)
            requireView().findViewById<TextView>(R.id.headerTextView).setText(text)
        }
        bind(viewModel.highlightBoxTexts) { (headline, subline) ->
            requireView().findViewById<TextView>(R.id.highlightTitleTextView).setText(headline)
            requireView().findViewById<TextView>(R.id.highlightSubtitleTextView).setText(subline)
        }
        bind(viewModel.highlightImageDrawable) {
            requireView().findViewById<ImageView>(R.id.highlightImageView).setImageResource(it)
        }
        // Text mode shows the title and subtitle and hides the image. Image mode does the reverse.
        bind(viewModel.highlightBoxIsInTextMode) { textMode ->
            requireView().findViewById<View>(R.id.highlightTitleTextView).visible(textMode)
            requireView().findViewById<View>(R.id.highlightSubtitleTextView).visible(textMode)
            requireView().findViewById<View>(R.id.highlightImageView).visible(!textMode)
        }
        bind(viewModel.footerViewContent) {
            val bottomButtonView = requireView().findViewById<RideStatusBottomView>(R.id.buttonContainer)
            // Each footer state maps one-to-one onto a view of the bottom button container.
            when (it) {
                FooterContent.Empty -> bottomButtonView.showView(RideStatusBottomView.View.Empty)
                FooterContent.Details -> bottomButtonView.showView(RideStatusBottomView.View.Details)
                FooterContent.DetailsWithTicket -> bottomButtonView.showView(RideStatusBottomView.View.DetailsWithTicket)
                FooterContent.DetailsWithDone -> bottomButtonView.showView(RideStatusBottomView.View.DetailsWithDone)
            }
            // The footer height feeds into the peek height, so an update is posted after each
            // change.
            postBottomSheetPeekHeightUpdate()
        }
        bind(viewModel.progress) {
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).setRideProgress(it.value)
        }
        bind(viewModel.origin) {
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).setOrigin(it.value)
        }
        bind(viewModel.pickup) {
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).setPickup(it)
        }
        bind(viewModel.dropoff) {
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).setDropoff(it)
        }
        bind(viewModel.destination) {
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).setDestination(it.value)
        }
        bind(viewModel.shuttleName) {
            // A null shuttle name passes null on to the itinerary without resolving anything.
            requireView().findViewById<ItineraryView>(R.id.bookingItinerary).setShuttleName(it.value?.resolve(requireContext()))
        }
        bind(viewModel.actionGoogleMapsDirections) { (start, end) ->
            startWalkingNavigation(start, end)
        }
        bind(viewModel.actionNavigateToVehicleDetails) {
            navigator.navigateTo(VehicleDetailsFragment.newInstance(it))
        }
        bind(viewModel.actionNavigateToStationDetails) { (area, title, isElevatorAvailable) ->
            navigator.navigateTo(StationsFragment.newInstance(area, title.resolve(requireContext()), rideIdArg, isElevatorAvailable))
        }
        bind(viewModel.actionNavigateToRating) {
            navigator.navigateTo(RatingFragment.newInstance(it))
        }
        bind(viewModel.actionShowTipping) {
            // The tag check stops a second tipping dialog from being stacked on top of one already
            // showing.
            if (childFragmentManager.findFragmentByTag("TippingDialog") == null) {
                createTippingDialog(rideIdArg).show(childFragmentManager, "TippingDialog")
            }
        }
        bind(viewModel.actionSceneCompleted) { navigator.finishWorkflow() }
        bind(viewModel.actionNavigateBackOrToTripSelection) { navigator.navigateBack() }
        // Tickeos tickets may open directly or through a chooser. A web ticket always opens its
        // URL on the ticketing destination.
        bind(viewModel.actionNavigateToTicket) { ticketData ->
            when (ticketData) {
                is TicketData.TickeosTickets -> showTicketOrBottomOptions(ticketData)
                is TicketData.WebTicket -> navigator.navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket(ticketData.url)))
            }
        }
        // Without a cancellation note the workflow ends at once. With a note, the priming screen
        // shows its message and public transport link and then ends the workflow.
        bind(viewModel.rideCancelled) { (cancelledNote) ->
            if (cancelledNote == null) {
                navigator.finishWorkflow()
            } else {
                navigator.navigateTo(CancellationPrimingFragment.newInstanceFinishingWorkflow(cancelledNote.message, cancelledNote.publicTransportUri))
            }
        }
        bind(viewModel.actionNavigateBack) { navigator.navigateBack() }
        bind(viewModel.actionNavigateToEditPassengers) { (passengers, constraints, rideId) ->
            navigator.navigateTo(createPassengerOptionsExistingRideFragment(passengers, constraints, rideId))
        }
        bind(viewModel.backButtonVisible) {
            requireView().findViewById<View>(R.id.backButton).visible(it)
        }

        bind(viewModel.editPassengerButtonVisible) {
            requireView().findViewById<View>(R.id.editPassengersButton).visible(it)
        }

        bind(viewModel.progressBarVisible) {
            requireView().findViewById<View>(R.id.progressView).visible(it)
        }
        bind(viewModel.progressBarText) {
            requireView().findViewById<ProgressView>(R.id.progressView).setText(it)
            // Focus moves to the progress view on every text change, so a screen reader announces
            // the new text.
            requireView().findViewById<View>(R.id.progressView).focusForAccessibility()
        }

        bind(viewModel.errors) { showSnackbar(it) }
        bind(viewModel.actionFinishActivity) { activity?.finish() }
        // Tapping the my-location button reports that the user has stopped interacting with the
        // map. Touching the map reports the opposite, and these two calls are the inputs for
        // follow mode.
        requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation).setOnClickListener {
            viewModel.onUserStoppedInteractingWithMap()
        }
        // Camera updates are handled by mapUpdateHandler, built from the view model and this
        // fragment.
        bind(viewModel.actionMapUpdate, mapUpdateHandler(viewModel, this))
        bind(viewModel.followMeEnabled) {
            requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation).setEnabled(it)
        }
        // Origin and destination markers are optional and are only updated when a value is
        // present. The marker type is taken from the info data itself.
        bind(viewModel.originMarkerInfo) { optional ->
            optional.ifPresent { (position, info) ->
                mapMarkers.updateMarkerPosition(info.type, position)
                mapMarkers.updateMarkerWindow(info.type, info)
            }
        }
        bind(viewModel.destinationMarkerInfo) { optional ->
            optional.ifPresent { (position, info) ->
                mapMarkers.updateMarkerPosition(info.type, position)
                mapMarkers.updateMarkerWindow(info.type, info)
            }
        }
        // Pickup and drop-off markers always carry data and use fixed marker types.
        bind(viewModel.pickupMarkerInfo) { (pickupLatLng, markerInfoData) ->
            mapMarkers.updateMarkerPosition(MarkerType.PICKUP, pickupLatLng)
            mapMarkers.updateMarkerWindow(MarkerType.PICKUP, markerInfoData)
        }
        bind(viewModel.dropoffMarkerInfo) { (dropoffLatLng, markerInfoData) ->
            mapMarkers.updateMarkerPosition(MarkerType.DROPOFF, dropoffLatLng)
            mapMarkers.updateMarkerWindow(MarkerType.DROPOFF, markerInfoData)
        }
        // Pickup and drop-off are joined by a straight line, which is separate from the walking
        // and driving tracks below.
        bind(viewModel.pickupToDropOffRoute) { (pickupLatLng, dropOffLatLng) ->
            mapPolylines.drawStraightLine(
                pickupLatLng = pickupLatLng,
                dropOffLatLng = dropOffLatLng
            )
        }
        bind(viewModel.dropoffWalkingTrack) {
            mapPolylines.setDropoffWalkingTrack(it.value)
        }
        bind(viewModel.drivingTrack) {
            mapPolylines.setDrivingTrack(it.value)
        }
        bind(viewModel.pickupWalkingTrack) {
            mapPolylines.setPickupWalkingTrack(it.value)
        }
        bind(viewModel.userPositions) { position: LatLng ->
            mapMarkers.updateMarkerPosition(
                type = MarkerType.MY_LOCATION,
                latLng = position
            )
        }
        // A vehicle position without a heading is drawn with a rotation of 0.
        bind(viewModel.vehiclePositions) { vehiclePosition: ApiVehiclePosition ->
            mapMarkers.updateMarkerPosition(MarkerType.VEHICLE, LatLng(vehiclePosition.lat, vehiclePosition.lng))
            mapMarkers.updateMarkerRotation(MarkerType.VEHICLE, vehiclePosition.heading ?: 0f)
        }
    }

    private fun showTicketOrBottomOptions(ticketData: TicketData.TickeosTickets) {
        // Exactly one ticket opens straight away. Zero tickets or several tickets show the bottom
        // options chooser instead.
        if (ticketData.tickets.size == 1) {
            navigateToTickeosTicket(navigator, ticketData.fallbackUrl, ticketData.tickets.first().ticketIdent)
        } else {
            createBottomOptions(bottomOptionsHandler(ticketData, this)).show()
        }
    }

    /**
     * Removing any pending run before posting merges several requests into a single run after the
     * next layout. For example, if the highlight visibility and the footer change together, the
     * sheet is measured only once.
     */
    private fun postBottomSheetPeekHeightUpdate() {
        requireView()
            .removeCallbacks(bottomSheetUpdateRunnable)
        requireView()
            .post(bottomSheetUpdateRunnable)
    }

    private fun bindView(viewModel: RideStatusViewModel, map: GoogleMap) {
        requireView().findViewById<ItineraryView>(R.id.bookingItinerary).run {
            setOnRouteToDestinationClicked(viewModel::onRouteToDestinationClicked)
            setOnRouteToPickupClicked(viewModel::onRouteToPickupClicked)
            setOnShuttleClicked(viewModel::onShuttleClicked)
            setOnPickupClicked(viewModel::onPickupStationClicked)
            setOnDropoffClicked(viewModel::onDropoffStationClicked)
        }
        // Only info windows whose tag is MarkerInfoData of type pickup or drop-off react to a
        // click. All other tags and types are ignored.
        map.setOnInfoWindowClickListener { marker ->
            when (val data = marker.tag) {
                is MarkerInfoData -> when (data.type) {
                    MarkerType.PICKUP -> viewModel.onPickupStationClicked()
                    MarkerType.DROPOFF -> viewModel.onDropoffStationClicked()
                    else -> Unit
                }
            }
        }
        requireView().findViewById<MapViewTouchable>(R.id.mapView)
            .setOnTouch(viewModel::onUserStartedInteractingWithMap)
        requireView().findViewById<FloatingActionButton>(R.id.backButton).setOnClickListener {
            viewModel.onBackClicked()
        }
        requireView().findViewById<FloatingActionButton>(R.id.editPassengersButton).setOnClickListener {
            viewModel.onEditPassengersClicked()
        }
        // The details button navigates directly with the ride id and does not go through the view
        // model.
        requireView().findViewById<RideStatusBottomView>(R.id.buttonContainer).detailsButtonClickListener {
            navigator.navigateTo(RideDetailsFragment.newInstance(rideId = rideIdArg))
        }
        requireView().findViewById<RideStatusBottomView>(R.id.buttonContainer).doneButtonClickListener {
            viewModel.onDoneClicked()
        }
        requireView().findViewById<RideStatusBottomView>(R.id.buttonContainer).ticketButtonClickListener {
            viewModel.onTicketClicked()
        }
    }

    /**
     * Returning true marks every back press as handled, and the view model decides where to go
     * next.
     */
    override fun onBackPressed(): Boolean {
        viewModel.onBackClicked()
        return true
    }

    companion object {
        /**
         * The arguments are set before the fragment is shown, because the lazy view model reads
         * them.
         */
        fun newInstance(rideId: String, fromBookingList: Boolean) = RideStatusFragment().apply {
            this.rideIdArg = rideId
            this.fromBookingListArg = fromBookingList
        }
    }
}
