package com.fenvora.util

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.Button
import androidx.core.content.ContextCompat
import com.fenvora.R

object ButtonUtils {

    // Shows the button as an underlined text link in the accent colour.
    fun applyLinkStyle(button: Button, context: Context) {
        button.setBackgroundColor(Color.TRANSPARENT)
        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        button.paintFlags = button.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
