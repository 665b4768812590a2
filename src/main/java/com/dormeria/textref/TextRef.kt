/*
 * Text given either as a string resource with format arguments or, with res 0, as a literal string
 * held in args[0].
 */
package com.dormeria.textref

import android.content.Context
import java.io.Serializable

data class TextRef(val res: Int, val args: List<Any> = emptyList()) : Serializable {
    constructor(text: String) : this(0, listOf(text))

    /**
     * When res is 0, the literal comes back as is, with no resource lookup or formatting.
     */
    fun resolve(context: Context) = if (res == 0) "${args[0]}" else context.getString(res, *args.toTypedArray())

    companion object {
        val EMPTY = TextRef("")
    }
}
