// Stands in for the Clerk Frontend API (e-mail code sign-in, session tokens, sign-out) that the app calls
// through ClerkApi. A plain in-memory stand-in, not the real service: any well-formed e-mail signs in, the
// 6-digit code is printed to stdout and readable with lastCode(email), session tokens are opaque strings.
package com.drasaren.stubs;

import static com.drasaren.stubs.Http.obj;

import com.sun.net.httpserver.HttpExchange;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the Clerk Frontend API calls with in-memory state, keyed by the client token it sends
 * back in the Authorization header: create a sign-in, then prepare_first_factor, then
 * attempt_first_factor with the code, then ask the session for tokens or remove it. Unlike Clerk,
 * it answers every non-POST request with 405 and offers only the email_code strategy.
 */
public final class ClerkStandIn {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern SIGN_IN = Pattern.compile("v1/client/sign_ins(?:/([^/]+)/(prepare_first_factor|attempt_first_factor))?");
    private static final Pattern SESSION = Pattern.compile("v1/client/sessions/([^/]+)/(tokens|remove)");
    private static final long CODE_TTL_MS = 10 * 60_000L;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Client> clients = new HashMap<>();        // by client token
    private final Map<String, String> emailAddressIds = new HashMap<>(); // e-mail -> idn_...
    private final Map<String, String> lastCodes = new HashMap<>();       // e-mail -> last code made
    private final Map<String, Session> tokens = new HashMap<>();         // session JWT -> session

    private static final class Client {
        final String id;
        final String token;
        final Map<String, SignIn> signIns = new LinkedHashMap<>();
        final Map<String, Session> sessions = new LinkedHashMap<>();
        String lastActiveSessionId;

        Client(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    private static final class SignIn {
        final String id;
        final String email;
        final String emailAddressId;
        String status = "needs_first_factor";
        String code;
        long codeExpiresAt;
        String createdSessionId;

        SignIn(String id, String email, String emailAddressId) {
            this.id = id;
            this.email = email;
            this.emailAddressId = emailAddressId;
        }
    }

    private static final class Session {
        final String id;
        final String email;
        String status = "active";
        final Set<String> jwts = new HashSet<>();

        Session(String id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    /** The code made by the last prepare_first_factor for this e-mail, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(normalize(email));
    }

    /** The e-mail of the user a session token belongs to, or null if unknown or its session was removed. */
    public synchronized String emailForToken(String jwt) {
        Session s = jwt == null ? null : tokens.get(jwt);
        return s != null && "active".equals(s.status) ? s.email : null;
    }

    synchronized void route(HttpExchange ex) throws Exception {
        Client client = clientFor(Http.bearer(ex));
        // The app keeps any non-blank Authorization response header as its client token.
        ex.getResponseHeaders().set("Authorization", client.token);
        if (!"POST".equals(ex.getRequestMethod())) throw clerkError(client, 405, "method_not_allowed", "Méthode non autorisée.");
        String path = Http.subPath(ex);
        Map<String, String> form = Http.parse(Http.body(ex));

        Matcher m = SIGN_IN.matcher(path);
        if (m.matches()) {
            SignIn signIn;
            if (m.group(1) == null) signIn = createSignIn(client, form.get("identifier"));
            else {
                signIn = client.signIns.get(m.group(1));
                if (signIn == null) throw clerkError(client, 404, "resource_not_found", "Tentative de connexion introuvable.");
                if (m.group(2).equals("prepare_first_factor")) prepare(client, signIn, form);
                else attempt(client, signIn, form);
            }
            Http.json(ex, 200, obj("response", signInJson(signIn), "client", clientJson(client)));
            return;
        }
        m = SESSION.matcher(path);
        if (m.matches()) {
            Session session = client.sessions.get(m.group(1));
            if (session == null) throw clerkError(client, 404, "resource_not_found", "Session introuvable.");
            if (m.group(2).equals("tokens")) {
                if (!"active".equals(session.status)) throw clerkError(client, 401, "signed_out", "Session terminée.");
                // Unlike Clerk, whose session tokens are signed JWTs that expire after about a
                // minute, these are random strings that stay valid until their session is removed.
                String jwt = "sess_jwt_" + randomId(24);
                session.jwts.add(jwt);
                tokens.put(jwt, session);
                Http.json(ex, 200, obj("object", "token", "jwt", jwt));
            } else {
                session.status = "removed";
                session.jwts.forEach(tokens::remove);
                session.jwts.clear();
                if (session.id.equals(client.lastActiveSessionId)) client.lastActiveSessionId = null;
                Http.json(ex, 200, obj("response", sessionJson(session), "client", clientJson(client)));
            }
            return;
        }
        throw clerkError(client, 404, "resource_not_found", "Chemin inconnu : " + path);
    }

    private Client clientFor(String token) {
        Client c = token == null ? null : clients.get(token);
        if (c == null) {
            c = new Client("client_" + randomId(12), "client_token_" + randomId(24));
            clients.put(c.token, c);
        }
        return c;
    }

    private SignIn createSignIn(Client client, String identifier) {
        String email = normalize(identifier);
        if (email.isEmpty()) throw clerkError(client, 422, "form_param_missing", "Saisissez votre adresse e-mail.");
        if (!EMAIL.matcher(email).matches())
            throw clerkError(client, 422, "form_param_format_invalid", "L'adresse e-mail n'est pas valide.");
        String addressId = emailAddressIds.computeIfAbsent(email, e -> "idn_" + randomId(12));
        SignIn s = new SignIn("sia_" + randomId(12), email, addressId);
        client.signIns.put(s.id, s);
        return s;
    }

    private void prepare(Client client, SignIn s, Map<String, String> form) {
        if (!"email_code".equals(form.get("strategy")))
            throw clerkError(client, 422, "strategy_for_user_invalid", "Seule la stratégie email_code est disponible.");
        if (!s.emailAddressId.equals(form.get("email_address_id")))
            throw clerkError(client, 422, "form_param_format_invalid", "Adresse e-mail inconnue pour cette connexion.");
        if ("complete".equals(s.status)) throw clerkError(client, 422, "verification_already_verified", "Déjà vérifié.");
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.codeExpiresAt = System.currentTimeMillis() + CODE_TTL_MS;
        lastCodes.put(s.email, s.code);
        System.out.println("[clerk stand-in] code for " + s.email + ": " + s.code);
    }

    private void attempt(Client client, SignIn s, Map<String, String> form) {
        if (!"email_code".equals(form.get("strategy")))
            throw clerkError(client, 422, "strategy_for_user_invalid", "Seule la stratégie email_code est disponible.");
        if ("complete".equals(s.status)) throw clerkError(client, 422, "verification_already_verified", "Déjà vérifié.");
        if (s.code == null) throw clerkError(client, 422, "verification_missing", "Aucun code n'a été envoyé.");
        if (System.currentTimeMillis() > s.codeExpiresAt) throw clerkError(client, 422, "verification_expired", "Ce code a expiré.");
        // A wrong code can be retried here without limit, while Clerk ends the verification after
        // a few failed attempts.
        if (!s.code.equals(form.get("code")))
            throw clerkError(client, 422, "form_code_incorrect", "Le code saisi est incorrect.");
        Session session = new Session("sess_" + randomId(12), s.email);
        client.sessions.put(session.id, session);
        client.lastActiveSessionId = session.id;
        s.status = "complete";
        s.code = null;
        s.createdSessionId = session.id;
    }

    private Http.Reply clerkError(Client client, int status, String code, String longMessage) {
        Map<String, Object> err = obj("message", code.replace('_', ' '), "long_message", longMessage, "code", code);
        return new Http.Reply(status, obj("response", null, "client", clientJson(client), "errors", List.of(err)));
    }

    private static Map<String, Object> signInJson(SignIn s) {
        Map<String, Object> factor = obj("strategy", "email_code", "email_address_id", s.emailAddressId, "safe_identifier", s.email);
        return obj("object", "sign_in_attempt", "id", s.id, "status", s.status, "identifier", s.email,
                "supported_first_factors", List.of(factor), "created_session_id", s.createdSessionId);
    }

    private static Map<String, Object> sessionJson(Session s) {
        return obj("object", "session", "id", s.id, "status", s.status,
                "user", obj("email_addresses", List.of(obj("email_address", s.email))));
    }

    private static Map<String, Object> clientJson(Client c) {
        List<Object> sessions = new ArrayList<>();
        for (Session s : c.sessions.values()) if ("active".equals(s.status)) sessions.add(sessionJson(s));
        return obj("object", "client", "id", c.id, "sessions", sessions, "last_active_session_id", c.lastActiveSessionId);
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private String randomId(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }
}
