package com.drasaren.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder
import com.drasaren.app.core.AppLog
import com.drasaren.app.data.remote.drasaren.RemoteLogSender
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class DrasarenApplication : Hilt_DrasarenApplication(), ImageLoaderFactory {
    @Inject lateinit var remoteLogSender: RemoteLogSender

    override fun onCreate() {
        super.onCreate()
        AppLog.remote = remoteLogSender
    }

    // Profile avatars are SVG images
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this).components { add(SvgDecoder.Factory()) }.build()
}
