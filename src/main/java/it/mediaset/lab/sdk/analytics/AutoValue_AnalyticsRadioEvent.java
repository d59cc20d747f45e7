/*
 * Holds one immutable radio-player analytics event and the Builder that assembles it. The Builder
 * gathers twenty-two properties through chained setters. Its build method throws unless content
 * was supplied, then passes every value to the private constructor. The outer class keeps each
 * value in a final field and returns it unchanged from its accessor. toString, equals and hashCode
 * all cover every property; content is the one property that is never null, and equals and
 * hashCode are null-aware for all the others.
 */
package it.mediaset.lab.sdk.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * Each field is assigned once, but the map, the Activity and the nested data objects are kept by
 * reference as the Builder received them. Later changes a caller makes to those objects therefore
 * show up through the accessors, toString, equals and hashCode.
 */
final class AutoValue_AnalyticsRadioEvent extends AnalyticsRadioEvent {

  private final String type;

  private final String playerName;

  private final String playerVersion;

  private final String playerUID;

  private final String playRequestUID;

  private final String behavior;

  private final AnalyticsAdData ad;

  private final AnalyticsReferer referer;

  /**
   * Compared with Map.equals, so two maps holding the same entries are equal whatever their
   * implementation or iteration order.
   */
  private final Map<String, String> networkMetrics;

  private final Boolean autoPlay;

  private final AnalyticsError error;

  private final Double volume;

  private final String viewMode;

  private final String reason;

  private final String playReason;

  private final String deviceName;

  private final String buildPlatform;

  /**
   * Holding the Activity here keeps it strongly reachable for as long as this event is reachable.
   */
  private final Activity currentActivity;

  private final String abLabel;

  private final String sid;

  private final String siteSection;

  /**
   * Required: the Builder's setter rejects null and build fails if it was never set. Because of
   * this, equals and hashCode dereference it without a null check.
   */
  private final AnalyticsRadioContentData content;

  /**
   * Private and performs no validation, so every instance comes through Builder.build in this
   * class. Most parameters are Strings, so a swapped argument order in build would still compile;
   * the order must match the field it is assigned to.
   */
  private AutoValue_AnalyticsRadioEvent(
      String type,
      String playerName,
      String playerVersion,
      String playerUID,
      String playRequestUID,
      String behavior,
      AnalyticsAdData ad,
      AnalyticsReferer referer,
      Map<String, String> networkMetrics,
      Boolean autoPlay,
      AnalyticsError error,
      Double volume,
      String viewMode,
      String reason,
      String playReason,
      String deviceName,
      String buildPlatform,
      Activity currentActivity,
      String abLabel,
      String sid,
      String siteSection,
      AnalyticsRadioContentData content) {
    this.type = type;
    this.playerName = playerName;
    this.playerVersion = playerVersion;
    this.playerUID = playerUID;
    this.playRequestUID = playRequestUID;
    this.behavior = behavior;
    this.ad = ad;
    this.referer = referer;
    this.networkMetrics = networkMetrics;
    this.autoPlay = autoPlay;
    this.error = error;
    this.volume = volume;
    this.viewMode = viewMode;
    this.reason = reason;
    this.playReason = playReason;
    this.deviceName = deviceName;
    this.buildPlatform = buildPlatform;
    this.currentActivity = currentActivity;
    this.abLabel = abLabel;
    this.sid = sid;
    this.siteSection = siteSection;
    this.content = content;
  }

  @Override public String type() {
    return type;
  }

  @Override public String playerName() {
    return playerName;
  }

  @Override public String playerVersion() {
    return playerVersion;
  }

  @Override public String playerUID() {
    return playerUID;
  }

  @Override public String playRequestUID() {
    return playRequestUID;
  }

  @Override public String behavior() {
    return behavior;
  }

  @Override public AnalyticsAdData ad() {
    return ad;
  }

  @Override public AnalyticsReferer referer() {
    return referer;
  }

  /**
   * Returns the same map object the event holds, not a copy, so a caller that mutates it also
   * changes this event and its hash.
   */
  @Override public Map<String, String> networkMetrics() {
    return networkMetrics;
  }

  @Override public Boolean autoPlay() {
    return autoPlay;
  }

  @Override public AnalyticsError error() {
    return error;
  }

  @Override public Double volume() {
    return volume;
  }

  @Override public String viewMode() {
    return viewMode;
  }

  @Override public String reason() {
    return reason;
  }

  @Override public String playReason() {
    return playReason;
  }

  @Override public String deviceName() {
    return deviceName;
  }

  @Override public String buildPlatform() {
    return buildPlatform;
  }

  @Override public Activity currentActivity() {
    return currentActivity;
  }

  @Override public String abLabel() {
    return abLabel;
  }

  @Override public String sid() {
    return sid;
  }

  @Override public String siteSection() {
    return siteSection;
  }

  @Override public AnalyticsRadioContentData content() {
    return content;
  }

  /**
   * Lists every property in declaration order. String concatenation prints an unset property as
   * "null", and nested objects, the map and the Activity appear through their own toString.
   */
  @Override
  public String toString() {
    return "AnalyticsRadioEvent{"
        + "type=" + type + ", "
        + "playerName=" + playerName + ", "
        + "playerVersion=" + playerVersion + ", "
        + "playerUID=" + playerUID + ", "
        + "playRequestUID=" + playRequestUID + ", "
        + "behavior=" + behavior + ", "
        + "ad=" + ad + ", "
        + "referer=" + referer + ", "
        + "networkMetrics=" + networkMetrics + ", "
        + "autoPlay=" + autoPlay + ", "
        + "error=" + error + ", "
        + "volume=" + volume + ", "
        + "viewMode=" + viewMode + ", "
        + "reason=" + reason + ", "
        + "playReason=" + playReason + ", "
        + "deviceName=" + deviceName + ", "
        + "buildPlatform=" + buildPlatform + ", "
        + "currentActivity=" + currentActivity + ", "
        + "abLabel=" + abLabel + ", "
        + "sid=" + sid + ", "
        + "siteSection=" + siteSection + ", "
        + "content=" + content
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check is against the abstract type, not this class, so the other side is read through
    // its accessors and any AnalyticsRadioEvent implementation can compare equal. A null argument
    // fails instanceof and falls through to false.
    if (o instanceof AnalyticsRadioEvent) {
      AnalyticsRadioEvent that = (AnalyticsRadioEvent) o;
      // Two unset values count as equal; otherwise the field's own equals decides, and && stops at
      // the first difference. For volume, Double.equals treats NaN as equal to NaN but 0.0 as
      // different from -0.0. content is compared without a null guard because it cannot be null.
      return (this.type == null ? that.type() == null : this.type.equals(that.type()))
           && (this.playerName == null ? that.playerName() == null : this.playerName.equals(that.playerName()))
           && (this.playerVersion == null ? that.playerVersion() == null : this.playerVersion.equals(that.playerVersion()))
           && (this.playerUID == null ? that.playerUID() == null : this.playerUID.equals(that.playerUID()))
           && (this.playRequestUID == null ? that.playRequestUID() == null : this.playRequestUID.equals(that.playRequestUID()))
           && (this.behavior == null ? that.behavior() == null : this.behavior.equals(that.behavior()))
           && (this.ad == null ? that.ad() == null : this.ad.equals(that.ad()))
           && (this.referer == null ? that.referer() == null : this.referer.equals(that.referer()))
           && (this.networkMetrics == null ? that.networkMetrics() == null : this.networkMetrics.equals(that.networkMetrics()))
           && (this.autoPlay == null ? that.autoPlay() == null : this.autoPlay.equals(that.autoPlay()))
           && (this.error == null ? that.error() == null : this.error.equals(that.error()))
           && (this.volume == null ? that.volume() == null : this.volume.equals(that.volume()))
           && (this.viewMode == null ? that.viewMode() == null : this.viewMode.equals(that.viewMode()))
           && (this.reason == null ? that.reason() == null : this.reason.equals(that.reason()))
           && (this.playReason == null ? that.playReason() == null : this.playReason.equals(that.playReason()))
           && (this.deviceName == null ? that.deviceName() == null : this.deviceName.equals(that.deviceName()))
           && (this.buildPlatform == null ? that.buildPlatform() == null : this.buildPlatform.equals(that.buildPlatform()))
           && (this.currentActivity == null ? that.currentActivity() == null : this.currentActivity.equals(that.currentActivity()))
           && (this.abLabel == null ? that.abLabel() == null : this.abLabel.equals(that.abLabel()))
           && (this.sid == null ? that.sid() == null : this.sid.equals(that.sid()))
           && (this.siteSection == null ? that.siteSection() == null : this.siteSection.equals(that.siteSection()))
           && (this.content.equals(that.content()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the properties in the same order as equals. Before each property the running value is
    // multiplied by 1000003, then that property's hash is XORed in, with an unset property
    // contributing 0. Example: starting from 1, a type whose hash is 5 gives 1 * 1000003 =
    // 1000003, then 1000003 ^ 5 = 1000006. Overflow wraps silently, as Java int arithmetic
    // defines. Equal events always hash alike, since each field's hash agrees with its equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : type.hashCode();
    h$ *= 1000003;
    h$ ^= (playerName == null) ? 0 : playerName.hashCode();
    h$ *= 1000003;
    h$ ^= (playerVersion == null) ? 0 : playerVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (playerUID == null) ? 0 : playerUID.hashCode();
    h$ *= 1000003;
    h$ ^= (playRequestUID == null) ? 0 : playRequestUID.hashCode();
    h$ *= 1000003;
    h$ ^= (behavior == null) ? 0 : behavior.hashCode();
    h$ *= 1000003;
    h$ ^= (ad == null) ? 0 : ad.hashCode();
    h$ *= 1000003;
    h$ ^= (referer == null) ? 0 : referer.hashCode();
    h$ *= 1000003;
    h$ ^= (networkMetrics == null) ? 0 : networkMetrics.hashCode();
    h$ *= 1000003;
    h$ ^= (autoPlay == null) ? 0 : autoPlay.hashCode();
    h$ *= 1000003;
    h$ ^= (error == null) ? 0 : error.hashCode();
    h$ *= 1000003;
    h$ ^= (volume == null) ? 0 : volume.hashCode();
    h$ *= 1000003;
    h$ ^= (viewMode == null) ? 0 : viewMode.hashCode();
    h$ *= 1000003;
    h$ ^= (reason == null) ? 0 : reason.hashCode();
    h$ *= 1000003;
    h$ ^= (playReason == null) ? 0 : playReason.hashCode();
    h$ *= 1000003;
    h$ ^= (deviceName == null) ? 0 : deviceName.hashCode();
    h$ *= 1000003;
    h$ ^= (buildPlatform == null) ? 0 : buildPlatform.hashCode();
    h$ *= 1000003;
    h$ ^= (currentActivity == null) ? 0 : currentActivity.hashCode();
    h$ *= 1000003;
    h$ ^= (abLabel == null) ? 0 : abLabel.hashCode();
    h$ *= 1000003;
    h$ ^= (sid == null) ? 0 : sid.hashCode();
    h$ *= 1000003;
    h$ ^= (siteSection == null) ? 0 : siteSection.hashCode();
    h$ *= 1000003;
    // Called without a null check, which relies on build never producing an event whose content is
    // null.
    h$ ^= content.hashCode();
    return h$;
  }

  /**
   * A mutable, unsynchronized collector. Every property starts null, and each setter overwrites
   * the previous value and returns this for chaining. build can be called more than once; each
   * call makes a new event sharing the same referenced objects.
   */
  static final class Builder extends AnalyticsRadioEvent.Builder {
    private String type;
    private String playerName;
    private String playerVersion;
    private String playerUID;
    private String playRequestUID;
    private String behavior;
    private AnalyticsAdData ad;
    private AnalyticsReferer referer;
    private Map<String, String> networkMetrics;
    private Boolean autoPlay;
    private AnalyticsError error;
    private Double volume;
    private String viewMode;
    private String reason;
    private String playReason;
    private String deviceName;
    private String buildPlatform;
    private Activity currentActivity;
    private String abLabel;
    private String sid;
    private String siteSection;
    private AnalyticsRadioContentData content;
    /**
     * Package-private, so only code in this package can create a Builder directly.
     */
    Builder() {
    }
    @Override
    public AnalyticsRadioEvent.Builder type(String type) {
      this.type = type;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder playerName(String playerName) {
      this.playerName = playerName;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder playerVersion(String playerVersion) {
      this.playerVersion = playerVersion;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder playerUID(String playerUID) {
      this.playerUID = playerUID;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder playRequestUID(String playRequestUID) {
      this.playRequestUID = playRequestUID;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder behavior(String behavior) {
      this.behavior = behavior;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder ad(AnalyticsAdData ad) {
      this.ad = ad;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder referer(AnalyticsReferer referer) {
      this.referer = referer;
      return this;
    }
    /**
     * Stores the caller's map reference itself, so edits made to the map after build also change
     * the built event.
     */
    @Override
    public AnalyticsRadioEvent.Builder networkMetrics(Map<String, String> networkMetrics) {
      this.networkMetrics = networkMetrics;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder autoPlay(Boolean autoPlay) {
      this.autoPlay = autoPlay;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder error(AnalyticsError error) {
      this.error = error;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder volume(Double volume) {
      this.volume = volume;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder viewMode(String viewMode) {
      this.viewMode = viewMode;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder reason(String reason) {
      this.reason = reason;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder playReason(String playReason) {
      this.playReason = playReason;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder deviceName(String deviceName) {
      this.deviceName = deviceName;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder buildPlatform(String buildPlatform) {
      this.buildPlatform = buildPlatform;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder currentActivity(Activity currentActivity) {
      this.currentActivity = currentActivity;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder abLabel(String abLabel) {
      this.abLabel = abLabel;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder sid(String sid) {
      this.sid = sid;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder siteSection(String siteSection) {
      this.siteSection = siteSection;
      return this;
    }
    @Override
    public AnalyticsRadioEvent.Builder content(AnalyticsRadioContentData content) {
      // Fails immediately, so a null cannot reach the field through this setter. The field stays
      // null only while content has never been set.
      if (content == null) {
        throw new NullPointerException("Null content");
      }
      this.content = content;
      return this;
    }
    @Override
    public AnalyticsRadioEvent build() {
      // Collects the names of required properties that are still unset, each preceded by a space.
      // content is the only one checked, so a failure reads "Missing required properties:
      // content".
      String missing = "";
      if (this.content == null) {
        missing += " content";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the values in the constructor's parameter order; optional properties that were
      // never set arrive as null.
      return new AutoValue_AnalyticsRadioEvent(
          this.type,
          this.playerName,
          this.playerVersion,
          this.playerUID,
          this.playRequestUID,
          this.behavior,
          this.ad,
          this.referer,
          this.networkMetrics,
          this.autoPlay,
          this.error,
          this.volume,
          this.viewMode,
          this.reason,
          this.playReason,
          this.deviceName,
          this.buildPlatform,
          this.currentActivity,
          this.abLabel,
          this.sid,
          this.siteSection,
          this.content);
    }
  }

}
