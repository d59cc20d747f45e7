package it.mediaset.radiomodule.firebase

/**
 * Package-level, so files here that declare no TAG of their own use this one.
 */
const val TAG = "RadioMessagingService"
