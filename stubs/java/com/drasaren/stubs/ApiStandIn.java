// Stands in for the app's own back end (DrasarenApi, paths api/...) and its payment page (/subscription).
// A small in-memory replacement, not the real service: profiles with PINs, favourites, history, comments,
// stream resolution to the media stand-in, a word-matching "AI" search over the catalogue, catalogue takedowns,
// logs, reviews, app version, partners requests and the account. Accounts are unpaid; only a test's own call
// to setPaid(email, true) lets api/vf answer (there is no route, setting or variable for it).
package com.drasaren.stubs;

import static com.drasaren.stubs.Http.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class ApiStandIn {
    /** One entry received on api/log. */
    public record LogEntry(String email, String level, String scope, String message, Map<String, String> data,
                           String receivedAt) {}

    static final int MAX_PROFILES = 5;
    private static final Set<String> STOP_WORDS = Set.of("une", "des", "les", "pour", "avec", "dans", "sur", "par",
            "qui", "que", "quoi", "est", "son", "ses", "aux", "mon", "moi", "ton", "the", "and", "for", "with",
            "film", "films", "serie", "series", "titre", "titres", "voir", "regarder", "envie", "cherche", "veux",
            "quelque", "chose", "soir", "ce", "cette", "tres", "plus", "pas", "tout", "comme");

    private final String base;
    private final ClerkStandIn clerk;
    private final CatalogueStandIn catalogue;
    private final MediaStandIn media;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>(); // mediaId -> newest first
    private final Set<String> hidden = new LinkedHashSet<>();                        // "movie:1001"
    private final List<LogEntry> logs = new ArrayList<>();
    private String latestVersion = "1.0";

    private static final class Account {
        final String email;
        final Map<String, Profile> profiles = new LinkedHashMap<>();
        final Map<String, Map<String, Map<String, Object>>> favourites = new HashMap<>(); // profile -> key -> row
        final Map<String, Map<String, Map<String, Object>>> history = new HashMap<>();    // profile -> key -> row
        boolean paid;
        boolean reviewed;
        Map<String, Object> partnerRequest;

        Account(String email) { this.email = email; }
    }

    private static final class Profile {
        final String id = "prf_" + UUID.randomUUID().toString().substring(0, 8);
        String name;
        String imageUrl;
        String pin;

        Map<String, Object> json() {
            return obj("id", id, "name", name, "imageUrl", imageUrl, "hasPin", pin != null);
        }
    }

    public ApiStandIn(String baseUrl, ClerkStandIn clerk, CatalogueStandIn catalogue, MediaStandIn media) {
        this.base = baseUrl;
        this.clerk = clerk;
        this.catalogue = catalogue;
        this.media = media;
    }

    // ── Test hooks (Java calls only) ─────────────────────────────────────────────────────────────

    /** Makes an account paid (api/me active, api/vf answers) or unpaid again. Only tests call this. */
    public synchronized void setPaid(String email, boolean paid) {
        account(email).paid = paid;
    }

    /** The version api/app/version reports (default "1.0"). */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Lists a title in api/catalogue-override (mediaType "movie" or "tv"). */
    public synchronized void hide(String mediaType, int tmdbId) {
        hidden.add(mediaType + ":" + tmdbId);
    }

    public synchronized void unhide(String mediaType, int tmdbId) {
        hidden.remove(mediaType + ":" + tmdbId);
    }

    /** Approves the account's pending partner request, as an administrator would. Only tests call this. */
    public synchronized void approvePartner(String email) {
        Map<String, Object> request = account(email).partnerRequest;
        if (request == null) throw new IllegalStateException("No partner request for " + email);
        request.put("status", "approved");
    }

    /** Every entry received on api/log, oldest first. */
    public synchronized List<LogEntry> logs() {
        return List.copyOf(logs);
    }

    // ── HTTP ─────────────────────────────────────────────────────────────────────────────────────

    void route(HttpExchange ex) throws Exception {
        String path = Http.subPath(ex);
        String method = ex.getRequestMethod();
        if (path.equals("subtitle")) {
            Http.requireMethod(ex, "GET", "HEAD");
            subtitle(ex);
            return;
        }
        if (path.equals("app/version")) {
            Http.requireMethod(ex, "GET");
            Http.json(ex, 200, version(Http.query(ex).get("platform")));
            return;
        }
        String email = clerk.emailForToken(Http.bearer(ex));
        if (email == null) throw new Http.Reply(401, obj("error", "Non authentifié."));
        Map<String, String> q = Http.query(ex);
        JsonObject body = method.equals("GET") ? new JsonObject() : Http.jsonBody(ex);
        String[] p = path.split("/");
        if (p[0].equals("profiles") && p.length > 1) p[1] = "{id}";
        String key = method + " " + String.join("/", p);
        String id = path.startsWith("profiles/") ? path.split("/")[1] : null;
        Object reply;
        synchronized (this) {
            Account a = account(email);
            reply = switch (key) {
                case "GET profiles" -> a.profiles.values().stream().map(Profile::json).toList();
                case "POST profiles" -> createProfile(a, body);
                case "PATCH profiles/{id}" -> updateProfile(profile(a, id), body);
                case "DELETE profiles/{id}" -> deleteProfile(a, id);
                case "POST profiles/{id}/verify-pin" -> verifyPin(profile(a, id), body);
                case "GET favorites" -> newestFirst(rows(a.favourites, a, q.get("profileId")));
                case "POST favorites", "DELETE favorites" -> favourite(a, body, method.equals("POST"));
                case "GET history" -> history(a, q.get("profileId"));
                case "POST history" -> saveHistory(a, body);
                case "GET comments" -> comments.getOrDefault(required(q.get("mediaId"), "mediaId"), List.of());
                case "POST comments" -> postComment(a, body);
                case "GET vf" -> resolve(a, q);
                case "POST ai/search" -> aiSearch(Http.str(body, "prompt"));
                case "GET catalogue-override" -> obj("hidden", hidden.stream().map(h -> h.split(":"))
                        .map(h -> obj("tmdbId", h[1], "mediaType", h[0])).toList());
                case "POST log" -> log(email, body);
                case "GET app/reviews/mine" -> obj("reviewed", a.reviewed);
                case "POST app/reviews" -> review(a, body);
                case "GET me" -> me(a);
                case "POST payment-link" -> obj("url", base + "subscription?ref=" + UUID.randomUUID().toString().substring(0, 8)
                        + "&email=" + URLEncoder.encode(a.email, StandardCharsets.UTF_8));
                case "GET partners" -> obj("success", true, "error", null, "request", a.partnerRequest);
                case "POST partners" -> partners(a, body);
                default -> throw Http.error(404, "Route inconnue : " + method + " api/" + path);
            };
        }
        if (reply instanceof Http.Reply r) Http.json(ex, r.status, r.body);
        else Http.json(ex, 200, reply);
    }

    /** GET /subscription: the local payment page the payment link points at. It takes no payment. */
    void subscriptionPage(HttpExchange ex) throws Exception {
        Http.requireMethod(ex, "GET", "HEAD");
        if (!ex.getRequestURI().getPath().equals("/subscription")) throw Http.error(404, "Page introuvable.");
        String html = "<!doctype html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>Abonnement Drasaren</title>"
                + "</head><body><h1>Abonnement Drasaren</h1><p>Page de paiement du stand-in local : aucun paiement "
                + "n'est encaissé ici et aucun abonnement n'est activé.</p></body></html>";
        Http.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ── Profiles ─────────────────────────────────────────────────────────────────────────────────

    private Object createProfile(Account a, JsonObject body) {
        if (a.profiles.size() >= MAX_PROFILES) throw Http.error(400, "Vous avez atteint la limite de " + MAX_PROFILES + " profils.");
        Profile pr = new Profile();
        pr.name = name(Http.str(body, "name"));
        pr.imageUrl = Http.str(body, "imageUrl");
        pr.pin = pin(Http.str(body, "pin"));
        a.profiles.put(pr.id, pr);
        return new Http.Reply(201, pr.json());
    }

    /** name/imageUrl when given; pin: absent keeps it, "" removes it, 4 digits sets it. */
    private Object updateProfile(Profile pr, JsonObject body) {
        if (body.has("name") && !body.get("name").isJsonNull()) pr.name = name(Http.str(body, "name"));
        if (body.has("imageUrl") && !body.get("imageUrl").isJsonNull()) pr.imageUrl = Http.str(body, "imageUrl");
        String pin = Http.str(body, "pin");
        if (pin != null) pr.pin = pin.isEmpty() ? null : pin(pin);
        return pr.json();
    }

    private Object deleteProfile(Account a, String id) {
        profile(a, id);
        a.profiles.remove(id);
        a.favourites.remove(id);
        a.history.remove(id);
        return obj("success", true);
    }

    private Object verifyPin(Profile pr, JsonObject body) {
        return obj("success", pr.pin == null || pr.pin.equals(Http.str(body, "pin")));
    }

    private static Profile profile(Account a, String id) {
        Profile pr = id == null ? null : a.profiles.get(id);
        if (pr == null) throw Http.error(404, "Profil introuvable.");
        return pr;
    }

    private static String name(String raw) {
        String n = raw == null ? "" : raw.trim();
        if (n.isEmpty() || n.length() > 30) throw Http.error(400, "Le nom du profil doit compter de 1 à 30 caractères.");
        return n;
    }

    private static String pin(String raw) {
        if (raw == null) return null;
        if (!raw.matches("\\d{4}")) throw Http.error(400, "Le code PIN doit compter 4 chiffres.");
        return raw;
    }

    // ── Favourites, history, comments ────────────────────────────────────────────────────────────

    /** The rows of one profile (created on first use); the profile must belong to the account. */
    private static Map<String, Map<String, Object>> rows(Map<String, Map<String, Map<String, Object>>> all, Account a,
                                                         String profileId) {
        profile(a, required(profileId, "profileId"));
        return all.computeIfAbsent(profileId, k -> new LinkedHashMap<>());
    }

    private Object favourite(Account a, JsonObject body, boolean add) {
        Map<String, Map<String, Object>> rows = rows(a.favourites, a, Http.str(body, "profileId"));
        String mediaId = required(Http.str(body, "mediaId"), "mediaId");
        String type = mediaType(Http.str(body, "mediaType"));
        rows.remove(type + "-" + mediaId);
        if (add) rows.put(type + "-" + mediaId, obj("mediaId", mediaId, "mediaType", type, "createdAt", now()));
        return obj("success", true);
    }

    /** Rows with completed (>= 90 % watched) and, for a finished episode, the next one in the catalogue. */
    private Object history(Account a, String profileId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : newestFirst(rows(a.history, a, profileId))) {
            Map<String, Object> r = new LinkedHashMap<>(row);
            int progress = (Integer) row.get("progress"), duration = (Integer) row.get("duration");
            boolean completed = duration > 0 && progress >= duration * 0.9;
            r.put("completed", completed);
            int[] next = completed && row.get("mediaType").equals("tv") ? nextEpisode(row) : null;
            r.put("nextSeason", next == null ? null : next[0]);
            r.put("nextEpisode", next == null ? null : next[1]);
            out.add(r);
        }
        return out;
    }

    private int[] nextEpisode(Map<String, Object> row) {
        CatalogueStandIn.Title t = title("tv", (String) row.get("mediaId"));
        if (t == null || row.get("season") == null || row.get("episode") == null) return null;
        int s = (Integer) row.get("season"), e = (Integer) row.get("episode");
        JsonObject season = t.season(s);
        if (season != null && e < season.getAsJsonArray("episodes").size()) return new int[] {s, e + 1};
        return t.season(s + 1) != null ? new int[] {s + 1, 1} : null;
    }

    private Object saveHistory(Account a, JsonObject body) {
        Map<String, Map<String, Object>> rows = rows(a.history, a, Http.str(body, "profileId"));
        String mediaId = required(Http.str(body, "mediaId"), "mediaId");
        String type = mediaType(Http.str(body, "mediaType"));
        Integer progress = Http.integer(body, "progress"), duration = Http.integer(body, "duration");
        if (progress == null || duration == null || progress < 0 || duration < 0)
            throw Http.error(400, "progress et duration (secondes) sont requis.");
        String title = Http.str(body, "title");
        rows.remove(type + "-" + mediaId);
        rows.put(type + "-" + mediaId, obj("mediaId", mediaId, "mediaType", type, "title", title == null ? "" : title,
                "posterPath", Http.str(body, "posterPath"), "progress", progress, "duration", duration,
                "season", Http.integer(body, "season"), "episode", Http.integer(body, "episode"), "updatedAt", now()));
        return obj("success", true);
    }

    private Object postComment(Account a, JsonObject body) {
        Profile pr = profile(a, Http.str(body, "profileId"));
        String mediaId = required(Http.str(body, "mediaId"), "mediaId");
        String content = Http.str(body, "content") == null ? "" : Http.str(body, "content").trim();
        if (content.isEmpty() || content.length() > 1000) throw Http.error(400, "Le commentaire doit compter de 1 à 1000 caractères.");
        String name = Http.str(body, "profileName");
        String image = Http.str(body, "profileImage");
        Map<String, Object> c = obj("id", "cmt_" + UUID.randomUUID().toString().substring(0, 8),
                "profileName", name == null || name.isBlank() ? pr.name : name,
                "profileImage", image == null ? pr.imageUrl : image, "content", content, "createdAt", now());
        comments.computeIfAbsent(mediaId, k -> new ArrayList<>()).add(0, c);
        return new Http.Reply(201, obj("success", true, "comment", c));
    }

    // ── Streams and subtitles ────────────────────────────────────────────────────────────────────

    /** api/vf: paid accounts only; any catalogue title (and existing episode) maps to the media stand-in's files. */
    private Object resolve(Account a, Map<String, String> q) {
        String type = mediaType(required(q.get("type"), "type"));
        String tmdbId = required(q.get("tmdbId"), "tmdbId");
        if (!a.paid) return new Http.Reply(403, obj("code", "PREMIUM_REQUIRED", "error", "Ce contenu est réservé aux abonnés."));
        CatalogueStandIn.Title t = title(type, tmdbId);
        if (t == null || hidden.contains(type + ":" + tmdbId))
            return new Http.Reply(404, obj("streamUrl", null, "error", "Aucun flux disponible pour ce titre."));
        // Each title and episode has its own stream URLs, as on a real host (the files behind them are the same).
        String title = "?title=" + type + "-" + tmdbId;
        if (t.isTv()) {
            int s = Integer.parseInt(q.getOrDefault("season", "1")), e = Integer.parseInt(q.getOrDefault("episode", "1"));
            JsonObject season = t.season(s);
            if (season == null || e < 1 || e > season.getAsJsonArray("episodes").size())
                return new Http.Reply(404, obj("streamUrl", null, "error", "Épisode introuvable."));
            title += "-s" + s + "e" + e;
        }
        String lang = "vostfr".equals(q.get("lang")) ? "vostfr" : "vf";
        String audio = lang.equals("vf") ? "fr" : t.language();
        boolean french = audio.equals("fr");
        int quality = 720; // nominal label; the sample rendition itself is 64x64
        Map<String, Object> dash = obj("provider", "stand-in", "streamUrl", base + "media/dash/manifest.mpd" + title, "streamFormat", "dash",
                "maxQuality", quality, "audioLang", audio, "audioConfirmedFrench", french);
        Map<String, Object> hls = obj("provider", "stand-in", "streamUrl", base + "media/hls/master.m3u8" + title, "streamFormat", "hls",
                "maxQuality", quality, "audioLang", audio, "audioConfirmedFrench", french);
        // A direct link to the progressive file; a direct link carries the app's default format, "hls".
        Map<String, Object> direct = obj("provider", "stand-in-direct", "streamUrl", base + "media/sample.mp4" + title, "streamFormat", "hls",
                "maxQuality", quality, "audioLang", audio, "audioConfirmedFrench", french);
        Map<String, Object> chosen = "hls".equals(q.get("format")) ? hls : dash;
        return obj("streamUrl", chosen.get("streamUrl"), "streamFormat", chosen.get("streamFormat"), "provider", "stand-in",
                "maxQuality", quality, "audioLang", audio, "frenchDubAvailable", true, "frenchDubQuality", quality,
                "audioConfirmedFrench", french, "lang", lang,
                "allSubtitles", List.of(obj("lang", "fr", "label", "Français", "url", base + "media/subs/fr.vtt")),
                "hlsToken", null, "sources", chosen == hls ? List.of(hls) : List.of(dash, hls, direct), "error", null);
    }

    /** api/subtitle?url=..: serves a subtitle file of the media stand-in; other hosts are refused. */
    private void subtitle(HttpExchange ex) throws Exception {
        String url = required(Http.query(ex).get("url"), "url");
        String local = base.replace("127.0.0.1", "localhost");
        String prefix = url.startsWith(base + "media/") ? base + "media/" : url.startsWith(local + "media/") ? local + "media/" : null;
        if (prefix == null) throw Http.error(403, "Seuls les sous-titres du stand-in sont servis.");
        String rest = url.substring(prefix.length()).split("[?#]")[0];
        Path f = media.file(java.net.URLDecoder.decode(rest, StandardCharsets.UTF_8));
        if (f == null) throw Http.error(404, "Sous-titre introuvable.");
        MediaStandIn.serve(ex, f);
    }

    // ── AI search ────────────────────────────────────────────────────────────────────────────────

    /** Scores catalogue titles by the prompt's words found in title (x2), overview and genre names. */
    private Object aiSearch(String prompt) {
        String text = prompt == null ? "" : prompt.trim();
        if (text.isEmpty() || text.length() > 500) throw Http.error(400, "La demande doit compter de 1 à 500 caractères.");
        List<String> words = tokens(text).stream().filter(w -> w.length() >= 3 && !STOP_WORDS.contains(w)).distinct().toList();
        Set<String> raw = new LinkedHashSet<>(tokens(text));
        boolean series = raw.contains("serie") || raw.contains("series"), films = raw.contains("film") || raw.contains("films");
        Map<CatalogueStandIn.Title, Integer> scores = new HashMap<>();
        for (CatalogueStandIn.Title t : catalogue.titles()) {
            if (hidden.contains(t.type + ":" + t.id) || (series && !films && !t.isTv()) || (films && !series && t.isTv())) continue;
            List<String> titleWords = tokens(t.name() + " " + t.originalName());
            List<String> other = tokens(Http.str(t.raw, "overview") + " "
                    + t.genres().stream().map(catalogue::genreName).collect(Collectors.joining(" ")));
            int score = 0;
            for (String w : words) score += matches(w, titleWords) ? 2 : matches(w, other) ? 1 : 0;
            if (score > 0) scores.put(t, score);
        }
        List<CatalogueStandIn.Title> hits = new ArrayList<>(scores.keySet());
        hits.sort((x, y) -> scores.get(y) - scores.get(x) != 0 ? scores.get(y) - scores.get(x) : Double.compare(y.popularity(), x.popularity()));
        if (hits.size() > 10) hits = hits.subList(0, 10);
        String answer;
        if (hits.isEmpty()) {
            answer = "Je n'ai trouvé aucun titre du catalogue qui corresponde à « " + text + " ». Essayez d'autres mots-clés.";
        } else {
            String names = hits.stream().limit(3).map(CatalogueStandIn.Title::name).collect(Collectors.joining(", "));
            answer = (hits.size() == 1 ? "Voici un titre qui correspond" : "Voici " + hits.size() + " titres qui correspondent")
                    + " à « " + text + " » : " + names + (hits.size() > 3 ? "…" : ".");
        }
        return obj("answer", answer, "poweredBy", "gemini", "results", hits.stream().map(t -> catalogue.listItem(t, true)).toList());
    }

    private static List<String> tokens(String s) {
        return Arrays.stream(Http.fold(s).split("[^a-z0-9]+")).filter(w -> !w.isEmpty()).toList();
    }

    /** Same word, or (4+ letters) the same first five letters: "coréenne" matches "coréen". */
    private static boolean matches(String w, List<String> words) {
        for (String t : words) {
            if (t.equals(w)) return true;
            if (w.length() >= 4 && t.length() >= 4 && stem(w).equals(stem(t))) return true;
        }
        return false;
    }

    private static String stem(String w) {
        return w.length() > 5 ? w.substring(0, 5) : w;
    }

    // ── Account, logs, reviews, version, partners ────────────────────────────────────────────────

    private Object me(Account a) {
        String local = a.email.substring(0, a.email.indexOf('@'));
        List<String> parts = Arrays.stream(local.split("[._-]+")).filter(s -> !s.isEmpty()).toList();
        String first = parts.isEmpty() ? local : capitalise(parts.get(0));
        String last = parts.size() > 1 ? capitalise(parts.get(parts.size() - 1)) : null;
        Map<String, Object> sub = a.paid
                ? obj("hasActiveSubscription", true, "isTrialing", false, "accessState", "active",
                      "subscription", obj("plan", "monthly", "status", "active",
                              "expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(),
                              "amountPaid", 4.99))
                : obj("hasActiveSubscription", false, "isTrialing", false, "accessState", "none", "subscription", null);
        return obj("user", obj("email", a.email, "firstName", first, "lastName", last,
                        "imageUrl", base + "avatars/9.x/adventurer-neutral/svg?seed=" + URLEncoder.encode(local, StandardCharsets.UTF_8)
                                + "&backgroundColor=1f4e79", "role", "user"),
                "subscription", sub,
                // A partner code exists once the account's partner request has been approved.
                "affiliate", a.partnerRequest == null || !"approved".equals(a.partnerRequest.get("status")) ? null
                        : obj("code", String.format("DRA%06X", a.email.hashCode() & 0xffffff), "discount", 10, "commission", 20,
                        "usageCount", 0, "totalEarned", 0, "availableBalance", 0, "isActive", false));
    }

    private Object log(String email, JsonObject body) {
        String message = required(Http.str(body, "message"), "message");
        Map<String, String> data = new LinkedHashMap<>();
        JsonElement d = body.get("data");
        if (d != null && d.isJsonObject())
            d.getAsJsonObject().entrySet().forEach(e -> data.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        logs.add(new LogEntry(email, Http.str(body, "level"), Http.str(body, "scope"), message,
                Collections.unmodifiableMap(data), now()));
        return obj("success", true);
    }

    private Object review(Account a, JsonObject body) {
        Integer rating = Http.integer(body, "rating");
        if (rating == null || rating < 1 || rating > 5) throw Http.error(400, "La note doit aller de 1 à 5.");
        String comment = Http.str(body, "comment");
        if (comment != null && comment.length() > 1000) throw Http.error(400, "Commentaire trop long.");
        a.reviewed = true;
        return obj("reviewed", true);
    }

    private Object version(String platform) {
        if (platform != null && !platform.equals("tv")) throw Http.error(400, "platform doit valoir \"tv\" ou être absent.");
        synchronized (this) {
            return obj("version", latestVersion, "url", base + "media/app-update.apk");
        }
    }

    private Object partners(Account a, JsonObject body) {
        String reason = Http.str(body, "reason") == null ? "" : Http.str(body, "reason").trim();
        String reach = Http.str(body, "estimatedReach") == null ? "" : Http.str(body, "estimatedReach").trim();
        if (reason.isEmpty() || reach.isEmpty())
            return new Http.Reply(400, obj("success", false, "error", "Motif et audience estimée sont requis.", "request", null));
        if (a.partnerRequest != null && "pending".equals(a.partnerRequest.get("status")))
            return new Http.Reply(409, obj("success", false, "error", "Une demande est déjà en cours d'examen.", "request", a.partnerRequest));
        a.partnerRequest = obj("id", "ptn_" + UUID.randomUUID().toString().substring(0, 8), "status", "pending", "reason", reason,
                "estimatedReach", reach, "createdAt", now(), "rejectionReason", null);
        return obj("success", true, "error", null, "request", a.partnerRequest);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────────────────────────

    private Account account(String email) {
        return accounts.computeIfAbsent(email.trim().toLowerCase(Locale.ROOT), Account::new);
    }

    private CatalogueStandIn.Title title(String type, String id) {
        try {
            return catalogue.find(type, Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<Map<String, Object>> newestFirst(Map<String, Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>(rows.values());
        Collections.reverse(list);
        return list;
    }

    private static String mediaType(String raw) {
        if (raw == null) return "movie";
        if (!raw.equals("movie") && !raw.equals("tv")) throw Http.error(400, "mediaType doit valoir movie ou tv.");
        return raw;
    }

    private static String required(String value, String name) {
        if (value == null || value.isBlank()) throw Http.error(400, "Paramètre manquant : " + name);
        return value;
    }

    private static String capitalise(String s) {
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }
}
