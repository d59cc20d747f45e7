/*
 * Wrapper that dettaglioProgramma parses, holding the programma list.
 */
package it.mediaset.radiomodule.api

data class DettaglioProgrammaResponse(val programma: List<DettaglioProgramma>)
