package com.fenvora.db.notifications

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "NotificationIDs")
data class NotificationIDs(@PrimaryKey(autoGenerate = true) val id:Int? = null, val eventId:String)
