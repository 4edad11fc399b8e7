// Stand-in for Firebase Analytics ktx (com.google.firebase.analytics.ktx), which no registry serves here.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/** The process's FirebaseAnalytics (the stand-in needs no context). */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)
