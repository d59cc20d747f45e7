/*
 * Value pair of a validity flag and an optional error. It has no builder, so it is created
 * directly through the package-private constructor. equals and hashCode treat null like any other
 * value.
 */
package it.mediaset.lab.sdk.internal.auth;

/**
 * Immutable token check result. Either property may be null.
 */
final class AutoValue_TokenCheckResult extends TokenCheckResult {

  /**
   * Boxed, so a result can carry no verdict at all, distinct from both true and false.
   */
  private final Boolean isValid;
  private final TokenInvalidError error;

  AutoValue_TokenCheckResult(
      Boolean isValid,
      TokenInvalidError error) {
    this.isValid = isValid;
    this.error = error;
  }

  @Override
  public Boolean isValid() {
    return isValid;
  }

  @Override
  public TokenInvalidError error() {
    return error;
  }

  @Override
  public String toString() {
    return "TokenCheckResult{"
        + "isValid=" + isValid + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TokenCheckResult) {
      TokenCheckResult that = (TokenCheckResult) o;
      return ((this.isValid == null) ? (that.isValid() == null) : this.isValid.equals(that.isValid()))
          && ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With both properties null, the result is 1000003 squared wrapped into an int, which is
    // -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (isValid == null) ? 0 : isValid.hashCode();
    h$ *= 1000003;
    h$ ^= (error == null) ? 0 : error.hashCode();
    return h$;
  }
}
