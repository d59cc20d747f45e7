/*
 * Reflection-based validation shared by config subclasses: checkRequiredFields walks the concrete
 * class's own fields and reports which required ones are null.
 */
package it.mediaset.lab.sdk.internal;

import it.mediaset.lab.sdk.RegistrationStatus;
import it.mediaset.lab.sdk.internal.annotation.Required;
import it.mediaset.lab.sdk.internal.annotation.StrictClass;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the kit configs. A config class marked {@link StrictClass} is accepted only when all its
 * {@link Required} fields are set.
 */
public abstract class RTILabBaseKitConfig {

    /**
     * @return success, or failure with the names of the required fields left null
     */
    public RegistrationStatus checkRequiredFields() {
        List<String> missingFields = new ArrayList<>();
        // Without the class marker no field is checked, so the result is always success with an
        // empty list.
        if (getClass().isAnnotationPresent(StrictClass.class)) {
            // getDeclaredFields returns only the fields declared in the runtime class itself, so
            // required fields inherited from a superclass are not checked.
            for (Field field : getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(Required.class)) {
                    field.setAccessible(true);
                    try {
                        if (field.get(this) == null) {
                            missingFields.add(field.getName());
                        }
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is reported as missing instead of failing
                        // the whole check.
                        missingFields.add(field.getName());
                    }
                }
            }
        }
        // Example: with two required fields of which one is null, the result is failure listing
        // just that field's name.
        return RegistrationStatus.create(missingFields.isEmpty(), missingFields);
    }
}
