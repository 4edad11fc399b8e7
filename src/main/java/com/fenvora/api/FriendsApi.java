/*
 * Sends friend-related requests to the backend through Ion and routes each reply to a callback.
 * The five actions that take an id all go through one POST helper, and FriendActionCallback maps
 * their replies onto an ApiCallback. The pending-request list is fetched separately, and
 * PendingRequestsCallback turns it into PendingFriendRequest objects using the parser here.
 * Callers reach everything through the static Companion instance.
 */
package com.fenvora.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvora.model.PendingFriendRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class FriendsApi {


    public static final class FriendsRequests {
        private FriendsRequests() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one, and
         * Companion passes null for it.
         */
        public FriendsRequests( kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Maps each array element, in order, to a PendingFriendRequest built from its user_source,
         * user_destination and created string fields. Every element must be a JSON object with all
         * three fields present. An empty array gives an empty list.
         */
        private final List<PendingFriendRequest> parseRequests( com.google.gson.JsonArray jsonArray) {
            // collectionSizeOrDefault uses the real size only for Collection arguments, so 10 is
            // just an initial capacity hint; longer arrays still fit because the list grows.
            Collection<PendingFriendRequest> arrayList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(jsonArray, 10));
            Iterator<com.google.gson.JsonElement> it = jsonArray.iterator();
            while (it.hasNext()) {
                com.google.gson.JsonElement request = it.next();
                String fromUser = request.getAsJsonObject().get("user_source").getAsString();
                String toUser = request.getAsJsonObject().get("user_destination").getAsString();
                String created = request.getAsJsonObject().get("created").getAsString();
                arrayList.add(new PendingFriendRequest(fromUser, toUser, created));
            }
            return (List<PendingFriendRequest>) arrayList;
        }

        /**
         * Static bridge that lets PendingRequestsCallback, in the same package, reach the private
         * parser through a FriendsRequests instance, in practice Companion.
         */
        public static final /* synthetic */ List parseRequests(FriendsRequests friendsRequests, com.google.gson.JsonArray jsonArray) {
            return friendsRequests.parseRequests(jsonArray);
        }

        /**
         * Shared by all five id actions. It sends a POST to url with the device locale as
         * Accept-Language (for example en-US). It asks for the JSON object together with the
         * response, so FriendActionCallback can read the status code.
         */
        private final void post(@NonNull Context context, @NonNull String url, @NonNull ApiCallback apiResult) {
            com.koushikdutta.ion.builder.LoadBuilder<com.koushikdutta.ion.builder.Builders.Any.B> builder = com.koushikdutta.ion.Ion.with(context);
            // Passing POST as the method makes this a POST request; the builder is then cast to
            // the request builder type so headers can be added.
            builder.load("POST", url);

            ((com.koushikdutta.ion.builder.Builders.Any.B) builder)
                    .addHeader(
                            "Accept-Language",
                            Locale.getDefault().toLanguageTag()
                    )
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FriendActionCallback(apiResult));
        }

        /**
         * The id is appended as given, followed by a slash, so it must already be a valid path
         * segment; the outcome arrives asynchronously through apiResult.
         */
        public final void acceptRequest( Context context,  String id,  ApiCallback apiResult) {
            post(context, "https://backend.example/api/friends/acceptrequest/" + id + "/", apiResult);
        }

        public final void cancelRequest( Context context,  String id,  ApiCallback apiResult) {
            post(context, "https://backend.example/api/friends/cancelrequest/" + id + "/", apiResult);
        }

        public final void deleteFriend( Context context,  String id,  ApiCallback apiResult) {
            post(context, "https://backend.example/api/friends/deletefriend/" + id + "/", apiResult);
        }

        public final void deleteRequest( Context context,  String id,  ApiCallback apiResult) {
            post(context, "https://backend.example/api/friends/deleterequest/" + id + "/", apiResult);
        }

        /**
         * Loads the pending-request list with the same Accept-Language header but expects a JSON
         * array. On status 200, PendingRequestsCallback parses it and hands the list to apiResult.
         */
        public final void fetchPendingRequests( Context context, ResultCallback<List<PendingFriendRequest>> apiResult) {
            com.koushikdutta.ion.builder.LoadBuilder<com.koushikdutta.ion.builder.Builders.Any.B> builder = com.koushikdutta.ion.Ion.with(context);
            builder.load("https://backend.example/api/friends/pendingrequests/");

            ((com.koushikdutta.ion.builder.Builders.Any.B) builder)
                    .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                    .asJsonArray()
                    .withResponse()
                    .setCallback(new PendingRequestsCallback(apiResult));
        }

        public final void sendRequest( Context context,  String id,  ApiCallback apiResult) {
            post(context, "https://backend.example/api/friends/sendrequest/" + id + "/", apiResult);
        }
    }

    /**
     * The single shared instance: every FriendsApi call, and the parsing in
     * PendingRequestsCallback, goes through it.
     */
    public static final FriendsRequests Companion = new FriendsRequests(null);
}
