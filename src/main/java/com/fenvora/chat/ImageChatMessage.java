/*
 * Wraps an image message for the chat library, holding the author, a sender id, the text content
 * and a creation timestamp string. getCreatedAt parses that string on each call, and compareTo
 * uses the result to order this message against a TextChatMessage.
 */
package com.fenvora.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ImageChatMessage implements IMessage, MessageContentType.Image, Comparable<TextChatMessage> {

    private String userId;
    private ChatUser chatUser;
    private ImageAuthorStub author;
    private String content;
    private String createdAt;

    /**
     * userId, content and createdAt are rejected when null; chatUser may be null, in which case
     * getUser returns null.
     */
    public ImageChatMessage(ChatUser chatUser, String userId, String content, String createdAt) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(createdAt, "createdAt");
        this.chatUser = chatUser;
        this.userId = userId;
        this.content = content;
        this.createdAt = createdAt;
    }

    /**
     * Compares against the other message's own parsed time, so either side takes the fixed
     * fallback date when its string fails to parse; a negative result means this message is older.
     */
    public int compareTo(TextChatMessage textChatMessage) {
        Intrinsics.checkParameterIsNotNull(textChatMessage, "other");
        Date date = getCreatedAt();
        if (date == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        return date.compareTo(textChatMessage.getCreatedAt());
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getCreatedAtString() {
        return this.createdAt;
    }

    public Date getCreatedAt() {
        Date date;
        // A formatter is built per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. The pattern needs milliseconds and a literal trailing Z and
        // reads the time as UTC; text without the Z throws ParseException and takes the fallback.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsed = sdf.parse(this.createdAt);
            Intrinsics.checkExpressionValueIsNotNull(parsed, "startDate");
            date = parsed;
        } catch (ParseException e) {
            e.printStackTrace();
            // The fallback is midnight of a fixed day in the device's default time zone, so every
            // unparsable message sorts at that same point.
            date = new GregorianCalendar(2018, Calendar.DECEMBER, 11).getTime();
        }
        return date;
    }

    public String getId() {
        return " ";
    }

    public String getImageUrl() {
        ImageAuthorStub author = this.author;
        if (author != null) {
            if (author == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            author.getUrl();
            throw null;
        }

        return null;
    }

    public String getText() {
        return this.content;
    }

    public IUser getUser() {
        return chatUser;
    }

    public static final class ImageAuthorStub {
        public final String getUrl() {
            throw null;
        }

    }
}
