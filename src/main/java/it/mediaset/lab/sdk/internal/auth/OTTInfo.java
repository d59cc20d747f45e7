/*
 * Gson-annotated value type describing a user's active payment method, PIN flag, current persona
 * with its id, the list of personas and the synthetic user info. Instances are made through the
 * builder, or copied and changed with toBuilder.
 */
package it.mediaset.lab.sdk.internal.auth;

import it.mediaset.lab.sdk.internal.Personas;
import it.mediaset.lab.sdk.internal.SyntheticUserInfo;
import it.mediaset.lab.sdk.internal.annotation.AutoGson;

import java.util.List;

@AutoGson
public abstract class OTTInfo {

    public abstract String activePaymMethod();

    public abstract boolean pinEnabled();

    public abstract Personas persona();

    public abstract String personaId();

    public abstract List<Personas> personasList();

    public abstract SyntheticUserInfo syntheticUserInfo();

    public abstract Builder toBuilder();

    public static Builder builder() {
        // The builder starts with pinEnabled set to false, so callers that never set the flag get
        // false; no other property gets a preset value.
        return new AutoValue_OTTInfo.Builder().pinEnabled(false);
    }

    public abstract static class Builder {

        public abstract Builder activePaymMethod(String value);

        public abstract Builder pinEnabled(boolean value);

        public abstract Builder persona(Personas value);

        public abstract Builder personaId(String value);

        public abstract Builder personasList(List<Personas> value);

        public abstract Builder syntheticUserInfo(SyntheticUserInfo value);

        public abstract OTTInfo build();
    }
}
