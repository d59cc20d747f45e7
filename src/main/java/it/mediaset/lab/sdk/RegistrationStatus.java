/*
 * Immutable registration-check result holding a success flag and the missing field names.
 * AutoValue generates the class, and it rejects a null list.
 */
package it.mediaset.lab.sdk;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class RegistrationStatus {
    public static RegistrationStatus create(boolean success, List<String> missingFields) {
        return new AutoValue_RegistrationStatus(success, missingFields);
    }

    public abstract boolean success();
    public abstract List<String> missingFields();
}
