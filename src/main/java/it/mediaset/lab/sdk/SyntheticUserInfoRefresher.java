/*
 * Contract for getting synthetic user info together with its expiry. Because it returns a Single,
 * each subscription yields one pair or an error.
 */
package it.mediaset.lab.sdk;

import androidx.core.util.Pair;

import io.reactivex.Single;

import it.mediaset.lab.sdk.internal.SyntheticUserInfo;

/**
 * Fetches fresh synthetic user info, paired with the time (epoch ms) it expires.
 */
public interface SyntheticUserInfoRefresher {

    Single<Pair<SyntheticUserInfo, Long>> syntheticUserInfo();
}
