package com.drasaren.app

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.drasaren.app.data.local.storage.DownloadStorageManager
import com.drasaren.app.data.local.storage.StreamDownloader
import com.drasaren.app.download.DownloadForegroundService
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/** P15 download, P16 manage downloads, P17 offline detail + offline play, P18 offline overlay. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest : AppTest() {

    /**
     * Root of the downloaded videos, one folder per title such as movie_1001 or tv_2002.
     */
    private val videos get() = File(context.filesDir, "downloads/videos")

    @Test fun aFilmDownloadsFromItsSourceSheetInTheForegroundServiceAndNotifiesWhenDone() {
        val email = "telechargement@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Le Dernier Convoi")
        click("Télécharger", substring = false)
        waitForText("Choisir une source")
        // The sheet marks one source as recommended once its sources have loaded.
        waitForText("Recommandé")
        // the HLS source: its master playlist's 66.9 kb/s over the film's 118 min
        waitForText("720p · VF · ≈ 56 Mo")
        // The first server offers the DASH source, read below from its init and segment files.
        click("Serveur 1")
        // A whole download can take a while in a full run, hence the longer timeout.
        waitForText("Téléchargé sur cet appareil", timeoutMs = 30_000)

        // the repository started its foreground service and posted the completed notification
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedService
        // The next started service is the repository's foreground download service.
        assertEquals(DownloadForegroundService::class.java.name, started.component?.className)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Polls up to 5 s for the notification under the id the completed download is posted with.
        compose.waitUntil(5_000) { notifications.getNotification(41002) != null }
        val done = notifications.getNotification(41002)
        assertEquals("Téléchargement terminé", done.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Le Dernier Convoi", done.extras.getString(Notification.EXTRA_TEXT))
        // DASH is fetched segment by segment, then played through a local HLS playlist
        val folder = File(videos, "movie_1001").walkTopDown().first { it.name == "playlist.m3u8" }.parentFile!!
        // The video init file and the first audio segment both have content, so both tracks were
        // fetched.
        assertTrue(File(folder, "v_init.mp4").length() > 0 && File(folder, "a_00001.m4s").length() > 0)
    }

    @Test fun anEpisodeDownloadIsPausedResumedAndAnotherCancelled() {
        val email = "pause@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        // A series, whose episodes each have their own download button.
        openFromSearch("La Voie du Renard")

        // HLS for episode 1; the API stand-in is held busy so the download waits on its source
        episodeDownload(0)
        synchronized(standIns.api()) {
            click("Serveur 2")
            waitFor(hasContentDescription("Mettre en pause"))
            compose.onNode(hasContentDescription("Mettre en pause")).performClick()
            waitForText("Téléchargement en pause")
        }
        // the foreground service shows its notification while the download lasts
        val service = Robolectric.buildService(DownloadForegroundService::class.java).create().startCommand(0, 1).get()
        assertEquals("Téléchargement en cours",
            shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        // the pause holds across screens: the downloads tab resumes it
        androidx.test.espresso.Espresso.pressBack()
        // The downloads tab lists the paused episode.
        click("Téléchargements", substring = false)
        waitForText("En pause")
        compose.onNode(hasContentDescription("Reprendre le téléchargement")).performClick()
        // The series line counts one episode once the resumed download completes, which can take
        // up to 30 s.
        waitForText("Série · 1 épisode", timeoutMs = 30_000)
        val hls = File(videos, "tv_2002").walkTopDown().first { it.name == "playlist.m3u8" }.parentFile!!
        // HLS segments are saved as numbered .ts files.
        assertTrue(File(hls, "seg_00001.ts").length() > 0)

        // episode 2 is cancelled while it waits: nothing of it stays
        androidx.test.espresso.Espresso.pressBack()
        // Opens the series again to start the second episode.
        openFromSearch("La Voie du Renard")
        episodeDownload(1)
        synchronized(standIns.api()) {
            // Cancelled under the same hold, so the episode never leaves its waiting state.
            click("Serveur 1")
            waitFor(hasContentDescription("Annuler le téléchargement"))
            compose.onNode(hasContentDescription("Annuler le téléchargement")).performClick()
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasContentDescription("Annuler le téléchargement")).fetchSemanticsNodes().isEmpty()
            }
        }
        // The cancelled episode is again among those with a download button; the season then shows
        // two of them.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Télécharger l'épisode")).fetchSemanticsNodes().size == 2 }
        // No file named for the second episode remains under the series' folder.
        assertFalse(File(videos, "tv_2002").walkTopDown().any { "s1_e2" in it.name })
    }

    @Test fun theDownloadsTabListsPlaysOfflineAndDeletesAFilmAndASeries() {
        val email = "hors-ligne@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Tambours de Minuit")
        click("Télécharger", substring = false)
        // The third server gives this film as one progressive MP4 file.
        click("Serveur 3") // the progressive MP4 file
        waitForText("Téléchargé sur cet appareil", timeoutMs = 30_000)
        androidx.test.espresso.Espresso.pressBack()
        openFromSearch("District Zéro")
        episodeDownload(0)
        // The series episode goes through DASH instead.
        click("Serveur 1") // DASH
        // An episode's delete button appears once its download is complete.
        waitFor(hasContentDescription("Supprimer l'épisode"), 30_000)
        androidx.test.espresso.Espresso.pressBack()

        click("Téléchargements", substring = false)
        // The tab shows storage use once it lists downloads.
        waitForText("Espace utilisé")
        // the 13.24 Ko MP4 file and about 13.8 Ko of DASH segments (the decimal mark follows the locale)
        waitForText("Film · 13")
        waitForText("Série · 1 épisode · 13")
        // The total of both downloads, with either decimal mark.
        waitFor(hasText("27.08 Ko") or hasText("27,08 Ko"))
        // The MP4 is stored as a single file of 13,560 bytes.
        assertEquals(13_560L, File(videos, "movie_1007").walkTopDown().single { it.extension == "mp4" }.length())

        // the series opens on its offline detail, which adds a second episode
        click("District Zéro")
        // Opens the series' offline detail from the downloads tab.
        waitForText("1. Mutation")
        click("2. Le témoin")
        // The second episode is fetched over HLS from the second server.
        click("Serveur 2")
        // Two delete buttons mean both episodes are now on the device.
        compose.waitUntil(30_000) { compose.onAllNodes(hasContentDescription("Supprimer l'épisode")).fetchSemanticsNodes().size == 2 }

        // the account lapses and the stream host is down: what plays now comes from the device
        standIns.api().setPaid(email, false)
        standIns.media().fail("")
        try {
            click("1. Mutation")
            // The downloaded episode plays with the account unpaid and the host down.
            waitForPlayback()
            androidx.test.espresso.Espresso.pressBack()
            // Two back presses return from the player through the detail to the downloads tab.
            androidx.test.espresso.Espresso.pressBack()
            click("Tambours de Minuit")
            // The downloaded film plays likewise.
            waitForPlayback()
            androidx.test.espresso.Espresso.pressBack()
        } finally {
            standIns.media().restore("")
        }

        // deleting frees the files
        compose.onNode(hasContentDescription("Supprimer le film")).performClick()
        // Deletion waits for this confirmation.
        click("Oui, supprimer")
        compose.onNode(hasContentDescription("Supprimer la série")).performClick()
        click("Oui, supprimer")
        waitForText("Aucun téléchargement")
        // After deleting, the film's folder is gone as well as its entry.
        assertFalse(File(videos, "movie_1007").exists())
        // The series folder goes too, both episodes with it.
        assertFalse(File(videos, "tv_2004").exists())
    }

    @Test fun anEpisodeWhoseSourceFailsIsMarkedFailed() {
        val email = "echec@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Battements de Séoul")
        episodeDownload(0)
        // the account lapses once the sources are listed: every attempt meets 403 PREMIUM_REQUIRED
        standIns.api().setPaid(email, false)
        // The download is queued from the sheet listed while the account was still paid.
        click("Serveur 1")
        waitFor(hasContentDescription("Annuler le téléchargement"))
        // Leaves the detail while the download is still trying.
        androidx.test.espresso.Espresso.pressBack()
        click("Téléchargements", substring = false)
        click("Battements de Séoul")
        waitForText("1. Premier rendez-vous")
        // The episode ends in the failed state with a retry label.
        waitForText("Échec — réessayer", timeoutMs = 30_000)
    }

    @Test fun withoutNetworkTheAppStartsOnDownloadsAndTheOverlayLeadsBackThere() {
        signInWithProfile("sans-reseau@exemple.fr")
        standIns.api().setPaid("sans-reseau@exemple.fr", true)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // With no active network before launch, the app opens on downloads.
        connectivity.setActiveNetworkInfo(null)
        launchPhone()
        waitForText("Aucun téléchargement")

        click("Accueil", substring = false)
        // Home shows the offline overlay instead of its content.
        waitForText("Pas de connexion Internet")
        click("Réessayer")
        // Retrying while still offline keeps the overlay.
        waitForText("Pas de connexion Internet")
        // The overlay's own button leads back to downloads.
        click("Accéder à mes téléchargements")
        waitForText("Aucun téléchargement")

        // the network comes back: home opens without the overlay
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Sets the active network and also calls every registered callback's onAvailable, so the
        // app hears of the change either way.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        click("Accueil", substring = false)
        compose.waitForIdle()
        // Home shows no overlay now.
        assertTrue(compose.onAllNodes(hasText("Pas de connexion Internet")).fetchSemanticsNodes().isEmpty())
    }

    /**
     * The redirects answer 302 with no body (length -1), so the downloader must follow Location
     * both for the master playlist and for the media playlist.
     */
    @Test fun anHlsStreamIsReadFromWhereItsUrlsRedirectWithItsInitSegment() = withHost(
        "/go/film" to { ex -> ex.responseHeaders.add("Location", "/hls/film/playlist.m3u8"); ex.sendResponseHeaders(302, -1) },
        "/hls/film/playlist.m3u8" to answer("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000\nv.m3u8\n"),
        "/hls/film/v.m3u8" to { ex -> ex.responseHeaders.add("Location", "/hls/film/v/index.m3u8"); ex.sendResponseHeaders(302, -1) },
        "/hls/film/v/index.m3u8" to answer("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MAP:URI=\"init.mp4\"\n" +
            "#EXTINF:2.0,\nseg1.m4s\n#EXTINF:2.0,\nseg2.m4s\n#EXT-X-ENDLIST\n"),
        "/hls/film/v/init.mp4" to answer("init"),
        "/hls/film/v/seg1.m4s" to answer("one"),
        "/hls/film/v/seg2.m4s" to answer("two"),
    ) { base ->
        val downloaded = runBlocking {
            // Downloads through the redirecting entry path as a movie with id 9001, ignoring
            // progress.
            StreamDownloader(DownloadStorageManager(context)).downloadStream("$base/go/film", "movie", 9001) {}
        }
        // The download's local path is the rewritten playlist.
        val playlist = File(downloaded.getOrThrow().localFilePath)
        // the relative URIs resolve against each playlist's own place, and the init segment is kept beside the segments
        assertTrue(playlist.readText().contains("#EXT-X-MAP:URI=\"init_00.mp4\""))
        // The init segment is saved under its new name beside the segments, with the served
        // content.
        assertEquals("init", File(playlist.parentFile, "init_00.mp4").readText())
        // Segments are renumbered from zero: seg1.m4s becomes seg_00000.ts and seg2.m4s becomes
        // seg_00001.ts, which holds "two".
        assertEquals("two", File(playlist.parentFile, "seg_00001.ts").readText())
    }

    @Test fun anImageOrSubtitleCutOffMidwayIsFetchedAgain() {
        // Counts answers per path, so each file is cut short only on its first request.
        val served = mutableMapOf<String, Int>()
        // each file's first answer stops after its first bytes, as a connection that drops
        val once: (String) -> (HttpExchange) -> Unit = { text ->
            { ex ->
                val first = served.merge(ex.requestURI.path, 1, Int::plus) == 1
                // The header announces the full length while the first body sends only two bytes,
                // so the client sees a truncated answer.
                ex.sendResponseHeaders(200, text.length.toLong())
                ex.responseBody.write(text.toByteArray().copyOf(if (first) 2 else text.length))
                ex.close()
            }
        }
        withHost("/poster.png" to once("poster"), "/vf.vtt" to once("WEBVTT")) { base ->
            val storage = DownloadStorageManager(context)
            val folder = File(context.filesDir, "subtitles")
            runBlocking {
                // A cut-off first fetch gives no file path.
                assertNull(storage.saveImageLocally("$base/poster.png", "poster_9002.png"))
                // The second fetch gets the whole image and saves it.
                assertEquals("poster", File(storage.saveImageLocally("$base/poster.png", "poster_9002.png")!!).readText())
                // Subtitles behave the same: null on the cut-off answer, the full file on the next
                // try.
                assertNull(storage.saveSubtitleLocally("$base/vf.vtt", folder, "vf.vtt"))
                assertEquals("WEBVTT", File(storage.saveSubtitleLocally("$base/vf.vtt", folder, "vf.vtt")!!).readText())
            }
        }
    }

    /**
     * Answers with the given text as raw bytes, announcing its exact length.
     */
    private fun answer(text: String): (HttpExchange) -> Unit = { ex ->
        ex.responseHeaders.add("Content-Type", "application/octet-stream")
        ex.sendResponseHeaders(200, text.length.toLong())
        ex.responseBody.use { it.write(text.toByteArray()) }
    }

    /** Runs [block] against a small local host that answers [routes] (path to handler), given its base URL. */
    private fun withHost(vararg routes: Pair<String, (HttpExchange) -> Unit>, block: (String) -> Unit) {
        // Port 0 lets the system pick a free port, read back from the host's address.
        val host = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A handler error is swallowed and the exchange always closed, so the client sees an ended
        // answer rather than a hung one.
        routes.forEach { (path, handle) -> host.createContext(path) { ex -> runCatching { handle(ex) }; runCatching { ex.close() } } }
        host.start()
        try {
            // The base URL has no trailing slash, so callers append paths that begin with '/'.
            block("http://127.0.0.1:${host.address.port}")
        } finally {
            // Stopped at once in finally, freeing the port even when the block fails.
            host.stop(0)
        }
    }

    /** Opens the source sheet of the [index]th not yet downloaded episode of the detail's season. */
    private fun episodeDownload(index: Int) {
        waitFor(hasContentDescription("Télécharger l'épisode"))
        // The index counts only episodes that still show a download button, so downloaded ones
        // shift it.
        compose.onAllNodes(hasContentDescription("Télécharger l'épisode"))[index].performClick()
        // The second server's entry appearing means the source sheet has loaded.
        waitForText("Serveur 2")
    }
}
