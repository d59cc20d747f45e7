// Stands in for the Firebase KTX entry object (com.google.firebase:firebase-common-ktx, not served here): the
// receiver of Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
