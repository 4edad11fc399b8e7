/*
 * Calls the app's API classes directly against the shared stub server, waits for each asynchronous
 * callback and checks what that callback received. The first test follows one session in order:
 * register, log in, read the current user, list places, create an event as that user, then find it
 * both in the app's event list and in the server's store. The second test provokes refusals (a
 * wrong password, a rejected sign-up, a blocked account, a cleared session, an unknown user) and
 * checks which callback branch each one reaches and the text it carries. Every read of
 * server.store() holds the store's lock.
 */
package com.fenvora

import android.app.Activity
import com.fenvora.api.ApiCallback
import com.fenvora.api.ApiClient
import com.fenvora.api.EventApi
import com.fenvora.api.EventCallback
import com.fenvora.api.PlacesCallback
import com.fenvora.api.UserApi
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.model.VoucherPlace
import com.koushikdutta.ion.Ion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The stand-in server's answers as the app's API classes and their callbacks read them. */
@RunWith(RobolectricTestRunner::class)
class ApiContractTest : JobTest() {

    /** Records which callback branch an ApiCallback took. */
    private class Outcome : ApiCallback {
        /**
         * Stays null until a callback fires; await polls this field to see when one has.
         */
        var result: String? = null
        override fun onSuccess() { result = "success" }
        override fun onError(message: String) { result = "error: $message" }
        override fun onNoResponse() { result = "no response" }
        override fun onUnauthorized() { result = "unauthorized" }
    }

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Polls for up to 60 seconds and returns the recorded branch. If no callback fires, it returns
     * null and the caller's assertEquals fails.
     */
    private fun await(outcome: Outcome): String? {
        Screens.waitFor({ outcome.result != null }, 60000)
        return outcome.result
    }

    @Test
    fun registerLogInThenReadUserPlacesAndEvents() {
        val registered = Outcome()
        // The login below uses the same address and password, so it only succeeds if this
        // registration stored the account.
        UserApi.register(activity, "ana@users.example", "secret123", "Ana", "", "female", registered)
        assertEquals("success", await(registered))
        val loggedIn = Outcome()
        UserApi.login(activity, "ana@users.example", "secret123", loggedIn)
        assertEquals("success", await(loggedIn))

        var user: User? = null
        // getCurrentUser takes a lambda instead of an ApiCallback, so its result is polled for
        // directly.
        UserApi.getCurrentUser(activity) { user = it }
        Screens.waitFor({ user != null }, 60000)
        assertEquals("Ana", user!!.firstName)

        var places: ArrayList<VoucherPlace>? = null
        ApiClient.fetchLocations(activity, object : PlacesCallback {
            override fun onPlacesLoaded(notifications: ArrayList<VoucherPlace>) { places = notifications }
            override fun onError(message: String) {}
            override fun onNoResponse() {}
            override fun onUnauthorized() {}
        })
        Screens.waitFor({ places != null }, 60000)
        // The client must return exactly as many places as the store holds, none lost and none
        // added.
        synchronized(server.store()) { assertEquals(server.store().places.size, places!!.size) }

        var created: Event? = null
        val berlin = arrayOf(13.405, 52.52)
        EventApi.createEvent(activity, "Dumplings", 6, berlin, "Let's eat", "undefined", user!!.uuid,
            "2099-01-10", "19:30", null, null, null, "3", object : EventCallback {
                override fun onItemLoaded(statistics: Event) { created = statistics }
                override fun onError(message: String) {}
                override fun onNoResponse() {}
            })
        Screens.waitFor({ created != null }, 60000)
        assertEquals("Dumplings", created!!.name)

        var listed: ArrayList<Event>? = null
        EventApi.getAllEvents(activity) { listed = it }
        Screens.waitFor({ listed != null }, 60000)
        // Matched by uuid, not by name, so only the event created in this test counts.
        assertTrue(listed!!.any { it.uuid == created!!.uuid })
        // createdBy in the store must be the uuid of the current user, which was passed to
        // createEvent.
        synchronized(server.store()) { assertEquals(user!!.uuid, server.store().events[created!!.uuid]!!.createdBy) }
    }

    @Test
    fun refusalsReachTheCallbacksInTheShapesTheyParse() {
        val wrongPassword = Outcome()
        UserApi.login(activity, "tom@users.test", "wrong1234", wrongPassword)
        // The server's message reaches onError unchanged; only the prefix comes from Outcome.
        assertEquals("error: Wrong password", await(wrongPassword))

        val badSignup = Outcome()
        UserApi.register(activity, "tom@users.test", "short", "Tom", "", "male", badSignup)
        val message = await(badSignup)!!
        // Two fields fail at once. Each field's name and its errors sit on their own lines, with
        // the email block first and the password block somewhere after it.
        assertTrue(message, message.startsWith("error: Email:\nA user with this email address already exists.\n"))
        assertTrue(message, message.contains("Password:\n"))

        stub("/stub/block", "{\"email\": \"tom@users.test\"}")
        val blocked = Outcome()
        // After the stub call above, logging in with the account's correct password must reach
        // onUnauthorized rather than onSuccess or onError.
        UserApi.login(activity, "tom@users.test", "password2", blocked)
        assertEquals("unauthorized", await(blocked))

        // A rating refused for want of a session (450) reaches fail.
        Ion.getDefault(activity).cookieMiddleware.clear()
        var rated: String? = null
        // The two trailing lambdas are the success and failure handlers; each one records which of
        // them ran.
        ApiClient.rateLocation(activity, "8d1f3c2a-0001-4000-8000-000000000001", 5, null, { rated = "success" }, { rated = "fail" })
        Screens.waitFor({ rated != null }, 60000)
        assertEquals("fail", rated)

        // An unknown user (404 with an error body) is handed on as no user, and nothing throws.
        var unknown: User? = null
        UserApi.getUserByUuid(activity, "00000000-0000-4000-8000-000000000000") { unknown = it }
        // The condition is never true, so this is a fixed two-second wait; unknown must still be
        // null afterwards.
        Screens.waitFor({ false }, 2000)
        assertEquals(null, unknown)
    }
}
