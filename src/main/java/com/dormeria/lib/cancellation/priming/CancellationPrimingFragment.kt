/*
 * Shows a cancellation message, an OK button that ends the whole workflow and, if a public
 * transport link is given, a button that opens it. Both values live in the fragment arguments, so
 * they survive recreation.
 */
package com.dormeria.lib.cancellation.priming

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import com.dormeria.R
import com.dormeria.lib.navigator.navigator
import com.dormeria.utils.extensions.FragmentArgumentDelegate

class CancellationPrimingFragment : Fragment() {
    /**
     * Stored in the arguments Bundle under the property name, so it reads back only after
     * newInstanceFinishingWorkflow has set it.
     */
    private var message: String by FragmentArgumentDelegate()
    private var publicTransportUri: String? by FragmentArgumentDelegate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(inflater.context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { text = message })
        // With no link, no public transport button is added. Any app handling ACTION_VIEW may open
        // the URI.
        publicTransportUri?.let { button(R.string.public_transport) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
        button(android.R.string.ok) { navigator.finishWorkflow() }
    }

    private fun ViewGroup.button(text: Int, onClick: () -> Unit) = addView(Button(context).apply {
        setText(text)
        setOnClickListener { onClick() }
    })

    companion object {
        // Sets the two argument-backed properties. A fragment built any other way has no arguments
        // and fails on its first read.
        fun newInstanceFinishingWorkflow(message: String, publicTransportUri: String?) = CancellationPrimingFragment().apply {
            this.message = message
            this.publicTransportUri = publicTransportUri
        }
    }
}
