// Stand-in for Firebase core KTX (com.google.firebase:firebase-common-ktx), which no registry serves.
package com.google.firebase.ktx

/** Receiver of the Firebase KTX extension properties, such as Firebase.analytics. */
object Firebase
