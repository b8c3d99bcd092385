// Shared HTTP plumbing for the stand-ins (JSON replies, query/form parsing, HEAD, error mapping).
// Not a stand-in by itself: ClerkStandIn, ApiStandIn, CatalogueStandIn, MediaStandIn and ImageStandIn use it.
package com.drasaren.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    private Http() {}

    /** A route body; may throw {@link Reply} to answer with a status and a JSON body. */
    interface Route {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Thrown by a route to end the exchange with this status and JSON body. */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient Object body;

        Reply(int status, Object body) {
            super("HTTP " + status, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static HttpHandler handler(Route route) {
        return ex -> {
            try {
                route.handle(ex);
            } catch (Reply r) {
                quietly(ex, r.status, r.body);
            } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                quietly(ex, 400, obj("error", "Requête invalide : " + e.getMessage()));
            } catch (Exception e) {
                quietly(ex, 500, obj("error", String.valueOf(e)));
            } finally {
                ex.close();
            }
        };
    }

    private static void quietly(HttpExchange ex, int status, Object body) {
        try {
            json(ex, status, body);
        } catch (IOException ignored) {
            // headers were already sent; nothing more can be said
        }
    }

    /** A JSON object with keys in order; values may be null (kept as JSON null). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply error(int status, String message) {
        return new Reply(status, obj("error", message));
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void requireMethod(HttpExchange ex, String... allowed) {
        for (String m : allowed) if (m.equals(ex.getRequestMethod())) return;
        throw error(405, "Méthode non autorisée : " + ex.getRequestMethod());
    }

    /** The request path below the context path, without a leading slash ("v1/client/sign_ins"). */
    static String subPath(HttpExchange ex) {
        String ctx = ex.getHttpContext().getPath();
        String path = ex.getRequestURI().getPath();
        String rest = path.length() >= ctx.length() ? path.substring(ctx.length()) : "";
        while (rest.startsWith("/")) rest = rest.substring(1);
        return rest;
    }

    static Map<String, String> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    /** Parses "a=1&b=x%20y" (query strings and form bodies); a repeated key keeps its last value. */
    static Map<String, String> parse(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The JSON object in the request body; an empty body gives an empty object. */
    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = body(ex);
        if (text.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw error(400, "Un objet JSON est attendu.");
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return null;
        String token = h.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /** Lower case without accents, for matching ("Comédie" -> "comedie"). */
    static String fold(String s) {
        if (s == null) return "";
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return d.toLowerCase(Locale.ROOT);
    }
}
