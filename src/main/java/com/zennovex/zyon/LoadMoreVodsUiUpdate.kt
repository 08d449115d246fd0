package com.zennovex.zyon

import android.util.Log

/**
 * Wraps one load-more round: addedCount is how many movies of the loaded page the list does not
 * hold yet.
 */
internal class LoadMoreVodsUiUpdate(
    private val addedCount: Int,
    private val activity: VodActivity
) {
    fun execute(): Int {
        return try {
            if (addedCount > 0) {
                // vodList is reassigned first so the adapter receives the merged list, not the old
                // one.
                activity.vodList = activity.mergeVods(activity.vodList)
                activity.vodAdapter.setItems(activity.vodList)
                Log.d(
                    "VodActivity",
                    "🔄 UI atualizada com $addedCount novos itens. Total: ${activity.vodList.size}"
                )
            } else {
                Log.d("VodActivity", "Nenhum novo item para adicionar nesta rodada.")
            }
        } catch (e: Exception) {
            Log.e("VodActivity", "Erro ao atualizar UI com mais VODs: ${e.message}")
        } finally {
            // Runs even if the merge or adapter throws, so the loading flag is always cleared.
            activity.isLoadingMore = false
        }
    }
}
