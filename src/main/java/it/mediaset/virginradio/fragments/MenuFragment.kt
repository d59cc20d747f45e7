/*
 * Side menu screen: every section entry and the close button send taps through one onClick to
 * NavigationManager, which gets the tapped view's id as the section. While the menu is started it
 * shows the favourites count and, on each config emission, looks up the SDK user to set the
 * visibility of the login and logout entries. Subscriptions go in onStartSubscriptions, except the
 * user lookup, which is held in configDisposable and disposed in onStop.
 */
package it.mediaset.virginradio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import it.mediaset.lab.sdk.RTILabSDK
import it.mediaset.virginradio.R
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setVisibleOrGone

class MenuFragment : BaseFragment(), View.OnClickListener {
    /********** FIELDS **********/
    override val paddingForPlayerWidget: Boolean? = null
    /**
     * Holds the current user lookup outside onStartSubscriptions, so a new config emission can
     * cancel just this one.
     */
    var configDisposable: Disposable? = null
        private set

    /********** LIFECYCLE **********/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All entries share this listener, and onClick tells them apart by view id.
        view.findViewById<TextView>(R.id.sectionMenuHome).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuPalinsesto).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuRepliche).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuPodcast).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuWebRadio).setOnClickListener(this)

        view.findViewById<TextView>(R.id.sectionMenuFotoVideo).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuVirginTv).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuNews).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuConcorsi).setOnClickListener(this)

        view.findViewById<TextView>(R.id.sectionMenuSveglia).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuContatti).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuPreferiti).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sectionMenuImpostazioni).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.sectionMenuLogin).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.sectionMenuLogout).setOnClickListener(this)

        view.findViewById<FrameLayout>(R.id.sectionMenuClose).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Rewrites the favourites count on each emission of the favourites collection, using its
        // size as the label text.
        onStartSubscriptions.add(app.observableFavourites.subscribe {
            view?.findViewById<TextView>(R.id.textMenuFavouriteNum)!!.text = it.size().toString()
        })

        // The login entry is hidden as soon as the menu starts, before any config arrives.
        view?.findViewById<View>(R.id.sectionMenuLogin)!!.setVisibleOrGone(false)

        onStartSubscriptions.add(app.configJson.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                configDisposable?.dispose()
                // Every config emission starts a user lookup on the io scheduler, cancelling the one
                // before. onStop also cancels it.
                configDisposable = RTILabSDK.getRTILabContext().user()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A resolved user hides both the login and logout entries.
                        view?.findViewById<View>(R.id.sectionMenuLogin)!!.setVisibleOrGone(false)
                        view?.findViewById<View>(R.id.sectionMenuLogout)!!.setVisibleOrGone(false)
                    }, {
                        // When the lookup fails, only login is hidden, and logout keeps its
                        // current visibility.
                        view?.findViewById<View>(R.id.sectionMenuLogin)!!.setVisibleOrGone(false)
                    })
            }, {}))
    }

    override fun onStop() {
        super.onStop()
        // The pending user lookup is not in onStartSubscriptions, so it is cancelled here; the
        // config subscription goes with the container in super.onStop.
        configDisposable?.dispose()
    }

    /********** INTERFACE OnClickListener **********/

    override fun onClick(view: View?) {
        // A null view falls back to the home section id.
        NavigationManager.that.goSection(app,
            view?.id ?: it.froggy.android.virginradio.R.id.sectionMenuHome)
    }
}
