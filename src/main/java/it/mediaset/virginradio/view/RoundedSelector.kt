/*
 * Shows a list of strings as a horizontal row of tappable labels that snap to the start edge, with
 * one label marked as selected. The nested adapter owns the strings, the selected index and two
 * callbacks. Setting values or equallySpaced redraws every row. Setting selectedItem redraws the
 * old and new rows, then reports the new index. A tap sets selectedItem and then calls
 * onSelectedClickListener, so on a click the selection callback runs first and the click callback
 * second.
 */
package it.mediaset.virginradio.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import it.mediaset.virginradio.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_selector_underline.view.*

open class RoundedSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RecyclerView(context, attrs, defStyleAttr){

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The snap helper settles each fling so an item lines up with the start edge.
        GravitySnapHelper(Gravity.START).also {
            it.attachToRecyclerView(this)
        }
    }

    class RoundedItemsAdapter(
        equallySpaced: Boolean,
        val backgroundDrawable: Int,
        val onSelectedItemListener: (item: Int) -> Unit,
        val onSelectedClickListener: (item: Int) -> Unit
    ) : RecyclerView.Adapter<RoundedItemsAdapter.ItemHolder>() {
        var equallySpaced = equallySpaced
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var values: List<String>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var selectedItem = 0
            set(value) {
                // The old index is refreshed before the field changes so the previously selected
                // row loses its highlight. The callback fires even when the same index is set
                // again.
                notifyItemChanged(field)
                field = value
                notifyItemChanged(value)
                onSelectedItemListener.invoke(value)
            }

        override fun getItemCount(): Int = values?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.item_selector_underline, parent, false).apply {
                if (equallySpaced) {
                    // Each row gets an equal share of the parent's measured width, so 900 px with
                    // 3 items gives 300 px per item. It is worked out only when a holder is
                    // created.
                    val width = (parent.measuredWidth / itemCount)
                    layoutParams = LayoutParams(width, LayoutParams.WRAP_CONTENT)
                }
            }.let { ItemHolder(it, backgroundDrawable) }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // The `!!` here relies on values being non-null whenever rows exist, and getItemCount
            // returns 0 while values is null.
            holder.bind(values!![position], selectedItem == position) {
                selectedItem = position
                onSelectedClickListener.invoke(position)
            }
        }

        class ItemHolder(override val containerView: View, val backgroundDrawable: Int) : RecyclerView.ViewHolder(containerView), LayoutContainer {

            fun bind(item: String, isSelected: Boolean, clickListener: View.OnClickListener) {
                containerView.textValue.text = item

                // Only the selected row shows the drawable. Others are cleared explicitly because
                // recycled holders may still carry the previous highlight.
                if (isSelected) {
                    containerView.textValue.setBackgroundResource(backgroundDrawable)
                } else {
                    containerView.textValue.background = null
                }

                containerView.textValue.setOnClickListener(clickListener)
                containerView.textValue.typeface = if (isSelected) Typeface.createFromAsset(containerView.context.assets, "fonts/Montserrat-Light.ttf")
                else Typeface.createFromAsset(containerView.context.assets, "fonts/Montserrat-Light.ttf")
            }
        }
    }
}
