/*
 * Carries the metadata of one ad slot and the creative playing in it: slot id and index,
 * playheads, duration, counts, creative API, universal ad id, advertiser and transaction ids, and
 * break timing. Values are collected through a self-typed Builder whose setters each store one
 * field and return the subclass builder type. The package-private constructor then copies every
 * builder field into final fields. After construction the getters only read those fields, and
 * AnalyticsEvent reads most of them to fill its ad_ keys.
 */
package it.mediaset.lab.sdk.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class AnalyticsAdData {

    /**
     * Expected to hold one of the POSITION_CLASS_ values below, though nothing in this class
     * checks it; AnalyticsEvent emits it under ad_slot_type.
     */
    private final String slotPositionClass;

    /**
     * Values for slotPositionClass, marking a slot placed before, during or after the content.
     */
    public static final String POSITION_CLASS_PREROLL = "preroll";
    public static final String POSITION_CLASS_MIDROLL = "midroll";
    public static final String POSITION_CLASS_POSTROLL = "postroll";

    /**
     * Source retention means the compiler drops this annotation, so it documents intent only and
     * no runtime check can read it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdPosition {
    }

    /**
     * Numeric fields are boxed Integers so null can mean not reported; toString prints such a
     * field as null, and AnalyticsEvent stores its key with a null value.
     */
    private final String slotId;
    private final Integer slotIndex;
    private final Integer slotPlayhead;
    private final String instanceId;
    private final Integer creativePlayhead;
    private final Integer creativeDuration;
    private final Integer totalSlotCount;
    private final Integer instancesCount;
    private final Integer instanceCurrentIndex;
    private final String creativeApi;
    private final String advertiserId;
    private final String transactionId;

    /**
     * Package-private, so only subclasses in this package can call it, passing their builder after
     * setting the wanted fields. Fields never set on the builder stay null here, since no defaults
     * or checks are applied.
     */
    AnalyticsAdData(Builder builder) {
        this.slotPositionClass = builder.slotPositionClass;
        this.slotId = builder.slotId;
        this.slotIndex = builder.slotIndex;
        this.slotPlayhead = builder.slotPlayhead;
        this.instanceId = builder.instanceId;
        this.creativePlayhead = builder.creativePlayhead;
        this.creativeDuration = builder.creativeDuration;
        this.totalSlotCount = builder.totalSlotCount;
        this.instancesCount = builder.instancesCount;
        this.instanceCurrentIndex = builder.instanceCurrentIndex;
        this.creativeApi = builder.creativeApi;
        this.universalAdId = builder.universalAdId;
        this.creativeId = builder.creativeId;
        // The list is kept by reference from the builder, so later changes to the caller's list
        // stay visible through breaksTime().
        this.breaksTime = builder.breaksTime;
        this.givenBreaks = builder.givenBreaks;
        this.givenAds = builder.givenAds;
        this.advertiserId = builder.advertiserId;
        this.transactionId = builder.transactionId;
    }

    @Override
    public String toString() {
        // Lists the slot, instance, creative, count, API, advertiser and transaction values;
        // universalAdId, creativeId, breaksTime, givenBreaks and givenAds are not included.
        // slotIndex is quoted even though it is an Integer, e.g. slotIndex='2'.
        return "AnalyticsAdData{" +
                "slotId='" + slotId + '\'' +
                ", slotIndex='" + slotIndex + '\'' +
                ", slotPositionClass='" + slotPositionClass + '\'' +
                ", slotPlayhead=" + slotPlayhead +
                ", instanceId='" + instanceId + '\'' +
                ", creativePlayhead=" + creativePlayhead +
                ", creativeDuration=" + creativeDuration +
                ", totalSlotCount=" + totalSlotCount +
                ", instancesCount=" + instancesCount +
                ", instanceCurrentIndex=" + instanceCurrentIndex +
                ", creativeApi='" + creativeApi + '\'' +
                ", advertiserId='" + advertiserId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                '}';
    }

    public String slotId() {
        return slotId;
    }

    public Integer slotIndex() {
        return slotIndex;
    }

    public String slotPositionClass() {
        return slotPositionClass;
    }

    public String instanceId() {
        return instanceId;
    }

    public Integer slotPlayhead() {
        return slotPlayhead;
    }

    public Integer creativePlayhead() {
        return creativePlayhead;
    }

    public Integer creativeDuration() {
        return creativeDuration;
    }

    public Integer totalSlotCount() {
        return totalSlotCount;
    }

    public Integer instancesCount() {
        return instancesCount;
    }

    public Integer instanceCurrentIndex() {
        return instanceCurrentIndex;
    }

    public String creativeApi() {
        return creativeApi;
    }

    private final String universalAdId;

    public String universalAdId() {
        return universalAdId;
    }

    private final String creativeId;

    public String creativeId() {
        return creativeId;
    }

    private final List breaksTime;

    public List<Integer> breaksTime() {
        return breaksTime;
    }

    private final Integer givenBreaks;

    public Integer givenBreaks() {
        return givenBreaks;
    }

    private final Integer givenAds;

    public Integer givenAds() {
        return givenAds;
    }

    public String advertiserId() {
        return advertiserId;
    }

    public String transactionId() {
        return transactionId;
    }

   /**
    * Self-typed builder where T is the concrete subclass. Each setter casts this to T, so a chain
    * of calls keeps returning the subclass and can reach setters declared only there. The cast
    * holds only when a subclass names itself as T.
    */
   abstract static class Builder<T extends Builder<T>> {
        private String slotId;
        private Integer slotIndex;
        private String slotPositionClass;
        private Integer slotPlayhead;
        private String instanceId;
        private Integer creativePlayhead;
        private Integer creativeDuration;
        private Integer totalSlotCount;
        private Integer instancesCount;
        private Integer instanceCurrentIndex;
        private String creativeApi;
        private String universalAdId;
        private String creativeId;
        private List<Integer> breaksTime;
        private Integer givenBreaks;
        private Integer givenAds;
        private String advertiserId;
        private String transactionId;

        public Builder() {
        }

        /**
         * Each setter overwrites any earlier value, accepts null and returns this cast to T; the
         * suppression covers that unchecked cast.
         */
        @SuppressWarnings("unchecked")
        public T slotId(String slotId) {
            this.slotId = slotId;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T slotIndex(Integer slotIndex) {
            this.slotIndex = slotIndex;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T creativeId(String creativeId) {
            this.creativeId = creativeId;
            return (T) this;
        }

        /**
         * Stores the caller's list reference without copying it.
         */
        @SuppressWarnings("unchecked")
        public T breaksTime(List<Integer> breaksTime) {
            this.breaksTime = breaksTime;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T givenBreaks(Integer givenBreaks) {
            this.givenBreaks = givenBreaks;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T givenAds(Integer givenAds) {
            this.givenAds = givenAds;
            return (T) this;
        }


        @SuppressWarnings("unchecked")
        public T slotPositionClass(String slotPositionClass) {
            this.slotPositionClass = slotPositionClass;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T slotPlayhead(Integer slotPlayhead) {
            this.slotPlayhead = slotPlayhead;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T instanceId(String instanceId) {
            this.instanceId = instanceId;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T creativePlayhead(Integer creativePlayhead) {
            this.creativePlayhead = creativePlayhead;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T creativeDuration(Integer creativeDuration) {
            this.creativeDuration = creativeDuration;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T totalSlotCount(Integer totalSlotCount) {
            this.totalSlotCount = totalSlotCount;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T instancesCount(Integer instancesCount) {
            this.instancesCount = instancesCount;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T instanceCurrentIndex(Integer instanceCurrentIndex) {
            this.instanceCurrentIndex = instanceCurrentIndex;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T creativeApi(String creativeApi) {
            this.creativeApi = creativeApi;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T universalAdId(String universalAdId) {
            this.universalAdId = universalAdId;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T advertiserId(String advertiserId) {
            this.advertiserId = advertiserId;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T transactionId(String transactionId) {
            this.transactionId = transactionId;
            return (T) this;
        }

    }
}
