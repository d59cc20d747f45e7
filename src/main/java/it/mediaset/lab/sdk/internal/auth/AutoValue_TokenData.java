/*
 * Value class holding session and token values plus persona details, created through Builder and
 * copied back with toBuilder. build() checks nothing, so any value may be missing. Three persona
 * accessors are package-private, so code outside this package sees only the id and token values.
 * equals, hashCode and toString still cover all eight properties.
 */
package it.mediaset.lab.sdk.internal.auth;

import it.mediaset.lab.sdk.internal.Personas;

import java.util.List;

/**
 * Immutable token data. Any property may be null. Gson reads and writes it by these field names.
 */
final class AutoValue_TokenData extends TokenData {

  private final String sid;
  private final String beToken;
  private final String adminBeToken;
  private final String caToken;
  /**
   * Boxed, so null means no duration was given, which differs from a zero duration.
   */
  private final Long beTokenDuration;
  private final String personaId;
  private final Personas persona;
  private final List<Personas> personas;

  AutoValue_TokenData(
      String sid,
      String beToken,
      String adminBeToken,
      String caToken,
      Long beTokenDuration,
      String personaId,
      Personas persona,
      List<Personas> personas) {
    this.sid = sid;
    this.beToken = beToken;
    this.adminBeToken = adminBeToken;
    this.caToken = caToken;
    this.beTokenDuration = beTokenDuration;
    this.personaId = personaId;
    this.persona = persona;
    this.personas = personas;
  }

  @Override
  public String sid() {
    return sid;
  }

  @Override
  public String beToken() {
    return beToken;
  }

  @Override
  public String adminBeToken() {
    return adminBeToken;
  }

  @Override
  public String caToken() {
    return caToken;
  }

  @Override
  public Long beTokenDuration() {
    return beTokenDuration;
  }

  /**
   * Package-private override, so only classes in this package can call it.
   */
  @Override
  String personaId() {
    return personaId;
  }

  @Override
  Personas persona() {
    return persona;
  }

  @Override
  List<Personas> personas() {
    return personas;
  }

  /**
   * Copies every field into a fresh builder, including the package-private persona values, so a
   * rebuild keeps them unchanged.
   */
  @Override
  public TokenData.Builder toBuilder() {
    return new Builder(this);
  }

  @Override
  public String toString() {
    return "TokenData{"
        + "sid=" + sid + ", "
        + "beToken=" + beToken + ", "
        + "adminBeToken=" + adminBeToken + ", "
        + "caToken=" + caToken + ", "
        + "beTokenDuration=" + beTokenDuration + ", "
        + "personaId=" + personaId + ", "
        + "persona=" + persona + ", "
        + "personas=" + personas
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any TokenData through its accessors. This works for the package-private
    // accessors because this class is in the same package.
    if (o instanceof TokenData) {
      TokenData that = (TokenData) o;
      // Every property is compared null-safely: two nulls match, a single null never does, and
      // otherwise equals decides. The persona lists must therefore match element by element in the
      // same order.
      return ((this.sid == null) ? (that.sid() == null) : this.sid.equals(that.sid()))
          && ((this.beToken == null) ? (that.beToken() == null) : this.beToken.equals(that.beToken()))
          && ((this.adminBeToken == null) ? (that.adminBeToken() == null) : this.adminBeToken.equals(that.adminBeToken()))
          && ((this.caToken == null) ? (that.caToken() == null) : this.caToken.equals(that.caToken()))
          && ((this.beTokenDuration == null) ? (that.beTokenDuration() == null) : this.beTokenDuration.equals(that.beTokenDuration()))
          && ((this.personaId == null) ? (that.personaId() == null) : this.personaId.equals(that.personaId()))
          && ((this.persona == null) ? (that.persona() == null) : this.persona.equals(that.persona()))
          && ((this.personas == null) ? (that.personas() == null) : this.personas.equals(that.personas()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-then-xor scheme as the other value classes, over eight properties. A null
    // property contributes 0, and the int products wrap on overflow.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (sid == null) ? 0 : sid.hashCode();
    h$ *= 1000003;
    h$ ^= (beToken == null) ? 0 : beToken.hashCode();
    h$ *= 1000003;
    h$ ^= (adminBeToken == null) ? 0 : adminBeToken.hashCode();
    h$ *= 1000003;
    h$ ^= (caToken == null) ? 0 : caToken.hashCode();
    h$ *= 1000003;
    h$ ^= (beTokenDuration == null) ? 0 : beTokenDuration.hashCode();
    h$ *= 1000003;
    h$ ^= (personaId == null) ? 0 : personaId.hashCode();
    h$ *= 1000003;
    h$ ^= (persona == null) ? 0 : persona.hashCode();
    h$ *= 1000003;
    h$ ^= (personas == null) ? 0 : personas.hashCode();
    return h$;
  }

  /**
   * Setters store values as given and return this. Any value never set stays null, and one builder
   * can be built several times, each time giving an independent instance.
   */
  static final class Builder extends TokenData.Builder {
    private String sid;
    private String beToken;
    private String adminBeToken;
    private String caToken;
    private Long beTokenDuration;
    private String personaId;
    private Personas persona;
    private List<Personas> personas;

    Builder() {
    }

    /**
     * Reads the source through its accessors, so it works for any TokenData in this package, not
     * only this class.
     */
    private Builder(TokenData source) {
      this.sid = source.sid();
      this.beToken = source.beToken();
      this.adminBeToken = source.adminBeToken();
      this.caToken = source.caToken();
      this.beTokenDuration = source.beTokenDuration();
      this.personaId = source.personaId();
      this.persona = source.persona();
      this.personas = source.personas();
    }

    @Override
    public TokenData.Builder sid(String sid) {
      this.sid = sid;
      return this;
    }

    @Override
    public TokenData.Builder beToken(String beToken) {
      this.beToken = beToken;
      return this;
    }

    @Override
    public TokenData.Builder adminBeToken(String adminBeToken) {
      this.adminBeToken = adminBeToken;
      return this;
    }

    @Override
    public TokenData.Builder caToken(String caToken) {
      this.caToken = caToken;
      return this;
    }

    @Override
    public TokenData.Builder beTokenDuration(Long beTokenDuration) {
      this.beTokenDuration = beTokenDuration;
      return this;
    }

    @Override
    public TokenData.Builder personaId(String personaId) {
      this.personaId = personaId;
      return this;
    }

    @Override
    public TokenData.Builder persona(Personas persona) {
      this.persona = persona;
      return this;
    }

    @Override
    public TokenData.Builder personas(List<Personas> personas) {
      this.personas = personas;
      return this;
    }

    @Override
    public TokenData build() {
      // Unlike OTTInfo's builder, there is no required-property check here, so an untouched
      // builder yields an all-null TokenData.
      return new AutoValue_TokenData(
          this.sid,
          this.beToken,
          this.adminBeToken,
          this.caToken,
          this.beTokenDuration,
          this.personaId,
          this.persona,
          this.personas);
    }
  }
}
