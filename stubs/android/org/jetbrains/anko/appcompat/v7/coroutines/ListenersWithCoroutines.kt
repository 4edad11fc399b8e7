// Stand-in for Anko (org.jetbrains.anko.appcompat.v7.coroutines), which no registry serves here.
package org.jetbrains.anko.appcompat.v7.coroutines

import androidx.appcompat.widget.SearchView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun SearchView.onQueryTextListener(context: CoroutineContext = Dispatchers.Main, init: __SearchView_OnQueryTextListener.() -> Unit) {
    setOnQueryTextListener(__SearchView_OnQueryTextListener(context).apply(init))
}

/** Runs the text-change handler in a coroutine; the SearchView gets the returnValue given with it. */
class __SearchView_OnQueryTextListener(private val context: CoroutineContext) : SearchView.OnQueryTextListener {
    private var change: (suspend CoroutineScope.(String?) -> Boolean)? = null
    private var changeReturn = false

    /**
     * Submit runs nothing and returns false here; Anko runs a handler set by onQueryTextSubmit and
     * returns its returnValue.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        change?.let { handler -> GlobalScope.launch(context) { handler(newText) } }
        return changeReturn
    }

    fun onQueryTextChange(returnValue: Boolean = false, listener: suspend CoroutineScope.(newText: String?) -> Boolean) {
        change = listener
        changeReturn = returnValue
    }
}
