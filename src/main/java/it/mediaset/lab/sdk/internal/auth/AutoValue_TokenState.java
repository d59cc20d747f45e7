/*
 * Immutable value holding a client id, a user UID and optional token data. The accessors return
 * the stored fields. Equality and hashing cover all three fields, so two states match when each
 * field is equal or both are null.
 */
package it.mediaset.lab.sdk.internal.auth;

final class AutoValue_TokenState extends TokenState {

    private final String clientId;
    private final String userUID;
    private final TokenData tokenData;

    AutoValue_TokenState(
            final String clientId,
            final String userUID,
            final TokenData tokenData) {
        this.clientId = clientId;
        this.userUID = userUID;
        this.tokenData = tokenData;
    }

    @Override
    public String clientId() {
        return clientId;
    }

    @Override
    public String userUID() {
        return userUID;
    }

    @Override
    public TokenData tokenData() {
        return tokenData;
    }

    @Override
    public String toString() {
        return "TokenState{"
            + "clientId=" + clientId() + ", "
            + "userUID=" + userUID() + ", "
            + "tokenData=" + tokenData()
        + "}";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // The other object is read through its accessors, so any TokenState, not only this class,
        // compares equal when its three values match.
        if (o instanceof TokenState) {
            final TokenState that = (TokenState) o;
            return (this.clientId == null ? that.clientId() == null : this.clientId.equals(that.clientId()))
                && (this.userUID == null ? that.userUID() == null : this.userUID.equals(that.userUID()))
                && (this.tokenData == null ? that.tokenData() == null : this.tokenData.equals(that.tokenData()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, with 0 used
        // for null. Overflow simply wraps, and the field order affects the result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.clientId == null ? 0 : this.clientId.hashCode();
        h$ *= 1000003;
        h$ ^= this.userUID == null ? 0 : this.userUID.hashCode();
        h$ *= 1000003;
        h$ ^= this.tokenData == null ? 0 : this.tokenData.hashCode();
        return h$;
    }
}
