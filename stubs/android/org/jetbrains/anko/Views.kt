// Stand-in for Anko (org.jetbrains.anko, view DSL), which no registry serves here.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Makes a view with the manager's context, runs init on it, then adds it to the manager. */
fun <T : View> ViewManager.ankoView(factory: (Context) -> T, init: T.() -> Unit): T {
    val ctx = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is neither a ViewGroup nor an AnkoContext")
    }
    val view = factory(ctx)
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

/** A LinearLayout whose children can set their LinearLayout.LayoutParams with lparams. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView(::_LinearLayout, init)

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView(::TextView, init)
fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView) { setText(text); init() }

fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit = {}): Button =
    ankoView(::Button) { setText(text); init() }

const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** The root view of the activity's content (the first child of android.R.id.content). */
val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

var View.padding: Int
    get() = paddingLeft
    set(v) = setPadding(v, v, v, v)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

/** Sets all four margins, making margin layout params if the view has none yet (it may not be added yet). */
var View.margin: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
    set(v) {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams
            ?: ViewGroup.MarginLayoutParams(layoutParams ?: ViewGroup.LayoutParams(wrapContent, wrapContent))
        lp.setMargins(v, v, v, v)
        layoutParams = lp
    }

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
