/*
 * Lets the user edit an existing event that arrives as a serialized "EVENT" extra, then sends the
 * changes to the server. onCreate fills the form from that event and seeds the picker state. Taps
 * go through onClick to the image selector, the date and time dialogs and the location permission
 * check; onActivityResult receives the camera, gallery, crop and location results. onDateSet and
 * onTimeSet each rebuild eventDate while keeping the other's half. Saving validates the required
 * fields, writes the form back into the same Event and passes it, with any cropped image, to
 * EventApi.updateEvent; on success the updated event goes back to the caller.
 */
package com.fenvora.activities

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TimePicker
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.api.EventApi
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.util.AppUtils
import com.fenvora.util.DateUtils2
import com.google.android.gms.maps.model.LatLng
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.jetbrains.anko.AnkoContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Listens for its own view clicks and for both picker dialogs, so every callback below updates the
 * shared fields of this one instance.
 */
class EditEventActivity
    : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    // Saved user loaded in onCreate; its location and gender are read later by the location and
    // gender features.
    private lateinit var currentUser: User
    private lateinit var event: Event

    // Initial values for the date and time dialogs; they start from the event's date and follow
    // each pick, so reopening a dialog shows the last choice. Month is zero-based, as in Calendar.
    private var selectedYear: Int = 0
    private var selectedMonth: Int = 0
    private var selectedDay: Int = 0
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0

    // Working date and time of the event; the picker callbacks change it, and it is copied into
    // event.date only when saving.
    private lateinit var eventDate: Date

    // Latest day the date picker allows: the current day, moved to five years after the event's
    // year.
    private lateinit var maxCal: Calendar
    // Stays null until a crop finishes; whatever it holds is what updateEvent receives as the
    // image.
    private var imageFile: File? = null
    // Cache copy of a camera photo, used as the crop input.
    private lateinit var photoFile: File
    private var croppedUri: Uri? = null
    private lateinit var optionsUCrop: UCrop.Options

    private lateinit var datePickerDialog: DatePickerDialog
    // Normal hint colour, taken from the description field in onCreate and used to undo the red
    // marking on required fields.
    private lateinit var hintTextColor: ColorStateList
    // Coordinates sent on save; seeded from the event and replaced by a location pick result.
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    // Checks title, date, time and location for emptiness. It never stops at the first failure, so
    // every empty field turns its hint red in one pass and every filled one gets its normal hint
    // colour back.
    private fun validateInputs(): Boolean {
        val title = findViewById<EditText>(ResourceIds.event_title_edittext)
        var valid = true

        if (title.text.isEmpty()) {
            valid = false
            title.setHintTextColor(resources.getColor(R.color.red))
        } else {
            title.setHintTextColor(hintTextColor)
        }

        val date = findViewById<EditText>(ResourceIds.event_date_edittext)
        if (date.text.isEmpty()) {
            valid = false
            date.setHintTextColor(resources.getColor(R.color.red))
        } else {
            date.setHintTextColor(hintTextColor)
        }

        val time = findViewById<EditText>(ResourceIds.event_time_edittext)
        if (time.text.isEmpty()) {
            valid = false
            time.setHintTextColor(resources.getColor(R.color.red))
        } else {
            time.setHintTextColor(hintTextColor)
        }
        val location = findViewById<EditText>(ResourceIds.event_location_edittext)
        if (location.text.isEmpty()) {
            valid = false
            location.setHintTextColor(resources.getColor(R.color.red))
        } else {
            location.setHintTextColor(hintTextColor)
        }
        return valid
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result changes nothing, so earlier picks stay in effect.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // photo taken with the camera
                ImageHelper.cameraRequestCode -> {
                    // Reads the photo from the path ImageHelper stored when it launched the
                    // camera.
                    val file = File(ImageHelper.photoPath)
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        this.contentResolver,
                        Uri.fromFile(file)
                    )
                    if (bitmap != null) {
                        // The millisecond timestamp in the name keeps each capture from
                        // overwriting an earlier cache file.
                        this.photoFile =
                            File(cacheDir, "image" + System.currentTimeMillis() + ".jpg")
                        this.photoFile.createNewFile()
                        val bos = ByteArrayOutputStream()
                        // Re-encodes the photo as JPEG at full quality, so the cropper gets a JPEG
                        // file in the app's cache.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        val bitmapData = bos.toByteArray()

                        val fos = FileOutputStream(photoFile)
                        fos.write(bitmapData)
                        fos.flush()
                        fos.close()

                        // The crop output goes to a cache file named by the current timestamp. The
                        // 1:1 ratio makes the result square.
                        val destinationFileName = AppUtils.currentTimestamp()
                        val uri = Uri.fromFile(this.photoFile)
                        val uCrop = UCrop.of(
                            uri, Uri.fromFile(File(cacheDir, destinationFileName))
                        )
                            .withAspectRatio(1f, 1f)
                        uCrop.withOptions(this.optionsUCrop)
                        uCrop.start(this, UCrop.REQUEST_CROP)
                    }
                }
                // photo chosen from the gallery
                ImageHelper.pickRequestCode -> {
                    // A gallery result without a data URI is ignored.
                    data!!.data?.let {
                        val destinationFileName = AppUtils.currentTimestamp() + ".jpg"
                        val uCrop = UCrop.of(
                            it, Uri.fromFile(File(cacheDir, destinationFileName))
                        )
                            .withAspectRatio(1f, 1f)
                        uCrop.withOptions(this.optionsUCrop)
                        uCrop.start(this, UCrop.REQUEST_CROP)
                    }
                }

                UCrop.REQUEST_CROP -> {
                    // The cropped URI both fills imageFile for upload and previews the image in
                    // place of the current one.
                    this.croppedUri = UCrop.getOutput(data!!)
                    this.imageFile = File(this.croppedUri!!.path)
                    Picasso.get().load(this.croppedUri).into(findViewById<ImageView>(ResourceIds.add_image_iv))
                }

                // location picked
                414 -> {
                    // A missing extra falls back to 0.0 for that coordinate.
                    this.latitude = data!!.getDoubleExtra("latitude", 0.0)
                    this.longitude = data.getDoubleExtra("longitude", 0.0)
                    // The field shows the address text, while the coordinates are kept separately
                    // for saving.
                    findViewById<EditText>(ResourceIds.event_location_edittext).setText(
                        data.getStringExtra("location_address").toString()
                    )
                }
            }
        }
    }

    // Finds the clicked view by comparing it with each widget looked up by id.
    override fun onClick(v: View?) {
        if (v == findViewById<ImageButton>(ResourceIds.add_image_btn) || v == findViewById<ImageView>(ResourceIds.add_image_iv)) {
            ImageHelper.showPictureSelector(this)
        } else if (v == findViewById<EditText>(ResourceIds.event_date_edittext)) {
            // Opens at the last picked or stored day; today is the earliest allowed day and maxCal
            // is the latest.
            this.datePickerDialog = DatePickerDialog(
                this, this,
                this.selectedYear, this.selectedMonth, this.selectedDay
            )
            datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis
            datePickerDialog.datePicker.maxDate = this.maxCal.timeInMillis
            datePickerDialog.show()
        } else if (v == findViewById<EditText>(ResourceIds.event_time_edittext)) {
            // The last true makes the dialog use 24-hour time, which matches the HH:mm text that
            // onTimeSet writes.
            val timePickerDialog = TimePickerDialog(
                this, this,
                this.selectedHour, this.selectedMinute, true
            )
            timePickerDialog.show()
        } else if (v == findViewById<EditText>(ResourceIds.event_location_edittext)) {
            // Without fine location permission, this asks for it and does nothing more; the user
            // taps the field again once it is granted.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                // 591 is the request code that onRequestPermissionsResult matches for the location
                // answer.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    591
                )

            } else {
                val userLongLat = AppUtils.parseLocation(currentUser.location!!.name!!)
                val swLat = userLongLat[1] - 1
                val swLng = userLongLat[0] - 1
                val southWest = LatLng(swLat, swLng)
                val neLat = userLongLat[1] + 1
                val neLng = userLongLat[0] + 1
                val northEast = LatLng(neLat, neLng)

            }
        } else if (v == findViewById<Button>(ResourceIds.save_event_details_btn)) {
            // Nothing is sent while any required field is empty; the red hints show which ones.
            if (validateInputs()) {
                val progressWheel = findViewById<ProgressWheel>(ResourceIds.progress_wheel)
                progressWheel.spin()
                AppUtils.hideKeyboard(this)
                val saveBtn = findViewById<Button>(ResourceIds.save_event_details_btn)
                // The button stays unclickable until one of the callbacks below runs, so a second
                // tap cannot send a second update.
                saveBtn.isClickable = false
                val user = UserApi.getSavedUser(applicationContext)
                val title = findViewById<EditText>(ResourceIds.event_title_edittext).text.toString()
                val capacity = findViewById<EditText>(ResourceIds.event_capacity_edittext)
                // An empty capacity is sent as 0. onCreate shows a capacity of 0 or none as an
                // empty field, so the value survives an edit unchanged.
                val parsedCapacity = if (capacity.text.isEmpty()) 0 else Integer.parseInt(capacity.text.toString())
                // Longitude comes first, matching the order parseLocation returns in onCreate,
                // where [0] is longitude and [1] is latitude.
                val locationLongLat = arrayOf(
                    longitude,
                    latitude
                )
                val description = findViewById<EditText>(ResourceIds.event_description_edittext).text.toString()
                val gender = findViewById<SwitchCompat>(ResourceIds.gender_selector)
                // A checked switch limits the event to the saved user's gender; unchecked stores
                // the "undefined" marker that onCreate checks.
                val genderOnly = if (gender.isChecked) user.gender!! else "undefined"

                this.event.name = title
                this.event.capacity = parsedCapacity
                // location.name stores the coordinate string; the location field's text itself is
                // not saved.
                this.event.location!!.name = AppUtils.formatLocation(locationLongLat)
                this.event.description = description
                // Takes the date and time built by onDateSet and onTimeSet, or the original date
                // if neither picker was used.
                this.event.date = this.eventDate
                this.event.genderOnly = genderOnly

                // On success the server's copy of the event goes back to the caller under "EVENT"
                // with RESULT_OK before the screen closes. On failure the spinner stops and the
                // button works again, so the user can retry with the form unchanged.
                EventApi.updateEvent(this, event, this.imageFile, { response ->
                    val eventResponse = EventApi.parseEvent(response.result)
                    val resultIntent = Intent()
                    resultIntent.putExtra("EVENT", eventResponse)
                    setResult(Activity.RESULT_OK, resultIntent)
                    progressWheel.stopSpinning()
                    finish()
                    saveBtn.isClickable = true
                }, {
                    progressWheel.stopSpinning()
                    saveBtn.isClickable = true
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen's layout into the base activity's container, so the toolbar and
        // views below can be found by id.
        this.setViewActivity(layoutInflater.inflate(R.layout.activity_edit_event, null))
        findViewById<FrameLayout>(ResourceIds.base_container_layout).addView(this.getViewActivity())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Keeps the keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        findViewById<ProgressWheel>(ResourceIds.progress_wheel).stopSpinning()

        // get the extras
        val extras = intent.extras

        // The extra is required: if it is missing, the cast of null to Event fails and the screen
        // cannot open.
        this.event = extras?.getSerializable("EVENT") as Event
        this.currentUser = UserApi.getSavedUser(applicationContext)
        // The stored location string is parsed twice, taking longitude from index 0 and latitude
        // from index 1.
        this.longitude = AppUtils.parseLocation(this.event.location!!.name!!)[0]
        this.latitude = AppUtils.parseLocation(this.event.location!!.name!!)[1]
        this.eventDate = this.event.date!!

        Picasso.get().load(this.event.image).into(findViewById<ImageView>(ResourceIds.add_image_iv))
        findViewById<EditText>(ResourceIds.event_title_edittext).setText(this.event.name)
        // Captured before any validation runs, so it still holds the normal hint colour and never
        // the red one.
        this.hintTextColor = findViewById<EditText>(ResourceIds.event_description_edittext).hintTextColors
        findViewById<EditText>(ResourceIds.event_date_edittext).setText(
            DateUtils2.formatDate(this.event.date!!, this)
        )
        findViewById<EditText>(ResourceIds.event_time_edittext).setText(DateUtils2.formatTime(this.event.date!!))
        val capacityEditText = findViewById<EditText>(ResourceIds.event_capacity_edittext)
        val capacity = this.event.capacity
        capacityEditText.setText(
            if (capacity != null && capacity != 0) {
                capacity.toString()
            } else {
                ""
            }
        )
        // The location field shows the stored state text, not the coordinates.
        findViewById<EditText>(ResourceIds.event_location_edittext).setText(this.event.location!!.state)
        findViewById<EditText>(ResourceIds.event_description_edittext)
            .setText(this.event.description)
        // Any value other than "undefined" turns the switch on and labels it with the current
        // user's gender, capitalized.
        if (this.event.genderOnly != "undefined") {
            val genderSelector = findViewById<SwitchCompat>(ResourceIds.gender_selector)
            genderSelector.text = currentUser.gender!!.capitalize()
            genderSelector.isChecked = true
        }

        // Splits the event's date into the picker seed fields, in the device's local time zone.
        val cal = Calendar.getInstance()
        cal.time = this.event.date
        this.selectedYear = cal.get(Calendar.YEAR)
        this.selectedMonth = cal.get(Calendar.MONTH)
        this.selectedDay = cal.get(Calendar.DAY_OF_MONTH)
        this.selectedHour = cal.get(Calendar.HOUR_OF_DAY)
        this.selectedMinute = cal.get(Calendar.MINUTE)

        // Keeps today's month and day but sets the year to the event's year plus five, so an event
        // in year Y allows picks up to today's date in Y+5.
        this.maxCal = Calendar.getInstance()
        this.maxCal.set(Calendar.YEAR, this.selectedYear + 5)

        // The date, time and location fields cannot take focus but stay clickable, so a tap opens
        // a picker or permission flow in onClick instead of the keyboard.
        findViewById<EditText>(ResourceIds.event_date_edittext).isFocusable = false
        findViewById<EditText>(ResourceIds.event_date_edittext).isClickable = true
        findViewById<EditText>(ResourceIds.event_date_edittext).isLongClickable = false

        findViewById<EditText>(ResourceIds.event_time_edittext).isFocusable = false
        findViewById<EditText>(ResourceIds.event_time_edittext).isClickable = true
        findViewById<EditText>(ResourceIds.event_time_edittext).isLongClickable = false

        findViewById<EditText>(ResourceIds.event_location_edittext).isFocusable = false
        findViewById<EditText>(ResourceIds.event_location_edittext).isClickable = true
        findViewById<EditText>(ResourceIds.event_location_edittext).isLongClickable = false

        findViewById<ImageButton>(ResourceIds.add_image_btn).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.add_image_iv).setOnClickListener(this)
        findViewById<EditText>(ResourceIds.event_date_edittext).setOnClickListener(this)
        findViewById<EditText>(ResourceIds.event_time_edittext).setOnClickListener(this)
        findViewById<EditText>(ResourceIds.event_location_edittext).setOnClickListener(this)
        findViewById<EditText>(ResourceIds.event_capacity_edittext).setOnClickListener(this)

        // Any edit to the title removes the red marking left by a failed validation.
        findViewById<EditText>(ResourceIds.event_title_edittext).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Do nothing
                }

                override fun afterTextChanged(editable: Editable?) {
                    // A title made of a single space is cleared, so a leading space cannot start
                    // the text.
                    if (editable.toString() == " ") {
                        findViewById<EditText>(ResourceIds.event_title_edittext).setText("")
                    }
                    findViewById<EditText>(ResourceIds.event_title_edittext).setHintTextColor(hintTextColor)
                }
            })

        findViewById<EditText>(ResourceIds.event_description_edittext).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Do nothing
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Same single-space rule as the title; the description is not a required
                    // field, so its hint colour is left alone.
                    if (editable.toString() == " ") {
                        findViewById<EditText>(ResourceIds.event_description_edittext).setText("")
                    }
                }
            })

        // Crop screen settings, shared by the camera and gallery flows, which both start the crop
        // from onActivityResult.
        this.optionsUCrop = UCrop.Options()
        this.optionsUCrop.setAllowedGestures(
            UCropActivity.SCALE,
            UCropActivity.ROTATE, UCropActivity.ALL
        )
        this.optionsUCrop.setHideBottomControls(false)
        this.optionsUCrop.setStatusBarColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.black
            )
        )
        this.optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        this.optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))
        findViewById<Button>(ResourceIds.save_event_details_btn).setOnClickListener(this)
    }

    // Takes the picked day but keeps the hour and minute of the current eventDate; for example, a
    // 18:30 event moved to another day stays at 18:30:00.
    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val startCalendar = Calendar.getInstance()

        val prevCal = Calendar.getInstance()
        prevCal.time = this.eventDate

        this.selectedYear = year
        this.selectedMonth = month
        this.selectedDay = dayOfMonth

        startCalendar.set(Calendar.YEAR, year)
        startCalendar.set(Calendar.MONTH, month)
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        startCalendar.set(Calendar.HOUR_OF_DAY, prevCal.get(Calendar.HOUR_OF_DAY))
        startCalendar.set(Calendar.MINUTE, prevCal.get(Calendar.MINUTE))
        startCalendar.set(Calendar.SECOND, 0)

        findViewById<EditText>(ResourceIds.event_date_edittext).setText(
            DateUtils2.formatDate(startCalendar.time, this)
        )
        // Stored last, after the text, so the next picker callback reads the combined value.
        this.eventDate = startCalendar.time
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Handles both the camera permission request made through ImageHelper and the location
        // request made in onClick.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // camera permission
        if (requestCode == ImageHelper.permissionRequestCode) {
            // On a grant, ImageHelper.requestCameraPermission is called again to continue the
            // camera flow.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageHelper.requestCameraPermission(this)
            } else {
                // The message is shown over the first child of the content view; if there is none,
                // the denial is dropped silently.
                val rootView =
                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(
                        0
                    )
                        ?: return
                AnkoContext.create(this, rootView).let {
                    MessageDialog(getString(R.string.camera_permission_denied), it)
                }
            }
        // location permission
        } else if (requestCode == 591) {
            // An empty result array counts as a denial. A grant needs no action here, because the
            // user taps the location field again.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val rootView =
                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(
                        0
                    )
                        ?: return
                AnkoContext.create(this, rootView).let {
                    MessageDialog(
                        resources.getString(R.string.location_permission_denied),
                        it
                    )
                }
            }
        }
    }

    // The toolbar's up arrow acts as back; no result is set, so the caller sees a cancelled
    // result.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Keeps the year, month and day of the current eventDate and replaces only the time, with
    // seconds set to zero.
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val startCalendar = Calendar.getInstance()
        val prevCal = Calendar.getInstance()
        prevCal.time = this.eventDate

        this.selectedHour = hourOfDay
        this.selectedMinute = minute

        startCalendar.set(Calendar.YEAR, prevCal.get(Calendar.YEAR))
        startCalendar.set(Calendar.MONTH, prevCal.get(Calendar.MONTH))
        startCalendar.set(Calendar.DAY_OF_MONTH, prevCal.get(Calendar.DAY_OF_MONTH))
        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        startCalendar.set(Calendar.MINUTE, minute)
        startCalendar.set(Calendar.SECOND, 0)

        // Shows the time as 24-hour text; 9 and 5 give "09:05".
        findViewById<EditText>(ResourceIds.event_time_edittext).setText(
            SimpleDateFormat("HH:mm").format(startCalendar.time)
        )
        // Saved so that a later date pick keeps this hour and minute.
        this.eventDate = startCalendar.time
    }
}
