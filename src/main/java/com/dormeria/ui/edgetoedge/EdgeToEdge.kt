package com.dormeria.ui.edgetoedge

import android.graphics.Insets
import android.view.*

class EdgeToEdge(private val window: Window) {
    // Maps each registered view to its callback. A second fit call for the same view replaces the
    // first callback.
    private val views = mutableMapOf<View, (Insets) -> Unit>()

    fun fit(view: View, block: (Insets) -> Unit) = views.put(view, block)

    // Call this after all fit calls; views registered later get no insets listener.
    fun build() {
        window.setDecorFitsSystemWindows(false)
        for ((view, block) in views) view.setOnApplyWindowInsetsListener { _, insets ->
            insets.also { block(it.getInsets(WindowInsets.Type.systemBars()).apply { view.setPadding(left, top, right, bottom) }) }
        }
    }
}
