/*
 * Shows search results as cards through CardAdapter's Holder. As a ListAdapter it takes new lists
 * through submitList and redraws only the rows that Diff finds changed.
 */
package com.zennovex.zyon.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.zennovex.zyon.models.SearchResultItem

/** One row of search results: a card per item with its title, subtitle and image. */
class SearchResultAdapter(private val onClick: (SearchResultItem) -> Unit) :
    ListAdapter<SearchResultItem, CardAdapter.Holder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardAdapter.Holder(parent)

    override fun onBindViewHolder(holder: CardAdapter.Holder, position: Int) {
        val item = getItem(position)
        holder.bind(item.title, item.subtitle, item.imageUrl) { onClick(item) }
    }

    private object Diff : DiffUtil.ItemCallback<SearchResultItem>() {
        /**
         * Ids are compared together with the type, because a live channel and a movie may both
         * have id 5.
         */
        override fun areItemsTheSame(a: SearchResultItem, b: SearchResultItem) = a.type == b.type && a.id == b.id
        override fun areContentsTheSame(a: SearchResultItem, b: SearchResultItem) = a == b
    }
}
