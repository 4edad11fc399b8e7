// Stand-in server for the app's backend, which can't be had here: the /api endpoints the app's
// client code calls (users and sessions, places, vouchers, events, chat, friends, news, push tokens).
// Status codes follow the app's callbacks: 450 = not logged in / blocked, 201 only for event creation.
package com.fenvora.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvora.stubserver.StubServer.Req;
import com.fenvora.stubserver.StubServer.Res;
import com.fenvora.stubserver.Store.*;

import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Predicate;

import static com.fenvora.stubserver.Store.obj;
import static com.fenvora.stubserver.Store.str;
import static com.fenvora.stubserver.StubServer.*;

final class Api {
    private static final int PAGE = 10;
    private static final List<String> GENDERS = List.of("male", "female", "other", "undefined");

    static void routes(StubServer s) {
        // session & account
        s.route("GET", "/api/user/login/", Api::loginStatus);
        s.route("POST", "/api/user/login/", Api::login);
        s.route("POST", "/api/user/register/", Api::register);
        s.route("POST", "/api/user/fb_login/", r -> socialLogin(r, "facebook", str(r.obj(), "access_token")));
        s.route("POST", "/api/user/google_login/", r -> socialLogin(r, "google", str(r.obj(), "code")));
        s.route("POST", "/api/user/logout/", Api::logout);
        s.route("POST", "/api/user/reset_password/", Api::resetPassword);
        s.route("POST", "/api/user/change_password/", Api::changePassword);
        s.route("POST", "/api/user/change_email/", Api::changeEmail);
        s.route("POST", "/api/user/cancel_premium/", Api::cancelPremium);
        s.route("POST", "/api/user/create_otl/", r -> createOtl(r, false));
        s.route("POST", "/api/user/create_otl_with_event_id/", r -> createOtl(r, true));
        s.route("POST", "/api/user/image/", Api::uploadUserImage);
        s.route("GET", "/api/user/", Api::currentUser);
        s.route("PUT", "/api/user/", Api::updateProfile);
        s.route("DELETE", "/api/user/", Api::deleteUser);
        s.route("GET", "/api/user/{}", Api::userByUuid);
        s.route("GET", "/api/user/{}/{}/{}/{}/", Api::usersNearby);
        // push tokens, news
        s.route("POST", "/api/notification/token/android/add/", r -> pushToken(r, true));
        s.route("POST", "/api/notification/token/android/remove/", r -> pushToken(r, false));
        s.route("GET", "/api/news/mine/", Api::myNews);
        // friends
        for (String a : List.of("sendrequest", "cancelrequest", "acceptrequest", "deleterequest", "deletefriend"))
            s.route("POST", "/api/friends/" + a + "/{}/", r -> friendAction(r, a));
        s.route("GET", "/api/friends/pendingrequests/", Api::pendingRequests);
        // regions, categories, banners
        s.route("GET", "/api/regions/", r -> json(200, r.store.regions.stream().map(r.store::regionJson).toList()));
        s.route("GET", "/api/locations/foodcategory/all/", Api::foodCategories);
        s.route("GET", "/api/locations/category/locale", r -> json(200, r.store.categories.values().stream().map(c -> c.name("en")).toList()));
        s.route("GET", "/api/banner/all/", r -> { r.need(); return json(200, r.store.banners.stream().map(b -> obj("title", b.title, "body", b.body,
                "image", Store.abs(r.base, b.image), "url", Store.abs(r.base, b.url))).toList()); });
        // places, ratings, vouchers
        s.route("GET", "/api/locations/", r -> { r.need(); return places(r, p -> true, -1); });
        s.route("GET", "/api/locations/guest/", r -> places(r, p -> true, -1));
        s.route("POST", "/api/locations/create", Api::createPlace);
        s.route("GET", "/api/locations/category/{}/{}/{}/", Api::categoryPlaces);
        s.route("GET", "/api/locations/groupevent/{}/", r -> groupEventPlaces(r, -1));
        s.route("GET", "/api/locations/groupevent/{}/{}/", r -> groupEventPlaces(r, intParam(r.p[1])));
        s.route("GET", "/api/locations/search/{}/{}/", Api::searchPlaces);
        s.route("GET", "/api/locations/voucher/guest/{}/", r -> voucher(r, null));
        s.route("GET", "/api/locations/voucher/{}/", r -> voucher(r, r.need()));
        s.route("POST", "/api/locations/voucher/{}/", Api::redeemVoucher);
        s.route("GET", "/api/locations/guest/{}/", r -> place(r, r.p[0]));
        s.route("GET", "/api/locations/{}/", r -> { r.need(); return place(r, r.p[0]); });
        s.route("POST", "/api/ratings/{}/", Api::rate);
        // events, participation, chat
        s.route("POST", "/api/events/", Api::createEvent);
        s.route("POST", "/api/events/all/guest/", Api::guestEvents);
        s.route("GET", "/api/events/all/", Api::allEvents);
        s.route("GET", "/api/events/mine/", Api::myEvents);
        s.route("GET", "/api/events/guest/{}", r -> json(200, r.store.eventJson(event(r, r.p[0]), null, r.base)));
        s.route("GET", "/api/events/invite_user/{}/{}/", Api::invite);
        s.route("POST", "/api/events/join_as_superfoody/{}/", r -> join(r, false));
        s.route("POST", "/api/events/join_with_reward/{}", r -> join(r, true));
        s.route("GET", "/api/events/discussion_board/messages/{}/", Api::messages);
        s.route("POST", "/api/messages/new_message/", Api::newMessage);
        s.route("POST", "/api/events/{}/image/", Api::eventImage);
        s.route("PUT", "/api/events/{}/", Api::updateEvent);
        s.route("GET", "/api/events/{}", r -> { User u = r.need(); return json(200, r.store.eventJson(event(r, r.p[0]), u, r.base)); });
        s.route("GET", "/api/events/{}/", r -> { User u = r.need(); return json(200, r.store.eventJson(event(r, r.p[0]), u, r.base)); });
    }

    // ------------------------------------------------------------------ helpers

    static int intParam(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Halt(err(400, "Invalid number: " + s));
        }
    }

    static <T> List<T> page(List<T> all, int page) {
        if (page < 0) return all;
        int from = Math.min(all.size(), page * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** [lon, lat] of two finite numbers in range, else null. */
    static double[] lonLat(JsonElement e) {
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() != 2) return null;
        try {
            double lon = e.getAsJsonArray().get(0).getAsDouble(), lat = e.getAsJsonArray().get(1).getAsDouble();
            return Math.abs(lon) <= 180 && Math.abs(lat) <= 90 ? new double[]{lon, lat} : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** The client's password rule: at least 8 characters, a digit and a letter. */
    static String passwordProblem(String pw) {
        if (pw == null || pw.length() < 8) return "This password is too short. It must contain at least 8 characters.";
        if (!pw.matches(".*[0-9].*")) return "The password must contain at least one digit.";
        if (!pw.matches(".*[A-Za-z].*")) return "The password must contain at least one letter.";
        return null;
    }

    static boolean validEmail(String e) { return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    static Event event(Req r, String uuid) {
        Event e = r.store.events.get(uuid);
        if (e == null) throw new Halt(err(404, "Event not found."));
        return e;
    }

    // ------------------------------------------------------------------ session & account

    static Res loginStatus(Req r) {
        User u = r.user();
        // Always 200: the app reads logged_in on every status; a blocked user counts as logged out here.
        return json(200, obj("logged_in", u != null && !u.blocked));
    }

    static Res login(Req r) {
        JsonObject b = r.obj();
        String email = str(b, "email"), pw = str(b, "password");
        if (blank(email) || blank(pw)) return quoted(400, "Please enter your email address and password.");
        User u = r.store.userByEmail(email);
        if (u == null) return quoted(400, "No account with this email address.");
        if (u.password == null || !u.password.equals(pw)) return quoted(400, "Wrong password");
        if (u.blocked) return err(450, "Your account has been blocked.");
        return r.login(u, quoted(200, "Logged in"));
    }

    static Res register(Req r) {
        JsonObject b = r.obj();
        String email = str(b, "email"), pw = str(b, "password"), first = str(b, "first_name"), last = str(b, "last_name"), gender = str(b, "gender");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (blank(email)) errors.put("email", List.of("This field is required."));
        else if (!validEmail(email)) errors.put("email", List.of("Enter a valid email address."));
        else if (r.store.userByEmail(email) != null) errors.put("email", List.of("A user with this email address already exists."));
        if (passwordProblem(pw) != null) errors.put("password", List.of(blank(pw) ? "This field is required." : passwordProblem(pw)));
        if (blank(first)) errors.put("first_name", List.of("This field is required."));
        if (blank(gender)) errors.put("gender", List.of("This field is required."));
        else if (!List.of("male", "female", "other").contains(gender)) errors.put("gender", List.of("\"" + gender + "\" is not a valid choice."));
        if (!errors.isEmpty()) return json(400, errors);
        User u = new User();
        u.uuid = Store.uuid(); u.email = email.trim(); u.password = pw; u.firstName = first.trim();
        u.lastName = blank(last) ? "" : last.trim(); u.gender = gender;
        r.store.users.put(u.uuid, u);
        return json(200, r.store.userJson(u, u, r.base));
    }

    /** Facebook / Google login: the token or auth code handed in identifies the user; an unknown one makes a new user. */
    static Res socialLogin(Req r, String provider, String credential) {
        // The Google callback formats a JSON object of field errors (JsonErrors); the Facebook one shows a fixed text.
        if (blank(credential)) return provider.equals("google") ? json(400, obj("code", List.of("Google sign-in failed."))) : err(400, "Facebook login failed.");
        String key = provider + ":" + credential;
        User u = null;
        for (User x : r.store.users.values()) if (key.equals(x.socialKey)) u = x;
        if (u == null) {
            u = new User();
            u.uuid = Store.uuid(); u.socialKey = key; u.social.add(provider);
            String slug = credential.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            u.email = (provider.equals("facebook") ? "fb-" : "google-") + slug.substring(0, Math.min(40, slug.length())) + "@users.example";
            u.firstName = provider.equals("facebook") ? "Facebook" : "Google";
            u.lastName = "User";
            r.store.users.put(u.uuid, u);
        }
        if (u.blocked) return err(450, "Your account has been blocked.");
        return r.login(u, json(200, r.store.userJson(u, u, r.base)));
    }

    static Res logout(Req r) {
        if (r.user() == null) return err(450, "Authentication credentials were not provided.");
        return r.logout(text(200, "Logged out."));
    }

    static Res resetPassword(Req r) {
        User u = r.store.userByEmail(str(r.obj(), "email"));
        if (u == null) return text(400, "There is no account with this email address.");
        String t = Store.token();
        r.store.resetTokens.put(t, u.uuid);
        System.out.println("[stand-in] password reset link for " + u.email + ": " + r.base + "/reset/" + t);
        return text(200, "We have sent you a link to reset your password.");
    }

    static Res changePassword(Req r) {
        User u = r.need();
        String pw = str(r.obj(), "password"), problem = passwordProblem(pw);
        if (problem != null) return text(400, problem);
        u.password = pw;
        return text(200, "Password changed.");
    }

    static Res changeEmail(Req r) {
        User u = r.need();
        String email = str(r.obj(), "email");
        if (!validEmail(email)) return text(400, "Enter a valid email address.");
        User other = r.store.userByEmail(email);
        if (other != null && other != u) return text(400, "A user with this email address already exists.");
        u.email = email.trim();
        return text(200, "Email address changed.");
    }

    static Res deleteUser(Req r) {
        User u = r.need();
        r.store.deleteUser(u);
        return r.logout(text(200, "Account deleted."));
    }

    static Res cancelPremium(Req r) {
        User u = r.need();
        if (!u.isPremium()) return text(400, "You have no active premium membership.");
        if (u.premiumCancelled) return text(400, "Your premium membership is already cancelled.");
        u.premiumCancelled = true;   // stays premium until premium_until, then ends
        return text(200, "Premium membership cancelled. It stays active until " + u.premiumUntil + ".");
    }

    static Res createOtl(Req r, boolean withEvent) {
        User u = r.need();
        JsonObject b = r.obj();
        Otl o = new Otl();
        o.userUuid = u.uuid; o.redirect = str(b, "redirect");
        if (blank(o.redirect)) return text(400, "redirect is missing.");
        if (withEvent) {
            o.eventId = str(b, "event_id");
            if (o.eventId == null || !r.store.events.containsKey(o.eventId)) return text(404, "Event not found.");
        }
        String t = Store.token();
        r.store.otls.put(t, o);
        return quoted(200, r.base + "/otl/" + t);
    }

    // ------------------------------------------------------------------ users & profile

    static Res currentUser(Req r) {
        User u = r.user();
        if (u == null) return err(450, "Authentication credentials were not provided.");
        // The app parses this body as a user whatever the status, so a blocked user gets 450 with the user.
        return json(u.blocked ? 450 : 200, r.store.userJson(u, u, r.base));
    }

    static Res userByUuid(Req r) {
        User u = r.store.users.get(r.p[0]);
        if (u == null) return err(404, "User not found.");
        return json(200, r.store.userJson(u, r.user(), r.base));
    }

    static Res updateProfile(Req r) {
        User u = r.need();
        JsonObject b = r.obj();
        Map<String, String> errors = new LinkedHashMap<>();
        String first = str(b, "first_name"), gender = str(b, "gender"), bio = str(b, "bio");
        if (b.has("first_name") && first != null && (first.isBlank() || first.length() > 50)) errors.put("first_name", "Please enter a first name (at most 50 characters).");
        if (str(b, "last_name") != null && str(b, "last_name").length() > 50) errors.put("last_name", "The last name may have at most 50 characters.");
        if (gender != null && !GENDERS.contains(gender)) errors.put("gender", "\"" + gender + "\" is not a valid gender.");
        if (bio != null && bio.length() > 500) errors.put("bio", "The bio may have at most 500 characters.");
        double[] loc = null;
        if (b.has("location") && !b.get("location").isJsonNull() && (loc = lonLat(b.get("location"))) == null)
            errors.put("location", "The location must be [longitude, latitude].");
        if (!errors.isEmpty()) return json(400, errors);
        if (first != null) u.firstName = first.trim();
        if (b.has("last_name")) u.lastName = blank(str(b, "last_name")) ? "" : str(b, "last_name").trim();
        if (b.has("gender")) u.gender = gender;
        if (b.has("bio")) u.bio = blank(bio) ? null : bio;
        if (b.has("allow_notifications") && !b.get("allow_notifications").isJsonNull()) u.allowNotifications = b.get("allow_notifications").getAsBoolean();
        if (b.has("allow_emails") && !b.get("allow_emails").isJsonNull()) u.allowEmails = b.get("allow_emails").getAsBoolean();
        if (b.has("location")) u.location = loc == null || (loc[0] == 0 && loc[1] == 0) ? null : loc;   // [0,0] = no location
        return json(200, r.store.userJson(u, u, r.base));
    }

    static Res uploadUserImage(Req r) {
        User u = r.need();
        String path = saveUpload(r, "image");
        if (path == null) return json(400, obj("image", "No image file received."));
        u.image = path;
        return json(200, r.store.userJson(u, u, r.base));
    }

    /** GET /api/user/{lon}/{lat}/{eventId}/{page}/: users nearest to the point who are not in the event yet. */
    static Res usersNearby(Req r) {
        User me = r.need();
        double[] at;
        try {
            at = new double[]{Double.parseDouble(r.p[0]), Double.parseDouble(r.p[1])};
        } catch (NumberFormatException e) {
            return err(400, "Invalid location.");
        }
        Event e = event(r, r.p[2]);
        List<User> list = new ArrayList<>();
        for (User u : r.store.users.values())
            if (u != me && !u.blocked && u.location != null && !e.isParticipant(u.uuid)) list.add(u);
        list.sort(Comparator.comparingDouble(u -> Store.km(at, u.location)));
        return json(200, page(list, intParam(r.p[3])).stream().map(u -> r.store.userJson(u, me, r.base)).toList());
    }

    static Res pushToken(Req r, boolean add) {
        // The app removes its token right after logout or account deletion, when the session is gone.
        User u = add ? r.need() : null;
        String t = str(r.obj(), "token");
        if (blank(t)) return text(400, "token is missing.");
        if (add) {
            for (User o : r.store.users.values()) o.pushTokens.remove(t);   // a device token belongs to one user
            u.pushTokens.add(t);
        } else for (User o : r.store.users.values()) o.pushTokens.remove(t);
        return text(200, "ok");
    }

    static Res myNews(Req r) {
        User u = r.need();
        List<JsonObject> out = new ArrayList<>();
        for (int i = r.store.news.size() - 1; i >= 0; i--) {
            News n = r.store.news.get(i);
            if (u.uuid.equals(n.recipient)) out.add(obj("created", n.created, "action", n.action, "user", n.user, "target_uuid", n.target));
        }
        return json(200, out);
    }

    // ------------------------------------------------------------------ friends

    static Res friendAction(Req r, String action) {
        User me = r.need();
        User other = r.store.users.get(r.p[0]);
        List<FriendRequest> reqs = r.store.friendRequests;
        Predicate<FriendRequest> toOther = q -> q.source.equals(me.uuid) && q.destination.equals(r.p[0]);
        Predicate<FriendRequest> fromOther = q -> q.source.equals(r.p[0]) && q.destination.equals(me.uuid);
        // The app formats a 400's JSON object (JsonErrors); no-ops (myself, nothing pending) answer 200 {}.
        if (other == null) return json(400, obj("detail", List.of("User not found.")));
        if (other != me) switch (action) {
            case "sendrequest" -> {
                if (me.friends.contains(other.uuid) || reqs.stream().anyMatch(toOther)) break;
                if (reqs.stream().anyMatch(fromOther)) { befriend(r, me, other); break; }   // crossing requests
                FriendRequest q = new FriendRequest();
                q.source = me.uuid; q.destination = other.uuid; q.created = Store.stamp();
                reqs.add(q);
                r.store.addNews(other.uuid, "friend-request", me.uuid, me.uuid);
            }
            case "cancelrequest" -> reqs.removeIf(toOther);
            case "acceptrequest" -> { if (reqs.stream().anyMatch(fromOther)) befriend(r, me, other); }
            case "deleterequest" -> reqs.removeIf(fromOther);
            case "deletefriend" -> { me.friends.remove(other.uuid); other.friends.remove(me.uuid); }
        }
        return json(200, new JsonObject());
    }

    private static void befriend(Req r, User me, User other) {
        r.store.friendRequests.removeIf(q -> (q.source.equals(me.uuid) && q.destination.equals(other.uuid)) || (q.source.equals(other.uuid) && q.destination.equals(me.uuid)));
        me.friends.add(other.uuid);
        other.friends.add(me.uuid);
        r.store.addNews(other.uuid, "friend-accepted", me.uuid, me.uuid);
    }

    static Res pendingRequests(Req r) {
        User me = r.need();
        List<JsonObject> out = new ArrayList<>();
        for (FriendRequest q : r.store.friendRequests)
            if (q.source.equals(me.uuid) || q.destination.equals(me.uuid))
                out.add(obj("user_source", q.source, "user_destination", q.destination, "created", q.created));
        return json(200, out);
    }

    // ------------------------------------------------------------------ categories & places

    static Res foodCategories(Req r) {
        r.need();
        List<JsonObject> out = new ArrayList<>();
        for (Category c : r.store.categories.values())
            out.add(obj("id", c.id, "category_name", c.name(r.lang()), "image", Store.abs(r.base, c.image)));
        return json(200, out);
    }

    static Res places(Req r, Predicate<Place> filter, int page) {
        List<Place> list = r.store.places.values().stream().filter(p -> p.location != null).filter(filter).toList();
        return json(200, page(list, page).stream().map(p -> r.store.placeJson(p, r.lang(), r.base)).toList());
    }

    static Res place(Req r, String uuid) {
        Place p = r.store.places.get(uuid);
        return p == null ? err(404, "Place not found.") : json(200, r.store.placeJson(p, r.lang(), r.base));
    }

    static Res categoryPlaces(Req r) {
        int cat = intParam(r.p[0]);
        Region reg = r.store.regionByName(r.p[1]);
        if (reg == null) return json(200, new JsonArray());
        return places(r, p -> p.categoryId == cat && reg.name.equals(p.region), intParam(r.p[2]));
    }

    static Res groupEventPlaces(Req r, int page) {
        Region reg = r.store.regionByName(r.p[0]);
        if (reg == null) return json(200, new JsonArray());
        return places(r, p -> Boolean.TRUE.equals(p.groupEvents) && reg.name.equals(p.region), page);
    }

    /** Not declared in the client (ApiClient.searchPlaces is missing); path as suggested in api.md. */
    static Res searchPlaces(Req r) {
        String q = r.p[0].replaceAll("[0-9]", "").trim().toLowerCase(Locale.ROOT);
        return places(r, p -> (p.name + " " + p.region + " " + p.street + " " + p.city + " " + p.description).toLowerCase(Locale.ROOT).contains(q), intParam(r.p[1]));
    }

    static Res createPlace(Req r) {
        User u = r.need();
        if (!u.staff) return err(400, "Only staff members can add partners.");
        JsonObject b = r.obj();
        String name = str(b, "name_english"), category = str(b, "category_name");
        double[] loc = lonLat(b.get("location"));
        if (blank(name) || blank(category) || loc == null || (loc[0] == 0 && loc[1] == 0))
            return err(400, "name_english, category_name and location are required.");
        Category c = r.store.categoryByName(category);
        if (c == null) {
            c = new Category();
            c.id = r.store.categories.keySet().stream().max(Integer::compare).orElse(0) + 1;
            c.names.put("en", category.trim());
            r.store.categories.put(c.id, c);
        }
        Region reg = r.store.nearestRegion(loc);
        Place p = new Place();
        p.uuid = Store.uuid(); p.name = name.trim(); p.categoryId = c.id; p.phone = blank(str(b, "phone_number")) ? null : str(b, "phone_number");
        p.minPrice = b.has("min_price") && !b.get("min_price").isJsonNull() ? b.get("min_price").getAsInt() : null;
        p.maxPrice = b.has("max_price") && !b.get("max_price").isJsonNull() ? b.get("max_price").getAsInt() : null;
        // The app sends no address; an optional "address" is used when given, else only the region's city is known.
        String street = blank(str(b, "address")) ? "" : str(b, "address").trim();
        p.location = loc; p.region = reg.name; p.city = reg.city; p.street = street; p.address = street.isEmpty() ? reg.city : street + ", " + reg.city;
        List<String> hours = Store.strings(b.get("opening_hours"));
        p.openingHours = hours == null || hours.isEmpty() ? null : hours;
        p.images = new ArrayList<>(List.of("/media/seed/" + p.uuid + "-1.png", "/media/seed/" + p.uuid + "-2.png"));
        p.groupEvents = false;
        r.store.places.put(p.uuid, p);
        return json(201, r.store.placeJson(p, r.lang(), r.base));
    }

    static Res rate(Req r) {
        User u = r.need();
        Place p = r.store.places.get(r.p[0]);
        if (p == null) return err(404, "Place not found.");
        JsonObject b = r.obj();
        int stars;
        try {
            stars = b.get("stars").getAsInt();
        } catch (RuntimeException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) return err(400, "Stars must be between 1 and 5.");
        p.ratings.removeIf(x -> u.uuid.equals(x.userUuid));   // one rating per user and place; the newest counts
        Rating x = new Rating();
        x.uuid = Store.uuid(); x.placeUuid = p.uuid; x.userUuid = u.uuid; x.stars = stars; x.time = Store.stamp();
        x.comment = blank(str(b, "comment")) ? null : str(b, "comment").trim();
        p.ratings.add(x);
        return json(200, r.store.placeJson(p, r.lang(), r.base));
    }

    // ------------------------------------------------------------------ vouchers

    static Res voucher(Req r, User viewer) {
        Voucher v = r.store.vouchers.get(r.p[0]);
        return v == null ? err(404, "Voucher not found.") : json(200, r.store.voucherJson(v, viewer));
    }

    static Res redeemVoucher(Req r) {
        User u = r.need();
        Voucher v = r.store.vouchers.get(r.p[0]);
        if (v == null) return text(404, "Voucher not found.");
        if (!u.isPremium()) return text(400, "Vouchers can only be redeemed with a premium membership.");
        int used = v.useCount(u.uuid);
        if (used >= v.yearlyUse) return text(400, "You have used this voucher as often as allowed this year.");
        v.uses.put(u.uuid + ":" + Year.now().getValue(), used + 1);
        u.redeemedVouchers++;
        u.totalSaving += v.savingValue;
        return text(200, "Voucher redeemed.");
    }

    // ------------------------------------------------------------------ events

    /** Validates and applies the event fields shared by create and update; returns field errors. */
    static Map<String, String> applyEvent(Req r, Event e, JsonObject b, boolean create) {
        Map<String, String> errors = new LinkedHashMap<>();
        String name = str(b, "name"), date = str(b, "date"), time = str(b, "time"), gender = str(b, "gender_only");
        if (blank(name) || name.length() > 100) errors.put("name", "Please enter a name (at most 100 characters).");
        int capacity = -1;
        try {
            capacity = b.get("capacity").getAsInt();
        } catch (RuntimeException ignored) { }
        boolean keepCapacity = !create && capacity == 0;   // the edit form sends 0 for an empty capacity field
        if (!keepCapacity && (capacity < 2 || capacity > 50)) errors.put("capacity", "The capacity must be between 2 and 50.");
        else if (!keepCapacity && capacity < e.joined.size() + 1) errors.put("capacity", "More people have joined than this capacity allows.");
        double[] loc = lonLat(b.get("location"));
        if (loc == null || (loc[0] == 0 && loc[1] == 0)) errors.put("location", "The location must be [longitude, latitude].");
        LocalDateTime when = null;
        try {
            time = time == null ? null : LocalTime.parse(time).toString().substring(0, 5);
            when = LocalDate.parse(date).atTime(LocalTime.parse(time));
        } catch (DateTimeParseException | NullPointerException ex) {
            errors.put("date", "Date must be yyyy-MM-dd and time HH:mm.");
        }
        if (when != null && when.isBefore(LocalDateTime.now())) errors.put("date", "The event must be in the future.");
        if (gender != null && !List.of("male", "female", "undefined").contains(gender)) errors.put("gender_only", "\"" + gender + "\" is not a valid choice.");
        if (!errors.isEmpty()) return errors;
        e.name = name.trim(); e.date = date; e.time = time; e.genderOnly = gender == null ? "undefined" : gender;
        if (!keepCapacity) e.capacity = capacity;
        if (b.has("description")) e.description = blank(str(b, "description")) ? null : str(b, "description");
        if (create) {
            e.locationInfo = str(b, "location_info");
            e.locationPhone = str(b, "location_phone");
            e.imageId = str(b, "image_id");
            if (!blank(e.imageId)) e.image = "/media/seed/stock-" + e.imageId + ".png";   // the picked stock photo
        }
        r.store.placeEvent(e, loc, create ? str(b, "partner_uuid") : e.partnerUuid);
        return errors;
    }

    static Res createEvent(Req r) {
        User u = r.need();
        JsonObject b = r.obj();
        if (str(b, "created_by") != null && !u.uuid.equals(str(b, "created_by"))) return json(400, obj("created_by", "You can only create events for yourself."));
        Event e = new Event();
        Map<String, String> errors = applyEvent(r, e, b, true);
        if (!errors.isEmpty()) return json(400, errors);
        e.uuid = Store.uuid(); e.created = Store.stamp(); e.createdBy = u.uuid;
        r.store.events.put(e.uuid, e);
        return json(201, r.store.eventJson(e, u, r.base));
    }

    static Res updateEvent(Req r) {
        User u = r.need();
        Event e = event(r, r.p[0]);
        if (!u.uuid.equals(e.createdBy)) return err(403, "Only the organizer can change this event.");
        Map<String, String> errors = applyEvent(r, e, r.obj(), false);
        if (!errors.isEmpty()) return json(400, errors);
        for (String p : e.joined) r.store.addNews(p, "reservation-changed", u.uuid, e.uuid);
        return json(200, r.store.eventJson(e, u, r.base));
    }

    static Res eventImage(Req r) {
        User u = r.need();
        Event e = event(r, r.p[0]);
        if (!u.uuid.equals(e.createdBy)) return err(403, "Only the organizer can change this event.");
        String path = saveUpload(r, "image");
        if (path == null) return err(400, "No image file received.");
        e.image = path;
        return json(200, r.store.eventJson(e, u, r.base));
    }

    /** {"current", "current_full", "past"} of the region's events (all regions when region is null). */
    static Res buckets(Req r, Region region, User viewer) {
        List<Event> list = new ArrayList<>();
        for (Event e : r.store.events.values()) if (region == null || region.name.equals(e.region)) list.add(e);
        list.sort(Comparator.comparing(Event::when));
        List<JsonObject> current = new ArrayList<>(), full = new ArrayList<>(), past = new ArrayList<>();
        for (Event e : list) {
            JsonObject j = r.store.eventJson(e, viewer, r.base);
            if (e.isPast()) past.add(0, j);
            else if (e.isFull() || "cancelled".equals(e.status)) full.add(j);
            else current.add(j);
        }
        return json(200, obj("current", current, "current_full", full, "past", past));
    }

    static Res guestEvents(Req r) {
        double[] at = lonLat(r.json());
        if (at == null) return err(400, "The body must be [longitude, latitude].");
        return buckets(r, r.store.nearestRegion(at), null);
    }

    static Res allEvents(Req r) {
        User u = r.need();
        return buckets(r, u.location == null ? null : r.store.nearestRegion(u.location), u);
    }

    static Res myEvents(Req r) {
        User u = r.need();
        return json(200, r.store.events.values().stream().filter(e -> e.isParticipant(u.uuid))
                .sorted(Comparator.comparing(Event::when)).map(e -> r.store.eventJson(e, u, r.base)).toList());
    }

    static Res invite(Req r) {
        User me = r.need();
        Event e = event(r, r.p[0]);
        User invitee = r.store.users.get(r.p[1]);
        if (invitee == null) return err(404, "User not found.");
        if (!e.isParticipant(me.uuid)) return err(400, "Only participants can invite to this event.");
        if (invitee == me) return err(400, "You cannot invite yourself.");
        if (!e.isParticipant(invitee.uuid)) r.store.addNews(invitee.uuid, "event-invitation", me.uuid, e.uuid);
        return json(200, new JsonObject());
    }

    /** Why u cannot join e, or null when the join is allowed. */
    static String joinProblem(Event e, User u) {
        if (u.uuid.equals(e.createdBy)) return "You are the organizer of this event.";
        if (e.joined.contains(u.uuid)) return "You have already joined this event.";
        if (e.isPast()) return "This event is over.";
        if ("cancelled".equals(e.status)) return "This event has been cancelled.";
        if (e.isFull()) return "This event is full.";
        if (("male".equals(e.genderOnly) || "female".equals(e.genderOnly)) && !e.genderOnly.equals(u.gender))
            return "This event is only for " + e.genderOnly + " participants.";
        return null;
    }

    /** Join as premium member, or with one of the user's free coupons (num_rewards_for_cancel). */
    static Res join(Req r, boolean withReward) {
        User u = r.need();
        Event e = r.store.events.get(r.p[0]);
        if (e == null) return text(404, "Event not found.");
        if (!withReward && !u.isPremium()) return text(400, "Joining for free needs a premium membership.");
        if (withReward && u.rewards <= 0) return text(400, "You have no free coupons left.");
        String problem = joinProblem(e, u);
        if (problem != null) return text(400, problem);
        if (withReward) u.rewards--;
        e.joined.add(u.uuid);
        return text(200, "Joined.");
    }

    static Res messages(Req r) {
        User u = r.need();
        Event e = event(r, r.p[0]);
        if (!e.isParticipant(u.uuid)) return err(400, "Only participants can read this discussion.");
        List<JsonObject> out = new ArrayList<>();
        for (Message m : e.messages) out.add(0, Store.messageJson(m));   // newest first; the app reverses
        return json(200, out);
    }

    static Res newMessage(Req r) {
        User u = r.need();
        JsonObject b = r.obj();
        String text = str(b, "text");
        Event e = event(r, str(b, "event") == null ? "" : str(b, "event"));
        if (blank(text)) return err(400, "The message is empty.");
        if (!e.isParticipant(u.uuid)) return err(400, "Only participants can write in this discussion.");
        Message m = new Message();
        m.text = text.trim(); m.sender = u.uuid; m.sentAt = LocalDateTime.now(ZoneOffset.UTC).format(Store.MILLIS);
        e.messages.add(m);
        return json(200, Store.messageJson(m));
    }
}
