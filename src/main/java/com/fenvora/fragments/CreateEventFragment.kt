/*
 * Shows a form for creating an event and sends it through EventApi once the title, location, date
 * and time are all filled in. A location comes back from SelectLocationActivity (request 521), the
 * date picker hands straight on to the time picker, and every change re-runs updateButtonState to
 * enable or dim the create button. Tapping create disables the button and opens
 * PhotoForEventActivity (request 522). Only an OK result from that activity calls createEvent,
 * which reads the shared form state. The host activity, cast in onAttach, receives back
 * navigation, together with the previousFragment tag and the place it was given, and the created
 * event.
 */
package com.fenvora.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.fenvora.R
import com.fenvora.activities.BaseActivity
import com.fenvora.activities.PhotoForEventActivity
import com.fenvora.activities.SelectLocationActivity
import com.fenvora.dialog.MessageDialog
import com.fenvora.api.EventApi
import com.fenvora.api.EventCallback
import com.fenvora.api.UserApi
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.model.VoucherPlace
import com.fenvora.util.AppUtils
import com.fenvora.util.DateUtils2
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Serves as the listener for both of its picker dialogs, so a picked date arrives in onDateSet and
 * a picked time in onTimeSet.
 */
class CreateEventFragment : BindingFragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    // region Data
    private var selectedYear: Int? = null
    /**
     * setupDatePicker seeds these fields with the date and time five days ahead, and they become
     * the dialogs' starting values.
     */
    private var selectedMonth: Int? = null
    private var selectedDay: Int? = null
    private var selectedHour: Int? = null
    private var selectedMinute: Int? = null
    /**
     * updateButtonState reads both coordinates still being 0.0 as no location chosen yet.
     */
    private var longitude = 0.0
    private var latitude = 0.0
    private var placeName: String? = ""
    /**
     * Set only by a location result; when it is blank, the create click falls back to the uuid of
     * the place passed in.
     */
    private var placeId: String? = ""
    private var placeAddress: String? = ""
    private var placeCategory: String = ""
    private var placePhone: String? = null
    /**
     * Holds the photo picker's "position" extra as text and is sent with the event.
     */
    private var imageId: String? = null
    /**
     * Stops onStart from opening the location picker by itself more than once for the same
     * fragment instance.
     */
    private var locationAsked = false
    var previousFragment: String? = ""
    var place: VoucherPlace? = null
    /**
     * Both strings stay null until a pick is made, and updateButtonState requires both before
     * create can be tapped, which createEvent's !! relies on.
     */
    private var selectedDate: String? = null
    private var selectedTime: String? = null
    var listener: EventFlowListener? = null
    lateinit var datePickerDialog: DatePickerDialog
    lateinit var timePickerDialog: TimePickerDialog
    /**
     * Marks the highlighted participant circle; createEvent parses its label as the participant
     * limit.
     */
    lateinit var lastSelectedTextView: TextView
    lateinit var user: User
    // endregion

    // region Listener
    interface EventFlowListener {

        /**
         * Backward navigation to the previous fragment
         */
        fun onBackNavigation(previousFragment: String?, place: VoucherPlace?)

        /**
         * Called when the event was created
         */
        fun onEventCreated(event: Event)
    }
    // endregion

    companion object {
        /**
         * onCreate reads these arguments back under the same keys, "previousFragment" and
         * "keyPlace".
         */
        fun newInstance(context: Context, previousFragment: String?, place: VoucherPlace? = null): Fragment {
            val bundle = Bundle()
            bundle.putString("previousFragment", previousFragment)
            bundle.putParcelable("keyPlace", place)
            val fragment: Fragment = CreateEventFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // region Override
    override fun getLayoutResId(): Int = R.layout.fragment_create_event

    override fun onViewInflated(inflater: LayoutInflater, view: View) {
        // Loaded before the gender option below is set up, which reads it.
        user = UserApi.getSavedUser(context!!.applicationContext)
        activity?.window?.setSharedElementsUseOverlay(false)
        view.apply {
            // The root view must be focusable and hold focus for its key listener to receive the
            // back key.
            isFocusableInTouchMode = true
            requestFocus()
            // Handles the back key only while this view holds focus, once per press: on its key
            // down. Returning true consumes the key so the activity does not handle it as well.
            setOnKeyListener(object : View.OnKeyListener {

                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    return if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event?.action == KeyEvent.ACTION_DOWN) listener?.onBackNavigation(previousFragment, place)
                        true
                    } else false
                }
            })
        }

        // Four is preselected, so createEvent parses 4 unless the user taps another circle.
        lastSelectedTextView = textViewFour

        // Opens a small info popup, whose OK button only dismisses it.
        createEventDateInfo.onClick {
            context?.let { context ->
                Dialog(context).apply {
                    setContentView(R.layout.popup_create_event_info)
                    (findViewById<View>(R.id.popup_create_event_info_button_ok) as Button).onClick {
                        dismiss()
                    }
                }.show()
            }
        }

        textViewLocation.onClick {
            val bundle = Bundle()
            Firebase.analytics.logEvent("Location_Selection_Clicked", bundle)
            // The request code 521 is matched in onActivityResult to read the chosen place.
            startActivityForResult(SelectLocationActivity.createIntent(context as Context), 521)
        }

        // onCreate has already run by now, so a place with coordinates passed in the arguments
        // shows its name here.
        if (placeName != null) {
            textViewLocation.text = placeName
        }

        editTextTitle.addTextChangedListener(TitleTextWatcher())

        buttonCreate.onClick {
            val bundle = Bundle()
            bundle.putString("placeName", place?.name)
            Firebase.analytics.logEvent("Event_Creation_Clicked", bundle)

            // Disabled at once so a second tap cannot open another photo picker. Either a
            // cancelled photo pick or a failed API call re-evaluates the button through
            // updateButtonState.
            buttonCreate.isClickable = false
            buttonCreate.isEnabled = false
            // onCreate never sets placeId, so an event for a place passed in the arguments takes
            // that place's uuid here.
            if (placeId.isNullOrBlank()) {
                placeId = place?.uuid
            }
            // The stock photo picked next goes out as the event's image id.
            startActivityForResult(Intent(context, PhotoForEventActivity::class.java), 522)
        }

        toolbar.setNavigationOnClickListener {
            listener?.onBackNavigation(previousFragment, place)
        }

        // Only the exact strings "male", "female", "other" and "undefined" are handled; any other
        // value leaves the checkbox as the layout defines it.
        if (user.gender == "male") {
            checkBoxGender.text = resources.getString(R.string.event_men_only)
        }

        if (user.gender == "female") {
            checkBoxGender.text = resources.getString(R.string.event_women_only)
        }

        if (user.gender == "other" || user.gender == "undefined") {
            checkBoxGender.visibility = View.GONE
        }

        // Creates both dialogs, so it must run before onDateSet shows timePickerDialog.
        context?.let { setupDatePicker(it) }

        adjustParticipantSelection()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewInflated, so placeName is ready when the location label is filled in.
        arguments?.apply {
            previousFragment = getString("previousFragment")
            place = getParcelable("keyPlace")
            place?.let { voucherPlace ->
                voucherPlace.location?.name?.let {
                    if (it.isNotBlank()) {
                        // Coordinates are stored as [longitude, latitude]. They must be read
                        // before the location is cleared on the next lines.
                        val coordinates = AppUtils.parseLocation(it)
                        latitude = coordinates[1]
                        longitude = coordinates[0]
                        // clear the coordinates from the object
                        voucherPlace.location?.name = null

                        // The name and phone are taken only when the place has nonblank
                        // coordinates; otherwise the location stays at 0.0, 0.0 and counts as
                        // unset.
                        placeName = voucherPlace.name
                        placePhone = voucherPlace.phoneNumber
                    }
                }
            }
        }
    }

    /**
     * If the host does not implement EventFlowListener, the cast fails and listener stays null, so
     * back and created callbacks are dropped through the ?. calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as EventFlowListener
        } catch (e: ClassCastException) {
        }
    }

    /**
     * month is zero-based, as DatePicker delivers it (January is 0), and it is passed that way to
     * both DateUtils2 calls.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar: Calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        selectedYear = year
        selectedMonth = month
        selectedDay = dayOfMonth
        textViewDate.text = DateUtils2.formatDate(calendar.time, activity!!)
        selectedDate = DateUtils2.format(year, month, dayOfMonth)

        updateButtonState()
        // Opening the time picker straight away chains the two picks into one step.
        timePickerDialog.show()
    }

    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        // The calendar keeps today's date because only its hour and minute are formatted; for
        // example, 9 and 5 give "09:05".
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        selectedHour = hour
        selectedMinute = minute

        val simpleDateFormat = SimpleDateFormat("HH:mm")
        val formattedDate: String = simpleDateFormat.format(calendar.time)
        textViewTime.text = formattedDate
        selectedTime = formattedDate

        updateButtonState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home item behaves like the back key.
        if (item.itemId === android.R.id.home) {
            listener?.onBackNavigation(previousFragment, place)
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled photo pick creates nothing; updateButtonState re-enables the button if the
        // form is still complete.
        if (requestCode == 522) {
            if (resultCode == Activity.RESULT_OK) {
                // For example, position 3 becomes "3", and a result without the extra gives the
                // default "0".
                imageId = data?.getIntExtra("position", 0).toString()
                createEvent()
            } else updateButtonState()
        }
        // A location result whose coordinates are missing or blank is ignored, and the previous
        // location is kept.
        if (resultCode == Activity.RESULT_OK && requestCode == 521) {
            // The chosen place comes back under the extra "keyLocation".
            val placeParam = if (data != null && data.extras != null) data.extras!!.getParcelable("keyLocation") as VoucherPlace? else null
            if (placeParam != null) {
                placeParam.location?.name?.let {
                    if (it.isNotBlank()) {
                        val coordinates = AppUtils.parseLocation(it)
                        latitude = coordinates[1]
                        longitude = coordinates[0]
                        // clear the coordinates from the object
                        placeParam.location?.name = null

                        placeName = placeParam.name
                        textViewLocation.text = placeParam.name
                        placeId = placeParam.uuid
                        placePhone = placeParam.phoneNumber
                        updateButtonState()

                        val bundle = Bundle()
                        bundle.putString("place_name", placeName)
                        Firebase.analytics.logEvent("Event_Location_Selected", bundle)
                    }
                }

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Opened from the events list, the picker opens by itself once, on the first start; a
        // cancelled pick leaves the form, whose location label opens it again.
        if (previousFragment == EventsFragment().fragmentTag && placeName.isNullOrEmpty() && !locationAsked) {
            locationAsked = true
            textViewLocation.performClick()
            return
        }

        // Opened from voucher details, the place is fixed, so the location label stops responding
        // to taps.
        if (previousFragment == VoucherDetailsFragment().fragmentTag) {
            textViewLocation.setClickable(false)
        }
    }
    // endregion

    // region Logic
    private fun updateButtonState() {
        // All four conditions must hold. For example, the title "Run", coordinates (13.4, 52.5),
        // and both a date and a time picked give a fully opaque, enabled button; clearing the
        // title dims it to 0.4 and disables it again.
        if (!editTextTitle.text.isNullOrBlank() && (latitude != 0.0 || longitude != 0.0) && selectedDate != null && selectedTime != null) {
            buttonCreate.alpha = 1F
            buttonCreate.isClickable = true
            buttonCreate.isEnabled = true
        } else {
            buttonCreate.alpha = 0.4F
            buttonCreate.isClickable = false
            buttonCreate.isEnabled = false
        }
    }

    /**
     * Eleven circles act as a single-choice group: a tap returns the previous circle to white with
     * black text and paints the tapped one red with white text.
     */
    private fun adjustParticipantSelection() {
        val textViewList = arrayOf(
            textViewFour,
            textViewFive,
            textViewSix,
            textViewSeven,
            textViewEight,
            textViewNine,
            textViewTen,
            textViewEleven,
            textViewTwelve,
            textViewThirteen,
            textViewFourteen
        )

        for (i in textViewList.indices) {
            val textView = textViewList[i]
            textView.onClick {
                lastSelectedTextView.background = ResourcesCompat.getDrawable(resources, R.drawable.circular_button_white, null)
                lastSelectedTextView.textColor = ResourcesCompat.getColor(resources, R.color.black, null)
                it?.background = ResourcesCompat.getDrawable(resources, R.drawable.circular_button_red, null)
                (it as TextView).textColor = ResourcesCompat.getColor(resources, R.color.white, null)
                // Tapping the circle that is already selected resets it and then highlights it
                // again, so it stays selected.
                lastSelectedTextView = it
            }
        }
    }

    /**
     * The current date plus five days is both the picker's starting date and its earliest allowed
     * date.
     */
    private fun setupDatePicker(context: Context) {
        // We use the current date and time as a starting point
        val calendar: Calendar = Calendar.getInstance()

        // but we set the event five days later
        calendar.add(Calendar.DAY_OF_YEAR, 5)

        // Setup of the date item
        selectedYear = calendar.get(Calendar.YEAR)
        selectedMonth = calendar.get(Calendar.MONTH)
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
        // The hour and minute are today's current time, since adding days leaves the time of day
        // unchanged.
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY)
        selectedMinute = calendar.get(Calendar.MINUTE)

        datePickerDialog = DatePickerDialog(context, this@CreateEventFragment, selectedYear!!, selectedMonth!!, selectedDay!!)
        // Limited to five days from now until one year from now
        datePickerDialog.datePicker.minDate = calendar.timeInMillis
        val maxCalendar: Calendar = Calendar.getInstance()
        maxCalendar.add(Calendar.YEAR, 1)
        datePickerDialog.datePicker.maxDate = maxCalendar.timeInMillis

        textViewDate.onClick {
            val bundle = Bundle()
            Firebase.analytics.logEvent("Date_Selection_Clicked", bundle)
            datePickerDialog.show()
        }

        // Time Picker
        timePickerDialog = TimePickerDialog(context, this@CreateEventFragment, selectedHour!!, selectedMinute!!, true)
        // The time can also be picked on its own, without going through the date picker first.
        textViewTime.onClick {
            timePickerDialog.show()
        }
    }

    /**
     * Reached only from an OK photo result, after the create button was tapped while enabled, so
     * the title, location, date and time are all set.
     */
    private fun createEvent() {
        val savedUser = UserApi.getSavedUser(activity!!.applicationContext)

        val title: String = editTextTitle.text.toString()

        // Relies on the selected circle's label being a plain integer; for example, " 7 " is
        // trimmed and parsed as 7.
        val maxParticipants= Integer.parseInt(lastSelectedTextView.text.toString().trim())

        val description: String = editTextDescription.text.toString()

        // Sent as [longitude, latitude], the same order that parseLocation returns.
        val geolocation = arrayOf(longitude, latitude)

        val clubName: String? = placeName

        val clubId: String? = placeId

        val date = selectedDate
        val time = selectedTime

        val organizerId = savedUser.uuid!!

        // An unchecked box sends "undefined". A checked box restricts the event to the saved
        // user's own gender, for example "female".
        var gender = "undefined"
        if (checkBoxGender.isChecked) {
            gender = savedUser.gender!!
        }

        // Success reports the event to the host. Both failure callbacks re-run updateButtonState
        // so the user can try again.
        EventApi.createEvent(activity!!, title, maxParticipants, geolocation, description, gender,
            organizerId, date!!, time!!, clubName, placePhone, clubId, imageId, object : EventCallback {
            override fun onItemLoaded(item: Event) {
                val bundle = Bundle()
                bundle.putString("event_name", item.name)
                Firebase.analytics.logEvent("Event_Created", bundle)
                listener?.onEventCreated(item)
            }

            override fun onError(errorMessage: String) {
                // The first child of the activity's content view serves as the context and root
                // for MessageDialog.
                val rootView = (activity?.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                if (rootView != null) MessageDialog(errorMessage, AnkoContext.create(rootView.context, rootView))
                updateButtonState()
            }

            override fun onNoResponse() {
                (activity as? BaseActivity)?.showDisconnected()
                updateButtonState()
            }

        })
    }
    // endregion

    inner class TitleTextWatcher : TextWatcher {

        /**
         * Re-checks the button on every edit, so clearing the title disables create immediately.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateButtonState()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * ButterKnife injects these views from fragment_create_event.
     */
    @BindView(R.id.fragment_create_event_date_info)
    lateinit var createEventDateInfo: LinearLayout

    @BindView(R.id.fragment_create_event_cbeckbox_gender)
    lateinit var checkBoxGender: CheckBox

    @BindView(R.id.fragment_create_event_edittext_description)
    lateinit var editTextDescription: EditText

    @BindView(R.id.fragment_create_event_edittext_name)
    lateinit var editTextTitle: EditText

    @BindView(R.id.fragment_create_event_button_create)
    lateinit var buttonCreate: Button

    @BindView(R.id.fragment_create_event_textview_date)
    lateinit var textViewDate: TextView

    @BindView(R.id.fragment_create_event_textview_time)
    lateinit var textViewTime: TextView

    @BindView(R.id.fragment_create_event_textview_location)
    lateinit var textViewLocation: TextView

    /**
     * The first of the participant circles; each label's text is parsed as the participant limit.
     */
    @BindView(R.id.four_people)
    lateinit var textViewFour: TextView

    @BindView(R.id.five_people)
    lateinit var textViewFive: TextView

    @BindView(R.id.six_people)
    lateinit var textViewSix: TextView

    @BindView(R.id.seven_people)
    lateinit var textViewSeven: TextView

    @BindView(R.id.eight_people)
    lateinit var textViewEight: TextView

    @BindView(R.id.nine_people)
    lateinit var textViewNine: TextView

    @BindView(R.id.ten_people)
    lateinit var textViewTen: TextView

    @BindView(R.id.eleven_people)
    lateinit var textViewEleven: TextView

    @BindView(R.id.twelve_people)
    lateinit var textViewTwelve: TextView

    @BindView(R.id.thirteen_people)
    lateinit var textViewThirteen: TextView

    @BindView(R.id.fourteen_people)
    lateinit var textViewFourteen: TextView

    /**
     * The navigation icon reports back navigation to the host, the same way the back key does.
     */
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar


}
