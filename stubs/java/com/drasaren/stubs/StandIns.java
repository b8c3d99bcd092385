// Starts the stand-ins for the app's four outside parties on one JDK HttpServer bound to 127.0.0.1:
// /clerk/ (Clerk sign-in), /api/ + /subscription (the app's API), /tmdb/3/ (the catalogue), /img/ and /avatars/
// (art), /media/ (streams, subtitles, update file). Plain stand-ins for tests and local runs, not the real services.
// Files are read from the stubs folder: system property stubs.dir, default "stubs" against the working directory.
package com.drasaren.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIns {
    /** One instance per class loader (each Robolectric sandbox loads its own copy of this class). */
    private static StandIns instance;

    private final HttpServer server;
    private final String baseUrl;
    private final ClerkStandIn clerk;
    private final ApiStandIn api;
    private final CatalogueStandIn catalogue;
    private final MediaStandIn media;

    private StandIns(int port) throws IOException {
        Path dir = Path.of(System.getProperty("stubs.dir", "stubs")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        clerk = new ClerkStandIn();
        catalogue = new CatalogueStandIn(dir.resolve("data/catalogue.json"));
        media = new MediaStandIn(dir.resolve("media"));
        api = new ApiStandIn(baseUrl, clerk, catalogue, media);
        ImageStandIn images = new ImageStandIn();

        server.createContext("/clerk/", Http.handler(clerk::route));
        server.createContext("/api/", Http.handler(api::route));
        server.createContext("/subscription", Http.handler(api::subscriptionPage));
        server.createContext("/tmdb/3/", Http.handler(catalogue::route));
        server.createContext("/img/", Http.handler(images::images));
        server.createContext("/avatars/", Http.handler(images::avatars));
        server.createContext("/media/", Http.handler(media::route));
        server.createContext("/", Http.handler(ex -> { throw Http.error(404, "Chemin inconnu."); }));
        ExecutorService pool = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "stand-ins");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        // The server's dispatcher thread inherits daemon status from the thread that starts it, so a test JVM
        // can still exit while the stand-ins run.
        Thread starter = new Thread(server::start, "stand-ins-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the stand-ins once on a free port and (re)sets System property drasaren.server to the base URL. */
    public static synchronized StandIns start() {
        if (instance == null) {
            try {
                instance = new StandIns(0);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        System.setProperty("drasaren.server", instance.baseUrl);
        return instance;
    }

    /** "http://127.0.0.1:<port>/"; the parties live below it (clerk/, api/, tmdb/3/, img/t/p/, avatars/, media/). */
    public String baseUrl() { return baseUrl; }

    public ClerkStandIn clerk() { return clerk; }

    public ApiStandIn api() { return api; }

    public CatalogueStandIn catalogue() { return catalogue; }

    public MediaStandIn media() { return media; }

    /** For manual use: starts on the port given as first argument (default 0 = free port) and prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        synchronized (StandIns.class) {
            instance = new StandIns(port);
        }
        System.setProperty("drasaren.server", instance.baseUrl);
        System.out.println(instance.baseUrl);
        Thread.currentThread().join();
    }
}
