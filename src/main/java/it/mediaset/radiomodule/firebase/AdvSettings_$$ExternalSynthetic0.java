/*
 * Declares an empty public class with no fields or methods.
 */
package it.mediaset.radiomodule.firebase;

public class AdvSettings_$$ExternalSynthetic0 {
}
