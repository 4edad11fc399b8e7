package com.fenvora.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife

/**
 * Sets the layout given by getLayoutId and binds the subclass's @BindView fields, so they are
 * ready after super.onCreate.
 */
abstract class BaseBindingActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ButterKnife.bind(this)
    }
}
