/*
 * Runs the second signup step: it collects a name, a gender and an optional profile photo, while
 * the email and password arrive as intent extras from createIntent. The signup button is enabled
 * only while the name is non-empty and a gender has been tapped. A photo comes from the gallery or
 * the camera, goes through a square UCrop crop in onActivityResult, and ends up in photoUri. On
 * signup the name is split into first and last name. The code then registers the user, logs in
 * with the same credentials, registers a push token and uploads the user with the photo before
 * opening the central screen.
 */
package com.fenvora.activities

import android.content.Context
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
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.dialog.MessageDialog
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.util.AppUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.gson.JsonObject
import com.koushikdutta.ion.Ion
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import jp.wasabeef.picasso.transformations.CropCircleTransformation

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class SignupActivity : AppCompatActivity() {

    /**
     * All view fields are bound in onCreate after setContentView, so they must not be touched
     * before that runs.
     */
    lateinit var editTextName: EditText
    lateinit var buttonUploadPhoto: Button
    lateinit var buttonSignup: Button
    lateinit var imageViewBack: ImageView
    lateinit var imageViewUserPhoto: ImageView
    lateinit var textViewMale: TextView
    lateinit var textViewFemale: TextView
    lateinit var textViewDiverse: TextView

    /**
     * Holds the gender view currently highlighted. saveGender reads its label, and the next tap
     * resets its colours.
     */
    var selectedGenderView: TextView? = null

    /**
     * Set only when a crop succeeds. It stays null when the user picks no photo, and it is passed
     * as-is to UserApi.updateUser.
     */
    private var photoUri: Uri? = null

    /**
     * Set to true on the first gender tap and never reset. Together with the name check it gates
     * the signup button.
     */
    var genderSelected: Boolean = false

    /**
     * Read from the extras in onCreate and force-unwrapped when registering, so the activity must
     * be started with both extras present.
     */
    var email: String? = null

    var password: String? = null

    /**
     * Holds the value sent to the server ("female", "male" or "other"), which saveGender maps from
     * the visible label.
     */
    var gender: String? = null

    /**
     * Built once in onCreate and shared by both the gallery crop path and the camera crop path.
     */
    private lateinit var optionsUCrop: UCrop.Options

    /**
     * Holds the upright JPEG copy of a camera photo, which becomes the crop source.
     */
    private lateinit var photoFile: File

    companion object {

        /**
         * The extra keys here must match the ones read in onCreate, or email and password arrive
         * as null.
         */
        fun createIntent(
            context: Context,
            email: String,
            password: String
        ): Intent {
            val intent = Intent(context, SignupActivity::class.java)
            intent.putExtra("KEY_EMAIL", email)
            intent.putExtra("KEY_PW", password)
            return intent
        }
    }


    /**
     * Re-checks the watched field on every keystroke. Only the name field triggers validateName,
     * but every change refreshes the signup button.
     */
    inner class NameWatcher(private val watchedView: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            when (watchedView.id) {
                R.id.activity_signup_edittext_name -> validateName()
            }
            updateSignupButton()
        }
    }

    /**
     * Treats any non-empty text as valid, including a lone space. With displayError true, an empty
     * name sets the field error and a non-empty name clears it. updateSignupButton uses the
     * default, so a gender tap with an empty name also shows the error.
     */
    private fun validateName(displayError: Boolean = true): Boolean {
        val name: String = editTextName.text.toString()
        if (name.isEmpty()) {
            if(displayError) {
                editTextName.error = resources.getString(R.string.field_cannot_be_blank)
            }
            return false
        } else {
            if(displayError) {
                editTextName.error = null
            }
            return true
        }
    }

    /**
     * Maps the selected view's localized label to the API value, for example the female label
     * gives "female". If the label matches none of the three strings, the function returns and
     * gender keeps its earlier value. The force-unwrap relies on the button only being enabled
     * after a gender tap.
     */
    private fun saveGender() {
        gender = when (selectedGenderView!!.text) {
            resources.getString(R.string.female) -> {
                "female"
            }
            resources.getString(R.string.male) -> {
                "male"
            }
            resources.getString(R.string.diverse) -> {
                "other"
            }
            else -> {
                return
            }
        }
    }

    /**
     * Makes the three views behave like radio buttons: the previous choice goes back to white with
     * black text, and the tapped one turns red with white text.
     */
    private fun setGenderListeners() {
        for (textView in listOf(textViewMale, textViewFemale, textViewDiverse)) {
            textView.onClick { view ->
                genderSelected = true
                selectedGenderView?.let { previouslySelected ->
                    previouslySelected.background = resources.getDrawable(R.drawable.circular_button_white)
                    previouslySelected.textColor = resources.getColor(R.color.black)
                }
                view?.background = resources.getDrawable(R.drawable.circular_button_red)
                (view as TextView).textColor = resources.getColor(R.color.white)
                selectedGenderView = view
                updateSignupButton()
            }
        }
    }

    /**
     * Toggles clickability, enabled state and opacity together, showing a disabled button at 40
     * percent alpha.
     */
    fun updateSignupButton() {
        if (validateName() && genderSelected) {
            buttonSignup.isClickable = true
            buttonSignup.isEnabled = true
            buttonSignup.alpha = 1f
        } else {
            buttonSignup.isClickable = false
            buttonSignup.isEnabled = false
            buttonSignup.alpha = 0.4f
        }
    }


    /**
     * Handles three results in sequence: gallery pick, then camera shot, then crop. Cancelled
     * results are ignored, so photoUri keeps its previous value.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Crops the picked image into a timestamped JPEG in the cache directory, with a
                // 1:1 aspect ratio.
                ImageHelper.pickRequestCode -> {
                    data!!.data?.let{
                        val fileName = "${AppUtils.currentTimestamp()}.jpg"
                        val cropuri = Uri.fromFile(File(cacheDir, fileName))
                        val uCrop = UCrop.of(it, cropuri).withAspectRatio(1f, 1f)
                        uCrop.withOptions(optionsUCrop)
                        uCrop.start(this)
                    }
                }
                ImageHelper.cameraRequestCode -> {
                    // The camera wrote its photo to the path that ImageHelper stored before
                    // launching it.
                    val path: String = ImageHelper.photoPath
                    val uri: Uri = Uri.fromFile(File(path))
                    val decodedBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                    // If decoding yields nothing, no crop starts and the photo stays unchanged.
                    if (decodedBitmap != null) {
                        val bitmap: Bitmap
                        val exif: ExifInterface = ExifInterface(uri.path)
                        val orientation: Int = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED
                        )

                        // Turns the EXIF orientation into an upright bitmap: ROTATE_90 rotates by
                        // 90 degrees, and so on. Undefined, normal and mirrored values keep the
                        // bitmap as decoded.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> {
                                bitmap = ImageHelper.rotateBitmap(decodedBitmap, 90f)
                            }
                            ExifInterface.ORIENTATION_ROTATE_180 -> {
                                bitmap = ImageHelper.rotateBitmap(decodedBitmap, 180f)
                            }
                            ExifInterface.ORIENTATION_ROTATE_270 -> {
                                bitmap = ImageHelper.rotateBitmap(decodedBitmap, 270f)
                            }
                            else -> {
                                bitmap = decodedBitmap // no rotation
                            }
                        }
                        // Re-encodes the rotated bitmap as a quality-100 JPEG in a new cache file,
                        // since the crop reads from a file URI and not from the bitmap.
                        photoFile = File(cacheDir, "image" + System.currentTimeMillis().toString() + ".jpg")
                        photoFile.createNewFile()
                        val bos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , bos)
                        val bitmapData = bos.toByteArray()
                        val fos = FileOutputStream(photoFile)
                        fos.write(bitmapData)
                        fos.flush()
                        fos.close()
                        val fileName = "${AppUtils.currentTimestamp()}"
                        val cropuri = Uri.fromFile(photoFile)
                        val uCrop = UCrop.of(cropuri, Uri.fromFile(File(cacheDir, fileName))).withAspectRatio(1f, 1f)
                        uCrop.withOptions(optionsUCrop)
                        uCrop.start(this)
                    }
                }
                // Stores the cropped file and shows it clipped to a circle in the avatar view.
                UCrop.REQUEST_CROP -> {
                    photoUri = UCrop.getOutput(data!!)
                    ((Picasso.get().load(photoUri)).transform(CropCircleTransformation())).into(imageViewUserPhoto)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the keyboard closed when the screen opens, even though the name field exists.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )

        setContentView(R.layout.activity_signup)

        // The crop screen shows a circular dim layer over the square crop, allows scaling and
        // rotation, and uses black and white bars.
        optionsUCrop = UCrop.Options()
        optionsUCrop.setCircleDimmedLayer(true)
        optionsUCrop.setAllowedGestures(
            UCropActivity.SCALE,
            UCropActivity.ROTATE,
            UCropActivity.ALL
        )
        optionsUCrop.setHideBottomControls(false)
        optionsUCrop.setStatusBarColor(ContextCompat.getColor(applicationContext, R.color.black))
        optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))

        email = intent?.extras?.getString("KEY_EMAIL")
        password = intent?.extras?.getString("KEY_PW")

        editTextName = findViewById(R.id.activity_signup_edittext_name)
        buttonUploadPhoto = findViewById(R.id.activity_signup_button_upload_photo)
        buttonSignup = findViewById(R.id.activity_signup_button_signup)
        imageViewBack = findViewById(R.id.activity_signup_imageview_back)
        imageViewUserPhoto = findViewById(R.id.activity_signup_imageview_user)
        textViewMale = findViewById(R.id.activity_signup_textview_male)
        textViewFemale = findViewById(R.id.activity_signup_textview_female)
        textViewDiverse = findViewById(R.id.activity_signup_textview_diverse)

        // Listeners are attached only after all views are bound, because the handlers read several
        // of them.
        setGenderListeners()
        editTextName.addTextChangedListener(NameWatcher(editTextName))

        // Opens the welcome screen without finishing this activity.
        imageViewBack.onClick {
            startActivity(WelcomeActivity.createIntent(this@SignupActivity))
        }

        ((Picasso.get().load(R.drawable.no_image)).transform(CropCircleTransformation())).into(imageViewUserPhoto)

        // The picker's outcome comes back through onActivityResult and onRequestPermissionsResult.
        buttonUploadPhoto.onClick {
            ImageHelper.showPictureSelector(this@SignupActivity)
        }

        buttonSignup.onClick {

            saveGender()

            val nameString = editTextName.text.toString()

            // For "Anna Maria Schmidt", the loop runs over indices 0..1 and builds "Anna Maria ".
            // Trimming the last character gives firstName "Anna Maria", and lastName then becomes
            // "Schmidt". A single word like "Anna" gives firstName "Anna" and lastName "".
            // lastName doubles as the accumulator before it gets its real value.
            val splitNameString = nameString.split(" ")
            // All words but the last one form the first name, the last word is the last name
            var firstName: String
            var lastName: String = ""
            if (splitNameString.size > 1) {
                for (index: Int in 0..(splitNameString.size-2)) {
                    lastName += splitNameString[index] + " "
                }
                firstName = lastName.substring(0, lastName.length - 1)
                lastName = splitNameString[splitNameString.size-1]
            } else {
                firstName = splitNameString[0]
            }

            // The same empty bundle goes to both the attempt event and the later sign-up event.
            var bundle = Bundle()
            Firebase.analytics.logEvent("SIGN_UP_ATTEMPT_EMAIL", bundle)

            // Registration and login are chained. Errors from either are shown in a MessageDialog
            // on the first child of the content root, while unauthorized and no-response outcomes
            // do nothing.
            UserApi.register(this@SignupActivity, email!!, password!!, firstName, lastName, gender!!, object : ApiCallback {
                override fun onError(message: String) {
                    (this@SignupActivity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let { view ->
                        MessageDialog(message, AnkoContext.create(this@SignupActivity, view))
                    }
                }

                override fun onUnauthorized() {}

                override fun onSuccess() {
                    // Logs in with the same credentials once registration succeeds, so the
                    // follow-up calls run as the new user.
                    UserApi.login(this@SignupActivity, email!!, password!!, object : ApiCallback {
                        override fun onError(message: String) {
                            (this@SignupActivity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let { view ->
                                MessageDialog(message, AnkoContext.create(this@SignupActivity, view))
                            }
                        }

                        override fun onUnauthorized() {}

                        override fun onSuccess() {


                            // The sign-up event is logged only after both registration and login
                            // succeed, while the attempt event fires on every tap.
                            Firebase.analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)


                            // The block sends the Firebase instance token as a JSON body {"token":
                            // ...}, and its response is ignored.
                            UserApi.openCentralActivity(this@SignupActivity) {
                                val instanceId = FirebaseInstanceId.getInstance()
                                val token = instanceId.token
                                val parameters = JsonObject()
                                parameters.addProperty("token", token)

                                Ion.with(applicationContext)
                                    .load("https://share.service.example/api/notification/token/android/add/")
                                    .setJsonObjectBody(parameters)
                                    .asString()
                                    .setCallback { _, _ -> }
                            }

                            // Sets the bio to a single space and uploads the user together with
                            // photoUri, which may be null.
                            UserApi.getCurrentUser(applicationContext) { user ->
                                user.setBio(" ")
                                UserApi.updateUser(this@SignupActivity, user, photoUri, object :
                                    ApiCallback {
                                    override fun onError(message: String) {}

                                    override fun onUnauthorized() {

                                    }

                                    override fun onSuccess() {
                                        val intent = CentralActivity.createAddEventIntent(this@SignupActivity)
                                        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        // This assignment replaces the one above, so the intent
                                        // carries only NEW_TASK and CLEAR_TASK. The central screen
                                        // then starts in a fresh task, with this activity removed
                                        // from it.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(intent)
                                    }

                                    override fun onNoResponse() {}
                                })
                            }

                        }

                        override fun onNoResponse() {}
                    })
                }

                override fun onNoResponse() {}
            })

        }
    }

    /**
     * An empty grantResults counts as a denial. If the first permission is granted, control goes
     * back to ImageHelper.requestCameraPermission; otherwise a camera-denied message is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            ImageHelper.permissionRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageHelper.requestCameraPermission(this)
                } else {
                    (this@SignupActivity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let { view ->
                        val msgText = this@SignupActivity.getString(R.string.camera_permission_denied)
                        MessageDialog(msgText, AnkoContext.create(this@SignupActivity, view))
                    }
                }
            }
        }
    }
}
