/*
 * Gson factory that sends abstract types marked AutoGson to the adapter of their concrete
 * AutoValue_ class. Types without the marker are left to Gson's other factories.
 */
package it.mediaset.lab.sdk.internal;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import it.mediaset.lab.sdk.internal.annotation.AutoGson;

/**
 * Lets Gson read and write an {@link AutoGson} abstract type through its AutoValue_ class in the
 * same package (nested types are named with '_', as AutoValue does). JSON names are the
 * AutoValue_ field names.
 */
public class AutoValueAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(AutoGson.class)) {
            // Returning null tells Gson that this factory does not handle the type.
            return null;
        }
        String packageName = rawType.getPackage().getName();
        // Example: it.mediaset.lab.sdk.internal.auth.TokenData becomes TokenData, then
        // it.mediaset.lab.sdk.internal.auth.AutoValue_TokenData. A nested Outer$Inner becomes
        // AutoValue_Outer_Inner.
        String className = rawType.getName().substring(packageName.length() + 1).replace('$', '_');
        String autoValueName = packageName + ".AutoValue_" + className;
        try {
            return (TypeAdapter<T>) gson.getAdapter(Class.forName(autoValueName));
        } catch (ClassNotFoundException e) {
            // A marked type with no matching class makes the Gson adapter lookup fail with an
            // unchecked exception.
            throw new RuntimeException("Could not load AutoValue type " + autoValueName, e);
        }
    }
}
