/*
 * Binds the all-news button so a click asks NavigationManager to open the news menu section, with
 * the application passed as the context.
 */
package it.mediaset.virginradio.adapter

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.radiomodule.application.RadioApplication
import it.froggy.android.virginradio.R as AppR
import it.mediaset.virginradio.R
import it.mediaset.virginradio.navigation.NavigationManager
import kotlinx.android.extensions.LayoutContainer

class ButtonHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(app: RadioApplication) {
        containerView.findViewById<Button>(R.id.buttonTutteLeNews).setOnClickListener {
            app.run {
                NavigationManager.that.goSection(this, AppR.id.sectionMenuNews)
            }
        }
    }

}
