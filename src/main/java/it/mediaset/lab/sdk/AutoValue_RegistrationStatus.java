/*
 * Immutable pair of a success flag and a list of missing field names. `missingFields` may be null,
 * and `toString`, `equals` and `hashCode` all handle that without failing.
 */
package it.mediaset.lab.sdk;

import java.util.List;

final class AutoValue_RegistrationStatus extends RegistrationStatus {

  private final boolean success;
  private final List<String> missingFields;

  AutoValue_RegistrationStatus(
      boolean success,
      List<String> missingFields) {
    this.success = success;
    // The list is stored by reference and may be null.
    this.missingFields = missingFields;
  }

  @Override
  public boolean success() {
    return success;
  }

  @Override
  public List<String> missingFields() {
    return missingFields;
  }

  @Override
  public String toString() {
    return "RegistrationStatus{"
         + "success=" + success + ", "
         + "missingFields=" + missingFields
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegistrationStatus) {
      RegistrationStatus that = (RegistrationStatus) o;
      // Equal when the flags match and both lists are null or equal by `List.equals`, which is
      // order-sensitive.
      return (this.success == that.success())
           && (this.missingFields == null ? that.missingFields() == null : this.missingFields.equals(that.missingFields()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= success ? 1231 : 1237;
    h$ *= 1000003;
    // A null list contributes 0, so a null list and an empty list hash differently.
    h$ ^= (missingFields == null) ? 0 : missingFields.hashCode();
    return h$;
  }

}
