/*
 * Shared fragment pieces. One is a base class that inflates the layout its subclass names and
 * shows long snackbars from TextRefs. There is also a back-press hook that MainActivity consults,
 * and a plain text screen whose text is kept in the arguments.
 */
package com.dormeria.ui.screens

import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.*
import com.google.android.material.snackbar.Snackbar

abstract class IokiFragment : Fragment() {
    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(layoutId, container, false)

    /**
     * Needs a live view, so it only works between onCreateView and onDestroyView.
     */
    fun showSnackbar(text: TextRef) = Snackbar.make(requireView(), text.resolve(requireContext()), Snackbar.LENGTH_LONG).show()
}

interface BackPressSupport {
    fun onBackPressed(): Boolean
}

open class TextFragment : Fragment() {
    var content: TextRef by FragmentArgumentDelegate()

    /**
     * Returns the same fragment so factories can chain it. The args end up in the arguments
     * Bundle, so they must be Serializable.
     */
    fun showing(res: Int, vararg args: Any) = apply { content = TextRef(res, args.toList()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = TextView(inflater.context).apply { setText(content) }
}
