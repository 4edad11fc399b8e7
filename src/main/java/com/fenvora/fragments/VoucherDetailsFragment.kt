/*
 * Shows one voucher place and lets the saved user start a group event from it. onCreate reads the
 * place and a back flag from the bundle that newInstance builds and sets up crop options;
 * onCreateView fills the views, fetches vouchers one id at a time and wires the taps. Creating an
 * event needs a profile image: without one, ImageHelper's picture dialog leads through permission,
 * camera or gallery, UCrop and UserApi.updateUser, and the host is asked only after that upload
 * succeeds. Back, home, voucher and create-event actions reach the host through
 * VoucherDetailsListener. onResume requests the child map, and onMapReady marks the place.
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
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.ReviewsAdapter
import com.fenvora.activities.EventLocationActivity
import com.fenvora.activities.EventPaymentActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.ApiClient
import com.fenvora.api.VoucherCallback
import com.fenvora.api.UserApi
import com.fenvora.customviews.SquareImageView
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Voucher
import com.fenvora.model.VoucherPlace
import com.fenvora.recyclerviews.voucher.VoucherAdapter
import com.fenvora.util.AppUtils
import com.fenvora.util.DialogHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class VoucherDetailsFragment : Fragment(), OnMapReadyCallback, VoucherAdapter.VoucherClickListener {

    lateinit var ratingBar: RatingBar
    lateinit var textViewReviewsTitle: TextView
    lateinit var recyclerViewReviews: RecyclerView
    lateinit var textViewOpeningHours: TextView
    lateinit var imageViewOpeningHoursShowMore: ImageView
    lateinit var imageViewPartnerAddress: ImageView
    lateinit var textViewVouchersTitle: TextView
    lateinit var textViewVouchersBody: TextView
    lateinit var textViewGroupEventBenefit: TextView
    lateinit var imageViewPartnerPhoto: SquareImageView
    lateinit var appbar: AppBarLayout
    lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    /**
     * Set in onCreate from the arguments; view setup, the map and the crop callback all read it.
     */
    lateinit var voucherPlace: VoucherPlace
    lateinit var textViewPlaceName: TextView
    lateinit var textViewLocation: TextView
    lateinit var textViewRating: TextView
    lateinit var textViewCategory: TextView
    lateinit var buttonShowMenu: Button
    lateinit var buttonCreateEvent: Button
    lateinit var linearLayoutCall: LinearLayout
    lateinit var recyclerViewVouchers: RecyclerView

    /**
     * Read in onCreate. When false, the first key event only sets it to true.
     */
    var pressBack: Boolean = false
    /**
     * Set only in onAttach, from the host context.
     */
    var listener: VoucherDetailsListener? = null
        private set
    private var rootView: View? = null
    /**
     * Passed as the source name when the create-event button asks the host directly.
     */
    val fragmentTag = "VOUCHER_DETAILS_FRAGMENT"
    /**
     * Camera photo, rewritten upright into the cache before cropping; reassigned on each camera
     * result.
     */
    private lateinit var photoFile: File
    /**
     * Built once in onCreate and shared by both crop starts in onActivityResult.
     */
    private lateinit var optionsUCrop: UCrop.Options
    /**
     * Crop result that UserApi.updateUser uploads as the new profile image.
     */
    private var croppedUri: Uri? = null
    /**
     * Source name given with onCreateEventRequested after the profile image upload succeeds.
     */
    var sourceName: String = ""
        private set
    /**
     * Seven day texts for the expanded hours view, padded in onCreateView.
     */
    val openingHours = arrayListOf<String>()

    /**
     * requireContext works here because onCreate runs after onAttach; the arguments must hold the
     * place, since onCreateView reads voucherPlace.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            voucherPlace = it.getParcelable("voucherPlace")!!
            pressBack = it.getBoolean("pressBack")
        }
        optionsUCrop = UCrop.Options()
        // Gestures and colours for the crop screen; each crop start also fixes a square ratio with
        // withAspectRatio(1f, 1f).
        optionsUCrop.setAllowedGestures(0, 0, 0)
        optionsUCrop.setHideBottomControls(false)
        optionsUCrop.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.black))
        optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_toolbar, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_voucher_details, container, false)

        // This non-null local is used for the rest of the setup, while rootView stays nullable on
        // the class.
        val view = rootView as View

        activity?.window?.setSharedElementsUseOverlay(false)
        setHasOptionsMenu(true)
        // Focus on the root is what lets the key listener below receive the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // When pressBack is false, the first key event of any kind is consumed only to set the
        // flag; after that the back key's key-down reaches onBackRequested and its key-up is
        // consumed. Other keys are then passed on by returning false.
        view.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (pressBack) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && pressBack) {
                        if (event.action == KeyEvent.ACTION_DOWN) listener?.onBackRequested()
                        return true
                    }
                } else {
                    pressBack = true
                    return true
                }
                return false
            }
        })

        //Find all views by id
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        imageViewPartnerPhoto = view.findViewById(R.id.fragment_voucher_details_picture)
        ratingBar = view.findViewById(R.id.fragment_voucher_details_ratingbar)
        appbar = view.findViewById(R.id.fragment_event_details_appbar)



        // The toolbar becomes the activity's action bar with an up arrow, and the home tap is
        // handled in onOptionsItemSelected.
        val mActivity = activity as AppCompatActivity?
        mActivity?.setSupportActionBar(toolbar)
        mActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ViewCompat.setTransitionName(appbar, "event_transition")
        // The enter transition is postponed, with the app bar as the event_transition shared
        // element.
        mActivity?.supportPostponeEnterTransition()
        collapsingToolbarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        collapsingToolbarLayout.title = view.resources.getString(R.string.details)
        // The expanded title is transparent, so Details shows only once the bar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(view.resources.getColor(android.R.color.transparent))
        collapsingToolbarLayout.setContentScrimColor(view.resources.getColor(R.color.white))
        collapsingToolbarLayout.setStatusBarScrimColor(view.resources.getColor(R.color.foodies_red))
        textViewLocation = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_location)
        textViewPlaceName = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_name)
        textViewRating = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_rating)
        buttonShowMenu = view.findViewById<Button>(R.id.fragment_voucher_details_button_show_menu)
        buttonCreateEvent = view.findViewById<Button>(R.id.fragment_voucher_details_button_create_group_event)
        linearLayoutCall = view.findViewById<LinearLayout>(R.id.fragment_voucher_details_linearlayout_call)
        textViewCategory = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_category)
        recyclerViewVouchers = view.findViewById<RecyclerView>(R.id.fragment_voucher_details_recyclerview_vouchers)
        recyclerViewReviews = view.findViewById<RecyclerView>(R.id.fragment_voucher_details_recyclerview_reviews)
        textViewReviewsTitle = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_title_review)
        textViewOpeningHours = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_openinghours)
        imageViewPartnerAddress = view.findViewById<ImageView>(R.id.fragment_voucher_details_locationmarker)
        imageViewOpeningHoursShowMore = view.findViewById<ImageView>(R.id.fragment_voucher_details_imagebutton_show_openinghours)
        textViewVouchersTitle = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_voucher_title)
        textViewVouchersBody = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_voucher_body)
        textViewGroupEventBenefit = view.findViewById<TextView>(R.id.fragment_voucher_details_textview_groupevent_benefit)

        //Fill views with voucherPlace content

        textViewLocation.text = voucherPlace.location!!.state
        textViewPlaceName.text = voucherPlace.name
        // For example, averageRating 3.8 with numRating 20 reads 3.8 (20).
        textViewRating.text = "${voucherPlace.averageRating} (${voucherPlace.numRating})"
        textViewCategory.text = voucherPlace.category
        ratingBar.rating = voucherPlace.averageRating.toFloat()

        //load images
        voucherPlace.images?.let {
            if (it.isNotEmpty()) {
                if (it.size > 1) {
                    // Only the second image fills the header, without Picasso's fade, so zero or
                    // one image loads nothing.
                    Picasso.get().load(voucherPlace.images?.get(1)).noFade().into(imageViewPartnerPhoto)
                }
            }
        }
        //filter openinghours
        voucherPlace.openingHours.forEach {
            if (!it.isNullOrEmpty()) {
                openingHours.add(it)
            } else {
                openingHours.add(view.resources.getString(R.string.closed))
            }
        }
        // Days the place lists none for show as closed, so the list always has seven entries.
        while (openingHours.size < 7) openingHours.add(view.resources.getString(R.string.closed))
        // Shown as the stored resource until tapped; the handlers below format it with the seven
        // days.
        textViewOpeningHours.text = view.resources.getString(R.string.opening_hours_list)

        //hide create event button if it is turned off
        if (voucherPlace.isGroupEvent != true) {
            // Null or false hides the button but keeps its space.
            buttonCreateEvent.visibility = View.INVISIBLE
        }

        //load reviews
        if (voucherPlace.lastReviews.filter { it.comment != null }.isNotEmpty()) {
            textViewReviewsTitle.visibility = View.VISIBLE
            recyclerViewReviews.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
            recyclerViewReviews.layoutManager = layoutManager
            recyclerViewReviews.adapter = ReviewsAdapter(voucherPlace.lastReviews.filter { it.comment != null }.toCollection(arrayListOf()), view.context)
        }

        //Save the current user to ProfileHolder
        context?.let { ProfileHolder.setCurrentProfile(UserApi.getSavedUser(it)) }

        //button for creation of event
        buttonCreateEvent.onClick {
            // Logs CreateFromPartnerClicked to Firebase Analytics with the profile's first name
            // and email and the place name. It then checks for a profile image.
            val analytics = Firebase.analytics
            val bundle = Bundle()
            bundle.putString("first_name", ProfileHolder.getCurrentProfile()?.firstName)
            bundle.putString("email", ProfileHolder.getCurrentProfile()?.email)
            bundle.putString("place", voucherPlace.name)
            analytics.logEvent("CreateFromPartnerClicked", bundle)
            // With an image, the host is asked at once. Without one, the picture dialog starts the
            // image flow that ends in onActivityResult, and the host is asked only after the
            // upload succeeds.
            if (ProfileHolder.getCurrentProfile()?.image != null) {
                listener?.onCreateEventRequested(voucherPlace, fragmentTag)
            } else {
                ImageHelper.showPictureDialog(this@VoucherDetailsFragment, resources.getString(R.string.popup_profile_info_create_event))
            }
        }
        //hide show menu button if there is no menu available
        if (voucherPlace.menu.isNullOrBlank()) {
            // Hidden with GONE when there is no menu text.
            buttonShowMenu.visibility = View.GONE
        }

        //start show menu activity with url from menu
        buttonShowMenu.onClick {
            context?.let {
                // Despite its name, hasMenu is true when the menu is blank.
                val hasMenu = voucherPlace.menu.isNullOrBlank()
                if (!hasMenu) {
                    val menuUrlString = voucherPlace.menu
                    val intent = EventPaymentActivity.Companion.createIntent(it, menuUrlString.toString())
                    // Request code 517 goes with the EventPaymentActivity intent; onActivityResult
                    // below acts only on the image and crop codes.
                    startActivityForResult(intent, 517)
                } else {
                    // If the menu is blank at tap time, a MessageDialog is anchored to the first
                    // child of the content view; if there is no such child, nothing shows.
                    activity?.findViewById<View?>(android.R.id.content)?.let { view ->
                        (view as? ViewGroup)?.getChildAt(0)?.let {
                            val msg = resources.getString(R.string.menu_not_available)
                            MessageDialog(msg, org.jetbrains.anko.AnkoContext.create(requireActivity(), it))
                        }
                    }
                }
            }
        }

        //If there is no benefit for creating a group event disable the hyperlink
        val groupBenefit = voucherPlace.groupBenefit
        if (groupBenefit.isNullOrBlank()) {
            textViewGroupEventBenefit.visibility = View.GONE
        } else {
            //If there is a benefit from the partner show a dialog concerned the benefit and create event button
            context?.let { cntxt ->
                textViewGroupEventBenefit.onClick {
                    val title = resources.getString(R.string.group_event_benefit)
                    val positiveBtn = getString(R.string.create_event_button)
                    val negativeBtn = getString(R.string.cancel_button)
                    DialogHelper.showDialog(cntxt, title, groupBenefit!!, positiveBtn, negativeBtn,{
                        it.dismiss()
                        buttonCreateEvent.performClick()
                    }, DismissDialogListener.INSTANCE as (android.app.Dialog) -> Unit)
                }
            }
        }

        //setup OnClickListener for retrieving complete list of opening hours
        textViewOpeningHours.onClick {
            // Lifts the line limit to 10, fills in the seven entries and hides the arrow; the
            // arrow's handler repeats this.
            textViewOpeningHours.maxLines = 10
            textViewOpeningHours.text = resources.getString(R.string.opening_hours_list, openingHours[0], openingHours[1], openingHours[2], openingHours[3], openingHours[4], openingHours[5],openingHours[6])
            imageViewOpeningHoursShowMore.visibility = View.GONE
        }
        imageViewOpeningHoursShowMore.onClick {
            textViewOpeningHours.maxLines = 10
            textViewOpeningHours.text = resources.getString(R.string.opening_hours_list, openingHours[0], openingHours[1], openingHours[2], openingHours[3], openingHours[4], openingHours[5],openingHours[6])
            imageViewOpeningHoursShowMore.visibility = View.GONE
        }

        // The vouchers list is vertical and gets its adapter only from the fetch callback below.
        recyclerViewVouchers.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        //load vouchers
        if (voucherPlace.vouchers.isNullOrEmpty()) {
            textViewVouchersTitle.visibility = View.GONE
            textViewVouchersBody.visibility = View.GONE
        }
        // One fetch per voucher id. Items are added in the order responses arrive, not in id
        // order, to a list that starts empty again when the view is made again.
        vouchers.clear()
        voucherPlace.vouchers?.forEach {
            // The adapter is created only when the list reaches the id count, so a null item or a
            // fetch with no response leaves the list without an adapter.
            ApiClient.fetchVoucher(it, activity as Activity, object : VoucherCallback {
                override fun onItemLoaded(item: Voucher?) {
                    item?.let {
                        vouchers.add(it)
                        if (vouchers.size == voucherPlace.vouchers!!.size) {
                            activity?.let {
                                // This fragment listens for voucher taps, which go on to
                                // onVoucherPlaceSelected.
                                recyclerViewVouchers.adapter =  VoucherAdapter(it, vouchers, voucherPlace)
                                (recyclerViewVouchers.adapter as VoucherAdapter).setListener(this@VoucherDetailsFragment)
                            }
                        }
                    }
                }

                override fun onNoResponse() {

                }
                override fun onUnauthorized() {}
            })
        }

        //listener for calling restaurant
        linearLayoutCall.onClick {
            // ACTION_DIAL opens the dialer prefilled without calling; without a number, the fixed
            // fallback is used.
            val intent = if (voucherPlace.phoneNumber != null) {
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", voucherPlace.phoneNumber.toString(), null))
            } else {
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+0", null))
            }
            startActivity(intent)
        }

        textViewLocation.onClick {
            openMap()
        }

        imageViewPartnerAddress.onClick {
            openMap()
        }

        return view
    }

    /**
     * The query uses '+' for spaces in the location's text. If the pinned Maps intent does not
     * resolve, EventLocationActivity gets the location under the LOCATION extra.
     */
    private fun openMap() {
        // Uses a custom intent if google maps app is installed on device
        val gmmIntentUri = Uri.parse("geo:0,0?q=" + voucherPlace.location.toString().replace(" ", "+"))
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        if (activity?.packageManager?.let { mapIntent.resolveActivity(it) } != null) {
            startActivity(mapIntent)
        }
        else {
            //if not this else is called in case of google maps is not installed
            val intent = Intent(context, EventLocationActivity::class.java)
            intent.putExtra("LOCATION", voucherPlace.location)
            startActivity(intent)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        val placeCoordinates = voucherPlace.location?.name
        // The name reads as (long lat): "(8.5 47.3)" gives long 8.5, taken from index 1 up to the
        // space, and lat 47.3, taken from after the space up to the last character. A null name
        // leaves both values null.
        val long = placeCoordinates?.substring(1, placeCoordinates.indexOf(" "))?.toDouble()
        val lat = placeCoordinates?.substring(placeCoordinates.indexOf(" ") + 1, placeCoordinates.length - 1)?.toDouble()
        // Without coordinates there is no marker and the camera stays; a tap still opens the map.
        if (lat != null && long != null) {
            // One marker titled Marker is added; the camera moves onto it and then animates to
            // zoom 12.
            val marker = MarkerOptions().position(com.google.android.gms.maps.model.LatLng(lat, long)).title("Marker")
            googleMap?.addMarker(marker)
            val location = CameraUpdateFactory.newLatLng(com.google.android.gms.maps.model.LatLng(lat, long))
            val zoom = CameraUpdateFactory.zoomTo(12.0f)
            googleMap?.moveCamera(location)
            googleMap?.animateCamera(zoom)
        }
        googleMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(p0: LatLng) {
                openMap()
            }
        })
        // Returning true keeps the map's default marker handling from running after openMap.
        googleMap?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(p0: Marker): Boolean {
                openMap()
                return true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Share sends the place URL and home asks the host to go back; both mark the item handled,
        // and any other item returns false.
        return when (item.itemId) {
            R.id.action_share -> {

                sharePlace()
                true
            }
            android.R.id.home -> {
                listener?.onBackRequested()
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Sends the share URL as plain text through ACTION_SEND, started without a chooser.
     */
    private fun sharePlace() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, voucherPlace.shareUrl)
            type = "text/plain"
        }
        startActivity(sendIntent)
    }

    /**
     * Handles only ImageHelper's permission code. On a grant, ImageHelper.requestCameraPermission
     * is called with this fragment; on a denial or an empty result, a camera-permission message is
     * shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ImageHelper.permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageHelper.requestCameraPermission(this)
            } else {
                activity?.findViewById<View?>(android.R.id.content)?.let {
                    (it as? ViewGroup)?.getChildAt(0)?.let {
                        val msg = getString(R.string.camera_permission_denied)
                        MessageDialog(msg, org.jetbrains.anko.AnkoContext.create(requireActivity(), it))
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host; onAttach casts the context to it, so a host without it fails at
     * attach.
     */
    interface VoucherDetailsListener {
        fun onVoucherPlaceSelected(voucher: Voucher, voucherPlace: VoucherPlace)
        fun onCreateEventRequested(voucherPlace: VoucherPlace, sourceName: String)
        fun onBackRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as VoucherDetailsListener
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Requested on every resume, so onMapReady runs again each time; the child fragment with
        // id map must exist.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Only RESULT_OK results are handled, so cancelled picks, photos or crops do nothing. Gallery
     * and camera both end in a square UCrop into the cache, and the crop result is uploaded as the
     * profile image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageHelper.pickRequestCode) {
                val imageUri = data!!.data
                // The timestamp-based name keeps each crop output file in the activity cache
                // apart.
                val uniqueName = "${AppUtils.currentTimestamp()}.jpg"
                if (imageUri != null) {
                    UCrop.of(imageUri, Uri.fromFile(File(requireActivity().cacheDir, uniqueName)))
                            .withAspectRatio(1f, 1f)
                            .withOptions(optionsUCrop)
                            .start(requireContext(), this, UCrop.REQUEST_CROP)
                }
            } else if (requestCode == ImageHelper.cameraRequestCode) {
                val photoPath = ImageHelper.photoPath
                val image = File(photoPath)
                // Stops when the photo can't be read into a bitmap.
                val myBitmap = MediaStore.Images.Media.getBitmap(context?.contentResolver, Uri.fromFile(image)) ?: return
                var rotatedBitmap: Bitmap? = myBitmap
                val ei = ExifInterface(Uri.fromFile(image).path!!)
                // Only 90, 180 and 270 degree EXIF rotations are undone; any other value keeps the
                // bitmap as it was taken.
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotatedBitmap = ImageHelper.rotateBitmap(myBitmap, 270f)
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotatedBitmap = ImageHelper.rotateBitmap(myBitmap, 90f)
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotatedBitmap = ImageHelper.rotateBitmap(myBitmap, 180f)
                }
                val context = requireContext().applicationContext

                // The upright image is saved as a JPEG at quality 100 to a new cache file, so that
                // UCrop can read it from a file URI.
                photoFile = File(context.cacheDir, "image" + System.currentTimeMillis() + ".jpg")
                photoFile.createNewFile()
                //Convert bitmap to byte array
                val bos = ByteArrayOutputStream()
                rotatedBitmap?.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, bos)
                val bitmapdata = bos.toByteArray()

                val fos = FileOutputStream(photoFile)
                fos.write(bitmapdata)
                fos.flush()
                fos.close()

                // Here the crop output name is the bare timestamp.
                val uniqueName = AppUtils.currentTimestamp()
                UCrop.of(Uri.fromFile(photoFile), Uri.fromFile(File(requireContext().applicationContext.cacheDir, uniqueName)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(optionsUCrop)
                        .start(requireContext(), this, UCrop.REQUEST_CROP)
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The cropped URI becomes the profile image through UserApi.updateUser, and the
                // host is asked to create the event only on success.
                croppedUri = UCrop.getOutput(data!!)
                //callback from cropping process for user profile image
                UserApi.updateUser(activity as Activity, ProfileHolder.getCurrentProfile()!!, croppedUri,  object : ApiCallback {
                    override fun onSuccess() {
                        listener?.onCreateEventRequested(voucherPlace, sourceName)
                    }

                    override fun onNoResponse() {
                    }

                    // Upload errors show their text in a MessageDialog on the content view's first
                    // child.
                    override fun onError(value: String) {
                        activity?.findViewById<View?>(android.R.id.content)?.let {
                            (it as? ViewGroup)?.getChildAt(0)?.let {
                                val msg = value
                                MessageDialog(msg, org.jetbrains.anko.AnkoContext.create(requireActivity(), it))
                            }
                        }
                    }
                    override fun onUnauthorized() {}
                })
            }
        }
    }

    /**
     * Forwards the tapped voucher and its place to the host.
     */
    override fun onVoucherClick(voucher: Voucher, place: VoucherPlace) {
        listener?.onVoucherPlaceSelected(voucher, place)
    }

    companion object {

        /**
         * The keys must match the ones onCreate reads; pressBack defaults to true.
         */
        fun newInstance(voucherPlace: VoucherPlace, pressBack: Boolean = true): Fragment {
            val fragment = VoucherDetailsFragment()
            val args = Bundle()
            args.putParcelable("voucherPlace", voucherPlace)
            args.putSerializable("pressBack", pressBack)

            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Voucher results in arrival order, cleared at each onCreateView before fetching.
     */
    private val vouchers: ArrayList<Voucher> = arrayListOf()
}
