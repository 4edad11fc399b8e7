/*
 * Edits the signed-in user's profile. onCreateView loads the saved user into the views through
 * populateUser and wires the buttons. Email and password changes go through dialogs that call
 * UserApi right away. A photo from the gallery or camera passes through onActivityResult twice:
 * first to launch a square UCrop crop, then with request code 69 to keep croppedUri and preview
 * it. submitProfile sends the selected gender and croppedUri together, and the host hears about
 * success or a close only if it implements OnProfileActionListener.
 */
package com.fenvora.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.InputDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.dialog.PasswordDialog
import com.fenvora.model.User
import com.fenvora.util.AppUtils
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import jp.wasabeef.picasso.transformations.CropCircleTransformation
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.contentView

class EditProfileFragment : Fragment() {
    /**
     * Written only in the camera branch of onActivityResult; it holds the upright, re-encoded JPEG
     * that becomes the crop source.
     */
    private lateinit var photoFile: File
    /**
     * Set by populateUser from the saved user; the email and password dialogs change this copy and
     * persist it with UserApi.saveUser.
     */
    private lateinit var user: User

    private lateinit var textViewDiverse: TextView
    private lateinit var textViewFemale: TextView
    private lateinit var textViewMale: TextView
    /**
     * The highlighted gender label, null until the user taps one or populateUser finds a known
     * gender; readGender maps its text to the value sent.
     */
    private var lastSelectedTextView: TextView? = null

    private lateinit var buttonUploadPhoto: Button
    private lateinit var buttonChangeEmail: Button
    private lateinit var buttonChangePassword: Button
    private lateinit var buttonSaveChanges: Button

    private lateinit var imageViewUser: ImageView
    private lateinit var imageViewBackButton: ImageView

    private lateinit var textViewName: TextView
    private lateinit var textViewEmail: TextView

    /**
     * Set from the UCrop output when request code 69 returns, then passed to updateUser; it stays
     * null if no photo was cropped.
     */
    private var croppedUri: Uri? = null
    private lateinit var optionsUCrop: UCrop.Options

    private var listener: OnProfileActionListener? = null

    /**
     * Changed only by readGender, so with no label selected it is sent as its initial value.
     */
    private var gender = ""

    private var rootView: View? = null
    private var userVisibleFlag: Boolean = false

    /**
     * Callbacks to the host activity; onAttach leaves listener null when the host does not
     * implement this, and every listener?. call then does nothing.
     */
    interface OnProfileActionListener {
        fun onProfileUpdated()
        fun onCloseRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as OnProfileActionListener
        } catch (e: ClassCastException) {
            // host does not implement the listener; callbacks are skipped
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built once and reused for both gallery and camera crops; the circular dimmed layer only
        // masks the view, while withAspectRatio(1f, 1f) makes the output square.
        optionsUCrop = UCrop.Options()

        optionsUCrop.setCircleDimmedLayer(true)
        optionsUCrop.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        optionsUCrop.setHideBottomControls(false)
        // context is non-null here because onCreate runs after onAttach.
        optionsUCrop.setStatusBarColor(ContextCompat.getColor(context!!.applicationContext, R.color.black))
        optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        rootView = v
        // The root view must be focusable and focused, or it never receives the back key.
        // Returning true consumes the key, so closing is left to the listener. One press sends a
        // key down and a key up; only the key down closes.
        rootView!!.isFocusableInTouchMode = true
        rootView!!.requestFocus()
        rootView!!.setOnKeyListener { v, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) listener?.onCloseRequested()
                true
            } else {
                false
            }
        }

        imageViewUser = v.findViewById(R.id.fragment_edit_profile_user_image)
        imageViewBackButton = v.findViewById(R.id.fragment_edit_profile_imageview_back)

        textViewName = v.findViewById(R.id.fragment_edit_profile_textview_name)
        textViewMale = v.findViewById(R.id.fragment_edit_profile_textview_male)
        textViewFemale = v.findViewById(R.id.fragment_edit_profile_textview_female)
        textViewEmail = v.findViewById(R.id.fragment_edit_profile_button_textview_email)
        textViewDiverse = v.findViewById(R.id.fragment_edit_profile_textview_diverse)

        buttonUploadPhoto = v.findViewById(R.id.fragment_edit_profile_button_upload_photo)
        buttonChangeEmail = v.findViewById(R.id.fragment_edit_profile_button_change_email)
        buttonChangePassword = v.findViewById(R.id.fragment_edit_profile_button_change_password)
        buttonSaveChanges = v.findViewById(R.id.fragment_edit_profile_button_save_changes)

        // Must follow the findViewById calls above, since populateUser writes to these lateinit
        // views and would throw UninitializedPropertyAccessException otherwise.
        populateUser()
        initListeners()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Panning keeps the focused field visible without resizing the profile layout when the
        // keyboard opens.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        userVisibleHint = userVisibleFlag
    }


    private fun showEmailDialog() {
        // The lazy local builds the InputDialog on its first read, which is the next statement; if
        // the activity or its content view is missing it stays null and no listener is set.
        val resetEmailDialog: InputDialog? by lazy {
            activity?.contentView?.let {
                InputDialog(resources.getString(R.string.change_email_desc),
                resources.getString(R.string.change_email_enter),
                resources.getString(R.string.hint_email),
                AnkoContext.create(requireActivity(), it))
            }
        }
        // The dialog is dismissed right after the request starts, without waiting for the
        // callback, and an empty email skips the request but still dismisses.
        resetEmailDialog?.okButton?.setOnClickListener {
            val email = resetEmailDialog!!.textEdit.text.toString()
            if (email.isNotEmpty()) {
                UserApi.changeEmail(activity as Activity, email, object: ApiCallback {
                    override fun onSuccess() {
                        activity?.contentView?.let {
                            MessageDialog(resources.getString(R.string.change_email_successful),
                                AnkoContext.create(requireActivity(), it))
                        }
                        // The label, the in-memory user and the stored copy are all updated, so a
                        // later getSavedUser call, as in submitProfile, sees the new email.
                        textViewEmail.text = email
                        user.email = email
                        UserApi.saveUser(context!!.applicationContext, user)
                    }

                    // No response and unauthorized end without any message to the user.
                    override fun onNoResponse() = Unit

                    override fun onUnauthorized() = Unit

                    override fun onError(errorMessage: String) {
                        activity?.contentView?.let {
                            MessageDialog(errorMessage, AnkoContext.create(requireActivity(), it))
                        }
                    }

                })
            }
            resetEmailDialog!!.dialog.dismiss()
        }
    }

    private fun showPasswordDialog() {
        val resetPasswordDialog: PasswordDialog? by lazy {
            activity?.contentView?.let {
                PasswordDialog(
                    resources.getString(R.string.set_password_title),
                    resources.getString(R.string.enter_new_password),
                    AnkoContext.create(requireActivity(), it)
                )
            }
        }
        resetPasswordDialog?.okButton?.setOnClickListener {
            val password = resetPasswordDialog!!.passwordText.text.toString()
            if (!password.isEmpty()) {
                UserApi.changePassword(activity as Activity, password, object: ApiCallback {
                    override fun onSuccess() {
                        activity?.contentView?.let {
                            MessageDialog(resources.getString(R.string.password_change_successful),
                                AnkoContext.create(requireActivity(), it))
                        }
                        // Only the first password set flips hasPassword and saves the user; later
                        // changes leave the stored user as it was.
                        if(!user.hasPassword!!) {
                            user.hasPassword = true
                            UserApi.saveUser(context!!.applicationContext, user)
                        }
                    }

                    override fun onNoResponse() = Unit

                    override fun onUnauthorized() = Unit

                    override fun onError(errorMessage: String) {
                        activity?.contentView?.let {
                            MessageDialog(errorMessage, AnkoContext.create(requireActivity(), it))
                        }
                    }

                })
            }
            resetPasswordDialog!!.dialog.dismiss()
        }
    }

    private fun initListeners() {
        buttonSaveChanges.setOnClickListener {
            submitProfile()
        }

        buttonChangePassword.setOnClickListener {
            showPasswordDialog()
        }

        buttonChangeEmail.setOnClickListener {
            showEmailDialog()
        }

        buttonUploadPhoto.setOnClickListener {
            // The fragment itself is passed, so the picker and camera results come back to this
            // fragment's onActivityResult.
            ImageHelper.showPictureSelector(this)
        }

        imageViewBackButton.setOnClickListener{
            listener?.onCloseRequested()
        }

        setGenderListeners()
    }

    private fun submitProfile() {
        // readGender runs first so gender matches the current selection. The user is then read
        // again from storage with only gender replaced, and the new photo travels separately as
        // croppedUri.
        readGender()
        val user = UserApi.getSavedUser(context!!)
        user.gender = gender
        UserApi.updateUser(activity as Activity, user, croppedUri, object : ApiCallback {
            override fun onSuccess() {
                listener?.onProfileUpdated()
            }

            override fun onNoResponse() = Unit

            override fun onUnauthorized() = Unit

            override fun onError(errorMessage: String) {
                activity?.contentView?.let {
                    MessageDialog(errorMessage, AnkoContext.create(requireActivity(), it))
                }
            }
        })
    }

    /**
     * Maps the selected label back to the value sent to the server; the "diverse" label becomes
     * "other". If no option is selected, or the label matches none of the three strings, the
     * method returns early and gender keeps its previous value, which starts as "".
     */
    private fun readGender() {
        gender = when(lastSelectedTextView?.text) {
            resources.getString(R.string.female)-> "female"
            resources.getString(R.string.male)-> "male"
            resources.getString(R.string.diverse)-> "other"
            else -> return
        }
    }

    private fun setGenderListeners() {
        // Each tap resets the previous label to white and black, then marks the tapped one red and
        // white; tapping Male then Female leaves only Female red, and tapping the same label twice
        // leaves it selected.
        arrayOf(textViewMale, textViewFemale, textViewDiverse).forEach {
            it.setOnClickListener { v ->
                lastSelectedTextView?.background = resources.getDrawable(R.drawable.circular_button_white)
                lastSelectedTextView?.setTextColor(resources.getColor(R.color.black))
                v.background = resources.getDrawable(R.drawable.circular_button_red)
                lastSelectedTextView = v as TextView
                lastSelectedTextView?.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    private fun populateUser() {
        val savedUser = UserApi.getSavedUser(context!!)
        user = savedUser

        (if(user.image == null) {
            // With no image a placeholder drawable is loaded without the circle transformation
            // that the cropped preview uses.
            Picasso.get().load(R.drawable.no_image)
        } else {
            Picasso.get().load(user.image)
        }).into(imageViewUser)

        textViewName.text = "${user.firstName} ${user.lastName}"
        textViewEmail.text = user.email

        // Both "other" and "undefined" select the diverse label. Any other value, such as "",
        // returns before highlighting, so lastSelectedTextView stays null and a submit without a
        // tap sends gender "".
        when(user.gender) {
            "male" -> lastSelectedTextView = textViewMale
            "female" -> lastSelectedTextView = textViewFemale
            "other", "undefined" -> lastSelectedTextView = textViewDiverse
            else  -> return
        }


        // Non-null here, because every branch that does not return assigned it.
        lastSelectedTextView!!.background = resources.getDrawable(R.drawable.circular_button_red)
        lastSelectedTextView!!.setTextColor(resources.getColor(R.color.white))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, so the current preview and croppedUri stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // This is non-null only for the gallery and camera codes; when it stays null and the
            // code is 69, the result is the finished crop.
            var cropIntent: UCrop? = null

            if (requestCode == ImageHelper.pickRequestCode) {
                // A gallery pick returns its content Uri in data; a null Uri returns before any
                // crop starts.
                val imageUri = data!!.data
                val fileName = "${AppUtils.currentTimestamp()}.jpg"
                if (imageUri == null) return
                // The crop is written to the activity cache directory under a timestamp name, at a
                // 1:1 aspect ratio.
                cropIntent =
                    UCrop.of(imageUri, Uri.fromFile(File(activity!!.cacheDir, fileName)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(optionsUCrop)
            } else if (requestCode == ImageHelper.cameraRequestCode) {
                val path = ImageHelper.photoPath

                val f = File(path)
                // The camera wrote the full-size photo to ImageHelper.photoPath, which is decoded
                // here.
                var bitmap = MediaStore.Images.Media.getBitmap(getContext()?.contentResolver, Uri.fromFile(f))

                if (bitmap == null) return

                // The EXIF orientation is read from the same file; a missing tag yields the
                // default 0.
                val orientation = ExifInterface(Uri.fromFile(f).path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    0
                )

                // rotate the photo upright according to its EXIF orientation
                when(orientation) {
                    // Values 3, 6 and 8 rotate by 180, 90 and 270 degrees, and any other value
                    // leaves the bitmap unchanged.
                    3 -> bitmap = ImageHelper.rotateBitmap(bitmap, 180f)
                    6 -> bitmap = ImageHelper.rotateBitmap(bitmap, 90f)
                    8 -> bitmap = ImageHelper.rotateBitmap(bitmap, 270f)
                }

                val applicationContext =  context!!.applicationContext
                val appCacheDir = applicationContext.cacheDir

                // The rotated bitmap is re-encoded as a JPEG at quality 100 into a new cache file,
                // so UCrop receives pixels that are already upright instead of relying on the EXIF
                // tag.
                val imageName = "image${System.currentTimeMillis()}.jpg"
                photoFile = File(appCacheDir, imageName)
                photoFile.createNewFile()

                val byteOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream)
                val imageData= byteOutputStream.toByteArray()

                val fileOutputStream = FileOutputStream(photoFile)

                fileOutputStream.write(imageData)
                fileOutputStream.flush()
                fileOutputStream.close()

                // The crop destination is named only by the timestamp, without the ".jpg" suffix
                // used in the gallery branch.
                val fileName = AppUtils.currentTimestamp()
                cropIntent =
                    UCrop.of(Uri.fromFile(photoFile), Uri.fromFile(File(context!!.applicationContext.cacheDir, fileName)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(optionsUCrop)
            }

            // Code 69 makes the finished crop come back to this method, where cropIntent stays
            // null and the else branch reads the output.
            if (cropIntent !== null) {
                cropIntent.start(context!!, this, 69)
            } else if (requestCode == 69) {
                // The cropped Uri is only previewed here; it is uploaded when Save changes calls
                // submitProfile.
                croppedUri = UCrop.getOutput(data!!)
                val creator = Picasso.get().load(croppedUri)
                creator.transform(CropCircleTransformation())
                creator.into(imageViewUser)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If the first grant result is granted, ImageHelper.requestCameraPermission is called
        // again. Otherwise a message is shown, and an empty grantResults, as from an interrupted
        // request, counts as a denial.
        if (requestCode == ImageHelper.permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageHelper.requestCameraPermission(this)
            } else {
                activity?.contentView?.let {
                    MessageDialog(
                        getString(R.string.camera_permission_denied),
                        AnkoContext.create(requireActivity(), it)
                    )
                }
            }
        }
    }
}
