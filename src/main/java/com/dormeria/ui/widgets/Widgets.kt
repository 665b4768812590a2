/*
 * Small views: a map view that reports the start of each touch, a spinner with a TextRef caption,
 * and an options bottom sheet that reports the chosen index.
 */
package com.dormeria.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.*
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.setText
import com.google.android.gms.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetDialog

class MapViewTouchable(context: Context, attrs: AttributeSet?) : MapView(context, attrs) {
    fun setOnTouch(listener: () -> Unit) = setOnTouchListener { _, event ->
        if (event.actionMasked == MotionEvent.ACTION_DOWN) listener()
        false
    }
}

class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val textView = TextView(context).also {
        addView(ProgressBar(context))
        addView(it)
    }

    fun setText(text: TextRef) = textView.setText(text)
}

class BottomOptionsHandler(val context: Context, val options: List<String>, val onSelected: (Int) -> Unit)

/**
 * Picking a row closes the sheet first, then passes the row position, which indexes
 * handler.options.
 */
fun createBottomOptions(handler: BottomOptionsHandler) = BottomSheetDialog(handler.context).apply {
    setContentView(ListView(context).apply {
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, handler.options)
        setOnItemClickListener { _, _, position, _ ->
            dismiss()
            handler.onSelected(position)
        }
    })
}
