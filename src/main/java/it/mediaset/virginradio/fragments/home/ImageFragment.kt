/*
 * One full-page gallery image. The URL goes in through the arguments bundle set by instance.new,
 * so it survives the fragment being recreated. It is read lazily and loaded with Glide into
 * imageGallery, and a null or empty URL leaves the big placeholder.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseFragment

import kotlinx.android.synthetic.main.fragment_image.*

private const val ARG_IMAGE_URL = "arg_image_url"

/**
 * One page of the gallery image pager in MediaDettaglioFragment.
 */
class ImageFragment : BaseFragment() {
    object instance {
        fun new(url: String?) = ImageFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_IMAGE_URL, url)
            }
        }
    }

    /**
     * false, so this page asks for no padding for the player widget.
     */
    override val paddingForPlayerWidget: Boolean? = false

    /**
     * null when the fragment has no arguments or the key was stored as null.
     */
    val url: String? by lazy { arguments?.getString(ARG_IMAGE_URL) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Glide.with(this)
            .load(if (url.isNullOrEmpty()) null else url)
            .placeholder(R.drawable.drawable_placeholder_big)
            .into(imageGallery)
    }
}
