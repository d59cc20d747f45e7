/*
 * Persists a TokenState as flat keys in a named private SharedPreferences file and exposes it as a
 * cached stream. readValue loads the stored state into a BehaviorSubject on the first subscription
 * and afterwards only replays that subject. save writes or removes the keys, then pushes the new
 * state into the same subject, so readers see it without rereading the file. The persona and the
 * personas list are stored as JSON strings through a Gson that has the AutoValue adapter factory
 * registered. Reads and writes lock on the instance, and the preferences handle is created lazily
 * once.
 */
package it.mediaset.lab.sdk.internal.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import it.mediaset.lab.sdk.Optional;
import it.mediaset.lab.sdk.SdkUtils;
import it.mediaset.lab.sdk.internal.AutoValueAdapterFactory;
import it.mediaset.lab.sdk.internal.Personas;
import it.mediaset.lab.sdk.internal.Util;

import java.util.List;

class SharedPrefsTokenStateStorage implements UserStateStorage<TokenState> {

    /**
     * Holds the latest state. An empty Optional means nothing is stored, and the subject has no
     * value at all until the first read or save.
     */
    final BehaviorSubject<Optional<TokenState>> tokenStateSubject = BehaviorSubject.create();

    /**
     * Reading, writing and clearing must all use this same set of keys; the clear branch of save
     * removes each of the ten.
     */
    static final String CLIENT_ID_KEY = "clientId";
    static final String USER_UID_KEY = "userUID";
    static final String SID_KEY = "sid";
    static final String BE_TOKEN_KEY = "beToken";
    static final String ADMIN_BE_TOKEN_KEY = "adminBeToken";
    static final String BE_TOKEN_DURATION_KEY = "beTokenDuration";
    static final String PERSONA_KEY = "persona";
    static final String PERSONA_ID_KEY = "personaId";
    static final String PERSONAS_KEY = "personas";
    static final String CA_TOKEN_KEY = "caToken";

    final Context context;
    final String name;
    final Gson gson;
    /**
     * Volatile so the double-checked initialisation in getSharedPreferences publishes the handle
     * to other threads.
     */
    volatile SharedPreferences sharedPreferences;

    SharedPrefsTokenStateStorage(final Context context, final String name) {
        this.context = context;
        this.name = name;
        this.gson = new GsonBuilder()
            .registerTypeAdapterFactory(new AutoValueAdapterFactory()).create();
    }

    @Override
    public Observable<Optional<TokenState>> readValue() {
        // Deferred so that preferences are read when a subscriber arrives, not when readValue is
        // called. The check runs under the same lock as save, so concurrent first readers load
        // only once, and a state already saved is never replaced by a file read.
        return Observable.defer(() -> {
            synchronized (SharedPrefsTokenStateStorage.this) {
                if (!tokenStateSubject.hasValue()) {
                    tokenStateSubject.onNext(Optional.ofNullable(readStateFromPrefs()));
                }
            }
            return tokenStateSubject;
        });
    }

    @Override
    public Completable save(final TokenState state) {
        // Nothing is written until the Completable is subscribed.
        return Completable.create(emitter -> {
            try {
                synchronized (SharedPrefsTokenStateStorage.this) {
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    // A null state removes every key, so the next fresh read finds neither id and
                    // yields an empty Optional.
                    if (state == null) {
                        edit = edit.remove(CLIENT_ID_KEY).remove(USER_UID_KEY).remove(SID_KEY)
                            .remove(BE_TOKEN_KEY).remove(ADMIN_BE_TOKEN_KEY)
                            .remove(BE_TOKEN_DURATION_KEY).remove(PERSONA_ID_KEY)
                            .remove(PERSONA_KEY).remove(PERSONAS_KEY).remove(CA_TOKEN_KEY);
                    } else {
                        edit = edit.putString(CLIENT_ID_KEY, state.clientId())
                            .putString(USER_UID_KEY, state.userUID());
                        // Without token data only the two identifiers are written, and token keys
                        // from an earlier save are removed.
                        if (state.tokenData() != null) {

                            // When the persona is missing, null is written; SharedPreferences
                            // treats putString with null as a removal of that key.
                            String personaJson = null;
                            if (state.tokenData().persona() != null) {
                                personaJson = gson.toJson(state.tokenData().persona());
                            }
                            String personasJson = null;
                            if (state.tokenData().personas() != null) {
                                personasJson = gson.toJson(state.tokenData().personas(), new TypeToken<List<Personas>>(){}.getType());
                            }

                            edit = edit.putString(SID_KEY, state.tokenData().sid())
                                .putString(BE_TOKEN_KEY, state.tokenData().beToken())
                                .putString(ADMIN_BE_TOKEN_KEY, state.tokenData().adminBeToken())
                                .putString(CA_TOKEN_KEY, state.tokenData().caToken())
                                .putLong(BE_TOKEN_DURATION_KEY, Util.getLong(state.tokenData().beTokenDuration()))
                                .putString(PERSONA_ID_KEY, state.tokenData().personaId())
                                .putString(PERSONA_KEY, personaJson)
                                .putString(PERSONAS_KEY, personasJson);
                        } else {
                            edit = edit.remove(SID_KEY).remove(BE_TOKEN_KEY).remove(ADMIN_BE_TOKEN_KEY)
                                .remove(BE_TOKEN_DURATION_KEY).remove(PERSONA_ID_KEY)
                                .remove(PERSONA_KEY).remove(PERSONAS_KEY).remove(CA_TOKEN_KEY);
                        }
                    }
                    // apply writes to disk asynchronously, but the subject is updated right away,
                    // so readers see the new state before the write has finished.
                    edit.apply();
                    tokenStateSubject.onNext(Optional.ofNullable(state));
                }
                emitter.onComplete();
            } catch (Exception e) {
                // tryOnError delivers the failure only if the subscriber is still there, instead
                // of passing it to the global error handler.
                emitter.tryOnError(e);
            }
        });
    }

    private TokenState readStateFromPrefs() {
        final SharedPreferences prefs = getSharedPreferences();
        final String clientId = prefs.getString(CLIENT_ID_KEY, null);
        final String userUID = prefs.getString(USER_UID_KEY, null);
        // A state is returned when at least one of the two ids exists; for example, a stored
        // userUID with no clientId gives a state whose clientId is null.
        if (clientId == null && userUID == null) {
            return null;
        }
        final String sid = prefs.getString(SID_KEY, null);
        final String beToken = prefs.getString(BE_TOKEN_KEY, null);
        final String personaId = prefs.getString(PERSONA_ID_KEY, null);
        final String adminBeToken = prefs.getString(ADMIN_BE_TOKEN_KEY, null);
        final String caToken = prefs.getString(CA_TOKEN_KEY, null);
        // A missing duration reads as 0.
        final long beTokenDuration = prefs.getLong(BE_TOKEN_DURATION_KEY, 0);
        final String personaJSON = prefs.getString(PERSONA_KEY, null);
        final String personasJSON = prefs.getString(PERSONAS_KEY, null);
        Personas persona = SdkUtils.deserializeJsonString(gson, personaJSON, Personas.class);
        List<Personas> personas = SdkUtils.deserializeJsonString(gson, personasJSON, new TypeToken<List<Personas>>(){}.getType());

        TokenData tokenData = null;
        // Token data is rebuilt only when both sid and beToken are present. For example, a stored
        // sid without a beToken gives a state whose tokenData is null, and the other token keys
        // are ignored.
        if (!(sid == null || beToken == null)) {
            tokenData = TokenData.builder()
                .sid(sid)
                .beToken(beToken)
                .adminBeToken(adminBeToken)
                .caToken(caToken)
                .beTokenDuration(beTokenDuration)
                .personaId(personaId)
                .persona(persona)
                .personas(personas)
                .build();
        }

        return TokenState.create(clientId, userUID, tokenData);
    }

    /**
     * Double-checked lazy creation: the unlocked check skips the lock once the handle exists, and
     * the locked check stops two threads from both creating it.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            synchronized (SharedPrefsTokenStateStorage.this) {
                if (sharedPreferences == null) {
                    sharedPreferences = context
                        .getSharedPreferences(name, Context.MODE_PRIVATE);
                }
            }
        }
        return sharedPreferences;
    }

    private Personas deserialize(final String value) {
        try {
            return gson.fromJson(value, Personas.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
