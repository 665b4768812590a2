/*
 * Holds one process-wide instance. Its factory answers every view-model request with a new
 * RideStatusViewModelHolder over RideServer, whatever class is asked for.
 */
package com.dormeria.dagger.component

import android.content.Context
import androidx.lifecycle.*
import com.dormeria.api.RideServer
import com.dormeria.ui.screens.ride.status.RideStatusViewModelHolder

class AppComponent(context: Context) {
    val viewModelFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = RideStatusViewModelHolder(context, RideServer) as T
    }

    companion object {
        lateinit var instance: AppComponent
    }
}
