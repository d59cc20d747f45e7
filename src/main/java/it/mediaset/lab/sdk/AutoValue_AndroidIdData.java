/*
 * Implements `AndroidIdData` by storing the six values in final fields set once by the
 * constructor. `toString`, `equals` and `hashCode` all cover every field. `equals` and `hashCode`
 * tolerate a null in any string field, since the constructor accepts nulls.
 */
package it.mediaset.lab.sdk;

final class AutoValue_AndroidIdData extends AndroidIdData {

  private final String androidId;
  private final String applicationName;
  private final long timestamp;
  private final String sourcePackageId;
  private final String sourceVersionName;
  private final String sourceVersionCode;

  AutoValue_AndroidIdData(
      String androidId,
      String applicationName,
      long timestamp,
      String sourcePackageId,
      String sourceVersionName,
      String sourceVersionCode) {
    // No null checks are made, so every string field may be null. The rest of the class handles
    // that case.
    this.androidId = androidId;
    this.applicationName = applicationName;
    this.timestamp = timestamp;
    this.sourcePackageId = sourcePackageId;
    this.sourceVersionName = sourceVersionName;
    this.sourceVersionCode = sourceVersionCode;
  }

  @Override
  public String androidId() {
    return androidId;
  }

  @Override
  public String applicationName() {
    return applicationName;
  }

  @Override
  public long timestamp() {
    return timestamp;
  }

  @Override
  public String sourcePackageId() {
    return sourcePackageId;
  }

  @Override
  public String sourceVersionName() {
    return sourceVersionName;
  }

  @Override
  public String sourceVersionCode() {
    return sourceVersionCode;
  }

  @Override
  public String toString() {
    // Null fields print as "null" through string concatenation.
    return "AndroidIdData{"
         + "androidId=" + androidId + ", "
         + "applicationName=" + applicationName + ", "
         + "timestamp=" + timestamp + ", "
         + "sourcePackageId=" + sourcePackageId + ", "
         + "sourceVersionName=" + sourceVersionName + ", "
         + "sourceVersionCode=" + sourceVersionCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AndroidIdData) {
      AndroidIdData that = (AndroidIdData) o;
      // Compares through the other object's accessors, so any `AndroidIdData` subclass can be
      // equal to this one. Two nulls count as equal, while null against a value does not.
      return (this.androidId == null ? that.androidId() == null : this.androidId.equals(that.androidId()))
           && (this.applicationName == null ? that.applicationName() == null : this.applicationName.equals(that.applicationName()))
           && (this.timestamp == that.timestamp())
           && (this.sourcePackageId == null ? that.sourcePackageId() == null : this.sourcePackageId.equals(that.sourcePackageId()))
           && (this.sourceVersionName == null ? that.sourceVersionName() == null : this.sourceVersionName.equals(that.sourceVersionName()))
           && (this.sourceVersionCode == null ? that.sourceVersionCode() == null : this.sourceVersionCode.equals(that.sourceVersionCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash. Null
    // strings contribute 0, so equal objects always hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (androidId == null) ? 0 : androidId.hashCode();
    h$ *= 1000003;
    h$ ^= (applicationName == null) ? 0 : applicationName.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit timestamp into an int. For example, with timestamp = 2^32 + 5, `timestamp
    // >>> 32` is 1, XOR gives 2^32 + 4, and the int cast keeps 4.
    h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
    h$ *= 1000003;
    h$ ^= (sourcePackageId == null) ? 0 : sourcePackageId.hashCode();
    h$ *= 1000003;
    h$ ^= (sourceVersionName == null) ? 0 : sourceVersionName.hashCode();
    h$ *= 1000003;
    h$ ^= (sourceVersionCode == null) ? 0 : sourceVersionCode.hashCode();
    return h$;
  }

}
