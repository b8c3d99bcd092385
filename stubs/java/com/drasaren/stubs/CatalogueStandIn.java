// Stands in for the film catalogue the app reads through TmdbApi (TMDB v3 shaped JSON, snake_case).
// A plain stand-in, not the real service: it serves the dozen titles of stubs/data/catalogue.json and
// computes trending, discover (filters, sort, paging), search, details with append_to_response, seasons,
// similar/recommendations, popular and now playing from them. api_key and language are accepted and ignored.
package com.drasaren.stubs;

import static com.drasaren.stubs.Http.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class CatalogueStandIn {
    static final int PAGE_SIZE = 20;

    /** One film ("movie") or series ("tv") of the data file; {@code raw} keeps the file's fields. */
    static final class Title {
        final String type;
        final int id;
        final JsonObject raw;

        Title(String type, JsonObject raw) {
            this.type = type;
            this.raw = raw;
            this.id = raw.get("id").getAsInt();
        }

        boolean isTv() { return type.equals("tv"); }
        String name() { return Http.str(raw, isTv() ? "name" : "title"); }
        String originalName() { return Http.str(raw, isTv() ? "original_name" : "original_title"); }
        String date() { return Http.str(raw, isTv() ? "first_air_date" : "release_date"); }
        double popularity() { return raw.get("popularity").getAsDouble(); }
        double vote() { return raw.get("vote_average").getAsDouble(); }
        String language() { return Http.str(raw, "original_language"); }

        List<Integer> genres() {
            List<Integer> out = new ArrayList<>();
            raw.getAsJsonArray("genre_ids").forEach(e -> out.add(e.getAsInt()));
            return out;
        }

        List<String> countries() {
            List<String> out = new ArrayList<>();
            raw.getAsJsonArray("origin_country").forEach(e -> out.add(e.getAsString()));
            return out;
        }

        JsonArray seasons() {
            return raw.has("seasons") ? raw.getAsJsonArray("seasons") : new JsonArray();
        }

        JsonObject season(int number) {
            for (JsonElement s : seasons())
                if (s.getAsJsonObject().get("season_number").getAsInt() == number) return s.getAsJsonObject();
            return null;
        }
    }

    private final List<Title> titles = new ArrayList<>();
    private final Map<Integer, String> genreNames = new HashMap<>();

    public CatalogueStandIn(Path dataFile) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        root.getAsJsonObject("genres").entrySet()
                .forEach(e -> genreNames.put(Integer.parseInt(e.getKey()), e.getValue().getAsString()));
        root.getAsJsonArray("movies").forEach(e -> titles.add(new Title("movie", e.getAsJsonObject())));
        root.getAsJsonArray("series").forEach(e -> titles.add(new Title("tv", e.getAsJsonObject())));
    }

    List<Title> titles() { return titles; }

    Title find(String type, int id) {
        for (Title t : titles) if (t.type.equals(type) && t.id == id) return t;
        return null;
    }

    String genreName(int id) { return genreNames.getOrDefault(id, ""); }

    // ── HTTP ──────────────────────────────────────────────────────────────────────────────────────

    void route(HttpExchange ex) throws Exception {
        Http.requireMethod(ex, "GET", "HEAD");
        Map<String, String> q = Http.query(ex);
        String[] p = Http.subPath(ex).split("/");
        Object body = switch (p.length) {
            case 2 -> list(p, q);
            case 3 -> p[0].equals("trending") ? trending(p[1], p[2], q) : sub(p, q);
            case 4 -> p[0].equals("tv") && p[2].equals("season") ? seasonJson(title("tv", p[1]), number(p[3])) : null;
            default -> null;
        };
        if (body == null) throw notFound();
        Http.json(ex, 200, body);
    }

    /** discover/{movie|tv}, search/{movie|tv}, movie/popular, tv/popular, movie/now_playing, {movie|tv}/{id}. */
    private Object list(String[] p, Map<String, String> q) {
        String a = p[0], b = p[1];
        if (a.equals("discover") && isType(b)) return discover(b, q);
        if (a.equals("search") && isType(b)) return search(b, q);
        if (!isType(a)) return null;
        if (b.equals("popular")) return page(sorted(of(a, t -> true), "popularity.desc"), q, false);
        if (a.equals("movie") && b.equals("now_playing")) return nowPlaying(q);
        return details(title(a, b), q.getOrDefault("append_to_response", ""));
    }

    /** {movie|tv}/{id}/{similar|recommendations|credits|videos}. */
    private Object sub(String[] p, Map<String, String> q) {
        if (!isType(p[0])) return null;
        Title t = title(p[0], p[1]);
        return switch (p[2]) {
            case "similar" -> page(similar(t), q, false);
            case "recommendations" -> page(recommendations(t), q, false);
            case "credits" -> credits(t);
            case "videos" -> videos(t);
            default -> null;
        };
    }

    private Object trending(String type, String window, Map<String, String> q) {
        // The day and week windows give the same list here, ranked by the file's fixed popularity,
        // whereas TMDB computes each window from its own recent activity.
        if (!window.equals("day") && !window.equals("week")) return null;
        if (!type.equals("all") && !isType(type)) return null;
        List<Title> list = of(type.equals("all") ? null : type, t -> true);
        return page(sorted(list, "popularity.desc"), q, true);
    }

    private Object discover(String type, Map<String, String> q) {
        Predicate<Title> keep = t -> true;
        String genres = q.get("with_genres");
        if (genres != null && !genres.isBlank()) {
            // "," = all of the groups, "|" inside a group = any of its ids
            for (String group : genres.split(",")) {
                List<Integer> any = Arrays.stream(group.split("\\|")).map(String::trim).filter(s -> !s.isEmpty())
                        .map(Integer::parseInt).collect(Collectors.toList());
                keep = keep.and(t -> any.stream().anyMatch(t.genres()::contains));
            }
        }
        String countries = q.get("with_origin_country");
        if (countries != null && !countries.isBlank()) {
            List<String> any = Arrays.asList(countries.toUpperCase().split("[|,]"));
            keep = keep.and(t -> t.countries().stream().anyMatch(any::contains));
        }
        String languages = q.get("with_original_language");
        if (languages != null && !languages.isBlank()) {
            List<String> any = Arrays.asList(languages.toLowerCase().split("[|,]"));
            keep = keep.and(t -> any.contains(t.language()));
        }
        // with_release_type is accepted: every film of the file counts as released in cinemas.
        return page(sorted(of(type, keep), q.getOrDefault("sort_by", "popularity.desc")), q, false);
    }

    private Object search(String type, Map<String, String> q) {
        String query = Http.fold(q.getOrDefault("query", "")).trim();
        List<Title> hits = query.isEmpty() ? List.of()
                : of(type, t -> Http.fold(t.name()).contains(query) || Http.fold(t.originalName()).contains(query));
        return page(sorted(hits, "popularity.desc"), q, true);
    }

    private Object nowPlaying(Map<String, String> q) {
        String today = LocalDate.now().toString();
        // Every film dated up to today counts as now playing, with no lower bound on the date,
        // unlike TMDB, which lists only a recent release window, optionally by region.
        List<Title> out = sorted(of("movie", t -> t.date().compareTo(today) <= 0), "release_date.desc");
        Map<String, Object> page = page(out, q, false);
        if (!out.isEmpty())
            page.put("dates", obj("maximum", out.get(0).date(), "minimum", out.get(out.size() - 1).date()));
        return page;
    }

    // ── JSON shapes ───────────────────────────────────────────────────────────────────────────────

    /** A title as it appears in result lists (genre_ids, no cast/videos/seasons). */
    JsonObject listItem(Title t, boolean withMediaType) {
        JsonObject o = t.raw.deepCopy();
        o.remove("cast");
        o.remove("videos");
        o.remove("seasons");
        if (!t.isTv()) {
            o.addProperty("adult", false);
            o.addProperty("video", false);
        }
        if (withMediaType) o.addProperty("media_type", t.type);
        return o;
    }

    private JsonObject details(Title t, String append) {
        JsonObject o = listItem(t, false);
        o.remove("genre_ids");
        o.add("genres", Http.GSON.toJsonTree(t.genres().stream().map(g -> obj("id", g, "name", genreName(g))).toList()));
        if (t.isTv()) {
            JsonArray seasons = new JsonArray();
            int episodes = 0;
            for (JsonElement e : t.seasons()) {
                JsonObject s = e.getAsJsonObject();
                int count = s.getAsJsonArray("episodes").size();
                episodes += count;
                seasons.add(Http.GSON.toJsonTree(obj("id", t.id * 100 + s.get("season_number").getAsInt(),
                        "season_number", s.get("season_number"), "name", s.get("name"), "episode_count", count,
                        "poster_path", s.get("poster_path"), "air_date", s.get("air_date"), "overview", "")));
            }
            o.add("seasons", seasons);
            o.addProperty("number_of_seasons", seasons.size());
            o.addProperty("number_of_episodes", episodes);
            JsonArray runTimes = new JsonArray();
            if (!t.seasons().isEmpty())
                runTimes.add(t.seasons().get(0).getAsJsonObject().getAsJsonArray("episodes").get(0).getAsJsonObject().get("runtime"));
            o.add("episode_run_time", runTimes);
        }
        // Only credits, videos, similar and recommendations are honoured; any other
        // append_to_response part is silently skipped, unlike TMDB, which also appends parts such
        // as images, keywords or external_ids.
        for (String part : append.split(",")) {
            switch (part.trim()) {
                case "credits" -> o.add("credits", Http.GSON.toJsonTree(credits(t)));
                case "videos" -> o.add("videos", Http.GSON.toJsonTree(videos(t)));
                case "similar" -> o.add("similar", Http.GSON.toJsonTree(page(similar(t), Map.of(), false)));
                case "recommendations" -> o.add("recommendations", Http.GSON.toJsonTree(page(recommendations(t), Map.of(), false)));
                default -> { }
            }
        }
        return o;
    }

    private Map<String, Object> credits(Title t) {
        List<Object> cast = new ArrayList<>();
        JsonArray people = t.raw.getAsJsonArray("cast");
        for (int i = 0; i < people.size(); i++) {
            JsonObject c = people.get(i).getAsJsonObject().deepCopy();
            // Cast ids are made from the title id and the list position (title 42, third actor
            // gives 422), so they are not TMDB person ids and the same actor gets a different id
            // in each title.
            c.addProperty("id", t.id * 10 + i);
            c.addProperty("order", i);
            cast.add(c);
        }
        // The crew is always an empty list here, unlike TMDB, which returns crew members alongside
        // the cast.
        return obj("id", t.id, "cast", cast, "crew", List.of());
    }

    private Map<String, Object> videos(Title t) {
        return obj("id", t.id, "results", t.raw.getAsJsonArray("videos"));
    }

    private JsonObject seasonJson(Title t, int number) {
        JsonObject s = t.season(number);
        if (s == null) throw notFound();
        JsonObject o = s.deepCopy();
        // Season ids are derived from the title id (title 42, season 3 gives 4203), and episode
        // ids below extend that with the episode number, unlike TMDB's independent ids.
        o.addProperty("id", t.id * 100 + number);
        // The season overview is always an empty string, unlike TMDB, which returns the season's
        // synopsis text.
        o.addProperty("overview", "");
        for (JsonElement e : o.getAsJsonArray("episodes")) {
            JsonObject ep = e.getAsJsonObject();
            ep.addProperty("id", (t.id * 100 + number) * 100 + ep.get("episode_number").getAsInt());
            ep.addProperty("season_number", number);
            ep.addProperty("show_id", t.id);
        }
        return o;
    }

    private Map<String, Object> page(List<Title> list, Map<String, String> q, boolean withMediaType) {
        int page = 1;
        String raw = q.get("page");
        if (raw != null) {
            try {
                page = Integer.parseInt(raw.trim());
            } catch (NumberFormatException e) {
                page = -1;
            }
            if (page < 1 || page > 500)
                throw new Http.Reply(400, obj("success", false, "status_code", 22,
                        "status_message", "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer."));
        }
        List<JsonObject> results = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++)
            results.add(listItem(list.get(i), withMediaType));
        int totalPages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return obj("page", page, "results", results, "total_pages", totalPages, "total_results", list.size());
    }

    // ── Selection ─────────────────────────────────────────────────────────────────────────────────

    /** Titles of one type ("movie", "tv", or null for both) that pass the filter. */
    private List<Title> of(String type, Predicate<Title> keep) {
        return titles.stream().filter(t -> type == null || t.type.equals(type)).filter(keep).collect(Collectors.toList());
    }

    /** Sorts by "popularity|vote_average|vote_count|release_date|primary_release_date|first_air_date|title|name .asc|.desc". */
    private static List<Title> sorted(List<Title> list, String sortBy) {
        String[] parts = sortBy.split("\\.");
        Comparator<Title> c = switch (parts[0]) {
            case "vote_average" -> Comparator.comparingDouble(Title::vote);
            case "vote_count" -> Comparator.comparingInt(t -> t.raw.get("vote_count").getAsInt());
            case "release_date", "primary_release_date", "first_air_date" -> Comparator.comparing(Title::date);
            case "title", "name", "original_title", "original_name" -> Comparator.comparing(t -> Http.fold(t.name()));
            default -> Comparator.comparingDouble(Title::popularity);
        };
        if (parts.length < 2 || !parts[1].equals("asc")) c = c.reversed();
        List<Title> out = new ArrayList<>(list);
        out.sort(c.thenComparingInt(t -> t.id));
        return out;
    }

    /** Same type, at least one shared genre; most shared genres first, then popularity. */
    List<Title> similar(Title t) {
        return ranked(t, o -> shared(t, o));
    }

    /** Same type, scored by shared genres (x2), same original language and same country. */
    List<Title> recommendations(Title t) {
        return ranked(t, o -> 2 * shared(t, o) + (o.language().equals(t.language()) ? 1 : 0)
                + (o.countries().stream().anyMatch(t.countries()::contains) ? 1 : 0));
    }

    private List<Title> ranked(Title t, java.util.function.ToIntFunction<Title> score) {
        return of(t.type, o -> o != t && score.applyAsInt(o) > 0).stream()
                .sorted(Comparator.comparingInt(score).reversed().thenComparing(Comparator.comparingDouble(Title::popularity).reversed()))
                .collect(Collectors.toList());
    }

    private static int shared(Title a, Title b) {
        return (int) a.genres().stream().filter(b.genres()::contains).count();
    }

    private Title title(String type, String id) {
        Title t;
        try {
            t = find(type, Integer.parseInt(id));
        } catch (NumberFormatException e) {
            t = null;
        }
        if (t == null) throw notFound();
        return t;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    private static boolean isType(String s) {
        return s.equals("movie") || s.equals("tv");
    }

    private static Http.Reply notFound() {
        return new Http.Reply(404, obj("success", false, "status_code", 34,
                "status_message", "The resource you requested could not be found."));
    }
}
