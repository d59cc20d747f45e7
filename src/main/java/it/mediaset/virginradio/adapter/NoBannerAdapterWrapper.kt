/*
 * Adapter base with no banner that passes each RecyclerView callback straight to the matching
 * "Original" hook, keeping the same positions and view types. Subclasses work with their own
 * holder type VH instead of the general ViewHolder.
 */
package it.mediaset.virginradio.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class NoBannerAdapterWrapper<VH : RecyclerView.ViewHolder>() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onOriginalBindViewHolder(holder: VH, position: Int)

    abstract fun getOriginalItemCount(): Int

    abstract fun getOriginalItemViewType(position: Int): Int

    abstract fun getOriginalItemId(position: Int): Long

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return onOriginalCreateViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The unchecked cast holds because every holder this adapter gets was produced by
        // onOriginalCreateViewHolder, which returns VH.
        onOriginalBindViewHolder(holder as VH, position)
    }

    override fun getItemCount(): Int {
        return getOriginalItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return getOriginalItemViewType(position)
    }
}
