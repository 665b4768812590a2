/*
 * Extensions for properties backed by fragment arguments, expanding bottom sheets, a rounded top
 * outline, TextRef text and toggling between visible and gone.
 */
package com.dormeria.utils.extensions

import android.graphics.Outline
import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dormeria.textref.TextRef
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.Serializable
import kotlin.reflect.KProperty

class FragmentArgumentDelegate<T> {
    /**
     * Reads the value stored under the property name. This throws if no delegated property has
     * been set yet, because the arguments are then null.
     */
    operator fun getValue(fragment: Fragment, property: KProperty<*>) = fragment.requireArguments().get(property.name) as T

    operator fun setValue(fragment: Fragment, property: KProperty<*>, value: T) {
        // The Bundle is created on the first write and reused after that, so all delegated
        // properties of one fragment share it. Values must be Serializable.
        fragment.arguments = (fragment.arguments ?: Bundle()).apply { putSerializable(property.name, value as Serializable?) }
    }
}

fun BottomSheetBehavior<*>.expand() { state = BottomSheetBehavior.STATE_EXPANDED }

fun View.setBottomSheetOutline() {
    outlineProvider = object : ViewOutlineProvider() {
        // The outline reaches 48 px below the view, so the bottom corners fall outside it and only
        // the top corners come out rounded.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height + 48, 48f)
    }
    clipToOutline = true
}

fun TextView.setText(text: TextRef) { this.text = text.resolve(context) }

fun View.visible(visible: Boolean) { visibility = if (visible) View.VISIBLE else View.GONE }
