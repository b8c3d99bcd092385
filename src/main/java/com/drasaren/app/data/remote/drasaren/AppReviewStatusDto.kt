package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// `{reviewed:true|false}` — app review status.
data class AppReviewStatusDto(@SerializedName("reviewed") val reviewed: Boolean?)
