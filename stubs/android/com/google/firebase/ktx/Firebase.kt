// Stand-in for Firebase common ktx (com.google.firebase.ktx), which no registry serves here.
package com.google.firebase.ktx

/** Receiver of the Firebase ktx extensions, such as Firebase.analytics. */
object Firebase
