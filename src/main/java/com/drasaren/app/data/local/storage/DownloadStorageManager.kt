package com.drasaren.app.data.local.storage

import android.content.Context
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class DownloadStorageManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    // OkHttp dédié au téléchargement avec timeouts safe
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Dossier racine interne : <filesDir>/downloads/
     * Jamais visible dans la galerie grâce au .nomedia
     */
    private val rootDownloadsDir: File by lazy {
        // Created on first access, along with its .nomedia marker; imagesDir and videosDir both go
        // through here.
        File(context.filesDir, "downloads").also { dir ->
            if (!dir.exists()) dir.mkdirs()
            ensureNoMedia(dir)
        }
    }

    val imagesDir: File by lazy {
        File(rootDownloadsDir, "images").also { dir ->
            if (!dir.exists()) dir.mkdirs()
            ensureNoMedia(dir)
        }
    }

    val videosDir: File by lazy {
        File(rootDownloadsDir, "videos").also { dir ->
            if (!dir.exists()) dir.mkdirs()
            ensureNoMedia(dir)
        }
    }

    /** Crée un fichier .nomedia vide pour empêcher la galerie d'indexer ce dossier */
    private fun ensureNoMedia(dir: File) {
        val noMedia = File(dir, ".nomedia")
        if (!noMedia.exists()) {
            // If the marker can't be created, the folder is still used as is.
            runCatching { noMedia.createNewFile() }
        }
    }

    /**
     * Télécharge une image en local et retourne son chemin absolu.
     */
    suspend fun saveImageLocally(imageUrl: String?, fileName: String): String? {
        if (imageUrl.isNullOrBlank()) return null
        // Network and file IO block, so they run on the IO dispatcher; return@withContext leaves
        // the block with its value.
        return withContext(Dispatchers.IO) {
            try {
                val targetFile = File(imagesDir, fileName)
                // A non-empty file already on disk counts as downloaded and no request is made.
                if (targetFile.exists() && targetFile.length() > 0) {
                    return@withContext targetFile.absolutePath
                }

                val request = Request.Builder()
                    .url(imageUrl)
                    .header("User-Agent", "Drasaren-Android")
                    .build()

                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext null
                    val body = response.body ?: return@withContext null
                    body.byteStream().use { input ->
                        FileOutputStream(targetFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    targetFile.absolutePath
                }
            } catch (_: Exception) {
                // A copy cut off mid-way is removed, so the next call fetches the image again
                // instead of taking the truncated file as complete.
                File(imagesDir, fileName).delete()
                null
            }
        }
    }

    /**
     * Télécharge un fichier de sous-titre en local.
     * Gère aussi les URL data: (base64 / URL-encoded).
     */
    suspend fun saveSubtitleLocally(
        subtitleUrl: String?,
        targetFolder: File,
        fileName: String
    ): String? {
        if (subtitleUrl.isNullOrBlank()) return null
        return withContext(Dispatchers.IO) {
            try {
                // The caller's folder may not exist yet.
                if (!targetFolder.exists()) targetFolder.mkdirs()
                val target = File(targetFolder, fileName)
                if (target.exists() && target.length() > 0) return@withContext target.absolutePath

                if (subtitleUrl.startsWith("data:")) {
                    // The header is everything before the first comma, e.g.
                    // "data:text/vtt;base64". With no comma, both header and payload are the whole
                    // string.
                    val header = subtitleUrl.substringBefore(',')
                    val payload = subtitleUrl.substringAfter(',')
                    // The "base64" marker is matched anywhere in the header, ignoring case.
                    val bytes = if (header.contains("base64", ignoreCase = true)) {
                        Base64.decode(payload, Base64.DEFAULT)
                    } else {
                        // Percent escapes are decoded and '+' becomes a space; Kotlin's
                        // toByteArray encodes as UTF-8.
                        URLDecoder.decode(payload, "UTF-8").toByteArray()
                    }
                    // An empty payload writes no file.
                    if (bytes.isEmpty()) return@withContext null
                    target.writeBytes(bytes)
                    return@withContext target.absolutePath
                }

                val request = Request.Builder()
                    .url(subtitleUrl)
                    .header("User-Agent", "Drasaren-Android")
                    .build()
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext null
                    val body = response.body ?: return@withContext null
                    body.byteStream().use { input ->
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                    return@withContext target.absolutePath
                }
            } catch (_: Exception) {
                // As for images: a truncated subtitle file is removed, not reused later.
                File(targetFolder, fileName).delete()
                null
            }
        }
    }

    /**
     * Retourne le fichier cible pour une vidéo d'un média donné.
     * @param mediaType "movie" ou "tv"
     * @param tmdbId ID TMDB du média
     * @param season numéro de saison (TV)
     * @param episode numéro d'épisode (TV)
     * @param extension extension du fichier ("mp4" ou "ts")
     */
    fun getVideoFile(
        mediaType: String,
        tmdbId: Int,
        season: Int = 1,
        episode: Int = 1,
        extension: String = "mp4"
    ): File {
        // The "<mediaType>_<tmdbId>" folder, e.g. "tv_42", holds video, HLS and subtitle data, so
        // deleteMediaFiles removes all of them.
        val mediaDir = File(videosDir, "${mediaType}_$tmdbId")
        if (!mediaDir.exists()) mediaDir.mkdirs()
        ensureNoMedia(mediaDir)
        // Only "tv" uses season and episode: tv 2/5 gives "s2_e5.mp4"; any other type gives
        // "movie.<ext>".
        val fileName = if (mediaType == "tv") {
            "s${season}_e${episode}.$extension"
        } else {
            "movie.$extension"
        }
        return File(mediaDir, fileName)
    }

    /**
     * Retourne le dossier HLS pour un épisode.
     */
    fun getHlsFolder(mediaType: String, tmdbId: Int, season: Int = 1, episode: Int = 1): File {
        val mediaDir = File(videosDir, "${mediaType}_$tmdbId")
        val folderName = if (mediaType == "tv") "s${season}_e${episode}" else "movie"
        val hlsDir = File(mediaDir, folderName)
        if (!hlsDir.exists()) hlsDir.mkdirs()
        ensureNoMedia(hlsDir)
        return hlsDir
    }

    /**
     * Dossier interne où sont stockés les sous-titres d'un média/épisode (jamais exposé en galerie).
     */
    fun getSubtitlesFolder(mediaType: String, tmdbId: Int, season: Int = 1, episode: Int = 1): File {
        val mediaDir = File(videosDir, "${mediaType}_$tmdbId")
        // The "_subs" suffix keeps this folder apart from the HLS folder of the same episode.
        val folderName = if (mediaType == "tv") "s${season}_e${episode}_subs" else "movie_subs"
        val subsDir = File(mediaDir, folderName)
        if (!subsDir.exists()) subsDir.mkdirs()
        ensureNoMedia(subsDir)
        return subsDir
    }

    /** Supprime un fichier local */
    fun deleteFile(path: String?) {
        if (path.isNullOrBlank()) return
        runCatching {
            val file = File(path)
            if (file.exists()) file.delete()
        }
    }

    /** Supprime tout le dossier d'un média (vidéos incluses) */
    fun deleteMediaFiles(mediaType: String, tmdbId: Int) {
        runCatching {
            val mediaDir = File(videosDir, "${mediaType}_$tmdbId")
            if (mediaDir.exists()) {
                mediaDir.deleteRecursively()
            }
        }
    }

    /** Supprime les fichiers d'un épisode spécifique */
    fun deleteEpisodeFile(seriesTmdbId: Int, season: Int, episode: Int) {
        runCatching {
            // MP4
            val mp4File = getVideoFile("tv", seriesTmdbId, season, episode, "mp4")
            if (mp4File.exists()) mp4File.delete()
            // TS
            val tsFile = getVideoFile("tv", seriesTmdbId, season, episode, "ts")
            if (tsFile.exists()) tsFile.delete()
            // Dossier HLS
            val hlsDir = getHlsFolder("tv", seriesTmdbId, season, episode)
            if (hlsDir.exists()) hlsDir.deleteRecursively()
            // Dossier sous-titres
            val subsDir = getSubtitlesFolder("tv", seriesTmdbId, season, episode)
            if (subsDir.exists()) subsDir.deleteRecursively()
        }
    }

    fun formatFileSize(bytes: Long): String {
        // Zero or negative sizes show as "0 Mo".
        if (bytes <= 0) return "0 Mo"
        val df = DecimalFormat("#.##")
        // Units are 1024-based: 1,572,864 bytes gives 1.5 Mo, 512 bytes gives 0.5 Ko. The decimal
        // separator follows the default locale.
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1.0 -> "${df.format(gb)} Go"
            mb >= 1.0 -> "${df.format(mb)} Mo"
            else -> "${df.format(kb)} Ko"
        }
    }
}
