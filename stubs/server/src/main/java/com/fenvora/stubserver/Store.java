// Stand-in server for the app's backend, which can't be had here: the in-memory data, its seed
// (seed.json) and the JSON views the app's parsers read (every key present, null where allowed).
package com.fenvora.stubserver;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** All state of the stand-in. Fields are public so in-process tests can inspect them; guard access with synchronized (store). */
public final class Store {

    public static final class User {
        public String uuid, email, password, firstName, lastName, gender, bio, birthday, image;
        public double[] location;                       // [lon, lat] or null
        public boolean allowNotifications = true, allowEmails = true, staff, blocked;
        public String blockedReason;
        public boolean premium, premiumCancelled;       // premium is only set by stub-only endpoints
        public String premiumUntil;                     // yyyy-MM-dd
        public int rewards, redeemedVouchers;
        public double totalSaving;
        public final Set<String> friends = new LinkedHashSet<>(), social = new LinkedHashSet<>(), pushTokens = new LinkedHashSet<>();
        public String socialKey;                        // "fb:<token>" / "google:<code>"

        public boolean isPremium() {
            return premium && (premiumUntil == null || !LocalDate.parse(premiumUntil).isBefore(LocalDate.now()));
        }
    }

    public static final class Region {
        public String name, address, city, street, fullCity;
        public double[] location;
    }

    public static final class Category {
        public int id;
        public final Map<String, String> names = new LinkedHashMap<>();
        public String image;

        public String name(String lang) { return names.getOrDefault(lang, names.getOrDefault("en", names.values().iterator().next())); }
    }

    public static final class Rating {
        public String uuid, placeUuid, userUuid, comment, time;
        public int stars;
    }

    public static final class Place {
        public String uuid, name, description, phone, address, city, street, region, menu, groupBenefit;
        public int categoryId;
        public Integer minPrice, maxPrice;
        public double[] location;
        public Boolean groupEvents;
        public List<String> openingHours, images = new ArrayList<>();
        public final List<String> vouchers = new ArrayList<>();
        public final List<Rating> ratings = new ArrayList<>();  // oldest first
    }

    public static final class Voucher {
        public String uuid, placeUuid, name, details, saving;
        public double savingValue;
        public int yearlyUse;
        public final Map<String, Integer> uses = new HashMap<>();   // "<user uuid>:<year>" -> uses

        public int useCount(String userUuid) { return uses.getOrDefault(userUuid + ":" + Year.now().getValue(), 0); }
    }

    public static final class Banner { public String title, body, image, url; }

    public static final class Message { public String text, sender, sentAt; }

    public static final class Event {
        public String uuid, created, name, address, city, street, fullCity, region, image, description, date, time;
        public String createdBy, genderOnly, locationInfo, locationPhone, partnerUuid, category, groupBenefit, status, imageId;
        public double[] location;
        public int capacity;
        public final List<String> interested = new ArrayList<>(), joined = new ArrayList<>();
        public final Set<String> paid = new LinkedHashSet<>();         // joined through the (stub-only) payment
        public final List<Message> messages = new ArrayList<>();       // oldest first

        public LocalDateTime when() { return LocalDate.parse(date).atTime(LocalTime.parse(time)); }
        public boolean isPast() { return when().isBefore(LocalDateTime.now()); }
        public boolean isFull() { return capacity <= joined.size() + interested.size() + 1; }
        public boolean isParticipant(String uuid) { return uuid != null && (uuid.equals(createdBy) || joined.contains(uuid)); }
    }

    public static final class FriendRequest { public String source, destination, created; }

    public static final class News { public String recipient, created, action, user, target; }

    public static final class Image { public byte[] data; public String type; }

    public static final class Otl { public String userUuid, redirect, eventId; }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();           // session cookie -> user uuid
    public final List<Region> regions = new ArrayList<>();
    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final Map<String, Place> places = new LinkedHashMap<>();
    public final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    public final List<Banner> banners = new ArrayList<>();
    public final Map<String, Event> events = new LinkedHashMap<>();
    public final List<FriendRequest> friendRequests = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final Map<String, Image> images = new HashMap<>();              // path -> uploaded image
    public final Map<String, Otl> otls = new HashMap<>();                  // one-time-login token -> target
    public final Map<String, String> resetTokens = new HashMap<>();        // password reset token -> user uuid
    public JsonObject rtdb = new JsonObject();
    public JsonArray autocomplete = new JsonArray();

    private static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter MICROS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
    static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static String uuid() { return UUID.randomUUID().toString(); }

    static String token() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** UTC time stamp, e.g. 2021-05-01T18:30:00.000000Z (news and event "created"). */
    static String stamp() { return LocalDateTime.now(ZoneOffset.UTC).format(MICROS); }

    // ------------------------------------------------------------------ seed

    static Store fromSeed() {
        Store s = new Store();
        JsonObject seed;
        try (var in = Store.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, "seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            JsonObject o = e.getAsJsonObject();
            Region r = new Region();
            r.name = str(o, "name"); r.location = loc(o.get("location")); r.address = str(o, "location_address");
            r.city = str(o, "location_city"); r.street = str(o, "location_street"); r.fullCity = str(o, "location_full_city");
            s.regions.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("id").getAsInt(); c.image = str(o, "image");
            for (var n : o.getAsJsonObject("names").entrySet()) c.names.put(n.getKey(), n.getValue().getAsString());
            s.categories.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.uuid = str(o, "uuid"); p.name = str(o, "name"); p.description = str(o, "description"); p.categoryId = o.get("category").getAsInt();
            p.phone = str(o, "phone_number"); p.minPrice = o.get("min_price").getAsInt(); p.maxPrice = o.get("max_price").getAsInt();
            p.location = loc(o.get("location")); p.street = str(o, "location_street"); p.address = str(o, "location_address");
            p.city = str(o, "location_city"); p.region = str(o, "region"); p.menu = str(o, "menu");
            p.groupEvents = o.get("group_events").getAsBoolean(); p.groupBenefit = str(o, "group_benefit");
            p.openingHours = strings(o.get("opening_hours")); p.images = strings(o.get("images")); p.vouchers.addAll(strings(o.get("vouchers")));
            s.places.put(p.uuid, p);
        }
        for (JsonElement e : seed.getAsJsonArray("vouchers")) {
            JsonObject o = e.getAsJsonObject();
            Voucher v = new Voucher();
            v.uuid = str(o, "uuid"); v.placeUuid = str(o, "place"); v.name = str(o, "name"); v.details = str(o, "details");
            v.saving = str(o, "saving"); v.savingValue = o.get("saving_value").getAsDouble(); v.yearlyUse = o.get("yearly_use").getAsInt();
            s.vouchers.put(v.uuid, v);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject o = e.getAsJsonObject();
            Banner b = new Banner();
            b.title = str(o, "title"); b.body = str(o, "body"); b.image = str(o, "image"); b.url = str(o, "url");
            s.banners.add(b);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uuid = str(o, "uuid"); u.email = str(o, "email"); u.password = str(o, "password"); u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name"); u.gender = str(o, "gender"); u.bio = str(o, "bio"); u.birthday = str(o, "birthday");
            u.location = loc(o.get("location")); u.staff = o.get("is_staff").getAsBoolean(); u.image = str(o, "image");
            s.users.put(u.uuid, u);
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            Event ev = new Event();
            ev.uuid = str(o, "uuid"); ev.name = str(o, "name"); ev.description = str(o, "description"); ev.createdBy = str(o, "created_by");
            ev.date = LocalDate.now().plusDays(o.get("date_offset_days").getAsInt()).toString(); ev.time = str(o, "time");
            ev.capacity = o.get("capacity").getAsInt(); ev.genderOnly = str(o, "gender_only"); ev.created = stamp();
            if (o.has("joined")) ev.joined.addAll(strings(o.get("joined")));
            s.placeEvent(ev, loc(o.get("location")), str(o, "partner"));
            s.events.put(ev.uuid, ev);
        }
        s.autocomplete = seed.getAsJsonArray("autocomplete");
        s.rtdb = seed.getAsJsonObject("rtdb");
        return s;
    }

    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    static double[] loc(JsonElement e) {
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() < 2) return null;
        JsonArray a = e.getAsJsonArray();
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    static List<String> strings(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        List<String> l = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
        return l;
    }

    // ------------------------------------------------------------------ domain helpers

    /** Great-circle distance in km between two [lon, lat] points. */
    static double km(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]), dLa = la2 - la1, dLo = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    Region nearestRegion(double[] loc) {
        Region best = null;
        for (Region r : regions) if (best == null || km(loc, r.location) < km(loc, best.location)) best = r;
        return best;
    }

    /** Region label as the app sends it in paths: digits removed, trimmed. */
    Region regionByName(String label) {
        String l = label.replaceAll("[0-9]", "").trim();
        for (Region r : regions) if (r.name.equalsIgnoreCase(l) || r.fullCity.replaceAll("[0-9]", "").trim().equalsIgnoreCase(l)) return r;
        return null;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    Category categoryByName(String name) {
        for (Category c : categories.values()) for (String n : c.names.values()) if (n.equalsIgnoreCase(name.trim())) return c;
        return null;
    }

    /** Sets an event's location and derives the address fields from its partner place or the nearest region. */
    void placeEvent(Event e, double[] location, String partnerUuid) {
        e.location = location;
        Region r = nearestRegion(location);
        e.region = r.name; e.fullCity = r.fullCity; e.city = r.city; e.street = r.street; e.address = r.address;
        Place p = partnerUuid == null ? null : places.get(partnerUuid);
        e.partnerUuid = p == null ? null : p.uuid;
        if (p != null) {
            e.street = p.street; e.address = p.address; e.city = p.city; e.region = p.region;
            e.fullCity = regionByName(p.region) != null ? regionByName(p.region).fullCity : e.fullCity;
            if (e.locationInfo == null) e.locationInfo = p.name;
            if (e.locationPhone == null) e.locationPhone = p.phone;
            if (e.image == null && !p.images.isEmpty()) e.image = p.images.get(0);
            e.category = categories.containsKey(p.categoryId) ? categories.get(p.categoryId).name("en") : null;
            e.groupBenefit = p.groupBenefit;
        }
        if (e.image == null) e.image = "/media/seed/event-default.png";
    }

    void addNews(String recipient, String action, String actor, String target) {
        News n = new News();
        n.recipient = recipient; n.action = action; n.user = actor; n.target = target; n.created = stamp();
        news.add(n);
    }

    int organizedCount(String uuid) { int n = 0; for (Event e : events.values()) if (uuid.equals(e.createdBy)) n++; return n; }

    int joinedCount(String uuid) { int n = 0; for (Event e : events.values()) if (e.joined.contains(uuid)) n++; return n; }

    void deleteUser(User u) {
        users.remove(u.uuid);
        sessions.values().removeIf(u.uuid::equals);
        otls.values().removeIf(o -> u.uuid.equals(o.userUuid));
        resetTokens.values().removeIf(u.uuid::equals);
        for (User o : users.values()) o.friends.remove(u.uuid);
        friendRequests.removeIf(r -> r.source.equals(u.uuid) || r.destination.equals(u.uuid));
        news.removeIf(n -> u.uuid.equals(n.recipient) || u.uuid.equals(n.user));
        events.values().removeIf(e -> u.uuid.equals(e.createdBy));
        for (Event e : events.values()) {
            e.joined.remove(u.uuid); e.interested.remove(u.uuid); e.paid.remove(u.uuid);
            e.messages.removeIf(m -> u.uuid.equals(m.sender));
        }
        for (Place p : places.values()) p.ratings.removeIf(r -> u.uuid.equals(r.userUuid));
    }

    // ------------------------------------------------------------------ JSON views

    /** Builds a JSON object from key/value pairs; values may be null, strings, numbers, booleans, double[], maps, collections or JSON. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof double[]) { JsonArray a = new JsonArray(); for (double d : (double[]) v) a.add(d); return a; }
        if (v instanceof Map) { JsonObject o = new JsonObject(); ((Map<?, ?>) v).forEach((k, x) -> o.add(k.toString(), json(x))); return o; }
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(json(x)); return a; }
        throw new IllegalArgumentException("no JSON for " + v.getClass());
    }

    /** Relative paths (/media/...) become absolute URLs on this server. */
    static String abs(String base, String path) { return path != null && path.startsWith("/") ? base + path : path; }

    JsonObject userJson(User u, User viewer, String base) {
        boolean self = viewer != null && viewer.uuid.equals(u.uuid);
        Region r = u.location == null ? null : nearestRegion(u.location);
        return obj("uuid", u.uuid, "uuid_safe", u.uuid.replace("-", ""), "first_name", u.firstName, "last_name", u.lastName,
                "gender", u.gender, "email", self ? u.email : null, "image_view_url", abs(base, u.image), "bio", u.bio,
                "birthday", u.birthday, "organized_count", organizedCount(u.uuid), "joined_count", joinedCount(u.uuid),
                "total_saving", u.totalSaving, "redeemed_vouchers", u.redeemedVouchers, "num_rewards_for_cancel", u.rewards,
                "location", u.location,
                "location_address", r == null ? "" : r.address, "location_street", r == null ? "" : r.street,
                "location_full_city", r == null ? "Unbekannt" : r.fullCity, "location_city", r == null ? "" : r.city,
                "has_password", u.password != null, "social_connections", u.social, "friends", u.friends,
                "is_blocked", u.blocked, "blocked_reason", u.blockedReason, "allow_notifications", u.allowNotifications,
                "allow_emails", u.allowEmails, "is_premium", u.isPremium(), "premium_until", u.premiumUntil, "is_staff", u.staff);
    }

    JsonObject placeJson(Place p, String lang, String base) {
        Category c = categories.get(p.categoryId);
        double avg = 0;
        for (Rating r : p.ratings) avg += r.stars;
        avg = p.ratings.isEmpty() ? 0 : Math.round(avg / p.ratings.size() * 10) / 10.0;
        List<JsonObject> latest = new ArrayList<>();
        for (int i = p.ratings.size() - 1; i >= 0 && latest.size() < 5; i--) {
            Rating r = p.ratings.get(i);
            User u = users.get(r.userUuid);
            latest.add(obj("uuid", r.uuid, "stars", r.stars, "comment", r.comment, "partner_location_id", p.uuid, "user_id", r.userUuid,
                    "user_first_name", u == null ? "" : u.firstName, "time", r.time));
        }
        Region reg = regionByName(p.region);
        List<String> imgs = new ArrayList<>();
        for (String i : p.images) imgs.add(abs(base, i));
        return obj("uuid", p.uuid, "name", p.name, "description", p.description, "category_name", c == null ? null : c.name(lang),
                "category_id", p.categoryId, "phone_number", p.phone, "min_price", p.minPrice, "max_price", p.maxPrice,
                "location", p.location, "location_address", p.address, "location_city", p.city, "location_street", p.street,
                "location_full_city", reg == null ? p.city : reg.fullCity, "share_url", base + "/share/place/" + p.uuid,
                "region", p.region, "average_rating", avg, "num_ratings", p.ratings.size(), "latest_ratings", latest,
                "menu", abs(base, p.menu), "opening_hours", p.openingHours, "image_view_urls", imgs, "vouchers", p.vouchers,
                "group_events", p.groupEvents, "group_benefit", p.groupBenefit);
    }

    JsonObject voucherJson(Voucher v, User viewer) {
        JsonObject o = obj("uuid", v.uuid, "place", v.placeUuid, "name", v.name, "details", v.details, "saving", v.saving, "yearly_use", v.yearlyUse);
        if (viewer != null) {
            int used = v.useCount(viewer.uuid), left = Math.max(0, v.yearlyUse - used);
            o.addProperty("usable_by_me", viewer.isPremium() && left > 0);
            o.addProperty("my_remaining_use", left);
            o.addProperty("my_use_count", used);
        }
        return o;
    }

    JsonObject eventJson(Event e, User viewer, String base) {
        return obj("uuid", e.uuid, "created", e.created, "name", e.name, "location", e.location, "location_address", e.address,
                "location_city", e.city, "location_street", e.street, "location_full_city", e.fullCity, "region", e.region,
                "image_view_url", abs(base, e.image), "description", e.description, "date", e.date, "time", e.time,
                "capacity", e.capacity, "created_by", e.createdBy, "interested", e.interested, "joined", e.joined,
                "gender_only", e.genderOnly, "share_url", base + "/share/event/" + e.uuid, "location_info", e.locationInfo,
                "location_phone", e.locationPhone, "status", e.status, "can_chat", viewer != null && e.isParticipant(viewer.uuid),
                "category", e.category, "group_benefit", e.groupBenefit, "partner_uuid", e.partnerUuid);
    }

    JsonObject regionJson(Region r) {
        return obj("name", r.name, "location", r.location, "location_address", r.address, "location_city", r.city,
                "location_street", r.street, "location_full_city", r.fullCity);
    }

    static JsonObject messageJson(Message m) { return obj("text", m.text, "sender", m.sender, "sent_at", m.sentAt); }
}
