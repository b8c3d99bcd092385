package com.drasaren.app.data.local

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private val Context.sessionDataStore by preferencesDataStore(name = "drasaren_session")
