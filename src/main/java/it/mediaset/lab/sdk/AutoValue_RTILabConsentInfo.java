/*
 * Concrete, immutable implementation of `RTILabConsentInfo`: two booleans plus a consent string, a
 * purpose string and a purpose map. Unlike the other value classes here, its constructor rejects
 * null for every reference field. `equals` and `hashCode` can therefore call straight into those
 * fields without null checks.
 */
package it.mediaset.lab.sdk;

import java.util.Map;

final class AutoValue_RTILabConsentInfo extends RTILabConsentInfo {

  private final boolean hasConsent;
  private final boolean googlePersonalized;
  private final String consentString;
  private final String purposeString;
  private final Map<Integer, Boolean> purposesMap;

  AutoValue_RTILabConsentInfo(
      boolean hasConsent,
      boolean googlePersonalized,
      String consentString,
      String purposeString,
      Map<Integer, Boolean> purposesMap) {
    this.hasConsent = hasConsent;
    this.googlePersonalized = googlePersonalized;
    // Each reference field fails fast with a `NullPointerException` that names it. The consent
    // kit's storage values must therefore be non-null when a snapshot is built.
    if (consentString == null) {
      throw new NullPointerException("Null consentString");
    }
    this.consentString = consentString;
    if (purposeString == null) {
      throw new NullPointerException("Null purposeString");
    }
    this.purposeString = purposeString;
    if (purposesMap == null) {
      throw new NullPointerException("Null purposesMap");
    }
    // The map is stored as given, not copied, so later changes to the caller's map show through
    // `purposesMap()`.
    this.purposesMap = purposesMap;
  }

  @Override
  public boolean hasConsent() {
    return hasConsent;
  }

  @Override
  public boolean googlePersonalized() {
    return googlePersonalized;
  }

  @Override
  public String consentString() {
    return consentString;
  }

  @Override
  public String purposeString() {
    return purposeString;
  }

  @Override
  public Map<Integer, Boolean> purposesMap() {
    return purposesMap;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RTILabConsentInfo) {
      RTILabConsentInfo that = (RTILabConsentInfo) o;
      // The map is compared with `Map.equals`, which checks entries and ignores insertion order or
      // map type.
      return (this.hasConsent == that.hasConsent())
           && (this.googlePersonalized == that.googlePersonalized())
           && (this.consentString.equals(that.consentString()))
           && (this.purposeString.equals(that.purposeString()))
           && (this.purposesMap.equals(that.purposesMap()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // 1231 and 1237 are the same values `Boolean.hashCode` uses for true and false.
    h$ ^= hasConsent ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= googlePersonalized ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= consentString.hashCode();
    h$ *= 1000003;
    h$ ^= purposeString.hashCode();
    h$ *= 1000003;
    h$ ^= purposesMap.hashCode();
    return h$;
  }

}
