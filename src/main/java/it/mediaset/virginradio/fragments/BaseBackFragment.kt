/*
 * Extends BaseFragment so that, after the view is created, tapping the layout's buttonBack image
 * runs the hosting activity's back handling; the layout must contain that ImageView.
 */
package it.mediaset.virginradio.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import it.mediaset.virginradio.R

open class BaseBackFragment: BaseFragment() {
    /********** LIFECYCLE **********/

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(R.id.buttonBack) as ImageView).setOnClickListener {
            lifecycleActivity?.onBackPressed()
        }
    }
}
