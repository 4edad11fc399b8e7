/*
 * Wraps a text message for the chat library with its author, content, creation timestamp string
 * and a hideHeader flag that the incoming view holder reads to drop the name and avatar. Messages
 * sort by parsed creation time, and each carries a random id fixed at construction.
 */
package com.fenvora.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

public final class TextChatMessage implements IMessage, Comparable<TextChatMessage> {

    private ChatUser author;
    private String content;
    private String createdAt;
    private boolean hideHeader;
    // Drawn once, so the adapter finds this message by the same id on every call.
    private final String id = String.valueOf(new Random().nextInt());

    /**
     * All three arguments are rejected when null, and no setter replaces them, so getAuthor and
     * getUser never return null.
     */
    public TextChatMessage(ChatUser author, String content, String createdAt) {
        Intrinsics.checkParameterIsNotNull(author, "author");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(createdAt, "createdAt");
        this.author = author;
        this.content = content;
        this.createdAt = createdAt;
    }

    /**
     * Orders by the creation time from getCreatedAt. A parse failure sorts at the fixed
     * fallback date.
     */
    public int compareTo(TextChatMessage chatMessage) {
        Intrinsics.checkParameterIsNotNull(chatMessage, "other");
        Date date = getCreatedAt();
        if (date != null) {
            return date.compareTo(chatMessage.getCreatedAt());
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * The flag starts false, so the header shows unless a caller sets it before binding.
     */
    public final void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    public final ChatUser getAuthor() {
        return this.author;
    }

    public final boolean isHideHeader() {
        return this.hideHeader;
    }

    public Date getCreatedAt() {
        Date date;
        // Unlike ImageChatMessage, the pattern has no literal Z; DateFormat.parse ignores text
        // after the matched part, so strings ending in Z parse too, and both are read as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsed = sdf.parse(this.createdAt);
            // The Calendar round trip returns the same instant that was parsed.
            Calendar cal = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
            cal.setTime(parsed);
            Intrinsics.checkExpressionValueIsNotNull(cal.getTime(), "cal.time");
            date = cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Same fixed fallback as ImageChatMessage: midnight in the default time zone, with the
            // stack trace printed and no exception passed on.
            date = new GregorianCalendar(2018, Calendar.DECEMBER, 11).getTime();
        }
        return date;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return content;
    }

    public IUser getUser() {
        return author;
    }


}
