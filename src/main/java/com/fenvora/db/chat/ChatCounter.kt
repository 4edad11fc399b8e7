/*
 * Room table holding a per-event message count, keyed by event id.
 */
package com.fenvora.db.chat

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ChatCounter")
data class ChatCounter(@PrimaryKey val eventId:String, var messageCounter:Int?)
