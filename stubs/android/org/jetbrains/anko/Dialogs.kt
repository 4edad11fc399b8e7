// Stand-in for Anko (org.jetbrains.anko, alert/selector dialogs), which no registry serves here.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager

/** Collects what an alert shows; build() makes the dialog, show() makes and shows it. */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var message: CharSequence
    var customView: View
    var isCancelable: Boolean

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun build(): D
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)
    private var view: View? = null

    /**
     * Reading title, message or isCancelable gives the last value set (or the default) here; in
     * Anko's AndroidAlertBuilder these getters are unusable and throw.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var customView: View
        get() = view ?: throw IllegalStateException("No custom view set")
        set(value) { view = value; builder.setView(value) }
    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }
    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        positiveButton(ctx.getString(buttonTextResource), onClicked)
    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }
    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        negativeButton(ctx.getString(buttonTextResource), onClicked)

    override fun build(): AlertDialog = builder.create()
    override fun show(): AlertDialog = builder.show()
}

fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    customView = AnkoContext.create(ctx).apply(dsl).view
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = AndroidAlertBuilder(this).apply {
    if (title != null) this.title = title
    this.message = message
    if (init != null) init()
}

/** Shows a list dialog; onClick gets the index of the tapped item. */
fun Context.selector(title: CharSequence? = null, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this).apply {
        if (title != null) setTitle(title)
        setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
    }.show()
}
