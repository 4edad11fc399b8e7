/*
 * Declares persistence calls for NotificationIDs rows: insert, lookup by event id, list all, and
 * deletes.
 */
package com.fenvora.db.notifications;

import java.util.List;

public interface NotificationIDsDao {

    void insertEvent(NotificationIDs item);

    void deleteAll();

    void deleteEvent(String eventId);

    NotificationIDs getNotificationID(String eventId);

    List<NotificationIDs> getAllNotificationIDs();
}
