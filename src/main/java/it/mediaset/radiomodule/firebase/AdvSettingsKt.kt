@file:JvmName("AdvSettingsKt")

package it.mediaset.radiomodule.firebase

const val HOME_ADUNIT_KEY = "dfp.adunit.home"
const val OTHER_ADUNIT_KEY = "dfp.adunit.other"
