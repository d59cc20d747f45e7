/*
 * Value class for user info, built through the nested Builder and turned back into a builder with
 * toBuilder. To change a property, callers copy, set and rebuild rather than mutate. build()
 * enforces the one required property, pinEnabled, then passes every builder field to the
 * constructor. equals and hashCode cover all six properties and compare against any OTTInfo
 * through its accessors.
 */
package it.mediaset.lab.sdk.internal.auth;

import it.mediaset.lab.sdk.internal.Personas;
import it.mediaset.lab.sdk.internal.SyntheticUserInfo;

import java.util.List;

/**
 * Immutable user info. pinEnabled must be set; every other property may be null.
 */
final class AutoValue_OTTInfo extends OTTInfo {

  private final String activePaymMethod;
  /**
   * Primitive here because build() refuses to construct an instance without it, so it is never
   * unset on an instance.
   */
  private final boolean pinEnabled;
  private final Personas persona;
  private final String personaId;
  private final List<Personas> personasList;
  private final SyntheticUserInfo syntheticUserInfo;

  AutoValue_OTTInfo(
      String activePaymMethod,
      boolean pinEnabled,
      Personas persona,
      String personaId,
      List<Personas> personasList,
      SyntheticUserInfo syntheticUserInfo) {
    this.activePaymMethod = activePaymMethod;
    this.pinEnabled = pinEnabled;
    this.persona = persona;
    this.personaId = personaId;
    this.personasList = personasList;
    this.syntheticUserInfo = syntheticUserInfo;
  }

  @Override
  public String activePaymMethod() {
    return activePaymMethod;
  }

  @Override
  public boolean pinEnabled() {
    return pinEnabled;
  }

  @Override
  public Personas persona() {
    return persona;
  }

  @Override
  public String personaId() {
    return personaId;
  }

  @Override
  public List<Personas> personasList() {
    return personasList;
  }

  @Override
  public SyntheticUserInfo syntheticUserInfo() {
    return syntheticUserInfo;
  }

  @Override
  public OTTInfo.Builder toBuilder() {
    // Starts a new builder pre-filled from this instance, so rebuilding with no setter calls gives
    // an equal object.
    return new Builder(this);
  }

  @Override
  public String toString() {
    return "OTTInfo{"
        + "activePaymMethod=" + activePaymMethod + ", "
        + "pinEnabled=" + pinEnabled + ", "
        + "persona=" + persona + ", "
        + "personaId=" + personaId + ", "
        + "personasList=" + personasList + ", "
        + "syntheticUserInfo=" + syntheticUserInfo
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OTTInfo) {
      OTTInfo that = (OTTInfo) o;
      // pinEnabled is compared with ==, and the other properties null-safely with equals.
      return ((this.activePaymMethod == null) ? (that.activePaymMethod() == null) : this.activePaymMethod.equals(that.activePaymMethod()))
          && (this.pinEnabled == that.pinEnabled())
          && ((this.persona == null) ? (that.persona() == null) : this.persona.equals(that.persona()))
          && ((this.personaId == null) ? (that.personaId() == null) : this.personaId.equals(that.personaId()))
          && ((this.personasList == null) ? (that.personasList() == null) : this.personasList.equals(that.personasList()))
          && ((this.syntheticUserInfo == null) ? (that.syntheticUserInfo() == null) : this.syntheticUserInfo.equals(that.syntheticUserInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (activePaymMethod == null) ? 0 : activePaymMethod.hashCode();
    h$ *= 1000003;
    // Booleans add 1231 or 1237, the same constants Boolean.hashCode uses. Two instances that
    // differ only in pinEnabled therefore get different hashes.
    h$ ^= pinEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (persona == null) ? 0 : persona.hashCode();
    h$ *= 1000003;
    h$ ^= (personaId == null) ? 0 : personaId.hashCode();
    h$ *= 1000003;
    h$ ^= (personasList == null) ? 0 : personasList.hashCode();
    h$ *= 1000003;
    h$ ^= (syntheticUserInfo == null) ? 0 : syntheticUserInfo.hashCode();
    return h$;
  }

  static final class Builder extends OTTInfo.Builder {
    private String activePaymMethod;
    /**
     * Boxed, unlike the instance field, so null means the setter was never called and build() can
     * detect it.
     */
    private Boolean pinEnabled;
    private Personas persona;
    private String personaId;
    private List<Personas> personasList;
    private SyntheticUserInfo syntheticUserInfo;

    Builder() {
    }

    private Builder(OTTInfo source) {
      this.activePaymMethod = source.activePaymMethod();
      // A copied source always has the flag set, so build() succeeds after toBuilder.
      this.pinEnabled = source.pinEnabled();
      this.persona = source.persona();
      this.personaId = source.personaId();
      this.personasList = source.personasList();
      this.syntheticUserInfo = source.syntheticUserInfo();
    }

    @Override
    public OTTInfo.Builder activePaymMethod(String activePaymMethod) {
      this.activePaymMethod = activePaymMethod;
      return this;
    }

    @Override
    public OTTInfo.Builder pinEnabled(boolean pinEnabled) {
      this.pinEnabled = pinEnabled;
      return this;
    }

    @Override
    public OTTInfo.Builder persona(Personas persona) {
      this.persona = persona;
      return this;
    }

    @Override
    public OTTInfo.Builder personaId(String personaId) {
      this.personaId = personaId;
      return this;
    }

    @Override
    public OTTInfo.Builder personasList(List<Personas> personasList) {
      this.personasList = personasList;
      return this;
    }

    @Override
    public OTTInfo.Builder syntheticUserInfo(SyntheticUserInfo syntheticUserInfo) {
      this.syntheticUserInfo = syntheticUserInfo;
      return this;
    }

    @Override
    public OTTInfo build() {
      // Example: new Builder().personaId("x").build() throws IllegalStateException naming
      // pinEnabled. Adding pinEnabled(false) makes it succeed, since false counts as a set value.
      if (this.pinEnabled == null) {
        throw new IllegalStateException("Missing required properties: pinEnabled");
      }
      return new AutoValue_OTTInfo(
          this.activePaymMethod,
          this.pinEnabled,
          this.persona,
          this.personaId,
          this.personasList,
          this.syntheticUserInfo);
    }
  }
}
