/*
 * Declares the tag string naming the time picker fragment.
 */
package it.mediaset.virginradio.fragments

const val TIME_PICKER_TAG = "TimePickerFragment"
