/*
 * Which footer buttons the ride status shows; RideStatusBottomView.View mirrors the same four
 * names.
 */
package com.dormeria.ui.screens.ride.status.delegates

enum class FooterContent { Empty, Details, DetailsWithTicket, DetailsWithDone }
