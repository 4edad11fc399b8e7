/*
 * Declares the persistence calls for ChatCounter rows keyed by event id: insert, update, lookup
 * and deletes.
 */
package com.fenvora.db.chat;

public interface ChatCounterDao {

    void insertChatCounter(ChatCounter item);

    void updateChatCounter(ChatCounter item);

    void deleteAll();

    ChatCounter getChatCounter(String eventId);


    void deleteChatCounter(String eventId);
}
