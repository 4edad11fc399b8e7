/*
 * Collects a name, email, password and gender for a new account, checks them as the user types,
 * and then registers and logs in through UserApi. Each field's ValidationWatcher runs that field's
 * validator with warnings shown, then runs validateForm. validateForm reruns all four validators
 * without warnings and enables the register button only when every one passes. A tap on the button
 * blocks further taps, shows the progress bar and sends the register request. If that succeeds,
 * the code logs in with the same email and password and opens the central activity. Each failure
 * callback makes the button clickable again and hides the progress bar before it reports the
 * problem.
 */
package com.fenvora.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.jetbrains.anko.selector
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger

import java.util.regex.Pattern

class RegisterEmailActivity : BaseActivity(), AnkoLogger, View.OnClickListener {

    /**
     * Holds the lowercase gender that goes to UserApi.register. Both the selector callback and
     * submitRegistration set it, so it always has a value before the request is sent.
     */
    private lateinit var gender: String

    /**
     * Returns the same result in both modes. With showWarnings false, an invalid address returns
     * false early. With showWarnings true, an invalid address sets the layout error and falls
     * through to the final return false.
     */
    private fun validateEmail(showWarnings: Boolean = true): Boolean {
        val view = findViewById<EditText>(ResourceIds.email_edittext)
        val text = view.text.toString()
        val pattern = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

        if (text.isEmpty()) {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_email)
                layout.error = resources.getString(R.string.field_cannot_be_blank)
            } else {
                return false
            }
        } else if (!pattern.matcher(text).matches()) {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_email)
                layout.error = resources.getString(R.string.valid_email_required)
            } else {
                return false
            }
        } else {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_email)
                layout.error = null
            }
            return true
        }
        return false
    }

    /**
     * Only checks that the field is non-empty. The field is filled only through the selector in
     * onClick, so any non-empty text is one of its three options.
     */
    private fun validateGender(showWarnings: Boolean = true): Boolean {
        val view = findViewById<EditText>(ResourceIds.gender_edittext)
        val text = view.text.toString()
        if (text.isEmpty()) {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_gender)
                layout.error = resources.getString(R.string.field_cannot_be_blank)
            }
            return false
        } else {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_gender)
                layout.error = null
            }
        }
        return true
    }

    /**
     * Only checks that the name is non-empty. Splitting into first and last name happens later, in
     * submitRegistration.
     */
    private fun validateName(showWarnings: Boolean = true): Boolean {
        val view = findViewById<EditText>(ResourceIds.name_edittext)
        val text = view.text.toString()
        if (text.isEmpty()) {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_name)
                layout.error = resources.getString(R.string.field_cannot_be_blank)
            }
            return false
        } else {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_name)
                layout.error = null
            }
        }
        return true
    }

    /**
     * Rules are checked in order: at least 8 characters, then a digit, then a letter. Only the
     * first failing rule sets the error message. For example, "abcdefgh" passes the length rule
     * and fails the digit rule, so the number warning is shown even though it has letters.
     */
    private fun validatePassword(showWarnings: Boolean = true): Boolean {
        val view = findViewById<TextInputEditText>(ResourceIds.password_edittext)
        val text = view.text.toString()
        if (text.length < 8) {
            if (showWarnings) {
                val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_password)
                layout.error = resources.getString(R.string.password_length_warning)
            } else {
                return false
            }
        } else {
            if (!containsDigit(text)) {
                if (showWarnings) {
                    val layout = findViewById<TextInputLayout>(ResourceIds.input_layout_password)
                    layout.error = resources.getString(R.string.password_number_warning)
                } else {
                    return false
                }
            } else {
                if (!containsLetter(text)) {
                    if (showWarnings) {
                        val layout =
                            findViewById<TextInputLayout>(ResourceIds.input_layout_password)
                        layout.error = resources.getString(R.string.password_letter_warning)
                    } else {
                        return false
                    }
                } else {
                    if (showWarnings) {
                        val layout =
                            findViewById<TextInputLayout>(ResourceIds.input_layout_password)
                        layout.error = null
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * The validators run with showWarnings false, so checking the whole form never sets an error
     * on a field the user hasn't touched. The && stops at the first field that fails.
     */
    private fun validateForm() {
        if (validatePassword(false) && validateName(false) && validateEmail(false) && validateGender(
                false
            )
        ) {
            // isEnabled follows the validation result. isClickable, by contrast, is switched off
            // and on around the network request.
            val enabledButton = findViewById<Button>(ResourceIds.register_btn)
            enabledButton.isEnabled = true
        } else {
            val disabledButton = findViewById<Button>(ResourceIds.register_btn)
            disabledButton.isEnabled = false
        }
    }

    private fun submitRegistration() {
        val button = findViewById<Button>(ResourceIds.register_btn)
        button.isClickable = false
        val emailView = findViewById<EditText>(ResourceIds.email_edittext)
        val email = emailView.text.toString()
        val passwordView = findViewById<TextInputEditText>(ResourceIds.password_edittext)
        val password = passwordView.text.toString()
        val nameView = findViewById<EditText>(ResourceIds.name_edittext)
        val fullName = nameView.text.toString()
        // The name is split on single spaces. For example, "Ana Maria Silva" gives first name "Ana
        // Maria" and last name "Silva", while "Cher" gives first name "Cher" and an empty last
        // name.
        val names = fullName.split(" ")
        var finalNames = ""
        val firstName: String
        val lastName: String
        // Every word except the last one forms the first name
        if (names.size > 1) {
            for (i in 0 until names.size - 1) {
                finalNames += "${names[i]} "
            }
            // Drops the trailing space that the loop appends after the last word of the first
            // name.
            finalNames = finalNames.substring(0, finalNames.length - 1)
            firstName = finalNames
            lastName = names[names.size - 1]
        } else {
            firstName = names[0]
            lastName = ""
        }
        // Taken from the field, which only the selector fills: unlike the selector's choice, the
        // field text is restored when the screen is recreated, e.g. after a rotation.
        gender = findViewById<EditText>(ResourceIds.gender_edittext).text.toString().decapitalize()
        // Each failure callback below restores the button's clickability, because onClick and
        // submitRegistration cleared it to stop a second request while this one is pending.
        UserApi.register(this, email, password, firstName, lastName, gender, object : ApiCallback {
            override fun onUnauthorized() {
                val saveButton = findViewById<Button>(ResourceIds.register_btn)
                saveButton.isClickable = true
                val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
                progressView.visibility = View.INVISIBLE
                sendUserBlockedBroadcast()
            }

            override fun onError(string: String) {
                val saveButton = findViewById<Button>(ResourceIds.register_btn)
                saveButton.isClickable = true
                val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
                progressView.visibility = View.INVISIBLE
                // The dialog is built on the first child of the content root. If that child is
                // missing, the error message is not shown.
                val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
                val view: View? = rootView?.getChildAt(0)
                view?.let { v: View ->
                    val builder = AnkoContext.create(this@RegisterEmailActivity, v)
                    MessageDialog(string, builder)
                }
            }

            override fun onNoResponse() {
                val saveButton = findViewById<Button>(ResourceIds.register_btn)
                saveButton.isClickable = true
                val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
                progressView.visibility = View.INVISIBLE
                showDisconnected()
            }

            // Registration does not sign the user in by itself, so a second request logs in with
            // the credentials that were just submitted.
            override fun onSuccess() {
                UserApi.login(this@RegisterEmailActivity, email, password, object : ApiCallback {
                    override fun onUnauthorized() {
                        val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
                        progressView.visibility = View.INVISIBLE
                        val saveButton = findViewById<Button>(ResourceIds.register_btn)
                        saveButton.isClickable = true
                        sendUserBlockedBroadcast()
                    }

                    override fun onError(string: String) {
                        val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
                        progressView.visibility = View.INVISIBLE
                        val saveButton = findViewById<Button>(ResourceIds.register_btn)
                        saveButton.isClickable = true
                        val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
                        val view: View? = rootView?.getChildAt(0)
                        view?.let { v: View ->
                            val builder = AnkoContext.create(this@RegisterEmailActivity, v)
                            MessageDialog(string, builder)
                        }
                    }

                    override fun onNoResponse() {
                        val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
                        progressView.visibility = View.INVISIBLE
                        val saveButton = findViewById<Button>(ResourceIds.register_btn)
                        saveButton.isClickable = true
                        showDisconnected()
                    }

                    override fun onSuccess() {
                        val saveButton = findViewById<Button>(ResourceIds.register_btn)
                        saveButton.isClickable = true
                        // The progress bar is left visible here, since this path leaves the screen
                        // for the central activity.
                        UserApi.openCentralActivity(this@RegisterEmailActivity) {}
                    }
                })
            }
        })
    }

    /**
     * Shows the progress bar first, so it is visible while the asynchronous register and login
     * calls are pending.
     */
    private fun beginRegistration() {
        val progressView = findViewById<ProgressBar>(ResourceIds.progress_bar)
        progressView.visibility = View.VISIBLE
        submitRegistration()
    }

    /**
     * Char.isDigit accepts any Unicode digit, not just ASCII 0-9. Null or empty input returns
     * false.
     */
    fun containsDigit(s: String?): Boolean {
        if (!s.isNullOrEmpty()) {
            for (c in s.toCharArray()) {
                if (c.isDigit()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Unlike containsDigit, this counts only ASCII letters. For example, a password whose only
     * letters are accented, such as "é", fails the letter rule. Null or empty input returns false.
     */
    fun containsLetter(s: String?): Boolean {
        if (!s.isNullOrEmpty()) {
            for (c in s.toCharArray()) {
                if ((c in 'a'..'z') || (c in 'A'..'Z')) {
                    return true
                }
            }
        }
        return false
    }

    override fun onClick(view: View?) {
        // Views are compared by reference against freshly looked-up instances, so the same
        // listener serves both the button and the gender field.
        if (view!! == findViewById<Button>(ResourceIds.register_btn)) {
            val button = findViewById<Button>(ResourceIds.register_btn)
            // Blocks repeated taps until one of the API callbacks makes the button clickable
            // again.
            button.isClickable = false
            beginRegistration()
        } else if (view == findViewById<EditText>(ResourceIds.gender_edittext)) {
            // The options are shown capitalized and stored lowercase. For example, choosing
            // "Female" sets gender to "female".
            val genders = listOf(
                "male".capitalize(),
                "female".capitalize(),
                "other".capitalize()
            )
            selector(resources.getString(R.string.selector_gender), genders) { _, index ->
                gender = genders[index].decapitalize()
                val textView = findViewById<EditText>(ResourceIds.gender_edittext)
                // Setting the text fires the field's ValidationWatcher. That clears the gender
                // error and can enable the register button.
                textView.setText(genders[index])
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen's layout is inflated into the container supplied by BaseActivity, not passed
        // to setContentView.
        val view = layoutInflater.inflate(R.layout.activity_register_email, null)
        viewActivity = view
        val container = findViewById<FrameLayout>(ResourceIds.base_container_layout)
        container.addView(viewActivity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val registerButton = findViewById<Button>(ResourceIds.register_btn)
        registerButton.setOnClickListener(this)
        // Starts disabled, because all four fields begin empty and only validateForm can enable
        // the button.
        registerButton.isEnabled = false
        val genderView = findViewById<EditText>(ResourceIds.gender_edittext)
        genderView.setOnClickListener(this)
        val termsView = findViewById<TextView>(ResourceIds.terms_conditions_tv)
        termsView.setOnClickListener(this)
        // Lets links inside the terms text respond to taps.
        termsView.movementMethod = LinkMovementMethod.getInstance()
        val nameView = findViewById<EditText>(ResourceIds.name_edittext)
        nameView.addTextChangedListener(ValidationWatcher(nameView))
        val emailView = findViewById<EditText>(ResourceIds.email_edittext)
        emailView.addTextChangedListener(ValidationWatcher(emailView))
        val passwordView = findViewById<TextInputEditText>(ResourceIds.password_edittext)
        passwordView.addTextChangedListener(ValidationWatcher(passwordView))
        // Watchers are attached after the views are set up. Any text put back when the screen is
        // recreated may be restored without running a watcher, so the button can stay disabled
        // until the next edit.
        genderView.addTextChangedListener(ValidationWatcher(genderView))
        // The gender field cannot take focus, so no keyboard opens. A tap reaches onClick and
        // opens the selector instead.
        genderView.isFocusable = false
        genderView.isClickable = true
        genderView.isLongClickable = false
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * One watcher is created per field, and the watched view's id picks which validator runs. A
     * view whose id is not listed in the when skips straight to validateForm.
     */
    inner class ValidationWatcher(private val watchedView: View) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * Shows warnings only for the field being edited, then rechecks the whole form silently to
         * update the button.
         */
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            when (watchedView.id) {
                R.id.name_edittext -> validateName()
                R.id.email_edittext -> validateEmail()
                R.id.password_edittext -> validatePassword()
                R.id.gender_edittext -> validateGender()
            }
            validateForm()
        }
    }
}
