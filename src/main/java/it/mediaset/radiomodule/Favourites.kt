/*
 * Holds a user's saved favourites in six lists, one per content kind, and lets UI code add items,
 * remove them and check for them. Each typed addOrRemove overload changes its list through the
 * generic addOrRemove. After each change, that method publishes this whole object to the optional
 * Subject, so subscribers can react. An add also shows a Snackbar whose action removes the item
 * again through the same generic path. The secondary constructor and toFavouriteData convert from
 * and to FavouritesData.
 */
package it.mediaset.radiomodule

import android.view.View

import androidx.annotation.ColorRes

import com.google.android.material.snackbar.Snackbar

import io.reactivex.subjects.Subject

import it.mediaset.radiomodule.api.Gallery
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.api.Video

import java.io.Serializable

/**
 * Every list is nullable, so each reader below uses ?. and treats null as empty. When observable
 * is null, changes are made without any notification.
 */
data class Favourites(
    @ColorRes val actionTextColorRes: Int,
    val observable: Subject<Favourites>?,
    val news: MutableList<News>? = ArrayList(),
    val gallerie: MutableList<Gallery>? = ArrayList(),
    val video: MutableList<Video>? = ArrayList(),
    val programmi: MutableList<Programma>? = ArrayList(),
    val repliche: MutableList<Replica>? = ArrayList(),
    val podcast: MutableList<PodcastAudioStreaming>? = ArrayList()
) : Serializable {
    /**
     * Copies each list from data into a new MutableList through toMutableList, and substitutes an
     * empty ArrayList when a list is null, so later edits here leave data's lists untouched.
     */
    constructor(
        @ColorRes actionTextColorRes: Int,
        observable: Subject<Favourites>?,
        data: FavouritesData
    ) :
            this(
                actionTextColorRes,
        observable,
        data.news?.toMutableList() ?: ArrayList(),
        data.gallerie?.toMutableList() ?: ArrayList(),
        data.video?.toMutableList() ?: ArrayList(),
        data.programmi?.toMutableList() ?: ArrayList(),
        data.repliche?.toMutableList() ?: ArrayList(),
        data.podcast?.toMutableList() ?: ArrayList()
    )

    fun toFavouriteData(): FavouritesData = FavouritesData(
            news,
            gallerie,
            video,
            programmi,
            repliche,
            podcast
        )

    /**
     * The match key differs by kind: news, galleries and videos compare id, programmes compare
     * id_programma, and replicas and podcasts compare file. addOrRemove uses the same keys to find
     * items to remove.
     */
    fun containsNews(newsId: Long?): Boolean = news?.any { it.id == newsId } ?: false

    fun containsGallery(galleryId: String?): Boolean = gallerie?.any { it.id == galleryId } ?: false

    fun containsVideo(videoId: String?): Boolean = video?.any { it.id == videoId } ?: false

    /**
     * A null programma is compared as a null id, so it matches only stored entries whose
     * id_programma is null.
     */
    fun containsProgramma(programma: Programma?): Boolean = programmi?.any { it.id_programma == programma?.id_programma } ?: false

    fun containsReplica(replica: Replica): Boolean = repliche?.any { it.file == replica.file } ?: false

    fun containsPodcast(podcastAudioStreaming: PodcastAudioStreaming): Boolean = podcast?.any { it.file == podcastAudioStreaming.file } ?: false

    fun showSnackbarForFavourites(
        view: View,
        add: Boolean,
        message: CharSequence,
        removedListener: () -> Unit
    ) {
        // Only an add shows the Snackbar, so removals happen silently. The Snackbar lasts 2000
        // milliseconds, and its "Annulla" action calls removedListener, which each caller uses to
        // remove the item it has just added.
        if (add) {
            with(Snackbar.make(view, message, 2000)) {
                setActionTextColor(view.context.resources.getColor(actionTextColorRes))
                setAction("Annulla") { removedListener.invoke() }
                show()
            }
        }
    }

    fun addOrRemove(view: View, item: Programma, add: Boolean) {
        // The undo lambda is registered before the add but runs only when the action is tapped,
        // and by then the item is already in the list.
        showSnackbarForFavourites(view, add, "Programma salvato nei preferiti") {
            addOrRemove(programmi, item, { it.id_programma == item.id_programma }, false)
        }
        addOrRemove(programmi, item, { it.id_programma == item.id_programma }, add)
    }

    fun addOrRemove(view: View, item: News, add: Boolean) {
        showSnackbarForFavourites(view, add, "News salvata nei preferiti") {
            addOrRemove(news, item, { it.id == item.id }, false)
        }
        addOrRemove(news, item, { it.id == item.id }, add)
    }

    fun addOrRemove(view: View, item: Gallery, add: Boolean) {
        showSnackbarForFavourites(view, add, "Galleria salvata nei preferiti") {
            addOrRemove(gallerie, item, { it.id == item.id }, false)
        }
        addOrRemove(gallerie, item, { it.id == item.id }, add)
    }

    fun addOrRemove(view: View, item: Video, add: Boolean) {
        // This overload adds the item before showing the Snackbar, which gives the same result
        // because the undo lambda runs later.
        addOrRemove(video, item, { it.id == item.id }, add)
        showSnackbarForFavourites(view, add, "Video salvato nei preferiti") {
            addOrRemove(video, item, { it.id == item.id }, false)
        }
    }

    fun addOrRemove(view: View, item: PodcastAudioStreaming, add: Boolean) {
        showSnackbarForFavourites(view, add, "Podcast salvato nei preferiti") {
            addOrRemove(podcast, item, { it.file == item.file }, false)
        }
        addOrRemove(podcast, item, { it.file == item.file }, add)
    }

    fun addOrRemove(view: View, item: Replica, add: Boolean) {
        showSnackbarForFavourites(view, add, "Replica salvata nei preferiti") {
            addOrRemove(repliche, item, { it.file == item.file }, false)
        }
        addOrRemove(repliche, item, { it.file == item.file }, add)
    }

    /**
     * An add appends without checking for duplicates, so adding the same item twice stores it
     * twice. Each removal deletes only the first match found by indexOfFirst. When nothing
     * matches, index is -1, and the list and observers are left alone.
     */
    fun <T> addOrRemove(list: MutableList<T>?, item: T, predicate: (T) -> Boolean, add: Boolean) {
        if (add) {
            list?.add(item)
            observable?.onNext(this)
        } else {
            // With no list the index stays 0, so observers are still notified
            val index =
                list?.indexOfFirst(predicate) ?: 0
            if (index >= 0) {
                list?.removeAt(index)
                observable?.onNext(this)
            }
        }
    }

    /**
     * Counts entries across all six lists. For example, 2 news, 1 video and a null podcast list
     * give 3.
     */
    fun size() = (news?.size ?: 0) +
            (programmi?.size ?: 0) +
            (podcast?.size ?: 0) +
            (repliche?.size ?: 0) +
            (gallerie?.size ?: 0) +
            (video?.size ?: 0)
}
