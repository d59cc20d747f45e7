/*
 * Reasons a token check can report as invalid, passed to TokenCheckResult.invalid and kept in
 * TokenInvalidError.
 */
package it.mediaset.lab.sdk.internal.auth;

public enum TokenInvalidReason {
    MISSING_TOKEN_DATA,
    EXPIRED,
    INVALID_CLIENT_ID,
    MISSING_BE_TOKEN,
    MISSING_SID,
    MISSING_PERSONA_ID,
    MISSING_PERSONA,
    EMPTY_PERSONAS_LIST,
    UNKNOWN
}
