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

/** Runs the registered handlers in coroutines; the SearchView gets the returnValue given with each handler. */
class __SearchView_OnQueryTextListener(private val context: CoroutineContext) : SearchView.OnQueryTextListener {
    private var submit: (suspend CoroutineScope.(String?) -> Boolean)? = null
    private var submitReturn = false
    private var change: (suspend CoroutineScope.(String?) -> Boolean)? = null
    private var changeReturn = false

    override fun onQueryTextSubmit(query: String?): Boolean {
        submit?.let { h -> GlobalScope.launch(context) { h(query) } }
        return submitReturn
    }

    fun onQueryTextSubmit(returnValue: Boolean = false, listener: suspend CoroutineScope.(query: String?) -> Boolean) {
        submit = listener; submitReturn = returnValue
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        change?.let { h -> GlobalScope.launch(context) { h(newText) } }
        return changeReturn
    }

    fun onQueryTextChange(returnValue: Boolean = false, listener: suspend CoroutineScope.(newText: String?) -> Boolean) {
        change = listener; changeReturn = returnValue
    }
}
