/*
 * Sends the app's HTTP requests to server.example with Ion and turns the Gson replies into model
 * objects, which it passes to callers through callback interfaces or lambdas. Each public function
 * builds a URL, adds a JSON body for some POSTs, and fires one asynchronous request. Its callback
 * then branches on the reply: a null response means no reply, and the status code selects success,
 * 450 or error. On success, the private parse functions convert JsonObject or JsonArray data into
 * Voucher, Banner, LocationCategory, VoucherPlace or Region values. Nothing is shared between
 * calls, so they may be issued in any order.
 */
package com.fenvora.api

import android.app.Activity
import android.content.Context
import com.fenvora.R
import com.fenvora.model.Banner
import com.fenvora.model.Location2
import com.fenvora.model.LocationCategory
import com.fenvora.model.Region
import com.fenvora.model.Voucher
import com.fenvora.model.VoucherPlace
import com.fenvora.util.AppUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.koushikdutta.ion.Ion
import java.net.URLEncoder
import java.util.Locale

/**
 * Has no members of its own; callers use the functions on its companion, for example
 * ApiClient.fetchBanners(context, callback).
 */
class ApiClient {

    /**
     * As a companion, its functions need no ApiClient instance; the name ApiRequests only matters
     * for qualified references such as ApiClient.ApiRequests.fetchBanners from Java.
     */
    companion object ApiRequests {

        /**
         * Needs name, details, saving and yearly_use to hold non-null JSON, and returns null if
         * any of them is JSON null. The last three constructor arguments, which
         * parseVoucherWithUsage fills from usable_by_me, my_remaining_use and my_use_count, are
         * fixed here at false, 0 and 0. The checks only tell JSON null from a value, so each key
         * is expected to be present in the object.
         */
        private fun parseVoucher (voucherObject: JsonObject, uuid: String): Voucher?{
            return if (!voucherObject["name"].isJsonNull && !voucherObject["name"].isJsonNull
                && !voucherObject["details"].isJsonNull && !voucherObject["details"].isJsonNull
                && !voucherObject["saving"].isJsonNull && !voucherObject["saving"].isJsonNull
                && !voucherObject["yearly_use"].isJsonNull
            ) {
                // uuid comes from the caller, which is the id used in the request URL, not from
                // the JSON. Arguments are positional with details before name, so their order must
                // match the Voucher constructor.
                return Voucher(
                    uuid,
                    voucherObject["details"].asString,
                    voucherObject["name"].asString,
                    voucherObject["saving"].asString,
                    voucherObject["yearly_use"].asInt,
                    false,
                    0,
                    0
                )
            } else null
        }

        /**
         * Same as parseVoucher, but it also requires usable_by_me, my_remaining_use and
         * my_use_count and copies them into the last three arguments. If any of the seven keys
         * holds JSON null, the whole voucher is null rather than partly filled.
         */
        private fun parseVoucherWithUsage (voucherObject: JsonObject, uuid: String): Voucher?{
            return if (!voucherObject["name"].isJsonNull && !voucherObject["name"].isJsonNull
                && !voucherObject["details"].isJsonNull && !voucherObject["details"].isJsonNull
                && !voucherObject["saving"].isJsonNull && !voucherObject["saving"].isJsonNull
                && !voucherObject["yearly_use"].isJsonNull && !voucherObject["usable_by_me"].isJsonNull
                && !voucherObject["my_remaining_use"].isJsonNull && !voucherObject["my_use_count"].isJsonNull
            ) {
                return Voucher(
                    uuid,
                    voucherObject["details"].asString,
                    voucherObject["name"].asString,
                    voucherObject["saving"].asString,
                    voucherObject["yearly_use"].asInt,
                    voucherObject["usable_by_me"].asBoolean,
                    voucherObject["my_remaining_use"].asInt,
                    voucherObject["my_use_count"].asInt
                )
            } else null
        }

        /**
         * All four of title, body, image and url must be non-null; a banner missing any of them is
         * rejected by returning null.
         */
        private fun parseBanner(bannerObject: JsonObject): Banner? {
             return if (!bannerObject["title"].isJsonNull && !bannerObject["title"].isJsonNull
                && !bannerObject["body"].isJsonNull && !bannerObject["body"].isJsonNull
                && !bannerObject["image"].isJsonNull && !bannerObject["image"].isJsonNull
                && !bannerObject["url"].isJsonNull && !bannerObject["url"].isJsonNull
            ) {
                 Banner(
                     bannerObject["title"].asString,
                     bannerObject["body"].asString,
                     bannerObject["image"].asString,
                     bannerObject["url"].asString
                 )
             } else null
        }

        /**
         * Walks the array in order and keeps only the banners parseBanner accepts. For example,
         * three items where one has a null url give a two-entry list. Each element must be a JSON
         * object, since asJsonObject is called on it.
         */
        private fun parseBanners(json: JsonArray): ArrayList<Banner> {
            val banners = ArrayList<Banner>()
            for (banner in json){

                val bannerObject = banner.asJsonObject
                val parsedItem = parseBanner(bannerObject)
                if (parsedItem != null)
                    banners.add(parsedItem)
            }
            return banners
        }

        /**
         * Requires id and category_name. image is optional and falls back to a string of one
         * space, so {"id":4,"category_name":"Soup","image":null} becomes LocationCategory(4,
         * "Soup", " ").
         */
        private fun parseFoodCategory(catObject: JsonObject): LocationCategory? {
            return if (!catObject["id"].isJsonNull && !catObject["id"].isJsonNull
                && !catObject["category_name"].isJsonNull && !catObject["category_name"].isJsonNull
            ) {
                val imageUrl = if(!catObject["image"].isJsonNull)
                        catObject["image"].asString
                    else " "
                LocationCategory(
                    catObject["id"].asInt,
                    catObject["category_name"].asString,
                    imageUrl)
            }
            else null
        }

        /**
         * Uses the same filtering as parseBanners: categories without id or category_name are left
         * out, and the output order follows the array.
         */
        private fun parseFoodCategories(json: JsonArray): ArrayList<LocationCategory> {
            val categories = ArrayList<LocationCategory>()
            for (category in json){

                val categoryObject = category.asJsonObject
                val parsedCategory = parseFoodCategory(categoryObject)
                if (parsedCategory != null)
                    categories.add(parsedCategory)
            }
            return categories
        }

        /**
         * Each simple scalar field below becomes null when it holds JSON null. The place as a
         * whole is built only when location is non-null; otherwise the function returns null.
         */
        private fun parsePlace(place: JsonObject): VoucherPlace? {
            val uuid = if(!place["uuid"].isJsonNull)
                        place["uuid"].asString
                else null

            val name = if(!place["name"].isJsonNull)
                place["name"].asString
                else null

            val description = if(!place["description"].isJsonNull)
                place["description"].asString
                else null


            val category = if(!place["category_name"].isJsonNull)
                place["category_name"].asString
                else null


            val minPrice = if(!place["min_price"].isJsonNull)
                place["min_price"].asInt
            else null


            val phoneNumber = if(!place["phone_number"].isJsonNull)
                place["phone_number"].asString
            else null

            // From here on, the location_* keys, share_url, region, average_rating, num_ratings
            // and latest_ratings are read without null checks, so a place with a location is
            // expected to carry all of them.
            if (!place["location"].isJsonNull) {
                val locs = AppUtils.formatLocation(place["location"].asJsonArray)

                val locationAddress = place["location_address"].asString
                val locationCity = place["location_city"].asString
                val locationStreet = place["location_street"].asString
                val fullLocation = place["location_full_city"].asString

                // Location2 receives the formatted location array, then city, address, street and
                // full city, which is a different order from the one the values are read in.
                val location = Location2(locs, locationCity, locationAddress, locationStreet, fullLocation)

                val shareUrl = place["share_url"].asString
                val region = place["region"].asString
                val rating = place["average_rating"].asDouble
                val numRatings = place["num_ratings"].asInt
                val latestRatings =  AppUtils.parseReviews(place["latest_ratings"].asJsonArray)
                val menuUrl = if(!place["menu"].isJsonNull)
                    place["menu"].asString
                    else null

                // The opening-hours, image-URL and voucher lists each start empty and stay empty
                // when their key is JSON null, so VoucherPlace gets an empty list rather than
                // null.
                val openingHours = ArrayList<String>()
                if(!place["opening_hours"].isJsonNull) {
                    val ret = place["opening_hours"].asJsonArray
                    for (hour in ret) {
                        openingHours.add(
                            hour.asString
                        )
                    }
                }

                val imageViewUrls = ArrayList<String>()
                if(!place["image_view_urls"].isJsonNull) {
                    val ret = place["image_view_urls"].asJsonArray
                    for (img in ret) {
                        imageViewUrls.add(
                            img.asString
                        )
                    }
                }

                val vouchers = ArrayList<String>()
                if(!place["vouchers"].isJsonNull) {
                    val vouchersJson = place["vouchers"].asJsonArray
                    for (voucher in vouchersJson) {
                        vouchers.add(
                            voucher.asString
                        )
                    }
                }

                // groupEvents has three possible values: null when group_events is JSON null,
                // otherwise true or false as the JSON boolean says.
                val groupEvents = if(!place["group_events"].isJsonNull)
                    if(place["group_events"].asBoolean)
                        true
                    else false
                else null

                val groupBenefit = if(!place["group_benefit"].isJsonNull)
                    place["group_benefit"].asString else null

            // Arguments are positional and must match the VoucherPlace constructor; imageViewUrls
            // and vouchers come right after category, ahead of location.
            return VoucherPlace(uuid, name, description, category, imageViewUrls, vouchers, location, shareUrl, region, rating, numRatings, latestRatings, menuUrl, phoneNumber, minPrice, openingHours, groupEvents, groupBenefit)
            }
            else return null



        }

        /**
         * Keeps the places whose location is non-null, in server order. A reply where every place
         * lacks a location gives an empty list, which still goes to onPlacesLoaded as a success.
         */
        private fun parsePlaces(json: JsonArray): ArrayList<VoucherPlace> {
            val places = ArrayList<VoucherPlace>()
            for (place in json){

                val placeObject = place.asJsonObject
                val parsedItem = parsePlace(placeObject)
                if (parsedItem != null)
                    places.add(parsedItem)
            }
            return places
        }

        /**
         * Public, unlike the other parsers. It has no null checks, so every key it reads must be
         * present and non-null. The Location2 arguments follow the same order as in parsePlace.
         */
        fun parseRegion (jsonObject: JsonObject) : Region {
            val fullCity = jsonObject["location_full_city"].asString
            val locs = AppUtils.formatLocation(jsonObject["location"].asJsonArray)

            val locationAddress = jsonObject["location_address"].asString
            val locationCity = jsonObject["location_city"].asString
            val locationStreet = jsonObject["location_street"].asString

            val loc = Location2(locs, locationCity, locationAddress, locationStreet, fullCity)

            return Region(loc)
        }


        /**
         * Unlike the other list parsers, there is no filter: every element becomes a Region, so
         * the output size equals the input size.
         */
        private fun parseRegions(json: JsonArray): ArrayList<Region> {

            val regions = ArrayList<Region>()

            for (regionJson in json) {
                val regionObject = regionJson.asJsonObject
                val region = parseRegion(
                    regionObject
                )
                regions.add(
                    region
                )
            }

            return regions
        }

        /**
         * Posts a new place. minPrice has a default but comes before the required maxPrice, so the
         * default applies only when later arguments are passed by name, as in
         * createLocation(activity, maxPrice = 30, ...).
         */
        fun createLocation(activity: Activity,
                           minPrice: Int = 0,
                           maxPrice: Int,
                           location: Array<Double>,
                           openingHours: ArrayList<String>,
                           englishName: String?,
                           phoneNumber: String?,
                           category: String,
                           apiResult: ApiCallback
        ) {

            val json = JsonObject()
            // addProperty with a null String stores JSON null, so a null englishName or
            // phoneNumber is still sent as an explicit null key.
            json.addProperty("name_english", englishName)
            json.addProperty("category_name", category)

            // Only the first two entries of location are sent, as a two-element array; the array
            // must hold at least two values.
            val locList = JsonArray()
            locList.add(location[0])
            locList.add(location[1])

            // Hours are copied in list order; an empty list sends an empty array.
            val hours = JsonArray()
            for (hour in openingHours) {
                hours.add(hour)
            }

            json.add("location", locList)
            json.add("opening_hours", hours)
            json.addProperty("phone_number", phoneNumber)
            json.addProperty("min_price", minPrice)
            json.addProperty("max_price", maxPrice)

            // The first callback argument, the exception, is ignored; any failure that leaves no
            // response reaches onNoResponse.
            Ion.with(activity.applicationContext)
                .load("POST", "https://server.example/api/locations/create")
                .setJsonObjectBody(json)
                .asJsonObject()
                .withResponse()
                .setCallback { _, result ->
                    if (result == null) {
                        apiResult.onNoResponse()
                    } else {
                        // Status codes are compared as strings. 200 and 201 are success, any
                        // other status an error.
                        when (result.headers.code().toString()) {
                            "200", "201" -> {
                                apiResult.onSuccess()
                            }
                            else -> {
                                // The reply body is not read, so every non-success status gives
                                // the same fixed message.
                                apiResult.onError("Place could not be created")
                            }
                        }
                    }
                }
        }

        /**
         * Loads the region list. Here a missing response goes to onError with the localized
         * no-network string, where the other fetches call onNoResponse.
         */
        fun fetchRegions (activity: Activity ,  apiResult: RegionsCallback) {

            Ion.with(activity.applicationContext)
                .load("https://server.example/api/regions/")
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->
                    if (result != null) {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                apiResult.onRegionsLoaded(parseRegions(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                // If the body is an array with exactly one element, that element's
                                // string becomes the message, so ["Region disabled"] gives "Region
                                // disabled". An empty array, a longer one or a null body gives
                                // "Error". fetchGroupEvents, fetchBanners, fetchFoodCategories,
                                // fetchLocations and fetchCategoryLocations use the same rule.
                                apiResult.onError(result.result?.singleOrNull()?.asString ?: "Error")
                            }
                        }
                    } else {
                        apiResult.onError(activity.getString(R.string.no_network_connection))
                    }
                }
        }

        /**
         * Returns the reply as a list of strings cut from its printed JSON text rather than read
         * element by element. Unlike the other fetches, it sends no Accept-Language header.
         */
        fun fetchCategoryLocales(activity: Activity
                                 , success: (ArrayList<String>) -> Unit
                                 , fail: (String) -> Unit) {

            Ion.with(activity.applicationContext)
                .load("GET", "https://server.example/api/locations/category/locale")
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->
                    if (result?.result != null) {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                // For example, the reply ["en","de"] prints as ["en","de"];
                                // removing quotes and brackets leaves en,de, which splits into
                                // "en" and "de". The "},{" replacement only changes arrays of
                                // objects. An empty array prints as [] and ends as a list holding
                                // one empty string, and a comma inside a value splits that value
                                // too.
                                val resultString = result.result.toString()
                                    .replace("},{", " ,")
                                    .replace("\"", "")
                                    .replace("[", "")
                                    .replace("]", "")

                                val items = resultString.split(",")
                                // Copies the split list into an ArrayList because success takes
                                // ArrayList<String>.
                                val languages = ArrayList<String>(items)

                                success(languages)
                            }
                            else -> {
                                // Both failure paths pass an empty message, so callers cannot tell
                                // a bad status from a missing reply.
                                fail("")
                            }
                        }
                    } else {
                        fail("")
                    }
                }
        }

        /**
         * Posts a star rating and an optional comment. On status 200 the reply goes through
         * parsePlace, so success receives that place, or null when the reply's location is JSON
         * null.
         */
        fun rateLocation(activity: Activity,
                         placeId: String,
                         stars: Int,
                         comment: String?,
                         success: (VoucherPlace?) -> Unit,
                         fail: () -> Unit) {

            // placeId goes into the path without URL encoding, so it must already be valid as a
            // path segment.
            val apiUrl = "https://server.example/api/ratings/" + placeId + "/"
            val json = JsonObject()

            json.addProperty("stars", stars)
            json.addProperty("comment", comment)

            Ion.with(activity.applicationContext)
                .load("POST", apiUrl)
                .setJsonObjectBody(json)
                .asJsonObject()
                .withResponse()
                .setCallback { _, result ->
                    if (result == null) {
                        fail()
                    } else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                success(parsePlace(result.result))
                            }
                            else -> {
                                // Any status other than 200, including 201 or 450, ends in fail,
                                // which carries no detail.
                                fail()
                            }
                        }
                    }
                }
        }

        /**
         * page -1 requests the URL without a page segment; any other value, including 0, is
         * appended as a segment. URLEncoder uses form encoding, so "New York" gives
         * .../groupevent/New+York/ for page -1 and .../groupevent/New+York/2/ for page 2.
         */
        fun fetchGroupEvents(activity: Activity, location: String?, apiResult: PlacesCallback, page: Int) {

            val apiUrl = if(page == -1) {
                "https://server.example/api/locations/groupevent/" + URLEncoder.encode(location,"UTF-8") + "/"
            } else {
                "https://server.example/api/locations/groupevent/" + URLEncoder.encode(location,"UTF-8") + "/" + page + "/"
            }

            Ion.with(activity.applicationContext)
                .load(apiUrl)
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->
                    if (result == null) {
                        apiResult.onNoResponse()
                    } else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                apiResult.onPlacesLoaded(parsePlaces(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                apiResult.onError(result.result?.singleOrNull()?.asString ?: "Error")
                            }
                        }
                    }
                }
        }

        /**
         * Takes a Context instead of an Activity, so it can be called from code that has no
         * Activity at hand.
         */
        fun fetchBanners (context: Context ,  apiResult: BannersCallback) {

            Ion.with(context)
                .load("https://server.example/api/banner/all/")
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->
                    if (result == null) {
                        apiResult.onNoResponse()
                    } else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                // parseBanners drops banners that are missing any field before the
                                // callback sees them.
                                apiResult.onBannersLoaded(parseBanners(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                apiResult.onError(result.result?.singleOrNull()?.asString ?: "Error")
                            }
                        }
                    }
                }
        }

        /**
         * Categories reach the callback after filtering by parseFoodCategories, with a
         * single-space image for entries that have none.
         */
        fun fetchFoodCategories (context: Context ,  apiResult: CategoriesCallback) {

            Ion.with(context)
                .load("https://server.example/api/locations/foodcategory/all/")
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->
                    if (result == null) {
                        apiResult.onNoResponse()
                    } else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                apiResult.onCategoriesLoaded(parseFoodCategories(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                apiResult.onError(result.result?.singleOrNull()?.asString ?: "Error")
                            }
                        }
                    }
                }
        }

        /**
         * loggedIn chooses between the guest and non-guest endpoints. It defaults to true, so a
         * plain fetchLocations(context, callback) uses the non-guest one.
         */
        fun fetchLocations(context: Context, apiResult: PlacesCallback, loggedIn: Boolean = true) {

            val apiUrl = if(loggedIn)
                "https://server.example/api/locations/"
            else
                "https://server.example/api/locations/guest/"

            Ion.with(context)
                .load(apiUrl)
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->

                    if (result == null){
                        apiResult.onNoResponse()
                    }
                    else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                apiResult.onPlacesLoaded(parsePlaces(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                apiResult.onError(result.result?.singleOrNull()?.asString ?: "Error")
                            }
                        }
                    }
                }
        }

        /**
         * Every call is paged, and there is no -1 case as in fetchGroupEvents. For example,
         * categoryId 3, location "New York" and page 2 request .../category/3/New+York/2/.
         */
        fun fetchCategoryLocations(context: Context, location: String, categoryId: Int, apiResult: PlacesCallback, page: Int) {

            val apiUrl = "https://server.example/api/locations/category/" + categoryId + "/" + URLEncoder.encode(location,"UTF-8") + "/" + page + "/"

            Ion.with(context)
                .load(apiUrl)
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse()
                .setCallback { _, result ->

                    if (result == null){
                        apiResult.onNoResponse()
                    }
                    else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                apiResult.onPlacesLoaded(parsePlaces(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                apiResult.onError(result.result?.singleOrNull()?.asString ?: "Error")
                            }
                        }
                    }
                }
        }

        /**
         * Posts with no body and reads the reply as a plain string. On a status other than 200 or
         * 450, that raw string is passed to onError unchanged.
         */
        fun redeemVoucher(voucherId: String, activity: Activity, apiResult: ApiCallback) {
            val apiUrl = "https://server.example/api/locations/voucher/" + voucherId + "/"
            Ion.with(activity.applicationContext)
                .load("POST", apiUrl)
                .asString()
                .withResponse()
                .setCallback { _, result ->
                    if (result?.result == null){
                        // A null response and a null body both go to onNoResponse.
                        apiResult.onNoResponse()
                    }
                    else {
                        when (result.headers.code().toString()) {
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            "200" -> {
                                apiResult.onSuccess()
                            }
                            else -> {
                                apiResult.onError(result.result)
                            }
                        }
                    }
                }
        }

        /**
         * Chooses the endpoint the same way as fetchLocations and appends the place id.
         * onItemLoaded may receive null when the place's location is JSON null.
         */
        fun fetchLocation(placeId: String, context: Context, apiResult: PlaceCallback, loggedIn: Boolean = true) {

            val apiUrl = (if(loggedIn)
                "https://server.example/api/locations/"
            else
                "https://server.example/api/locations/guest/") + placeId + "/"

            Ion.with(context)
                .load(apiUrl)
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonObject()
                .withResponse()
                .setCallback { _, result ->

                    if (result == null){
                        apiResult.onNoResponse()
                    }
                    else {
                        when (result.headers.code().toString()) {
                            "200" -> {
                                apiResult.onItemLoaded(parsePlace(result.result))
                            }
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            "400" -> {
                                // PlaceCallback has no onError, so a failed load is reported
                                // as no response.
                                apiResult.onNoResponse()
                            }
                            else -> {
                                apiResult.onNoResponse()
                            }
                        }
                    }
                }
        }

        /**
        get the details of a voucher, including the user's usage when logged in
        */
        fun fetchVoucher(voucherId: String, context: Context, apiResult: VoucherCallback, loggedIn: Boolean = true) {

            // loggedIn picks both the URL and the parser, and the two must agree: the non-guest
            // reply is expected to carry the three usage keys, or parsing yields null.
            val apiUrl = (if(loggedIn)
                "https://server.example/api/locations/voucher/"
            else
                "https://server.example/api/locations/voucher/guest/") + voucherId + "/"

            Ion.with(context)
                .load(apiUrl)
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonObject()
                .withResponse()
                .setCallback { _, result ->

                    if (result == null){
                        apiResult.onNoResponse()
                    }
                    else {
                        when (result.headers.code().toString()) {
                            "450" -> {
                                apiResult.onUnauthorized()
                            }
                            "200" -> {
                                // If any required key holds JSON null, the chosen parser returns
                                // null and onItemLoaded receives null rather than an error.
                                val parsedItem = if (loggedIn)
                                    parseVoucherWithUsage(result.result, voucherId)
                                else
                                    parseVoucher(result.result, voucherId)
                                apiResult.onItemLoaded(parsedItem)

                            }
                            else -> {
                                // VoucherCallback has no onError, so a failed load is reported as
                                // no response.
                                apiResult.onNoResponse()
                            }
                        }
                    }
                }
        }

    }





}
