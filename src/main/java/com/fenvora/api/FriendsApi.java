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
         * The marker argument is ignored; this only exposes the private constructor.
         */
        public FriendsRequests( f.b0.d.e_2 marker) {
            this();
        }

        /**
         * Each element must carry user_source, user_destination and created; output keeps the
         * array's order.
         */
        private final List<PendingFriendRequest> parseRequests( c.c.b.i jsonArray) {
            Collection<PendingFriendRequest> arrayList = new ArrayList<>(f.x.j.a(jsonArray, 10));
            Iterator<c.c.b.l> it = jsonArray.iterator();
            while (it.hasNext()) {
                c.c.b.l requests = it.next();
                c.c.b.l fromUser = requests.i().a("user_source");
                String fromUser2 = fromUser.k();
                c.c.b.l toUser = requests.i().a("user_destination");
                String toUser2 = toUser.k();
                c.c.b.l created = requests.i().a("created");
                String created2 = created.k();
                arrayList.add(new PendingFriendRequest(fromUser2, toUser2, created2));
            }
            return (List<PendingFriendRequest>) arrayList;
        }

        /**
         * Static bridge that lets PendingRequestsCallback reach the private parseRequests.
         */
        public static final /* synthetic */ List parseRequests(FriendsRequests friendsRequests, c.c.b.i jsonArray) {
            return friendsRequests.parseRequests(jsonArray);
        }

        /**
         * Every friend action goes through here; FriendActionCallback maps the response onto
         * apiResult.
         */
        private final void post(@NonNull Context context, @NonNull String url, @NonNull ApiCallback apiResult) {
            c.d.b.s.i<c.d.b.s.b_2> builder = c.d.b.h.c(context);
            builder.a("POST", url);

            ((c.d.b.s.b_2) ((c.d.b.s.b_2) builder)
                    .addHeader(
                            "Accept-Language",
                            Locale.getDefault().toLanguageTag()
                    )
            )
                    .b()
                    .c()
                    .b(new FriendActionCallback(apiResult));
        }

        /**
         * id is appended as given between slashes, so "42" ends the path in /42/.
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
         * PendingRequestsCallback turns the response array into PendingFriendRequest objects via
         * parseRequests.
         */
        public final void fetchPendingRequests( Context context, ResultCallback<List<PendingFriendRequest>> apiResult) {
            c.d.b.s.i<c.d.b.s.b_2> builder = c.d.b.h.c(context);
            builder.a("https://backend.example/api/friends/pendingrequests/");

            ((c.d.b.s.b_2) ((c.d.b.s.b_2) builder)
                    .addHeader("Accept-Language", Locale.getDefault().toLanguageTag()))
                    .a()
                    .c()
                    .b(new PendingRequestsCallback(apiResult));
        }

        public final void sendRequest( Context context,  String id,  ApiCallback apiResult) {
            post(context, "https://backend.example/api/friends/sendrequest/" + id + "/", apiResult);
        }
    }

    /**
     * FriendsRequests holds no state, so this one instance serves all callers.
     */
    public static final FriendsRequests Companion = new FriendsRequests((f.b0.d.e_2) null);
}
