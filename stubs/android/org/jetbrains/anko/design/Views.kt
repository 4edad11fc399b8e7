// Stand-in for Anko (org.jetbrains.anko.design view DSL), which no registry serves here.
package org.jetbrains.anko.design

import android.view.ViewManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.ankoView

fun ViewManager.textInputLayout(init: TextInputLayout.() -> Unit = {}): TextInputLayout = ankoView(::TextInputLayout, init)

fun ViewManager.textInputEditText(init: TextInputEditText.() -> Unit = {}): TextInputEditText = ankoView(::TextInputEditText, init)
