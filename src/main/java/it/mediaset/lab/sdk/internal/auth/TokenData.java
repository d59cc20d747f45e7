/*
 * Gson-annotated value type for the backend session: sid, the BE, admin BE and CA tokens, the BE
 * token duration, and the persona id, persona and persona list. It is created with the builder, or
 * copied and changed with toBuilder. The three persona accessors are package-private. The token
 * storage rebuilds one only when both sid and beToken were stored.
 */
package it.mediaset.lab.sdk.internal.auth;

import it.mediaset.lab.sdk.internal.Personas;
import it.mediaset.lab.sdk.internal.annotation.AutoGson;

import java.util.List;

@AutoGson
public abstract class TokenData {

    public abstract String sid();

    public abstract String beToken();

    public abstract String adminBeToken();

    public abstract String caToken();

    public abstract Long beTokenDuration();

    abstract String personaId();

    abstract Personas persona();

    abstract List<Personas> personas();

    public abstract Builder toBuilder();

    /**
     * Unlike the OTTInfo builder, this builder sets no default for any property.
     */
    public static Builder builder() {
        return new AutoValue_TokenData.Builder();
    }

    public abstract static class Builder {

        public abstract Builder sid(String value);

        public abstract Builder beToken(String value);

        public abstract Builder adminBeToken(String value);

        public abstract Builder caToken(String value);

        public abstract Builder beTokenDuration(Long value);

        public abstract Builder personaId(String value);

        public abstract Builder persona(Personas value);

        public abstract Builder personas(List<Personas> value);

        public abstract TokenData build();
    }
}
