// Stands in for the TMDB image host (/img/t/p/<size>/<file>) and the DiceBear avatar service
// (/avatars/9.x/<style>/svg?seed=&backgroundColor=). Plain placeholders made in code, not the real services:
// a PNG with one solid shape coloured from the file name, and an SVG with one circle coloured from the seed.
package com.drasaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Draws a cached PNG per image file name and an SVG per avatar request, so the same name always
 * gives the same picture.
 */
public final class ImageStandIn {
    private static final Pattern HEX = Pattern.compile("[0-9a-fA-F]{6}|[0-9a-fA-F]{3}");
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    /** /img/t/p/{size}/{file}: backdrops and stills ("b_", "s_") are 300x170, everything else a 200x300 poster. */
    void images(HttpExchange ex) throws Exception {
        Http.requireMethod(ex, "GET", "HEAD");
        String[] p = Http.subPath(ex).split("/");
        if (p.length != 4 || !p[0].equals("t") || !p[1].equals("p") || p[3].isEmpty()) throw Http.error(404, "Image introuvable.");
        String file = p[3];
        boolean wide = file.startsWith("b_") || file.startsWith("s_");
        // The size segment p[2] is ignored, so every size gives the same PNG, whereas TMDB serves
        // the stored image scaled to the size asked for.
        byte[] png = cache.computeIfAbsent(file, f -> png(f, wide ? 300 : 200, wide ? 170 : 300));
        ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
        Http.send(ex, 200, "image/png", png);
    }

    /** /avatars/9.x/{style}/svg?seed=..&backgroundColor=..: the given background and one circle from the seed. */
    void avatars(HttpExchange ex) throws Exception {
        Http.requireMethod(ex, "GET", "HEAD");
        if (!Http.subPath(ex).endsWith("/svg")) throw Http.error(404, "Avatar introuvable.");
        Map<String, String> q = Http.query(ex);
        // Only the first colour of a comma list is used, whereas DiceBear picks one of the listed
        // colours from the seed.
        String bg = q.getOrDefault("backgroundColor", "").split(",")[0];
        if (!HEX.matcher(bg).matches()) bg = "d1d4f9";
        Color c = colour(q.getOrDefault("seed", ""), 0.65f, 0.85f);
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"128\" height=\"128\" viewBox=\"0 0 128 128\">"
                + "<rect width=\"128\" height=\"128\" fill=\"#" + bg + "\"/>"
                + String.format("<circle cx=\"64\" cy=\"64\" r=\"40\" fill=\"#%06x\"/></svg>", c.getRGB() & 0xffffff);
        Http.send(ex, 200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour(name, 0.35f, 0.22f));
        g.fillRect(0, 0, w, h);
        g.setColor(colour(name, 0.7f, 0.9f));
        int d = Math.min(w, h) * 3 / 5;
        if ((name.hashCode() & 1) == 0) g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        else g.fillRect((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A colour whose hue comes from the text's hash, so different names look different. */
    private static Color colour(String text, float saturation, float brightness) {
        int h = text.hashCode() * 0x9E3779B1;
        return Color.getHSBColor(((h >>> 8) % 360) / 360f, saturation, brightness);
    }
}
