/*
 * Shows the events for the user's saved region in a list and lets the user go back, change region,
 * open an event or start creating a group event. onCreate builds the crop options, then
 * onViewInflated runs setupWithContext, which binds the adapter to the shared events list and
 * either asks for a region or loads events. Creating a group event needs a profile image: without
 * one, a picture dialog leads through gallery or camera results, a square crop and a profile
 * upload before location selection. Every result arrives in onActivityResult, and most outcomes go
 * to the host through EventsListener.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.EventsAdapter
import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.activities.SelectLocationActivity
import com.fenvora.activities.SelectRegionActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.EventApi
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Event
import com.fenvora.model.Region
import com.fenvora.model.User
import com.fenvora.model.VoucherPlace
import com.fenvora.util.AppUtils
import com.yalantis.ucrop.UCrop
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class EventsFragment : BindingFragment(), EventsAdapter.OnEventClickListener {
    override fun getLayoutResId() = R.layout.fragment_events

    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The adapter holds this same list, so loadEvents refills it in place; assigning a new list
     * here would leave the adapter showing stale data.
     */
    private val events = ArrayList<Event>()
    var listener: EventsListener? = null
    private var userProfile: User? = null
    val fragmentTag = "EVENTS_FRAGMENT"
    private var croppedUri: Uri? = null
    /**
     * Built in onCreate and used by both the gallery and the camera crop paths, so it must be set
     * before any result arrives.
     */
    private lateinit var optionsUCrop: UCrop.Options
    /**
     * Holds the camera photo after it is rotated upright and rewritten to the cache directory.
     */
    private lateinit var photoFile: File

    @BindView(R.id.fragment_events_recyclerview_event_container)
    lateinit var eventsRecyclerView: RecyclerView

    @BindView(R.id.fragment_events_imageview_back)
    lateinit var imageViewBack: ImageView

    @BindView(R.id.fragment_events_textview_user_city)
    lateinit var textViewUserCity: TextView

    @BindView(R.id.fragment_events_button_create_group_event)
    lateinit var buttonCreateGroupEvent: Button

    @BindView(R.id.fragment_events_linearlayout_change_region)
    lateinit var linearLayoutContainer: LinearLayout

    @BindView(R.id.fragment_events_linearlayout_nodata)
    lateinit var linearLayoutNoData: LinearLayout

    private fun setupWithContext(context: Context) {
        buttonCreateGroupEvent.onClick {
            // The user is read again on each click so that a profile image uploaded since setup is
            // seen.
            userProfile = UserApi.getSavedUser(context)
            // Only a user with a profile image goes straight to location selection (request 306);
            // otherwise the picture dialog starts the image flow that ends in the 69 branch.
            if(userProfile?.image != null) {
                startActivityForResult(SelectLocationActivity.createIntent(context), 306)
            }else{
                ImageHelper.showPictureDialog(this@EventsFragment, resources.getString(R.string.popup_profile_info_create_event))
            }
        }

        userProfile = UserApi.getSavedUser(context)
        linearLayoutManager = LinearLayoutManager(context)
        eventsRecyclerView.layoutManager = linearLayoutManager
        eventsRecyclerView.adapter = EventsAdapter(events, context)
        (eventsRecyclerView.adapter as EventsAdapter).setListener(this)

        // Removes every digit and trims, so "10115 Berlin" becomes "Berlin"; a missing location
        // gives null and an empty label.
        val city = userProfile?.location?.country?.replace("\\d".toRegex(), "")?.trim()
        textViewUserCity.text = city
        // The check ignores case; INVISIBLE hides the label but keeps its space in the layout.
        if(textViewUserCity.text.toString().equals("Unbekannt", true)) {
            textViewUserCity.visibility = View.INVISIBLE
        }

        // With no saved location name, region selection opens at once and events load only after
        // the 305 result.
        if(userProfile?.location?.name == null){
            startActivityForResult(SelectRegionActivity.createIntent(context, false), 305)
        }else{
            loadEvents(context)
        }

        linearLayoutContainer.onClick {
            startActivityForResult(SelectRegionActivity.createIntent(context), 305)
        }

        imageViewBack.onClick {
            listener?.onBack()
        }
    }

    /**
     * The callback swaps the list contents and shows the no-data view exactly when the result is
     * empty.
     */
    fun loadEvents(context: Context) {
        EventApi.getAllEvents(context) { myEvents ->
            linearLayoutNoData.visibility = if(myEvents.isEmpty()) View.VISIBLE else View.GONE
            events.clear()
            events.addAll(myEvents)
            eventsRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewInflated(inflater: LayoutInflater, rootView: View) {
        context?.let { setupWithContext(it) }
        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // One press sends a key down and a key up; only the key down is forwarded.
                if (keyEvent.action == KeyEvent.ACTION_DOWN) listener?.onBack()
                // Both back-key actions are consumed so the host does not handle the press a
                // second time.
                true
            } else {
                false
            }
        }
    }

    override fun onEventClick(event: Event) {
        listener?.onEventSelected(event, fragmentTag)
    }

    interface EventsListener {
        fun onBack()
        fun onEventSelected(event: Event, tag:String)
        fun onEventsRequested(tag: String)
        fun onLocationSelectedForCreate(voucherPlace: VoucherPlace, tag: String)
        fun onLocationSelected(it: VoucherPlace)
    }

    /**
     * Result code 487 is checked first and for any request code; it asks the host to show events.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 487) {
            listener?.onEventsRequested(fragmentTag)
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 306) {
                // For 306 the chosen place comes from "keyLocation", and the "keyGoToCreateEvent"
                // flag decides between the create flow and a plain selection.
                val voucherPlace = data?.extras?.getParcelable<VoucherPlace>("keyLocation") as VoucherPlace
                if(data.extras?.getBoolean("keyGoToCreateEvent") == true){
                    listener?.onLocationSelectedForCreate(voucherPlace, fragmentTag)
                } else {
                    listener?.onLocationSelected(voucherPlace)
                }
            } else if(requestCode == 305) {
                // The chosen region's location is put on the saved user and sent to the server;
                // CityUpdateCallback updates the label and reloads events only on success.
                val region = data?.extras?.getSerializable("keyRegion") as Region

                context?.let {
                    val user = UserApi.getSavedUser(it)
                    userProfile = user
                    if (user != null) {
                        user.location = region.location
                        activity?.let {
                            UserApi.updateUser(it, user, null, CityUpdateCallback(user, this, region))
                        }
                    }
                }
            } else if (requestCode == ImageHelper.pickRequestCode) {
                // A gallery image is cropped square into a cache file named by timestamp; a null
                // uri ends the handling.
                val uri = data!!.data
                val photoName = AppUtils.currentTimestamp() + ".jpg"
                if(uri == null){
                    return
                }
                val uCrop = UCrop.of(uri, Uri.fromFile(File(activity!!.cacheDir, photoName)))
                    .withAspectRatio(1f, 1f)
                    .withOptions(optionsUCrop)
                // The crop result comes back to this fragment under UCrop.REQUEST_CROP and is
                // handled by the 69 branch.
                uCrop.start(context!!, this, UCrop.REQUEST_CROP)
            } else if (requestCode == ImageHelper.cameraRequestCode) {
                val temp = File(ImageHelper.photoPath)
                // The camera writes to ImageHelper.photoPath; its bitmap is rotated by the EXIF
                // orientation before cropping.
                val bitmap =  MediaStore.Images.Media.getBitmap(context?.contentResolver, Uri.fromFile(temp))
                if(bitmap != null) {
                    val exif = ExifInterface(Uri.fromFile(temp).path)
                    // An absent orientation reads as 0 and falls to the else branch, so the bitmap
                    // keeps its orientation.
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

                    val rotatedBitmap = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> ImageHelper.rotateBitmap(bitmap, 90f)
                        ExifInterface.ORIENTATION_ROTATE_180 -> ImageHelper.rotateBitmap(bitmap, 180f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> ImageHelper.rotateBitmap(bitmap, 270f)
                        else -> bitmap
                    }

                    // The rotated bitmap is saved as JPEG at quality 100 in a new file, so the
                    // crop starts from upright pixels.
                    photoFile = File(context!!.applicationContext.cacheDir, "image" + System.currentTimeMillis().toString() + ".jpg")
                    photoFile.createNewFile()

                    val bos = ByteArrayOutputStream()
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapData = bos.toByteArray()
                    val fos = FileOutputStream(photoFile)
                    fos.write(bitmapData)
                    fos.flush()
                    fos.close()

                    val photoName = AppUtils.currentTimestamp()
                    val uri = Uri.fromFile(photoFile)
                    val uCrop = UCrop.of(uri, Uri.fromFile(File(context!!.applicationContext.cacheDir, photoName)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(optionsUCrop)

                    uCrop.start(context!!, this, UCrop.REQUEST_CROP)
                }
            } else if (requestCode == 69) {
                // The cropped image is uploaded with the profile; on success location selection
                // opens, continuing the create-event flow the missing image interrupted.
                croppedUri = UCrop.getOutput(data!!)
                UserApi.updateUser(activity as Activity, userProfile!!, croppedUri, object : ApiCallback {
                    override fun onSuccess() {
                        context?.let {
                            startActivityForResult(SelectLocationActivity.createIntent(it), 306)
                        }
                    }

                    override fun onError(message: String) {
                        // The error dialog is attached to the first child of the activity's
                        // content view; nothing is shown if that view is absent.
                        val view = activity?.findViewById<View>(android.R.id.content)
                        (view as? ViewGroup)?.getChildAt(0)?.let {
                            MessageDialog(
                                message,
                                AnkoContext.create(requireActivity(), it)
                            )
                        }
                    }

                    override fun onNoResponse() {}
                    override fun onUnauthorized() {}
                })
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // the host is not required to implement EventsListener
        try {
            // When the cast fails, listener stays null and every forward below is skipped through
            // the safe calls.
            listener = context as EventsListener
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No gestures are allowed in the crop screen, its bottom controls stay visible, and the
        // bars use black and white.
        optionsUCrop = UCrop.Options()
        optionsUCrop.setAllowedGestures(0, 0, 0)
        optionsUCrop.setHideBottomControls(false)
        optionsUCrop.setStatusBarColor(ContextCompat.getColor(context!!, R.color.black))
        optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            ImageHelper.permissionRequestCode -> {
                // An empty grant array, as for a cancelled request, counts as a denial and shows
                // the message dialog.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) ImageHelper.requestCameraPermission(this)

                else {
                    val view = activity?.findViewById<View>(android.R.id.content)
                    view?.let { view2 ->
                        (view2 as? ViewGroup)?.getChildAt(0)?.let {
                            MessageDialog(
                                getString(R.string.camera_permission_denied),
                                AnkoContext.create(requireActivity(), it),
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the user whose location was already changed; the region argument is not read by these
     * methods.
     */
    class CityUpdateCallback(private val user: User, private val fragment: EventsFragment, region: Region) :
        ApiCallback {
        override fun onSuccess() {
            // Acts only while the fragment still has a context; errors, no response and
            // unauthorized are ignored, so the label and events keep their old state.
            fragment.context?.let {
                this@CityUpdateCallback.fragment.textViewUserCity.text =
                    user.location?.country?.replace("\\d".toRegex(), "")?.trim()
                this@CityUpdateCallback.fragment.textViewUserCity.visibility = View.VISIBLE
                // The user is saved locally only after the server accepted the update, and events
                // are reloaded for the new location.
                UserApi.saveUser(it, user)
                fragment.loadEvents(it)
            }
        }
        override fun onError(message: String) {}
        override fun onNoResponse() {}
        override fun onUnauthorized() {}
    }
}
