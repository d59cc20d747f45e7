/*
 * Builds the media session metadata for whichever queue item is currently active, letting a caller
 * replace its title, subtitle and artist while an on-air item plays. getMetadata returns a shared
 * empty instance when the player's timeline is empty. Otherwise it records the ad flag and
 * duration, then finds the queue item whose id matches the controller's active queue item id. It
 * hands that item's description, with the three override fields, to addDescription, which copies
 * the description's extras and standard fields into the builder. The overrides are mutable state
 * set through the setters and read again on every getMetadata call.
 */
package it.mediaset.radiomodule.service.ext;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import it.mediaset.radiomodule.application.MusicId;
import it.mediaset.radiomodule.service.exo.MediaSessionConnector;

import java.util.List;

/**
 * RadioMediaMetadataProvider helps building the metadata which will be set for a media item being
 * played.
 */

public final class RadioMediaMetadataProvider implements MediaSessionConnector.MediaMetadataProvider {

    public static String TAG = RadioMediaMetadataProvider.class.getSimpleName();

    /**
     * Built once and returned for every empty timeline, so those calls allocate nothing.
     */
    private static final MediaMetadataCompat METADATA_EMPTY = new MediaMetadataCompat.Builder().build();

    private final MediaControllerCompat mediaController;
    /**
     * Never null after construction; an empty prefix leaves extras keys unchanged.
     */
    private final String metadataExtrasPrefix;

    /**
     * Used as the title only when the active item's media id parses to an on-air MusicId and this
     * is non-null; null keeps the description's own title.
     */
    private String overrideTitleOnAir;
    private String overrideSubtitleOnAir;
    private String overrideArtistOnAir;

    public String getOverrideTitleOnAir() {
        return overrideTitleOnAir;
    }

    public void setOverrideTitleOnAir(String overrideTitleOnAir) {
        this.overrideTitleOnAir = overrideTitleOnAir;
    }

    public String getOverrideSubtitleOnAir() {
        return overrideSubtitleOnAir;
    }

    public void setOverrideSubtitleOnAir(String overrideSubtitleOnAir) {
        this.overrideSubtitleOnAir = overrideSubtitleOnAir;
    }

    public String getOverrideArtistOnAir() {
        return overrideArtistOnAir;
    }

    public void setOverrideArtistOnAir(String overrideArtistOnAir) {
        this.overrideArtistOnAir = overrideArtistOnAir;
    }

    /**
     * Creates an instance.
     *
     * @param mediaController A {@link MediaControllerCompat} for the session.
     * @param metadataExtrasPrefix Prefix for the keys of the description extras; null means none.
     */
    public RadioMediaMetadataProvider(MediaControllerCompat mediaController, String metadataExtrasPrefix) {
        this.mediaController = mediaController;
        // Normalising null to an empty string matters because string concatenation with null would
        // turn a key "genre" into "nullgenre".
        this.metadataExtrasPrefix = metadataExtrasPrefix != null ? metadataExtrasPrefix : "";
    }


    /**
     * Returns a {@link MediaMetadataCompat} which is used to set the session metadata.
     *
     * @param player The player for which a {@link MediaMetadataCompat} to generate.
     * @return The {@link MediaMetadataCompat} to be published to the session.
     */
    @Override
    @SuppressWarnings("ResourceType")
    public MediaMetadataCompat getMetadata(Player player) {

        // An empty timeline means nothing is loaded, so no ad flag, duration or description is
        // published.
        if (player.getCurrentTimeline().isEmpty()) {
            return METADATA_EMPTY;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        if (player.isPlayingAd()) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1);
        }

        // C.TIME_UNSET becomes -1, so a stream of unknown length, such as a live radio feed,
        // publishes a duration of -1.
        builder.putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                player.getDuration() == C.TIME_UNSET ? -1 : player.getDuration());

        // With UNKNOWN_ID, or with no queue item matching this id, the metadata carries only the
        // duration and possibly the ad flag.
        long activeQueueItemId = mediaController.getPlaybackState().getActiveQueueItemId();
        if (activeQueueItemId != MediaSessionCompat.QueueItem.UNKNOWN_ID) {
            List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
            // A null queue ends the loop at once, and the scan stops at the first item with a
            // matching id.
            for (int i = 0; queue != null && i < queue.size(); i++) {
                MediaSessionCompat.QueueItem item = queue.get(i);
                if (item.getQueueId() == activeQueueItemId) {
                    MediaDescriptionCompat description = item.getDescription();

                    // The overrides are passed by value, so addDescription reassigning its title
                    // parameter never changes the field.
                    addDescription(
                            builder,
                            description,
                            metadataExtrasPrefix,
                            overrideTitleOnAir,
                            overrideSubtitleOnAir,
                            overrideArtistOnAir);

                    break;
                }
            }
        }

        return builder.build();
    }


    private static void addDescription(MediaMetadataCompat.Builder builder, MediaDescriptionCompat descriptionCompat, String metadataExtrasPrefix, String overrideTitleOnAir, String overrideSubtitleOnAir, String overrideArtistOnAir) {
        // Defaults to false, so the overrides are ignored when the media id is null or does not
        // parse to a MusicId.
        boolean isOnAir = false;

        if (descriptionCompat.getMediaId() != null) {
            String mediaId = descriptionCompat.getMediaId();
            MusicId musicId = MusicId.Companion.from(mediaId);
            if (musicId != null) {
                isOnAir = musicId.isOnAir();
            }
        }

        Bundle extras = descriptionCompat.getExtras();
        if (extras != null) {
            // Each extra is stored under the prefixed key; for example, prefix "x." and key
            // "genre" give "x.genre". Integers are widened to long, and values of other types,
            // such as booleans, are dropped.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // String is tested before CharSequence because a String is also a CharSequence and
                // should go through putString.
                if (value instanceof String) {
                    builder.putString(metadataExtrasPrefix + key, (String) value); } else if (value
                        instanceof CharSequence) {
                    builder.putText(metadataExtrasPrefix + key, (CharSequence) value); } else if (value
                        instanceof Long) {
                    builder.putLong(metadataExtrasPrefix + key, (Long) value);
                } else if (value instanceof Integer) {
                    builder.putLong(metadataExtrasPrefix + key, (Integer) value);
                } else if (value instanceof Bitmap) {
                    builder.putBitmap(metadataExtrasPrefix + key, (Bitmap) value);
                } else if (value instanceof RatingCompat) {
                    builder.putRating(metadataExtrasPrefix + key, (RatingCompat) value);
                }
            }
        }


        if (descriptionCompat.getTitle() != null) {
            System.out.println("YYYYY titolo: " + descriptionCompat.getTitle());


            // The override title applies only to on-air items
            if (!isOnAir || overrideTitleOnAir == null) {
                // Reassigns only the local parameter. For example, an on-air item with the
                // override "News" publishes "News", while any other item publishes its description
                // title. The override is applied only when the description has a title at all.
                overrideTitleOnAir = String.valueOf(descriptionCompat.getTitle());
            }

            // The standard keys are written after the extras, so with an empty prefix they replace
            // any extras stored under the same key.
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE, overrideTitleOnAir);

            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, overrideTitleOnAir);

        }
        if (descriptionCompat.getSubtitle() != null) {
            System.out.println("YYYYY subtitle: " + descriptionCompat.getSubtitle());


            // Follows the same rule as the title, but the value goes only to DISPLAY_SUBTITLE, and
            // only when the description has a subtitle.
            String subTitleOnAir = (isOnAir && overrideSubtitleOnAir!=null) ? overrideSubtitleOnAir : String.valueOf(descriptionCompat.getSubtitle());
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subTitleOnAir);

        }

        // The description supplies no artist, so off-air items get an artist only from an extra
        // whose prefixed key matches the artist key.
        if( isOnAir && overrideArtistOnAir!=null){
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, overrideArtistOnAir);
        }


        if (descriptionCompat.getDescription() != null) {
            System.out.println("YYYYY descr: " + descriptionCompat.getDescription());
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, String.valueOf(descriptionCompat.getDescription()));

        }
        // The bitmap and the URI are stored independently, so an item may publish both icon forms.
        if (descriptionCompat.getIconBitmap() != null)
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, descriptionCompat.getIconBitmap());
        if (descriptionCompat.getIconUri() != null) {
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, String.valueOf(descriptionCompat.getIconUri()));

        }
        if (descriptionCompat.getMediaId() != null) {
            System.out.println("YYYYY mediaId: " + descriptionCompat.getMediaId());
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(descriptionCompat.getMediaId()));

        }
        // The URI is stored as its string form, as the icon URI is above.
        if (descriptionCompat.getMediaUri() != null) {
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.valueOf(descriptionCompat.getMediaUri()));

        }

    }
}
