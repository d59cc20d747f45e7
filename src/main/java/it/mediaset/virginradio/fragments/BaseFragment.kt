/*
 * Base for the app's fragments: it ties two RxJava disposable containers to the view and
 * start/stop lifecycles, and pads the root view above the player widget. Subclasses add work to
 * onCreateSubscriptions after onViewCreated and to onStartSubscriptions after onStart, and each
 * container is disposed at the matching teardown.
 */
package it.mediaset.virginradio.fragments

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.disposables.CompositeDisposable
import it.mediaset.virginradio.R
import it.mediaset.virginradio.application.VirginRadioApplication

open class BaseFragment : Fragment() {
	/********** FIELDS **********/
	open val paddingForPlayerWidget: Boolean? = true

	val handler =  Handler()
	val lifecycleActivity: FragmentActivity? get() = activity
	val app: VirginRadioApplication by lazy {
		lifecycleActivity?.application as VirginRadioApplication
	}

	// Assegnare un nuovo contenitore esegue il dispose di quello precedente
	var onCreateSubscriptions: CompositeDisposable = CompositeDisposable()
		set(value){field.dispose(); field = value}

	var onStartSubscriptions: CompositeDisposable = CompositeDisposable()
		set(value){field.dispose(); field = value}

	/********** LIFECYCLE **********/

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// A disposed CompositeDisposable also disposes anything added to it later, so each cycle
		// needs a fresh container; the setter disposes the old one.
		onCreateSubscriptions = CompositeDisposable()

		val height = resources.getDimensionPixelSize(R.dimen.height_player_widget)
		// Only true gives padding; null or false, as with MenuFragment's null, leaves a bottom
		// padding of 0.
		view.setPadding(0, 0, 0, if (paddingForPlayerWidget != true) 0 else height)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		onCreateSubscriptions.dispose()
	}

	override fun onStart() {
		super.onStart()
		onStartSubscriptions = CompositeDisposable()
	}


	override fun onStop() {
		super.onStop()
		onStartSubscriptions.dispose()
	}
}
