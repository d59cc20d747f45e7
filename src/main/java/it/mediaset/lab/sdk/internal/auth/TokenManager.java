/*
 * Keeps the SDK's current auth token state in a BehaviorSubject, persists each new present token
 * through tokenStorage, and obtains fresh anonymous or logged-in tokens when the held one fails
 * validation. On construction the stored token is read once, published, and checked, and an
 * invalid one triggers ensureToken. ensureToken decides from the token currently on the subject
 * whether to reuse it or ask the TokenRefresher, which is fetched only after tokenRefresherReady
 * completes. Every successful request is published back to the subject, and a background
 * subscriber saves it from there. Concurrent ensureToken calls share or queue behind one in-flight
 * request guarded by ensureTokenLock.
 */
package it.mediaset.lab.sdk.internal.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import it.mediaset.lab.sdk.Optional;
import it.mediaset.lab.sdk.RTILabContextUpdater;
import it.mediaset.lab.sdk.RTILabSDK;
import it.mediaset.lab.sdk.SdkUtils;
import it.mediaset.lab.sdk.TokenRefresher;
import it.mediaset.lab.sdk.internal.Functions;
import it.mediaset.lab.sdk.internal.Personas;
import it.mediaset.lab.sdk.internal.Util;

public class TokenManager {

    private static final String TAG = TokenManager.class.getName();

    /**
     * Context used for the token storage and the device checks
     */
    private final Context context;

    /**
     * Persists the token state
     */
    private final UserStateStorage<TokenState> tokenStorage;

    /**
     * Stores last token state provided to the SDK.
     */
    private final BehaviorSubject<Pair<Optional<TokenState>, Optional<TokenInvalidError>>> currentTokenStateSubject;

    /**
     * Completable that signals when auth service is ready for token refresh requests.
     */
    private final Completable tokenRefresherReady;

    private final RTILabContextUpdater contextUpdater;
    /**
     * Guards ensureTokenRunning and ensureTokenVersion, which ensureToken reads and writes both
     * when a request is built and when it terminates.
     */
    private final Object ensureTokenLock = new Object();
    /**
     * In-flight token request shared by callers of ensureToken(null); null when none is pending or
     * after the latest request has terminated.
     */
    private Single<TokenState> ensureTokenRunning;
    /**
     * Incremented for each new request. A request clears ensureTokenRunning on termination only if
     * its number is still the latest, so an older request that finishes can't drop a newer queued
     * one.
     */
    private int ensureTokenVersion;

    TokenManager(Context context, RTILabContextUpdater contextUpdater, Completable tokenRefresherReady) {
        this.currentTokenStateSubject = BehaviorSubject.create();
        this.context = context;
        this.tokenStorage = new SharedPrefsTokenStateStorage(context, "ovp-auth");
        this.contextUpdater = contextUpdater;
        this.tokenRefresherReady = tokenRefresherReady;

        // The initial read runs at construction and its failures are only logged; if storage
        // errors before anything is dispatched, the subject stays without a value and
        // getCurrentToken returns null.
        readTokenState().subscribe(
            () -> Log.d(TAG, "TokenManager read value complete"),
            e -> Log.e(TAG, "TokenManager read value with error: ", e)
        );
    }

    /**
     * Current token state and invalidation error (if any)
     *
     * @return tokenState
     */
    BehaviorSubject<Pair<Optional<TokenState>, Optional<TokenInvalidError>>> tokenState() {
        return currentTokenStateSubject;
    }

    @NonNull
    private Completable readTokenState() {
        // firstOrError takes only the first stored value, and an empty storage stream becomes an
        // error. After the read terminates, with success or error, a long-lived subscriber saves
        // every present token the subject emits on the io scheduler. Being a BehaviorSubject, the
        // subject also hands it the latest value already published. No emission reaches storage
        // before the stored value has been read.
        return tokenStorage.readValue()
                .firstOrError()
                .doAfterTerminate(() -> currentTokenStateSubject.map(state -> state.first)
                        .observeOn(Schedulers.io())
                        .filter(Optional::isPresent)
                        .flatMapCompletable(token -> (tokenStorage.save(token.get()))
                                .onErrorComplete(e -> {
                                    // Returning true turns a failed save into completion, so one
                                    // failed write doesn't end the saver and later tokens are
                                    // still persisted.
                                    Log.e(TAG, "failed to save new token state", e);
                                    return true;
                                }))
                        .subscribe(
                                Functions.EMPTY_ACTION,
                                e -> Log.e(TAG, "token observer for saving failed", e)))
                .flatMapCompletable(tokenState -> {
                    // The defaults cover the no-token and valid-token cases: the stored value is
                    // published as is, with no error, and nothing else runs.
                    Completable action = Completable.complete();
                    TokenInvalidError error = null;
                    if (tokenState.isPresent()) {
                        TokenState cached = tokenState.get();
                        TokenCheckResult check = check(cached);
                        if (!check.isValid()) {
                            // The error is published only for a logged-in token lacking token
                            // data; other reasons such as EXPIRED go out with an empty error.
                            if (cached.userUID() != null && check.error() != null && check.error().getReason() == TokenInvalidReason.MISSING_TOKEN_DATA) {
                                error = check.error();
                            }
                            // ensureToken(null) joins any request already in flight, and it is
                            // part of the returned Completable, so a refresh failure also fails
                            // the startup read.
                            action = ensureToken(null).ignoreElement();
                        }
                    }
                    // Publishing first is required because ensureTokenInternal reads the token
                    // from the subject, so the refresh sees the cached token. Example: a stored
                    // logged-in token with null tokenData publishes MISSING_TOKEN_DATA, then
                    // ensureTokenInternal throws the missing params error and the constructor logs
                    // it.
                    return dispatchToken(tokenState, Optional.ofNullable(error)).andThen(action);
                });
    }

    /**
     * Returns the token request callers should wait on. A null currentState joins the pending
     * request if there is one. A non-null currentState, meaning the caller holds that token,
     * always builds a new request, queued after the pending one with that one's error ignored. The
     * work is deferred to subscription, so each subscribe re-evaluates under the lock.
     */
    Single<TokenState> ensureToken(TokenState currentState) {
        return Single.defer(() -> {
            synchronized (ensureTokenLock) {
                if (ensureTokenRunning == null || currentState != null) {
                    int version = ++ensureTokenVersion;
                    // ensureTokenInternal runs now, on the subscribing thread, so the
                    // reuse-or-refresh choice uses the token on the subject at this moment, not
                    // when a queued request actually starts. If it throws, the error reaches the
                    // subscriber and ensureTokenRunning keeps its previous value. cache() makes
                    // every joiner share one result and one request.
                    Single<TokenState> fresh =
                            ensureTokenInternal(currentState)
                                    .doAfterTerminate(() -> {
                                        synchronized (ensureTokenLock) {
                                            if (version == ensureTokenVersion) {
                                                ensureTokenRunning = null;
                                            }
                                        }
                                    }).cache();
                    if (ensureTokenRunning == null) {
                        ensureTokenRunning = fresh;
                    } else {
                        // Example: request 1 (version 1) is pending and ensureToken(token)
                        // arrives. The version becomes 2 and the chain is request 1, with its
                        // errors ignored, then request 2. When request 1 ends its version no
                        // longer matches, so the chain stays in place until request 2 ends.
                        ensureTokenRunning =
                                ensureTokenRunning.ignoreElement()
                                        .onErrorComplete()
                                        .andThen(fresh);
                    }
                }
                return ensureTokenRunning;
            }
        });
    }

    /**
     * Chooses the source of a token. No token yields an anonymous request, and a valid token not
     * named by the caller is reused. Otherwise an anonymous token is replaced and a logged-in one
     * is refreshed with its user id and persona id.
     */
    private Single<TokenState> ensureTokenInternal(TokenState currentState) throws Exception {
        TokenState currentToken = getCurrentToken();
        if (currentToken == null) {
            return getAnonymousToken();
        }
        // needsRefresh is true only when the caller passed the very token still held, which marks
        // it as unusable even if it passes check.
        boolean needsRefresh = currentState != null && currentToken.equals(currentState);
        if (check(currentToken).isValid() && !needsRefresh) {
            return Single.just(currentToken);
        }
        if (currentToken.userUID() == null) {
            return getAnonymousToken();
        }
        TokenData tokenData = currentToken.tokenData();
        // Throws rather than returning an error Single; ensureToken's defer turns the exception
        // into an error for the subscriber.
        if (tokenData == null || TextUtils.isEmpty(tokenData.personaId())) {
            throw new Exception("Unable to refresh token: missing params");
        }
        return getLoggedInToken(currentToken.userUID(), tokenData.personaId());
    }

    /**
     * Publishes the token with the error cleared; Completable.fromRunnable delays this until
     * subscription.
     */
    private Completable dispatchToken(Optional<TokenState> tokenState) {
        return Completable.fromRunnable(() -> currentTokenStateSubject.onNext(Pair.create(tokenState, Optional.empty())));
    }

    private Completable dispatchToken(Optional<TokenState> tokenState, Optional<TokenInvalidError> error) {
        return Completable.fromRunnable(() -> currentTokenStateSubject.onNext(Pair.create(tokenState, error)));
    }

    private Single<TokenState> getAnonymousToken() {
        return doTokenRequest(getTokenRefresher().flatMap(TokenRefresher::getAnonymousToken));
    }

    private Single<TokenState> getLoggedInToken(String uniqueId, String personaId) {
        return doTokenRequest(getTokenRefresher().flatMap(tokenRefresher -> tokenRefresher.getLoggedInToken(uniqueId, personaId)));
    }

    /**
     * Waits for tokenRefresherReady to complete, then reads the refresher from the context updater
     * at that point rather than when this Single is built.
     */
    private Single<TokenRefresher> getTokenRefresher() {
        return tokenRefresherReady.andThen(Single.fromCallable(contextUpdater::getTokenRefresher));
    }

    /**
     * Each successful token is published with no error, which also hands it to the saver set up in
     * readTokenState.
     */
    private Single<TokenState> doTokenRequest(Single<TokenState> request) {
        return request
                .doOnSuccess(tokenState -> currentTokenStateSubject.onNext(Pair.create(Optional.of(tokenState), Optional.empty())));
    }

    @SuppressWarnings("java:S2447")
    private TokenState getCurrentToken() {
        // Null when nothing has been published yet or the published Optional is empty.
        return currentTokenStateSubject.hasValue() && currentTokenStateSubject.getValue() != null && currentTokenStateSubject.getValue().first != null
                ? currentTokenStateSubject.getValue().first.orElse(null)
                : null;
    }

    /**
     * Validates and publishes a token given from outside. A null token clears the state, unless
     * the current token is anonymous and bound to this device, in which case that token is kept.
     */
    private Completable doUpdateToken(@Nullable TokenState tokenState) {
        // Example: an expired logged-in token fails check and produces an error, which updateToken
        // swallows, leaving the held token unchanged.
        if (tokenState != null && !check(tokenState).isValid()) {
            return Completable.error(new Exception("updateToken error: token not valid"));
        }
        TokenState currentToken = getCurrentToken();
        if (tokenState == null && currentToken != null && currentToken.userUID() == null && currentToken.clientId() != null) {
            // blockingGet stalls the calling thread until the device id is available; this runs
            // when doUpdateToken is called, not on subscription.
            String deviceId = RTILabSDK.getRTILabContext().deviceId().blockingGet();
            if (currentToken.clientId().equals(deviceId)) {
                return Completable.complete();
            }
        }
        return dispatchToken(Optional.ofNullable(tokenState));
    }

    /**
     * Replaces only the persona inside the current token data, keeps client id and user id, and
     * clears any invalidation error. Does nothing if there is no token or no token data, and the
     * new state is not validated.
     */
    void updatePersona(Personas persona) {
        TokenState currentToken = getCurrentToken();
        if (currentToken != null && currentToken.tokenData() != null) {
            TokenData updatedData = currentToken.tokenData().toBuilder().persona(persona).build();
            TokenState updatedToken = TokenState.create(currentToken.clientId(), currentToken.userUID(), updatedData);
            currentTokenStateSubject.onNext(Pair.create(Optional.ofNullable(updatedToken), Optional.empty()));
        }
    }

    public Completable updateToken(@Nullable TokenState tokenState) {
        // Errors from both steps are swallowed. Because ensureToken is deferred, it sees the state
        // doUpdateToken just published: clearing to empty leads to a fresh anonymous token, while
        // a rejected token leaves the old one to be checked and refreshed if needed.
        return doUpdateToken(tokenState)
                .onErrorComplete()
                .andThen(ensureToken(null).ignoreElement().onErrorComplete());
    }

    @NonNull
    private TokenCheckResult check(@NonNull TokenState tokenState) {
        // A user id makes the token logged-in regardless of its client id; with neither field set
        // the result is UNKNOWN.
        if (tokenState.userUID() != null) {
            return checkLoggedToken(tokenState);
        } else if (tokenState.clientId() != null) {
            return checkAnonymousToken(tokenState);
        }
        return TokenCheckResult.invalid(TokenInvalidReason.UNKNOWN);
    }

    @NonNull
    private TokenCheckResult checkTokenData(TokenData tokenData) {
        // The checks run in order and the first failure is returned, so a token missing both sid
        // and beToken reports MISSING_SID.
        if (tokenData == null) {
            return TokenCheckResult.invalid(TokenInvalidReason.MISSING_TOKEN_DATA);
        } else if (TextUtils.isEmpty(tokenData.sid())) {
            return TokenCheckResult.invalid(TokenInvalidReason.MISSING_SID);
        } else if (TextUtils.isEmpty(tokenData.beToken())) {
            return TokenCheckResult.invalid(TokenInvalidReason.MISSING_BE_TOKEN);
        }
        return TokenCheckResult.valid();
    }

    private TokenCheckResult checkAnonymousToken(@NonNull TokenState tokenState) {
        TokenCheckResult tokenDataCheck = checkTokenData(tokenState.tokenData());
        if (!tokenDataCheck.isValid()) {
            return tokenDataCheck;
        }
        // The token belongs to this device only if its client id equals the device id; reading
        // that id blocks the calling thread.
        String deviceId = RTILabSDK.getRTILabContext().deviceId().blockingGet();
        return tokenState.clientId() != null && tokenState.clientId().equals(deviceId) ?
                TokenCheckResult.valid() :
                TokenCheckResult.invalid(TokenInvalidReason.INVALID_CLIENT_ID);
    }

    @NonNull
    TokenCheckResult checkLoggedToken(@NonNull TokenState tokenState) {
        TokenCheckResult tokenDataCheck = checkTokenData(tokenState.tokenData());
        if (!tokenDataCheck.isValid()) {
            return tokenDataCheck;
        } else if (SdkUtils.isWitty(context)) {
            return TokenCheckResult.valid();
        }
        // beTokenDuration is compared with the current epoch time in milliseconds, so it acts as
        // an absolute expiry instant. With a value of 1000 and a current time of 2000, the token
        // is EXPIRED.
        long beTokenDuration = Util.getLong(tokenState.tokenData().beTokenDuration());
        long currentTime = System.currentTimeMillis();
        if (beTokenDuration < currentTime) {
            return TokenCheckResult.invalid(TokenInvalidReason.EXPIRED);
        } else if (TextUtils.isEmpty(tokenState.tokenData().personaId())) {
            return TokenCheckResult.invalid(TokenInvalidReason.MISSING_PERSONA_ID);
        } else if (tokenState.tokenData().persona() == null) {
            return TokenCheckResult.invalid(TokenInvalidReason.MISSING_PERSONA);
        } else if (tokenState.tokenData().personas() == null || tokenState.tokenData().personas().isEmpty()) {
            return TokenCheckResult.invalid(TokenInvalidReason.EMPTY_PERSONAS_LIST);
        }
        return TokenCheckResult.valid();
    }
}
