/*
 * Turns any list into cards by asking the constructor's lambdas for each item's title, subtitle
 * and image address, so one adapter serves categories, channels, movies, series and episodes.
 * Holder inflates the card layout and fills it, and onBindViewHolder wires click, long click and
 * focus to the item at that position. setItems replaces the list and redraws all rows. The other
 * adapters of this package reuse Holder for their own cards.
 */
package com.zennovex.zyon.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennovex.zyon.R

/**
 * A list of cards (title, optional subtitle and image) for categories, channels, movies, series
 * and episodes; a click, a long click or focus calls back with the item.
 */
class CardAdapter<T>(
    private val title: (T) -> String,
    private val subtitle: (T) -> String? = { null },
    private val imageUrl: (T) -> String? = { null },
    private val onLongClick: ((T) -> Unit)? = null,
    private val onFocus: ((T) -> Unit)? = null,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<CardAdapter.Holder>() {
    private var items: List<T> = emptyList()

    class Holder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)) {
        private val title: TextView = itemView.findViewById(R.id.txtCardTitle)
        private val subtitle: TextView = itemView.findViewById(R.id.txtCardSubtitle)
        private val image: ImageView = itemView.findViewById(R.id.imgCard)

        fun bind(title: String, subtitle: String?, imageUrl: String?, onClick: () -> Unit) {
            this.title.text = title
            this.subtitle.text = subtitle
            // A null or blank subtitle hides its view, so the card shows no empty line.
            this.subtitle.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
            image.visibility = if (imageUrl.isNullOrBlank()) View.GONE else View.VISIBLE
            if (!imageUrl.isNullOrBlank()) Glide.with(image).load(imageUrl).into(image)
            // Each bind replaces the listener, so a recycled view never calls back with the item
            // it showed before.
            itemView.setOnClickListener { onClick() }
        }
    }

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.bind(title(item), subtitle(item), imageUrl(item)) { onClick(item) }
        // The listener returns true, consuming the long press, only when a long-click callback was
        // given.
        holder.itemView.setOnLongClickListener { onLongClick?.invoke(item); onLongClick != null }
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocus?.invoke(item) }
    }

    override fun getItemCount() = items.size
}
