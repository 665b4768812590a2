/*
 * Observes LiveData for a fragment's view lifetime. Signal delivers each sent value at most once.
 */
package com.dormeria.utils.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.*

fun <T> Fragment.bind(source: LiveData<T>, block: (T) -> Unit) = source.observe(viewLifecycleOwner, Observer(block))

class Signal<T> : MutableLiveData<T>() {
    // One flag shared by all observers. The first observer to receive a sent value clears it, so
    // neither other observers nor ones subscribing again after recreation get that value.
    private var pending = false

    fun send(value: T) {
        pending = true
        setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner) {
        if (pending) {
            pending = false
            observer.onChanged(it)
        }
    }
}
