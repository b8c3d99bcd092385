// Stands in for the stream hosts, subtitle files and update download the app fetches by absolute URL
// (ExoPlayer, StreamDownloader, StreamSizeEstimator, SubtitleLoader, the APK download). A plain static file
// server over stubs/media (a 2 s MP4, an HLS and a DASH rendition, a French WebVTT file, a small APK stand-in)
// with HEAD and single byte-range support; not the real service.
package com.drasaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves files from its folder by path, refusing paths that resolve outside it, and answers 503
 * for any prefix a test has marked as failing.
 */
public final class MediaStandIn {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("mpd", "application/dash+xml"),
            Map.entry("m3u8", "application/vnd.apple.mpegurl"),
            Map.entry("ts", "video/mp2t"),
            Map.entry("mp4", "video/mp4"),
            Map.entry("m4s", "video/iso.segment"),
            Map.entry("vtt", "text/vtt; charset=utf-8"),
            Map.entry("apk", "application/vnd.android.package-archive"));

    private final Path dir;
    /** Path prefixes a test has made fail with 503, as a stream host that is down. */
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    public MediaStandIn(Path dir) {
        this.dir = dir.toAbsolutePath().normalize();
    }

    public Path dir() {
        return dir;
    }

    /** The file for a path below /media/ ("subs/fr.vtt"), or null if it is not a file inside the media folder. */
    Path file(String relative) {
        Path f = dir.resolve(relative).normalize();
        return f.startsWith(dir) && Files.isRegularFile(f) ? f : null;
    }

    static String contentType(Path f) {
        String name = f.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }

    /** Test-only: files below [prefix] ("dash/") answer 503 until [restore]. */
    public void fail(String prefix) { failing.add(prefix); }

    public void restore(String prefix) { failing.remove(prefix); }

    void route(HttpExchange ex) throws Exception {
        Http.requireMethod(ex, "GET", "HEAD");
        if (failing.stream().anyMatch(Http.subPath(ex)::startsWith)) throw Http.error(503, "Hôte de flux indisponible.");
        Path f = file(Http.subPath(ex));
        if (f == null) throw Http.error(404, "Fichier introuvable.");
        serve(ex, f);
    }

    /** Sends the file, or the one byte range asked for with 206; a range past the end gives 416. */
    static void serve(HttpExchange ex, Path f) throws Exception {
        byte[] all = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the first range of a multi-range request is served; a multipart/byteranges reply is
        // never sent.
        Matcher m = range == null ? null : RANGE.matcher(range.split(",")[0].trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            Http.send(ex, 200, contentType(f), all);
            return;
        }
        long len = all.length;
        long start, end;
        if (m.group(1).isEmpty()) { // suffix range: the last N bytes
            start = Math.max(0, len - Long.parseLong(m.group(2)));
            end = len - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
        }
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            Http.send(ex, 416, contentType(f), new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(all, (int) start, part, 0, part.length);
        Http.send(ex, 206, contentType(f), part);
    }
}
