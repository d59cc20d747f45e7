/*
 * Holds one immutable set of descriptive, editorial and playback values for a video item,
 * fifty-one in all, each a boxed number, a String or a Map, so an unknown value is simply null.
 * Callers fill the nested Builder with chained setters, each of which stores its argument and
 * returns the same builder. build() then hands every builder field, in a fixed positional order,
 * to the private constructor, which assigns them to final fields. The accessors return those
 * fields unchanged, and equals, hashCode and toString each walk all the fields in the same
 * declared order. No step validates anything, so any mix of nulls is accepted, including an
 * instance with nothing set.
 */
package it.mediaset.lab.sdk.analytics;

import java.util.Map;

/**
 * Concrete value type behind AnalyticsVideoContentData. The constructor is private, so instances
 * come only from the nested Builder. Nothing changes after construction except the contents of the
 * trackingData map, whose reference is shared with whoever supplied it.
 */
final class AutoValue_AnalyticsVideoContentData extends AnalyticsVideoContentData {

  /**
   * Every field is final and assigned exactly once in the constructor. None has a default, so a
   * value the builder never received stays null here.
   */
  private final String type;
  private final String requestPageUrl;
  private final String channelId;
  private final String channelName;
  private final String genre;
  private final String url;
  /**
   * Numbers use wrapper types (Integer, Long, Double) rather than primitives, so a missing reading
   * can be null. A caller that unboxes one of these accessors without a null check gets a
   * NullPointerException.
   */
  private final Integer playhead;
  private final String videoId;
  private final String title;
  private final String brandId;
  private final String brandTitle;
  private final String subBrandId;
  private final String subBrandTitle;
  private final String area;
  private final String thumbnailUrl;
  private final String category;
  private final String comscoreChannelId;
  private final String comscoreChannelName;
  private final String comscoreVodChannelId;
  private final String currentLanguage;
  private final Integer episodeNumber;
  private final Integer seasonNumber;
  private final String pageUrl;
  private final String mediaPublicUrl;
  private final String trafficLight;
  private final String parentalRating;
  private final String seriesId;
  private final String guid;
  private final String episodeId;
  private final String security;
  private final Long bitrate;
  private final Long availableDate;
  private final Double playrate;
  private final Long bandwidth;
  private final String mimeType;
  /**
   * Width and height, like the other numbers, are stored without any range check, so zero or
   * negative values are kept as given.
   */
  private final Integer width;
  private final Integer height;
  /**
   * duration and durationFromPlayer are separate fields set by separate setters, and nothing in
   * this class reconciles or compares them.
   */
  private final Integer duration;
  /**
   * The live program start and end times are stored independently, and nothing checks that the end
   * comes after the start or that both are present.
   */
  private final Long videoLiveProgramStartTime;
  private final Long videoLiveProgramEndTime;
  private final Integer durationFromPlayer;
  private final String editorialType;
  private final String channelRights;
  /**
   * Holds the very Map reference passed to the builder, not a copy. Later changes made through
   * that map therefore show up in this instance's accessor, toString, equals and hashCode.
   */
  private final Map<String, String> trackingData;
  private final String epgTitle;
  private final String epgFcode;
  private final String typology;
  private final String publishInfoChannel;
  private final String analyticsTitle;
  private final String brandAnalyticsTitle;
  private final String brandAuditelTitle;

  /**
   * Private, so the only path to an instance is Builder.build(). The parameter list must stay in
   * exactly the order of the argument list in build(), because the binding is purely positional.
   * Most neighbouring parameters are String, so swapping two of them, for example channelId and
   * channelName, still compiles and stores each value in the other's field.
   */
  private AutoValue_AnalyticsVideoContentData(
      String type,
      String requestPageUrl,
      String channelId,
      String channelName,
      String genre,
      String url,
      Integer playhead,
      String videoId,
      String title,
      String brandId,
      String brandTitle,
      String subBrandId,
      String subBrandTitle,
      String area,
      String thumbnailUrl,
      String category,
      String comscoreChannelId,
      String comscoreChannelName,
      String comscoreVodChannelId,
      String currentLanguage,
      Integer episodeNumber,
      Integer seasonNumber,
      String pageUrl,
      String mediaPublicUrl,
      String trafficLight,
      String parentalRating,
      String seriesId,
      String guid,
      String episodeId,
      String security,
      Long bitrate,
      Long availableDate,
      Double playrate,
      Long bandwidth,
      String mimeType,
      Integer width,
      Integer height,
      Integer duration,
      Long videoLiveProgramStartTime,
      Long videoLiveProgramEndTime,
      Integer durationFromPlayer,
      String editorialType,
      String channelRights,
      Map<String, String> trackingData,
      String epgTitle,
      String epgFcode,
      String typology,
      String publishInfoChannel,
      String analyticsTitle,
      String brandAnalyticsTitle,
      String brandAuditelTitle) {
    // Plain assignments with no null checks or defensive copies, so the constructor accepts
    // whatever the builder held, all nulls included.
    this.type = type;
    this.requestPageUrl = requestPageUrl;
    this.channelId = channelId;
    this.channelName = channelName;
    this.genre = genre;
    this.url = url;
    this.playhead = playhead;
    this.videoId = videoId;
    this.title = title;
    this.brandId = brandId;
    this.brandTitle = brandTitle;
    this.subBrandId = subBrandId;
    this.subBrandTitle = subBrandTitle;
    this.area = area;
    this.thumbnailUrl = thumbnailUrl;
    this.category = category;
    this.comscoreChannelId = comscoreChannelId;
    this.comscoreChannelName = comscoreChannelName;
    this.comscoreVodChannelId = comscoreVodChannelId;
    this.currentLanguage = currentLanguage;
    this.episodeNumber = episodeNumber;
    this.seasonNumber = seasonNumber;
    this.pageUrl = pageUrl;
    this.mediaPublicUrl = mediaPublicUrl;
    this.trafficLight = trafficLight;
    this.parentalRating = parentalRating;
    this.seriesId = seriesId;
    this.guid = guid;
    this.episodeId = episodeId;
    this.security = security;
    this.bitrate = bitrate;
    this.availableDate = availableDate;
    this.playrate = playrate;
    this.bandwidth = bandwidth;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.duration = duration;
    this.videoLiveProgramStartTime = videoLiveProgramStartTime;
    this.videoLiveProgramEndTime = videoLiveProgramEndTime;
    this.durationFromPlayer = durationFromPlayer;
    this.editorialType = editorialType;
    this.channelRights = channelRights;
    // Only the reference is stored; the map stays shared with the builder and its caller.
    this.trackingData = trackingData;
    this.epgTitle = epgTitle;
    this.epgFcode = epgFcode;
    this.typology = typology;
    this.publishInfoChannel = publishInfoChannel;
    this.analyticsTitle = analyticsTitle;
    this.brandAnalyticsTitle = brandAnalyticsTitle;
    this.brandAuditelTitle = brandAuditelTitle;
  }

  /**
   * Each accessor returns its field unchanged. It returns null when the matching builder setter
   * was never called or was given null.
   */
  @Override
  public String type() {
    return type;
  }

  @Override
  public String requestPageUrl() {
    return requestPageUrl;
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
  public String genre() {
    return genre;
  }

  @Override
  public String url() {
    return url;
  }

  /**
   * Returns the boxed value. Compare it with equals rather than ==, because two Integer objects
   * with the same value outside the small cached range need not be the same object.
   */
  @Override
  public Integer playhead() {
    return playhead;
  }

  @Override
  public String videoId() {
    return videoId;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String brandId() {
    return brandId;
  }

  @Override
  public String brandTitle() {
    return brandTitle;
  }

  @Override
  public String subBrandId() {
    return subBrandId;
  }

  @Override
  public String subBrandTitle() {
    return subBrandTitle;
  }

  @Override
  public String area() {
    return area;
  }

  @Override
  public String thumbnailUrl() {
    return thumbnailUrl;
  }

  @Override
  public String category() {
    return category;
  }

  @Override
  public String comscoreChannelId() {
    return comscoreChannelId;
  }

  @Override
  public String comscoreChannelName() {
    return comscoreChannelName;
  }

  @Override
  public String comscoreVodChannelId() {
    return comscoreVodChannelId;
  }

  @Override
  public String currentLanguage() {
    return currentLanguage;
  }

  @Override
  public Integer episodeNumber() {
    return episodeNumber;
  }

  @Override
  public Integer seasonNumber() {
    return seasonNumber;
  }

  @Override
  public String pageUrl() {
    return pageUrl;
  }

  @Override
  public String mediaPublicUrl() {
    return mediaPublicUrl;
  }

  @Override
  public String trafficLight() {
    return trafficLight;
  }

  @Override
  public String parentalRating() {
    return parentalRating;
  }

  @Override
  public String seriesId() {
    return seriesId;
  }

  @Override
  public String guid() {
    return guid;
  }

  @Override
  public String episodeId() {
    return episodeId;
  }

  @Override
  public String security() {
    return security;
  }

  /**
   * This and the other Long values, such as availableDate and the live program times, are returned
   * exactly as stored; no unit conversion happens anywhere in this class.
   */
  @Override
  public Long bitrate() {
    return bitrate;
  }

  @Override
  public Long availableDate() {
    return availableDate;
  }

  /**
   * Double.equals, which equals below uses for this field, treats NaN as equal to NaN and 0.0 as
   * different from -0.0, unlike == on primitive doubles.
   */
  @Override
  public Double playrate() {
    return playrate;
  }

  @Override
  public Long bandwidth() {
    return bandwidth;
  }

  @Override
  public String mimeType() {
    return mimeType;
  }

  @Override
  public Integer width() {
    return width;
  }

  @Override
  public Integer height() {
    return height;
  }

  @Override
  public Integer duration() {
    return duration;
  }

  @Override
  public Long videoLiveProgramStartTime() {
    return videoLiveProgramStartTime;
  }

  @Override
  public Long videoLiveProgramEndTime() {
    return videoLiveProgramEndTime;
  }

  @Override
  public Integer durationFromPlayer() {
    return durationFromPlayer;
  }

  @Override
  public String editorialType() {
    return editorialType;
  }

  @Override
  public String channelRights() {
    return channelRights;
  }

  /**
   * Returns the shared map itself. A caller that modifies the result also changes this instance
   * and its hash code. An instance already stored in a HashSet, or used as a HashMap key, then no
   * longer hashes to the bucket it was filed under.
   */
  @Override
  public Map<String, String> trackingData() {
    return trackingData;
  }

  @Override
  public String epgTitle() {
    return epgTitle;
  }

  @Override
  public String epgFcode() {
    return epgFcode;
  }

  @Override
  public String typology() {
    return typology;
  }

  @Override
  public String publishInfoChannel() {
    return publishInfoChannel;
  }

  @Override
  public String analyticsTitle() {
    return analyticsTitle;
  }

  @Override
  public String brandAnalyticsTitle() {
    return brandAnalyticsTitle;
  }

  @Override
  public String brandAuditelTitle() {
    return brandAuditelTitle;
  }

  /**
   * Lists every field in declaration order under the name AnalyticsVideoContentData. String
   * concatenation prints a null field as the text null and prints the map through its own
   * toString.
   */
  @Override
  public String toString() {
    // Example: an instance built with only type set to live prints
    // AnalyticsVideoContentData{type=live, requestPageUrl=null, channelId=null, and so on through
    // brandAuditelTitle=null}. The text includes URLs, identifiers and the whole tracking map, so
    // any log that records it holds all of them.
    return "AnalyticsVideoContentData{"
        + "type=" + type + ", "
        + "requestPageUrl=" + requestPageUrl + ", "
        + "channelId=" + channelId + ", "
        + "channelName=" + channelName + ", "
        + "genre=" + genre + ", "
        + "url=" + url + ", "
        + "playhead=" + playhead + ", "
        + "videoId=" + videoId + ", "
        + "title=" + title + ", "
        + "brandId=" + brandId + ", "
        + "brandTitle=" + brandTitle + ", "
        + "subBrandId=" + subBrandId + ", "
        + "subBrandTitle=" + subBrandTitle + ", "
        + "area=" + area + ", "
        + "thumbnailUrl=" + thumbnailUrl + ", "
        + "category=" + category + ", "
        + "comscoreChannelId=" + comscoreChannelId + ", "
        + "comscoreChannelName=" + comscoreChannelName + ", "
        + "comscoreVodChannelId=" + comscoreVodChannelId + ", "
        + "currentLanguage=" + currentLanguage + ", "
        + "episodeNumber=" + episodeNumber + ", "
        + "seasonNumber=" + seasonNumber + ", "
        + "pageUrl=" + pageUrl + ", "
        + "mediaPublicUrl=" + mediaPublicUrl + ", "
        + "trafficLight=" + trafficLight + ", "
        + "parentalRating=" + parentalRating + ", "
        + "seriesId=" + seriesId + ", "
        + "guid=" + guid + ", "
        + "episodeId=" + episodeId + ", "
        + "security=" + security + ", "
        + "bitrate=" + bitrate + ", "
        + "availableDate=" + availableDate + ", "
        + "playrate=" + playrate + ", "
        + "bandwidth=" + bandwidth + ", "
        + "mimeType=" + mimeType + ", "
        + "width=" + width + ", "
        + "height=" + height + ", "
        + "duration=" + duration + ", "
        + "videoLiveProgramStartTime=" + videoLiveProgramStartTime + ", "
        + "videoLiveProgramEndTime=" + videoLiveProgramEndTime + ", "
        + "durationFromPlayer=" + durationFromPlayer + ", "
        + "editorialType=" + editorialType + ", "
        + "channelRights=" + channelRights + ", "
        + "trackingData=" + trackingData + ", "
        + "epgTitle=" + epgTitle + ", "
        + "epgFcode=" + epgFcode + ", "
        + "typology=" + typology + ", "
        + "publishInfoChannel=" + publishInfoChannel + ", "
        + "analyticsTitle=" + analyticsTitle + ", "
        + "brandAnalyticsTitle=" + brandAnalyticsTitle + ", "
        + "brandAuditelTitle=" + brandAuditelTitle
        + "}";
  }

  /**
   * Value equality over all fields. The other object only needs to be an
   * AnalyticsVideoContentData, not this concrete class, and its values are read through its
   * accessors. Any other implementation that returns the same values therefore compares equal from
   * this side.
   */
  @Override
  public boolean equals(Object o) {
    // Fast path for comparing an instance with itself, which skips the fifty-one field checks.
    if (o == this) {
      return true;
    }
    // A null argument fails instanceof and falls through to false, so equals(null) is false
    // without a separate check.
    if (o instanceof AnalyticsVideoContentData) {
      AnalyticsVideoContentData that = (AnalyticsVideoContentData) o;
      // Each term is null-safe: a null field matches only a null accessor result, and otherwise
      // the field's own equals decides. The && chain stops at the first differing field, so
      // reordering terms changes only speed, never the result. trackingData is compared with
      // Map.equals, which looks at the entries, so a HashMap and a TreeMap with the same pairs
      // match.
      return ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
          && ((this.requestPageUrl == null) ? (that.requestPageUrl() == null) : this.requestPageUrl.equals(that.requestPageUrl()))
          && ((this.channelId == null) ? (that.channelId() == null) : this.channelId.equals(that.channelId()))
          && ((this.channelName == null) ? (that.channelName() == null) : this.channelName.equals(that.channelName()))
          && ((this.genre == null) ? (that.genre() == null) : this.genre.equals(that.genre()))
          && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
          && ((this.playhead == null) ? (that.playhead() == null) : this.playhead.equals(that.playhead()))
          && ((this.videoId == null) ? (that.videoId() == null) : this.videoId.equals(that.videoId()))
          && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
          && ((this.brandId == null) ? (that.brandId() == null) : this.brandId.equals(that.brandId()))
          && ((this.brandTitle == null) ? (that.brandTitle() == null) : this.brandTitle.equals(that.brandTitle()))
          && ((this.subBrandId == null) ? (that.subBrandId() == null) : this.subBrandId.equals(that.subBrandId()))
          && ((this.subBrandTitle == null) ? (that.subBrandTitle() == null) : this.subBrandTitle.equals(that.subBrandTitle()))
          && ((this.area == null) ? (that.area() == null) : this.area.equals(that.area()))
          && ((this.thumbnailUrl == null) ? (that.thumbnailUrl() == null) : this.thumbnailUrl.equals(that.thumbnailUrl()))
          && ((this.category == null) ? (that.category() == null) : this.category.equals(that.category()))
          && ((this.comscoreChannelId == null) ? (that.comscoreChannelId() == null) : this.comscoreChannelId.equals(that.comscoreChannelId()))
          && ((this.comscoreChannelName == null) ? (that.comscoreChannelName() == null) : this.comscoreChannelName.equals(that.comscoreChannelName()))
          && ((this.comscoreVodChannelId == null) ? (that.comscoreVodChannelId() == null) : this.comscoreVodChannelId.equals(that.comscoreVodChannelId()))
          && ((this.currentLanguage == null) ? (that.currentLanguage() == null) : this.currentLanguage.equals(that.currentLanguage()))
          && ((this.episodeNumber == null) ? (that.episodeNumber() == null) : this.episodeNumber.equals(that.episodeNumber()))
          && ((this.seasonNumber == null) ? (that.seasonNumber() == null) : this.seasonNumber.equals(that.seasonNumber()))
          && ((this.pageUrl == null) ? (that.pageUrl() == null) : this.pageUrl.equals(that.pageUrl()))
          && ((this.mediaPublicUrl == null) ? (that.mediaPublicUrl() == null) : this.mediaPublicUrl.equals(that.mediaPublicUrl()))
          && ((this.trafficLight == null) ? (that.trafficLight() == null) : this.trafficLight.equals(that.trafficLight()))
          && ((this.parentalRating == null) ? (that.parentalRating() == null) : this.parentalRating.equals(that.parentalRating()))
          && ((this.seriesId == null) ? (that.seriesId() == null) : this.seriesId.equals(that.seriesId()))
          && ((this.guid == null) ? (that.guid() == null) : this.guid.equals(that.guid()))
          && ((this.episodeId == null) ? (that.episodeId() == null) : this.episodeId.equals(that.episodeId()))
          && ((this.security == null) ? (that.security() == null) : this.security.equals(that.security()))
          && ((this.bitrate == null) ? (that.bitrate() == null) : this.bitrate.equals(that.bitrate()))
          && ((this.availableDate == null) ? (that.availableDate() == null) : this.availableDate.equals(that.availableDate()))
          && ((this.playrate == null) ? (that.playrate() == null) : this.playrate.equals(that.playrate()))
          && ((this.bandwidth == null) ? (that.bandwidth() == null) : this.bandwidth.equals(that.bandwidth()))
          && ((this.mimeType == null) ? (that.mimeType() == null) : this.mimeType.equals(that.mimeType()))
          && ((this.width == null) ? (that.width() == null) : this.width.equals(that.width()))
          && ((this.height == null) ? (that.height() == null) : this.height.equals(that.height()))
          && ((this.duration == null) ? (that.duration() == null) : this.duration.equals(that.duration()))
          && ((this.videoLiveProgramStartTime == null) ? (that.videoLiveProgramStartTime() == null) : this.videoLiveProgramStartTime.equals(that.videoLiveProgramStartTime()))
          && ((this.videoLiveProgramEndTime == null) ? (that.videoLiveProgramEndTime() == null) : this.videoLiveProgramEndTime.equals(that.videoLiveProgramEndTime()))
          && ((this.durationFromPlayer == null) ? (that.durationFromPlayer() == null) : this.durationFromPlayer.equals(that.durationFromPlayer()))
          && ((this.editorialType == null) ? (that.editorialType() == null) : this.editorialType.equals(that.editorialType()))
          && ((this.channelRights == null) ? (that.channelRights() == null) : this.channelRights.equals(that.channelRights()))
          && ((this.trackingData == null) ? (that.trackingData() == null) : this.trackingData.equals(that.trackingData()))
          && ((this.epgTitle == null) ? (that.epgTitle() == null) : this.epgTitle.equals(that.epgTitle()))
          && ((this.epgFcode == null) ? (that.epgFcode() == null) : this.epgFcode.equals(that.epgFcode()))
          && ((this.typology == null) ? (that.typology() == null) : this.typology.equals(that.typology()))
          && ((this.publishInfoChannel == null) ? (that.publishInfoChannel() == null) : this.publishInfoChannel.equals(that.publishInfoChannel()))
          && ((this.analyticsTitle == null) ? (that.analyticsTitle() == null) : this.analyticsTitle.equals(that.analyticsTitle()))
          && ((this.brandAnalyticsTitle == null) ? (that.brandAnalyticsTitle() == null) : this.brandAnalyticsTitle.equals(that.brandAnalyticsTitle()))
          && ((this.brandAuditelTitle == null) ? (that.brandAuditelTitle() == null) : this.brandAuditelTitle.equals(that.brandAuditelTitle()));
    }
    // Reached for null and for any object that is not an AnalyticsVideoContentData.
    return false;
  }

  /**
   * Folds every field into one int, in the same order that equals compares them, so equal
   * instances always produce equal hashes. A field added to equals must be added here as well to
   * keep that rule.
   */
  @Override
  public int hashCode() {
    // Because the seed is 1 and every field step multiplies, an instance with all fields null
    // still hashes to 1000003 to the fifty-first power, wrapped to 32 bits, rather than to zero.
    int h$ = 1;
    // For each field the running value is multiplied by 1000003 and then XORed with that field's
    // hash, or with 0 for null. Int overflow wraps silently, which does no harm here, because only
    // agreement with equals matters. Worked case: with type null the value becomes 1 * 1000003 =
    // 1000003; if type were "a" (hash 97), 1000003 XOR 97 gives 999970. With requestPageUrl also
    // null, 1000003 * 1000003 = 1000006000009 wraps to -721379959.
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : this.type.hashCode();
    h$ *= 1000003;
    h$ ^= (requestPageUrl == null) ? 0 : this.requestPageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (channelId == null) ? 0 : this.channelId.hashCode();
    h$ *= 1000003;
    h$ ^= (channelName == null) ? 0 : this.channelName.hashCode();
    h$ *= 1000003;
    h$ ^= (genre == null) ? 0 : this.genre.hashCode();
    h$ *= 1000003;
    h$ ^= (url == null) ? 0 : this.url.hashCode();
    h$ *= 1000003;
    // A null field and a value whose own hash is 0 contribute the same 0. Playhead null and
    // playhead 0 therefore hash alike, even though equals tells them apart.
    h$ ^= (playhead == null) ? 0 : this.playhead.hashCode();
    h$ *= 1000003;
    h$ ^= (videoId == null) ? 0 : this.videoId.hashCode();
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : this.title.hashCode();
    h$ *= 1000003;
    h$ ^= (brandId == null) ? 0 : this.brandId.hashCode();
    h$ *= 1000003;
    h$ ^= (brandTitle == null) ? 0 : this.brandTitle.hashCode();
    h$ *= 1000003;
    h$ ^= (subBrandId == null) ? 0 : this.subBrandId.hashCode();
    h$ *= 1000003;
    h$ ^= (subBrandTitle == null) ? 0 : this.subBrandTitle.hashCode();
    h$ *= 1000003;
    h$ ^= (area == null) ? 0 : this.area.hashCode();
    h$ *= 1000003;
    h$ ^= (thumbnailUrl == null) ? 0 : this.thumbnailUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : this.category.hashCode();
    h$ *= 1000003;
    h$ ^= (comscoreChannelId == null) ? 0 : this.comscoreChannelId.hashCode();
    h$ *= 1000003;
    h$ ^= (comscoreChannelName == null) ? 0 : this.comscoreChannelName.hashCode();
    h$ *= 1000003;
    h$ ^= (comscoreVodChannelId == null) ? 0 : this.comscoreVodChannelId.hashCode();
    h$ *= 1000003;
    h$ ^= (currentLanguage == null) ? 0 : this.currentLanguage.hashCode();
    h$ *= 1000003;
    h$ ^= (episodeNumber == null) ? 0 : this.episodeNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (seasonNumber == null) ? 0 : this.seasonNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (pageUrl == null) ? 0 : this.pageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (mediaPublicUrl == null) ? 0 : this.mediaPublicUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (trafficLight == null) ? 0 : this.trafficLight.hashCode();
    h$ *= 1000003;
    h$ ^= (parentalRating == null) ? 0 : this.parentalRating.hashCode();
    h$ *= 1000003;
    h$ ^= (seriesId == null) ? 0 : this.seriesId.hashCode();
    h$ *= 1000003;
    h$ ^= (guid == null) ? 0 : this.guid.hashCode();
    h$ *= 1000003;
    h$ ^= (episodeId == null) ? 0 : this.episodeId.hashCode();
    h$ *= 1000003;
    h$ ^= (security == null) ? 0 : this.security.hashCode();
    h$ *= 1000003;
    h$ ^= (bitrate == null) ? 0 : this.bitrate.hashCode();
    h$ *= 1000003;
    h$ ^= (availableDate == null) ? 0 : this.availableDate.hashCode();
    h$ *= 1000003;
    h$ ^= (playrate == null) ? 0 : this.playrate.hashCode();
    h$ *= 1000003;
    h$ ^= (bandwidth == null) ? 0 : this.bandwidth.hashCode();
    h$ *= 1000003;
    h$ ^= (mimeType == null) ? 0 : this.mimeType.hashCode();
    h$ *= 1000003;
    h$ ^= (width == null) ? 0 : this.width.hashCode();
    h$ *= 1000003;
    h$ ^= (height == null) ? 0 : this.height.hashCode();
    h$ *= 1000003;
    h$ ^= (duration == null) ? 0 : this.duration.hashCode();
    h$ *= 1000003;
    h$ ^= (videoLiveProgramStartTime == null) ? 0 : this.videoLiveProgramStartTime.hashCode();
    h$ *= 1000003;
    h$ ^= (videoLiveProgramEndTime == null) ? 0 : this.videoLiveProgramEndTime.hashCode();
    h$ *= 1000003;
    h$ ^= (durationFromPlayer == null) ? 0 : this.durationFromPlayer.hashCode();
    h$ *= 1000003;
    h$ ^= (editorialType == null) ? 0 : this.editorialType.hashCode();
    h$ *= 1000003;
    h$ ^= (channelRights == null) ? 0 : this.channelRights.hashCode();
    h$ *= 1000003;
    // The map's hash follows Map.hashCode, the sum of its entry hashes, so it does not depend on
    // the map class or its iteration order. It changes whenever the shared map is modified.
    h$ ^= (trackingData == null) ? 0 : this.trackingData.hashCode();
    h$ *= 1000003;
    h$ ^= (epgTitle == null) ? 0 : this.epgTitle.hashCode();
    h$ *= 1000003;
    h$ ^= (epgFcode == null) ? 0 : this.epgFcode.hashCode();
    h$ *= 1000003;
    h$ ^= (typology == null) ? 0 : this.typology.hashCode();
    h$ *= 1000003;
    h$ ^= (publishInfoChannel == null) ? 0 : this.publishInfoChannel.hashCode();
    h$ *= 1000003;
    h$ ^= (analyticsTitle == null) ? 0 : this.analyticsTitle.hashCode();
    h$ *= 1000003;
    h$ ^= (brandAnalyticsTitle == null) ? 0 : this.brandAnalyticsTitle.hashCode();
    h$ *= 1000003;
    h$ ^= (brandAuditelTitle == null) ? 0 : this.brandAuditelTitle.hashCode();
    // The result can be any int, negative included, so callers must not assume it is positive.
    return h$;
  }

  /**
   * Mutable collector for the values of one AnalyticsVideoContentData. Setters can be called in
   * any order and any number of times, and the last call for a field wins. It holds no lock, so
   * one builder being filled from several threads at once has no ordering guarantee.
   */
  static final class Builder extends AnalyticsVideoContentData.Builder {
    /**
     * All builder fields start as null and nothing checks them, so build() succeeds even when no
     * setter has run.
     */
    private String type;
    private String requestPageUrl;
    private String channelId;
    private String channelName;
    private String genre;
    private String url;
    private Integer playhead;
    private String videoId;
    private String title;
    private String brandId;
    private String brandTitle;
    private String subBrandId;
    private String subBrandTitle;
    private String area;
    private String thumbnailUrl;
    private String category;
    private String comscoreChannelId;
    private String comscoreChannelName;
    private String comscoreVodChannelId;
    private String currentLanguage;
    private Integer episodeNumber;
    private Integer seasonNumber;
    private String pageUrl;
    private String mediaPublicUrl;
    private String trafficLight;
    private String parentalRating;
    private String seriesId;
    private String guid;
    private String episodeId;
    private String security;
    private Long bitrate;
    private Long availableDate;
    private Double playrate;
    private Long bandwidth;
    private String mimeType;
    private Integer width;
    private Integer height;
    private Integer duration;
    private Long videoLiveProgramStartTime;
    private Long videoLiveProgramEndTime;
    private Integer durationFromPlayer;
    private String editorialType;
    private String channelRights;
    /**
     * Keeps the caller's map reference. build() passes this same reference to every instance it
     * creates, so all of them share one map.
     */
    private Map<String, String> trackingData;
    private String epgTitle;
    private String epgFcode;
    private String typology;
    private String publishInfoChannel;
    private String analyticsTitle;
    private String brandAnalyticsTitle;
    private String brandAuditelTitle;

    /**
     * Each setter stores its argument, null included, and returns this same builder so that calls
     * can be chained. Passing null clears a value set earlier.
     */
    @Override
    public AnalyticsVideoContentData.Builder type(String type) {
      this.type = type;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder requestPageUrl(String requestPageUrl) {
      this.requestPageUrl = requestPageUrl;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder channelId(String channelId) {
      this.channelId = channelId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder channelName(String channelName) {
      this.channelName = channelName;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder genre(String genre) {
      this.genre = genre;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder playhead(Integer playhead) {
      // No range check is made, so a negative or zero playhead is stored as given.
      this.playhead = playhead;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder videoId(String videoId) {
      this.videoId = videoId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder title(String title) {
      this.title = title;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder brandId(String brandId) {
      this.brandId = brandId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder brandTitle(String brandTitle) {
      this.brandTitle = brandTitle;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder subBrandId(String subBrandId) {
      this.subBrandId = subBrandId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder subBrandTitle(String subBrandTitle) {
      this.subBrandTitle = subBrandTitle;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder area(String area) {
      this.area = area;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder thumbnailUrl(String thumbnailUrl) {
      this.thumbnailUrl = thumbnailUrl;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder category(String category) {
      this.category = category;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder comscoreChannelId(String comscoreChannelId) {
      this.comscoreChannelId = comscoreChannelId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder comscoreChannelName(String comscoreChannelName) {
      this.comscoreChannelName = comscoreChannelName;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder comscoreVodChannelId(String comscoreVodChannelId) {
      this.comscoreVodChannelId = comscoreVodChannelId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder currentLanguage(String currentLanguage) {
      this.currentLanguage = currentLanguage;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder episodeNumber(Integer episodeNumber) {
      this.episodeNumber = episodeNumber;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder seasonNumber(Integer seasonNumber) {
      this.seasonNumber = seasonNumber;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder pageUrl(String pageUrl) {
      this.pageUrl = pageUrl;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder mediaPublicUrl(String mediaPublicUrl) {
      this.mediaPublicUrl = mediaPublicUrl;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder trafficLight(String trafficLight) {
      this.trafficLight = trafficLight;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder parentalRating(String parentalRating) {
      this.parentalRating = parentalRating;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder seriesId(String seriesId) {
      this.seriesId = seriesId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder guid(String guid) {
      this.guid = guid;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder episodeId(String episodeId) {
      this.episodeId = episodeId;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder security(String security) {
      this.security = security;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder bitrate(Long bitrate) {
      this.bitrate = bitrate;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder availableDate(Long availableDate) {
      this.availableDate = availableDate;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder playrate(Double playrate) {
      this.playrate = playrate;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder bandwidth(Long bandwidth) {
      this.bandwidth = bandwidth;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder mimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder width(Integer width) {
      this.width = width;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder height(Integer height) {
      this.height = height;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder videoLiveProgramStartTime(Long videoLiveProgramStartTime) {
      this.videoLiveProgramStartTime = videoLiveProgramStartTime;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder videoLiveProgramEndTime(Long videoLiveProgramEndTime) {
      this.videoLiveProgramEndTime = videoLiveProgramEndTime;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder durationFromPlayer(Integer durationFromPlayer) {
      this.durationFromPlayer = durationFromPlayer;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder editorialType(String editorialType) {
      this.editorialType = editorialType;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder channelRights(String channelRights) {
      this.channelRights = channelRights;
      return this;
    }

    /**
     * Stores the reference, not a copy, which is how the map ends up shared with every built
     * instance.
     */
    @Override
    public AnalyticsVideoContentData.Builder trackingData(Map<String, String> trackingData) {
      this.trackingData = trackingData;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder epgTitle(String epgTitle) {
      this.epgTitle = epgTitle;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder epgFcode(String epgFcode) {
      this.epgFcode = epgFcode;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder typology(String typology) {
      this.typology = typology;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder publishInfoChannel(String publishInfoChannel) {
      this.publishInfoChannel = publishInfoChannel;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder analyticsTitle(String analyticsTitle) {
      this.analyticsTitle = analyticsTitle;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder brandAnalyticsTitle(String brandAnalyticsTitle) {
      this.brandAnalyticsTitle = brandAnalyticsTitle;
      return this;
    }

    @Override
    public AnalyticsVideoContentData.Builder brandAuditelTitle(String brandAuditelTitle) {
      this.brandAuditelTitle = brandAuditelTitle;
      return this;
    }

    /**
     * Creates a new instance from the current builder values without resetting the builder.
     * Calling build() again, or after changing one setter, yields another independent instance.
     * Two builds with no change in between are equal under equals but are different objects.
     */
    @Override
    public AnalyticsVideoContentData build() {
      // Arguments are listed in the constructor's parameter order, type first and
      // brandAuditelTitle last. Any reordering here or in the constructor must be mirrored
      // exactly, because mismatched String positions compile without error. Adding a field means
      // touching the field list, constructor, accessor, toString, equals, hashCode, builder field,
      // setter and this call together.
      return new AutoValue_AnalyticsVideoContentData(
          this.type,
          this.requestPageUrl,
          this.channelId,
          this.channelName,
          this.genre,
          this.url,
          this.playhead,
          this.videoId,
          this.title,
          this.brandId,
          this.brandTitle,
          this.subBrandId,
          this.subBrandTitle,
          this.area,
          this.thumbnailUrl,
          this.category,
          this.comscoreChannelId,
          this.comscoreChannelName,
          this.comscoreVodChannelId,
          this.currentLanguage,
          this.episodeNumber,
          this.seasonNumber,
          this.pageUrl,
          this.mediaPublicUrl,
          this.trafficLight,
          this.parentalRating,
          this.seriesId,
          this.guid,
          this.episodeId,
          this.security,
          this.bitrate,
          this.availableDate,
          this.playrate,
          this.bandwidth,
          this.mimeType,
          this.width,
          this.height,
          this.duration,
          this.videoLiveProgramStartTime,
          this.videoLiveProgramEndTime,
          this.durationFromPlayer,
          this.editorialType,
          this.channelRights,
          this.trackingData,
          this.epgTitle,
          this.epgFcode,
          this.typology,
          this.publishInfoChannel,
          this.analyticsTitle,
          this.brandAnalyticsTitle,
          this.brandAuditelTitle);
    }
  }

}
