package it.mediaset.virginradio.navigation

/**
 * A request to show a section: sectionId is one of the R.id.section* ids handled by
 * MainActivity.changeSection, data what that section is opened with (or null).
 */
data class NavigationCommand(val sectionId: Int, val data: Any?)
