/*
 * Shows who joined an event. The event name and participation list arrive as intent extras written
 * by createIntent, and onCreate reads them. setupAttendanceList then either hides the header for
 * an empty list or fills the RecyclerView with a ListAttendanceAdapter. The activity registers
 * itself as the adapter's click listener, so tapping a participant's photo or name reaches
 * onUserClick, which opens that user's profile.
 */
package com.fenvora.listattendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvora.R
import com.fenvora.activities.CentralActivity
import com.fenvora.model.User
import com.fenvora.model2.UserParticipation

class EventAttendanceActivity : AppCompatActivity(), ListAttendanceAdapter.OnUserClickListener {

    lateinit var listJoiners: ArrayList<UserParticipation>

    lateinit var recyclerViewJoiners: RecyclerView

    lateinit var textViewJoinerTitle: TextView

    override fun onUserClick(user: User) {
        // The profile is launched for a result under request code 510.
        startActivityForResult(CentralActivity.createProfileIntent(this, user), 510)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_attendance)
        val toolbar = findViewById(R.id.activity_event_attendance_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Both keys must match those written in createIntent. If the extras or the list are
        // absent, casting null to a non-null ArrayList throws.
        listJoiners = intent.extras?.get("keyJoinedList") as ArrayList<UserParticipation>
        supportActionBar?.setTitle(intent.extras?.getString("keyEventName"))
        setupAttendanceList()
    }

    /**
     * Sends the toolbar's up arrow down the same path as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Needs setContentView to have run and listJoiners to be assigned first. With no joiners, the
     * title and separator are hidden and the RecyclerView is given no adapter.
     */
    fun setupAttendanceList() {
        recyclerViewJoiners = findViewById(R.id.activity_event_attendance_recyclerview_attendance) as RecyclerView
        textViewJoinerTitle = findViewById(R.id.activity_event_attendance_attending_title) as TextView
        if (listJoiners.isEmpty()) {
            textViewJoinerTitle.visibility = View.GONE
            val header_separator = findViewById<View>(R.id.activity_event_attendance_attending_header_separator)
            header_separator.visibility = View.GONE
        } else {
            recyclerViewJoiners.layoutManager = LinearLayoutManager(this)
            recyclerViewJoiners.adapter = ListAttendanceAdapter(this, listJoiners)
            val attendeesAdapter = recyclerViewJoiners.adapter as ListAttendanceAdapter
            attendeesAdapter.setListener(this)
            // The count fills the string's format argument; for example, three joiners pass 3.
            textViewJoinerTitle.text = resources.getString(R.string.attending_event, listJoiners.size)
        }
    }

    companion object {

        /**
         * Packs the event name and joiner list under the keys onCreate reads. The list goes in
         * through the Serializable overload of putExtra.
         */
        fun createIntent(context: Context, eventName: String, joinedList: ArrayList<UserParticipation>): Intent {
            val intent = Intent(context, EventAttendanceActivity::class.java)
            intent.putExtra("keyEventName", eventName)
            intent.putExtra("keyJoinedList", joinedList)
            return intent
        }

    }

}
