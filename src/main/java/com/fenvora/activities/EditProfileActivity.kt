/*
 * Lets the signed-in user edit their profile: name, location, birth date, gender, bio and a
 * picture. onCreate fills the form from the saved user and sets up the date picker and crop
 * options. onActivityResult carries picked or captured photos through a square crop and takes
 * coordinates back from a location screen. saveProfile validates the fields, copies them onto a
 * freshly loaded saved user and sends it with the cropped image through UserApi.updateUser. The
 * result then sends control to CentralActivity or back, depending on the PREV_ACTIVITY extra the
 * caller must supply.
 */
package com.fenvora.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.User
import com.fenvora.util.AppUtils
import com.fenvora.util.DateUtils2
import com.fenvora.util.NavigationUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.google.android.material.textfield.TextInputLayout
import com.pnikosis.materialishprogress.ProgressWheel
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.selector
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date

class EditProfileActivity : BaseActivity(), DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Set by the gender selector, but saveProfile reads the gender from the text field instead.
     */
    private var gender: String? = null
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var optionsUCrop: UCrop.Options
    private lateinit var mCurrentUser:User
    /**
     * Seeded from the saved birthday in onCreate and replaced whenever onDateSet fires;
     * saveProfile writes this value, not the text field.
     */
    private var birthDate:Date? = null
    /**
     * Must be NavigationUtils.central() or back() to get home-button and post-save behaviour; any
     * other value leaves both unset.
     */
    private lateinit var prevActivity: String
    /**
     * Request codes are matched against requestCode in onActivityResult and
     * onRequestPermissionsResult to tell results apart.
     */
    private val pickImageRequest = 412
    private val captureImageRequest = 413
    private val cameraPermissionRequest = 400
    /**
     * Both coordinates stay 0.0 until a location result arrives, and saveProfile treats the pair
     * 0.0/0.0 as "no new location picked".
     */
    private var longitude =  0.0
    private var latitude =  0.0
    private val locationRequest = 414
    private val locationPermissionRequest = 588
    private lateinit var maxCal:Calendar
    private lateinit var minCal:Calendar
    private lateinit var photoFile:File
    /**
     * Null until a crop finishes; whatever it holds at save time is passed to updateUser with the
     * user.
     */
    private var croppedUri:Uri? = null
    private val base_container_layout by lazy { findViewById<FrameLayout>(R.id.base_container_layout) }
    private val ll_mask by lazy { findViewById<View>(R.id.ll_mask) }
    private val progress_wheel by lazy { findViewById<ProgressWheel>(R.id.progress_wheel) }
    private val profile_picture_iv by lazy { findViewById<ImageView>(R.id.profile_picture_iv) }
    private val add_profile_pic_btn by lazy { findViewById<View>(R.id.add_profile_pic_btn) }
    private val save_user_profile_btn by lazy { findViewById<View>(R.id.save_user_profile_btn) }
    private val user_name_edittext by lazy { findViewById<EditText>(R.id.user_name_edittext) }
    private val user_location_edittext by lazy { findViewById<EditText>(R.id.user_location_edittext) }
    private val user_birthdate_edittext by lazy { findViewById<EditText>(R.id.user_birthdate_edittext) }
    private val user_gender_edittext by lazy { findViewById<EditText>(R.id.user_gender_edittext) }
    private val user_description_edittext by lazy { findViewById<EditText>(R.id.user_description_edittext) }
    private val input_layout_user_name by lazy { findViewById<TextInputLayout>(R.id.input_layout_user_name) }
    private val input_layout_user_location by lazy { findViewById<TextInputLayout>(R.id.input_layout_user_location) }
    private val input_layout_user_birthdate by lazy { findViewById<TextInputLayout>(R.id.input_layout_user_birthdate) }
    private val input_layout_user_gender by lazy { findViewById<TextInputLayout>(R.id.input_layout_user_gender) }

    /**
     * Runs on the save button: validates, builds the name, location and other fields onto the
     * saved user, then uploads and navigates on success.
     */
    private fun saveProfile(){

        // The mask blocks input while saving. Failed validation, onSuccess, onError and
        // onNoResponse hide it again.
        ll_mask.visibility = View.VISIBLE
        progress_wheel.spin()

        val user = UserApi.getSavedUser(applicationContext)

        when {
            validateInputs() -> { // validating
                // Splits on single spaces so the last word becomes the last name: "Ana Maria
                // Lopez" gives first "Ana Maria", last "Lopez", while "Cher" gives first "Cher"
                // and an empty last name.
                val userName = user_name_edittext.text.toString().split(" ")
                val wordCount = userName.size
                var firstName = ""
                var lastName = ""
                if (wordCount > 1) { // have whitespaces in names
                    for (i in 0 until wordCount - 1) {
                        firstName += userName[i] + " "
                    }
                    // Drops the trailing space the loop appended after the final first-name word.
                    firstName = firstName.substring(0, firstName.length - 1)
                    lastName = userName[userName.size - 1]
                } else {
                    firstName = userName[0]
                }

                // Formats coordinates as "[longitude latitude]", e.g. longitude 13.4 and latitude
                // 52.5 give "[13.4 52.5]".
                var location = "[" + longitude+ " "+ latitude+"]"
                if(longitude==0.0 && latitude ==0.0){
                    // Keeps the stored location name when no new coordinates were chosen this
                    // session; this and the later assignment assume the saved user has a location
                    // object, since !! throws otherwise.
                    location = user.location!!.name
                }

                val description = user_description_edittext.text.toString()
                user.firstName = firstName
                user.lastName = lastName
                user.location!!.name = location
                user.birthday = birthDate
                // The saved gender is the lowercased field text, e.g. "Female" becomes "female".
                val gender = user_gender_edittext.text.toString().toLowerCase()

                user.gender = gender
                user.bio = description
                UserApi.updateUser(this,user,croppedUri,object : ApiCallback{
                    override fun onNoResponse() {
                        ll_mask.visibility = View.GONE
                        progress_wheel.stopSpinning()
                        showDisconnected()
                    }

                    // Only broadcasts; the mask and spinner are not hidden on this path.
                    override fun onUnauthorized() {
                        sendUserBlockedBroadcast()
                    }

                    override fun onSuccess() {

                        ll_mask.visibility = View.GONE
                        progress_wheel.stopSpinning()

                        // Coming from the central screen, reopens CentralActivity with CLEAR_TOP
                        // so activities above it are dropped, without a transition animation;
                        // coming via back just returns.
                        if (prevActivity == NavigationUtils.central()) {
                            val cIntent = Intent(this@EditProfileActivity, CentralActivity::class.java)
                            cIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
                            startActivity(cIntent)
                            overridePendingTransition(0, 0)
                        } else if (prevActivity == NavigationUtils.back()) {
                            onBackPressed()
                        }

                    }

                    override fun onError(message: String) {
                        ll_mask.visibility = View.GONE
                        progress_wheel.stopSpinning()
                    }

                })

            }
            else ->{
                ll_mask.visibility = View.GONE
                progress_wheel.stopSpinning()
            }
        }
    }

    /**
     * Uses the non-short-circuit "and" so every validateNotBlank call runs and each empty field
     * can show its error at once, not only the first one.
     */
    private fun validateInputs():Boolean{
        var valid: Boolean
        valid = AppUtils.validateNotBlank(user_name_edittext,input_layout_user_name,this)
        valid = valid and AppUtils.validateNotBlank(user_location_edittext,input_layout_user_location,this)
        valid = valid and AppUtils.validateNotBlank(user_birthdate_edittext,input_layout_user_birthdate,this)
        valid = valid and AppUtils.validateNotBlank(user_gender_edittext,input_layout_user_gender,this)
        return valid
    }


    /**
     * Handles results in order: gallery pick and camera capture both lead to UCrop, the crop
     * result sets the picture, and the location result stores coordinates; nothing is done unless
     * resultCode is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == pickImageRequest) {
                val imageUri = data!!.data
                val extension = ".jpg"
                val destinationFileName = AppUtils.currentTimestamp() + extension
                // A pick result without a URI ends here before any crop starts.
                imageUri ?: return
                // The crop output goes to a timestamp-named .jpg in the cache dir, fixed to a 1:1
                // ratio so the circle preview fits.
                UCrop.of(imageUri, Uri.fromFile(File(cacheDir, destinationFileName)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(optionsUCrop)
                        .start(this)
            } else if (requestCode == captureImageRequest) {

                // Camera capture writes to the path ImageHelper keeps, so the full-size image is
                // read from that file rather than from the intent.
                val photoPath = ImageHelper.photoPath
                var bitmap: Bitmap? = null
                val imagePath = File(photoPath)

                bitmap = MediaStore.Images.Media.getBitmap(applicationContext.contentResolver, Uri.fromFile(imagePath))
                bitmap ?: return
                //rotate
                val exif: ExifInterface
                exif = ExifInterface(Uri.fromFile(imagePath).path)
                // Rotates the bitmap by the EXIF orientation so the cropper receives an upright
                // image; orientations other than 90, 180 and 270 leave it unchanged.
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    bitmap = ImageHelper.rotateBitmap(bitmap,180f)
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    bitmap = ImageHelper.rotateBitmap(bitmap,90f)
                }else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    bitmap = ImageHelper.rotateBitmap(bitmap,270f)
                }

                val tempUri: Uri
                val path: File
                val fileName: String

                path = applicationContext.cacheDir
                fileName = "image" + System.currentTimeMillis() + ".jpg"

                // The rotated bitmap is re-encoded at JPEG quality 100 into a new cache file,
                // since UCrop needs a file URI as its source.
                photoFile = File(path, fileName)
                photoFile.createNewFile()

                val bytes = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                val bArray = bytes.toByteArray()
                val fos = FileOutputStream(photoFile)
                fos.write(bArray)
                fos.flush()
                fos.close()

                // This crop destination is named by timestamp only, unlike the gallery branch,
                // which appends ".jpg".
                val destinationFileName = AppUtils.currentTimestamp()
                tempUri = Uri.fromFile(photoFile)
                UCrop.of(tempUri, Uri.fromFile(File(cacheDir, destinationFileName)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(optionsUCrop)
                        .start(this)

            } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                val resultUri: Uri? = UCrop.getOutput(data!!)
                croppedUri = resultUri
                // Shows the cropped image in a circle at once, before it is uploaded on save.
                val callCreator= Picasso.get().load(croppedUri)
                callCreator.transform(jp.wasabeef.picasso.transformations.CropCircleTransformation())
                callCreator.into(profile_picture_iv)

            } else if (requestCode == locationRequest){
                // Takes coordinates and a display address from the location screen; missing extras
                // fall back to 0.0, which saveProfile treats as no new location.
                latitude = data!!.getDoubleExtra("latitude",0.0)
                longitude = data.getDoubleExtra("longitude",0.0)
                try {
                    user_location_edittext.setText(data.getStringExtra("location_address").toString())
                    // Clears any "blank" error left on the location field by an earlier failed
                    // validation.
                    input_layout_user_location.isErrorEnabled = false
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Compares by identity against the lazily found views to route each click.
     */
    override fun onClick(v: View) {
        when {
            v === profile_picture_iv || v === add_profile_pic_btn -> ImageHelper.showPictureSelector(this)
            v === user_location_edittext -> {

            }
            v === user_birthdate_edittext -> datePickerDialog!!.show()
            v === user_gender_edittext -> {
                // Options are shown capitalized; the chosen label goes into the field as shown and
                // is lowercased again on save.
                val genders = listOf("male".capitalize(), "female".capitalize(), "other".capitalize())

                selector("Gender?", genders) { _, index: Int ->
                    gender = genders[index].decapitalize()
                    user_gender_edittext.setText(genders[index])
                }

            }
            v === save_user_profile_btn -> saveProfile()

        }
    }


    /**
     * Builds the form from the saved user and wires listeners; the views are found lazily, so they
     * resolve only after the layout is added to base_container_layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentView = layoutInflater.inflate(R.layout.activity_edit_profile, null)
        setViewActivity(contentView)
        base_container_layout.addView(viewActivity)
        // get previous activity
        prevActivity = intent.getStringExtra(NavigationUtils.PREV_ACTIVITY)!!

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (prevActivity == NavigationUtils.central()) {
            // The up arrow appears only when the screen was opened via back(), matching
            // onSupportNavigateUp, which just goes back.
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        } else if (prevActivity == NavigationUtils.back()) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        progress_wheel.stopSpinning()

        user_gender_edittext.setOnClickListener(this)
        user_birthdate_edittext.setOnClickListener(this)
        user_location_edittext.setOnClickListener(this)

        profile_picture_iv.setOnClickListener(this)
        add_profile_pic_btn.setOnClickListener(this)
        save_user_profile_btn.setOnClickListener(this)

        user_name_edittext.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clears the field when its whole content is a single space, so a name cannot
                // start with a space; "Ana " is kept.
                if (s.toString() == " "){
                    user_name_edittext.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        user_description_edittext.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Same single-space guard as the name field, for the bio.
                if (s.toString() == " "){
                    user_description_edittext.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // picker fields react to clicks only, not to typing
        user_gender_edittext.isFocusable = false
        user_gender_edittext.isClickable = true
        user_gender_edittext.isLongClickable = false
        user_birthdate_edittext.isFocusable = false
        user_birthdate_edittext.isClickable = true
        user_birthdate_edittext.isLongClickable = false
        user_location_edittext.isFocusable = false
        user_location_edittext.isClickable = true
        user_location_edittext.isLongClickable = false

        mCurrentUser = UserApi.getSavedUser(this)
        birthDate = mCurrentUser.birthday

        // images
        var requestCreator: RequestCreator? = null
        // Falls back to the bundled placeholder when the user has no image; both paths crop to a
        // circle like the post-crop preview.
        when(mCurrentUser.image){
            null -> {
                requestCreator = Picasso.get().load(R.drawable.no_image_profile)
                requestCreator.transform(jp.wasabeef.picasso.transformations.CropCircleTransformation())
            }
            else -> {
                requestCreator = Picasso.get().load(mCurrentUser.image)
                requestCreator.transform(jp.wasabeef.picasso.transformations.CropCircleTransformation())
            }
        }

        requestCreator.into(profile_picture_iv)

        // Crop screen settings shared by the gallery and camera paths: circular dimmed overlay,
        // scale and rotate gestures, visible bottom controls and a white toolbar.
        optionsUCrop = UCrop.Options()
        optionsUCrop.setCircleDimmedLayer(true)
        optionsUCrop.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        optionsUCrop.setHideBottomControls(false)
        optionsUCrop.setStatusBarColor(ContextCompat.getColor(applicationContext,R.color.black))
        optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))

        // Joins capitalized first and last names with one space, the separator saveProfile later
        // splits on.
        var name = "${mCurrentUser.firstName?.capitalize() } " + "${mCurrentUser.lastName?.capitalize()}"
        user_name_edittext.setText(name)

        if (mCurrentUser.location != null){
            // The field shows the street, while saveProfile writes to location.name.
            user_location_edittext.setText(mCurrentUser.location!!.street)
        }

        if (mCurrentUser.birthday != null){
            user_birthdate_edittext.setText(DateUtils2.formatDate(mCurrentUser.birthday!!,this))
        }

        user_gender_edittext.setText(mCurrentUser.gender?.capitalize())
        user_description_edittext.setText(mCurrentUser.bio?.capitalize())

        // The picker range runs from year 1900 to ten years before today: if the current year is
        // Y, the latest date is the same month and day in Y-10.
        maxCal = Calendar.getInstance()
        minCal = Calendar.getInstance()
        minCal.set(Calendar.YEAR,1900)
        maxCal.set(Calendar.YEAR,maxCal.get(Calendar.YEAR) - 10)


        // Opens the picker on the saved birthday if there is one, otherwise on today's date.
        when{
            mCurrentUser.birthday == null -> {
                val cal = Calendar.getInstance()
                datePickerDialog = DatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            }
            else ->{
                val cal = Calendar.getInstance()
                cal.time = mCurrentUser.birthday!!
                datePickerDialog = DatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            }
        }

        datePickerDialog!!.datePicker.minDate = minCal.timeInMillis
        datePickerDialog!!.datePicker.maxDate = maxCal.timeInMillis
        
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * DatePicker months are zero-based and go straight into Calendar.MONTH, which is also
     * zero-based; the hour and minute stay at the current time.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR,year)
        cal.set(Calendar.MONTH,month)
        cal.set(Calendar.DAY_OF_MONTH,dayOfMonth)

        user_birthdate_edittext.setText(DateUtils2.formatDate(cal.time,this))
        birthDate = cal.time
        // Removes any "blank" error the birth date field showed after a failed save.
        input_layout_user_birthdate.isErrorEnabled = false
    }

    //deal with perimssion denied
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denied location permission shows a message dialog; a granted camera permission calls
        // ImageHelper.requestCameraPermission, and a denied one shows the camera message.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == locationPermissionRequest){
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog is attached to the first child of the content view; if that view is
                // missing, nothing is shown.
                val viewGroup = findViewById<View>(android.R.id.content) as? ViewGroup
                val contextView = viewGroup?.getChildAt(0)
                if (contextView != null) {
                    var message = resources.getString(R.string.location_permission_denied)
                    MessageDialog(message, AnkoContext.create(this, contextView))
                }
            }
        }else  if (requestCode == cameraPermissionRequest) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageHelper.requestCameraPermission(this)
            } else {
                val viewGroup = findViewById<View>(android.R.id.content) as? ViewGroup
                val contextView = viewGroup?.getChildAt(0)
                if (contextView != null) {
                    var cameraMessage = getString(R.string.camera_permission_denied)
                    MessageDialog(cameraMessage, AnkoContext.create(this, contextView))
                }
            }

        }

    }
}
