/*
 * Value class for a radio item's analytics properties, created through its nested Builder. Each
 * setter stores a value, and build() passes all of them to the private constructor. Instances
 * never change after construction, and the accessors return the stored references. equals and
 * hashCode cover all ten properties, so instances can be compared and used as map keys, and
 * toString lists every property.
 */
package it.mediaset.lab.sdk.analytics;

/**
 * Immutable holder for the properties of one radio item used by the analytics code. No property is
 * required, so any of them may be null.
 */
final class AutoValue_AnalyticsRadioContentData extends AnalyticsRadioContentData {

  private final String type;
  private final String requestPageUrl;
  private final String url;
  private final String genre;
  /**
   * Boxed, so an unset playhead stays null instead of defaulting to 0.
   */
  private final Integer playhead;
  private final String channelId;
  private final String channelName;
  private final String artist;
  private final String track;
  private final String isrc;

  /**
   * Private, so only code in this class, in practice Builder.build(), creates instances. It does
   * no checks and keeps nulls as given.
   */
  private AutoValue_AnalyticsRadioContentData(
      String type,
      String requestPageUrl,
      String url,
      String genre,
      Integer playhead,
      String channelId,
      String channelName,
      String artist,
      String track,
      String isrc) {
    this.type = type;
    this.requestPageUrl = requestPageUrl;
    this.url = url;
    this.genre = genre;
    this.playhead = playhead;
    this.channelId = channelId;
    this.channelName = channelName;
    this.artist = artist;
    this.track = track;
    this.isrc = isrc;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String requestPageUrl() {
    return requestPageUrl;
  }

  @Override
  public String url() {
    return url;
  }

  @Override
  public String genre() {
    return genre;
  }

  @Override
  public Integer playhead() {
    return playhead;
  }

  @Override
  public String channelId() {
    return channelId;
  }

  @Override
  public String channelName() {
    return channelName;
  }

  @Override
  public String artist() {
    return artist;
  }

  @Override
  public String track() {
    return track;
  }

  @Override
  public String isrc() {
    return isrc;
  }

  @Override
  public String toString() {
    // The output starts with the abstract type's name, not this class's, and prints unset
    // properties as null.
    return "AnalyticsRadioContentData{"
        + "type=" + type + ", "
        + "requestPageUrl=" + requestPageUrl + ", "
        + "url=" + url + ", "
        + "genre=" + genre + ", "
        + "playhead=" + playhead + ", "
        + "channelId=" + channelId + ", "
        + "channelName=" + channelName + ", "
        + "artist=" + artist + ", "
        + "track=" + track + ", "
        + "isrc=" + isrc
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check is against the abstract type and reads the other object through its accessors. Any
    // AnalyticsRadioContentData with the same ten values counts as equal, not just instances of
    // this class.
    if (o instanceof AnalyticsRadioContentData) {
      AnalyticsRadioContentData that = (AnalyticsRadioContentData) o;
      // Each property is compared null-safely: two nulls match, a null and a value never do, and
      // otherwise equals decides. For example, a playhead of 5 held in two separately boxed
      // Integers still matches.
      return ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
          && ((this.requestPageUrl == null) ? (that.requestPageUrl() == null) : this.requestPageUrl.equals(that.requestPageUrl()))
          && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
          && ((this.genre == null) ? (that.genre() == null) : this.genre.equals(that.genre()))
          && ((this.playhead == null) ? (that.playhead() == null) : this.playhead.equals(that.playhead()))
          && ((this.channelId == null) ? (that.channelId() == null) : this.channelId.equals(that.channelId()))
          && ((this.channelName == null) ? (that.channelName() == null) : this.channelName.equals(that.channelName()))
          && ((this.artist == null) ? (that.artist() == null) : this.artist.equals(that.artist()))
          && ((this.track == null) ? (that.track() == null) : this.track.equals(that.track()))
          && ((this.isrc == null) ? (that.isrc() == null) : this.isrc.equals(that.isrc()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then xors in each property, in declaration order, wrapping on int
    // overflow. A null property contributes 0. Reordering the steps changes the values but keeps
    // them consistent with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : type.hashCode();
    h$ *= 1000003;
    h$ ^= (requestPageUrl == null) ? 0 : requestPageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (url == null) ? 0 : url.hashCode();
    h$ *= 1000003;
    h$ ^= (genre == null) ? 0 : genre.hashCode();
    h$ *= 1000003;
    h$ ^= (playhead == null) ? 0 : playhead.hashCode();
    h$ *= 1000003;
    h$ ^= (channelId == null) ? 0 : channelId.hashCode();
    h$ *= 1000003;
    h$ ^= (channelName == null) ? 0 : channelName.hashCode();
    h$ *= 1000003;
    h$ ^= (artist == null) ? 0 : artist.hashCode();
    h$ *= 1000003;
    h$ ^= (track == null) ? 0 : track.hashCode();
    h$ *= 1000003;
    h$ ^= (isrc == null) ? 0 : isrc.hashCode();
    return h$;
  }

  /**
   * Each setter overwrites its field and returns this for chaining. Any property never set stays
   * null.
   */
  static final class Builder extends AnalyticsRadioContentData.Builder {
    private String type;
    private String requestPageUrl;
    private String url;
    private String genre;
    private Integer playhead;
    private String channelId;
    private String channelName;
    private String artist;
    private String track;
    private String isrc;

    Builder() {
    }

    @Override
    public AnalyticsRadioContentData.Builder type(String type) {
      this.type = type;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder requestPageUrl(String requestPageUrl) {
      this.requestPageUrl = requestPageUrl;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder genre(String genre) {
      this.genre = genre;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder playhead(Integer playhead) {
      this.playhead = playhead;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder channelId(String channelId) {
      this.channelId = channelId;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder channelName(String channelName) {
      this.channelName = channelName;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder artist(String artist) {
      this.artist = artist;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder track(String track) {
      this.track = track;
      return this;
    }

    @Override
    public AnalyticsRadioContentData.Builder isrc(String isrc) {
      this.isrc = isrc;
      return this;
    }

    /**
     * Takes a snapshot of the current builder fields, so later setter calls do not affect an
     * instance already built. Calling build() twice gives two equal but distinct objects.
     */
    @Override
    public AnalyticsRadioContentData build() {
      return new AutoValue_AnalyticsRadioContentData(
          this.type,
          this.requestPageUrl,
          this.url,
          this.genre,
          this.playhead,
          this.channelId,
          this.channelName,
          this.artist,
          this.track,
          this.isrc);
    }
  }
}
