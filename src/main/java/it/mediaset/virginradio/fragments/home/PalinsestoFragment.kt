/*
 * Shows the weekly programme schedule as a list for one chosen day, with a row of day buttons to
 * switch days. The schedule arrives once from app.observablePalinsesti in onResume and goes
 * through update() into the palinsesto setter. That setter filters the schedule by currentDay,
 * hands the result to the adapter and scrolls towards the programme on air. Changing currentDay
 * re-runs that setter. The adapter must exist, which onViewCreated ensures, or the filtered list
 * is dropped.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers

import it.mediaset.radiomodule.api.PalinsestoDelGiorno
import it.mediaset.radiomodule.api.dayOfWeekFromMonday
import it.mediaset.radiomodule.api.getPalinsestoByDay
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.ProgrammaAdapter
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.view.RoundedSelector
import it.mediaset.virginradio.view.setVisibleOrGone

import kotlinx.android.synthetic.main.fragment_section_with_selector.*

import org.joda.time.DateTime

class PalinsestoFragment : BaseFragment() {
    var programmaAdapter: ProgrammaAdapter? = null
    
    /**
     * Changing the day re-assigns palinsesto to itself so its setter filters again. Setting the
     * same day does nothing.
     */
    var currentDay: Int = DateTime().dayOfWeekFromMonday()
        set(value) {
            if (field != value) {
                field = value
                palinsesto = palinsesto
            }
        }

    var palinsesto: List<PalinsestoDelGiorno>? = null
        set(value) {
            field = value
            // A null schedule, or a day with no entry, leaves the adapter with a null list.
            val programmi = value?.let { it.getPalinsestoByDay(currentDay)?.programmi }
            programmaAdapter?.programmi = programmi

            // Scroll to the programme on air now, shifted by the banners shown before it
            val firstIndex = programmi?.indexOfFirst { it.isNow() }?.takeIf { it >= 0 } ?: 0
            // For example, if the live programme is at index 3 and countBannerBeforeOriginal(4)
            // returns 2, the scroll target is position 5.
            val firstPosition = firstIndex + (programmaAdapter?.countBannerBeforeOriginal(firstIndex + 1) ?: 0)
            // The scroll is delayed 800 ms, after the adapter has taken the new list. A day switch
            // from the selector first jumps to 0 and then reaches this delayed scroll.
            handler.postDelayed({ recycler.smoothScrollToPosition(firstPosition) }, 800)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        AnalyticsHelper.shared.trackPage(requireContext(), "palinsesto", contentType = AnalyticsContentType.PROGRAM, pageTitle = "palinsesto", pageType = AnalyticsPageType.HOME_SECTION)
        return inflater.inflate(R.layout.fragment_section_with_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textTitle.text = "PALINSESTO"

        // The adapter's favourites subscription is put in onCreateSubscriptions alongside this
        // fragment's own.
        programmaAdapter = ProgrammaAdapter(app, showBoxOrari = true, showBanner = true)
        onCreateSubscriptions.add(programmaAdapter!!.favouritesSubscription)

        recycler.layoutManager = LinearLayoutManager(lifecycleActivity!!, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = programmaAdapter

        // The tapped index becomes currentDay, so it must use the same numbering as
        // dayOfWeekFromMonday.
        selectorAdapter = RoundedSelector.RoundedItemsAdapter(true, R.drawable.background_rounded_rouge, {
            currentDay = it
            recycler.scrollToPosition(0)
        }, {})
        selector.setVisibleOrGone(true)
        selector.adapter = selectorAdapter
    }

    var selectorAdapter: RoundedSelector.RoundedItemsAdapter? = null

    override fun onResume() {
        super.onResume()

        // take(1) loads the schedule once per resume. Later emissions are ignored until the next
        // onResume.
        onStartSubscriptions.add(app.observablePalinsesti.take(1).observeOn(AndroidSchedulers.mainThread()).subscribe {
            update(it)
        })

        // This one stays subscribed, so the adapter follows each change of the current programme.
        onStartSubscriptions.add(app.observableCurrentProgramma.observeOn(AndroidSchedulers.mainThread()).subscribe {
            programmaAdapter?.currentProgramma = it
        })
    }

    fun update(palinsesto: List<PalinsestoDelGiorno>) {
        this.palinsesto = palinsesto

        // The seven labels start from Monday, and selectedItem highlights currentDay among them.
        selectorAdapter?.values = listOf("L", "M", "ME", "G", "V", "S", "D")
        selectorAdapter?.selectedItem = currentDay
    }

    object instance {
        fun new() = PalinsestoFragment()
    }
}
