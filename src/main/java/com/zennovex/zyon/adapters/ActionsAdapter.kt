/*
 * Shows settings items as cards, reusing CardAdapter's Holder with no image, and passes the tapped
 * item's action to the callback given at construction. setItems swaps the whole list and redraws
 * every row.
 */
package com.zennovex.zyon.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.SettingsAction
import com.zennovex.zyon.SettingsItem

/** The settings grid: a card per item with its title and, when given, its subtitle. */
class ActionsAdapter(private val onAction: (SettingsAction) -> Unit) : RecyclerView.Adapter<CardAdapter.Holder>() {
    private var items: List<SettingsItem> = emptyList()

    fun setItems(items: List<SettingsItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardAdapter.Holder(parent)

    override fun onBindViewHolder(holder: CardAdapter.Holder, position: Int) {
        val item = items[position]
        // The image argument is null, so bind always hides the image view of these cards.
        holder.bind(item.title, item.subtitle, null) { onAction(item.action) }
    }

    override fun getItemCount() = items.size
}
