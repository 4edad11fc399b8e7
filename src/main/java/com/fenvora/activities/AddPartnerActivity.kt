/*
 * Lets a user register a partner location: they can pick a place from autocomplete, add a picture
 * from the gallery, choose a server-supplied category and a price level, and then submit it all
 * through ApiClient.createLocation. Results come back by request code: 603 for the gallery pick,
 * 604 for the storage-permission prompt and 605 for autocomplete. A chosen place fills the text
 * fields, the rating bar and the stored coordinates, then starts an OkHttp lookup of details for
 * that place. The save button reads every field at the moment it is tapped, so whatever the user
 * typed or changed last is what gets sent.
 */
package com.fenvora.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.api.ApiClient
import com.fenvora.api.ApiCallback
import com.fenvora.dialog.MessageDialog
import com.fenvora.model2.PlaceResponseModel
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONObject
import java.io.IOException

class AddPartnerActivity : AppCompatActivity() {
    lateinit var nameEditText: TextInputEditText
    lateinit var addPartnerButton: Button
    lateinit var partnerImage: ImageView
    lateinit var categorySpinner: Spinner
    lateinit var locationEditText: TextInputEditText
    lateinit var phoneNumber: TextInputEditText
    lateinit var openingHourText: TextInputEditText
    /**
     * Only a place chosen through autocomplete writes the coordinates; if no place was picked, 0.0
     * and 0.0 are sent.
     */
    var longitude: Double = 0.0
        private set
    var latitude: Double = 0.0
        private set
    /**
     * Both the rating bar listener and a place result write this, and whichever ran last decides
     * the maxPrice that is sent.
     */
    var priceLevel: Int = 0
    val categoryList: ArrayList<String> = arrayListOf()
    private val categoryMap: HashMap<Int, String> = hashMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_partner)
        title = "Add New Partner"
        // setContentView has to run before initViewElements, because every findViewById there
        // depends on the inflated layout.
        populateCategories()
        initViewElements()
    }


    /**
     * If access is missing, this asks for it instead of opening the picker, and
     * onRequestPermissionsResult calls it again once the user grants it.
     */
    private fun pickImage() {
        val checkStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (checkStoragePermission == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
            intent.type = "image/*"
            intent.putExtra("scale", true)
            intent.putExtra("aspectX", 16)
            intent.putExtra("aspectY", 9)
            // The result comes back to onActivityResult under 603, which puts the image into
            // partnerImage.
            startActivityForResult(intent, 603)
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                604
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 603) {
            if (resultCode != RESULT_OK) {
                return
            } else {
                // A successful result that carries no URI is skipped, and the current image stays
                // as it was.
                data?.data?.let {
                    val bitmap = this.loadBitmap(it)
                    partnerImage.setImageBitmap(bitmap)
                }
            }
        }
        if (requestCode == 605) {
            if (resultCode == RESULT_OK) {
                // data is force-unwrapped here, so an OK result that comes without an Intent
                // throws.
                val place = PlaceAutocomplete.getPlace(this, data!!)
                Log.i("TAG", "Place: " + place.name + ", " + place.id)

                nameEditText.setText(place.name)
                phoneNumber.setText(place.phoneNumber)

                val ratingBar =
                    findViewById<MaterialRatingBar>(ResourceIds.activity_add_partner_google_price)
                ratingBar.rating = place.priceLevel.toFloat()
                // A price level of -1 is stored as 1, so maxPrice is never sent as -1 from this
                // path; the rating bar still receives -1.0.
                if (place.priceLevel == -1) {
                    priceLevel = 1
                }

                locationEditText.setText(place.address)
                // latLng is split into the two fields, and the save button later sends them as
                // longitude first, then latitude.
                latitude = place.latLng.latitude
                longitude = place.latLng.longitude
                val placeId = place.id

                // The lookup URL is the "server.url" system property followed by the place id, for
                // example a base URL plus "/stub/placedetails/" plus the id.
                fetchJson(System.getProperty("server.url") + "/stub/placedetails/" + placeId)
            }

        }

    }


    /*
    OpeningHours Part
     */
    fun fetchJson(url: String) {
        val request =
            Request.Builder().url(url)
                .build()

        // OkHttp calls these methods on a worker thread instead of the main thread, which is why
        // every view change below goes through runOnUiThread.
        class PlaceDetailsCallback : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A null body throws here, and a body that is not a JSON object makes the
                // JSONObject constructor throw.
                val body = response.body()!!
                val json = JSONObject(body.string())
                val resultPlace = Gson().fromJson(json.toString(), PlaceResponseModel::class.java)

                // Views can only be touched on the main thread, so the field clearing is posted
                // there.
                runOnUiThread {
                    openingHourText.setText("")

                    // The hours field, one day a line, is what createLocation sends as
                    // openingHours, so clearing it above drops the hours left from an earlier place.
                    categoryList.clear()

                    resultPlace?.result?.let {
                        val name = it.place.id
                    }
                }
            }

            // A network failure is only logged, and the form keeps the values it already had.
            override fun onFailure(call: Call, e: IOException) {

                Log.e("tagg", "fail")
            }
        }
        val client = OkHttpClient()
        client.newCall(request).enqueue(PlaceDetailsCallback())
    }

    fun populateCategories() {
        categoryMap[7] = "Bakery"
        categoryMap[9] = "Bar"
        categoryMap[15] = "Cafe"
        categoryMap[21] = "Casino"
        categoryMap[3] = "Amusement Park"
        categoryMap[38] = "Food"
        categoryMap[44] = "Gym"
        categoryMap[56] = "Liquor Store"
        categoryMap[79] = "Restaurant"
    }

    /**
     * The content resolver decodes the picked URI into a full Bitmap.
     */
    private fun loadBitmap(uri: Uri?): Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)

    private fun initViewElements() {
        addPartnerButton = this.findViewById(R.id.activity_add_partner_save_partner)
        nameEditText = this.findViewById(R.id.activity_add_partner_name)

        categorySpinner = this.findViewById(R.id.activity_add_partner_categories)
        locationEditText = this.findViewById(R.id.activity_add_partner_location)
        phoneNumber = this.findViewById(R.id.activity_add_partner_phone)
        openingHourText = this.findViewById(R.id.activity_add_partner_opening_hour)
        partnerImage = this.findViewById(R.id.activity_add_partner_image)
        // Tapping the image starts pickImage, either the gallery picker or a permission prompt.
        partnerImage.onClick { pickImage() }


        // Spinner entries come from the server. Until this callback runs the spinner has no
        // adapter, and an error leaves it that way, so saving is then turned off.
        ApiClient.fetchCategoryLocales(this, { response ->
            val categoryAdapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                response
            )
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            categorySpinner.adapter = categoryAdapter
        }, { error ->
            addPartnerButton.isEnabled = false
            MessageDialog("I couldn't load the categories", AnkoContext.create(this, categorySpinner))
        })




        // v is the tapped button, and the callbacks below use it to anchor their dialogs.
        addPartnerButton.onClick { v ->
            val openingHour = openingHourText.text.toString()
            val phoneNumber = phoneNumber.text.toString()
            val partnerName = nameEditText.text.toString()
            val category = categorySpinner.selectedItem.toString()

            // the parameter after the context keeps its default value
            ApiClient.createLocation(
                this@AddPartnerActivity,
                maxPrice = priceLevel,
                location = kotlin.arrayOf(longitude, latitude),
                openingHours = ArrayList(openingHour.lines().filter { it.isNotBlank() }),
                englishName = partnerName,
                phoneNumber = phoneNumber,
                category = category,
                apiResult = object : ApiCallback {
                    // Each outcome shows a MessageDialog tied to the tapped button, and if v is
                    // null no dialog is shown.
                    override fun onNoResponse() {
                        v?.let {
                            MessageDialog(
                                "No connection",
                                AnkoContext.create(this@AddPartnerActivity, it)
                            )
                        }
                    }

                    override fun onError(error: String) {
                        v?.let {
                            MessageDialog(
                                "I couldn't add the partner. Make sure your inputs are correct",
                                AnkoContext.create(this@AddPartnerActivity, it)
                            )
                        }
                    }

                    override fun onUnauthorized() {
                        TODO("not implemented")
                    }

                    override fun onSuccess() {
                        v?.let {
                            MessageDialog(
                                "Welcome to Acme Family $partnerName",
                                AnkoContext.create(this@AddPartnerActivity, it)
                            )
                        }
                    }
                })


        }
        // Tapping the location field opens autocomplete, and the chosen place arrives in
        // onActivityResult under 605.
        locationEditText.onClick {
            val intent = PlaceAutocomplete.IntentBuilder(AUTOCOMPLETE_FULLSCREEN)
                .build(this@AddPartnerActivity)
            startActivityForResult(intent, 605)
        }
        val ratingBar =
            this.findViewById<MaterialRatingBar>(ResourceIds.activity_add_partner_google_price)
        // The rating is truncated to an Int, so 2.5 becomes priceLevel 2.
        ratingBar.setOnRatingChangeListener { _, rating -> priceLevel = rating.toInt() }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: kotlin.Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The picker opens again only if the user granted the first requested permission; if they
        // deny it or the result is empty, nothing happens.
        if (requestCode == 604 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage()
        }
    }

    companion object {
        private const val AUTOCOMPLETE_FULLSCREEN = 1
    }
}
