/*
 * Base for loading fragments with a back button: once the parent has built the view, a tap on the
 * ImageView buttonBack forwards a back press to the activity. The layout must contain that view or
 * the cast fails.
 */
package it.mediaset.virginradio.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.LoadingFragment

abstract class LoadingBackFragment: LoadingFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(R.id.buttonBack) as ImageView).setOnClickListener {
            lifecycleActivity?.onBackPressed()
        }
    }
}
