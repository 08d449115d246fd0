/*
 * Shows a grid of settings actions and carries them out: clearing channel, movie or series
 * history, changing the parental password, and picking default or alphabetical order for channels,
 * movies and series. onCreate builds the grid once. refreshActions rebuilds its seven items from
 * string resources and OrderPreferences on every resume and after each saved order, so the labels
 * match the stored modes. A tap reaches handleAction through the adapter callback, which either
 * runs a history clear on the IO dispatcher and toasts back on the main thread, or opens a dialog
 * that writes to SharedPreferences or OrderPreferences. Recent-item lists are keyed by the active
 * profile id, falling back to "default", and the movie and series caches by the saved username.
 */
package com.zennovex.zyon

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.adapters.ActionsAdapter
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.ImageLoader
import com.zennovex.zyon.utils.MovieDetailsCache
import com.zennovex.zyon.utils.OrderPreferences
import com.zennovex.zyon.utils.PlaybackHistory
import com.zennovex.zyon.utils.ProfileStore
import com.zennovex.zyon.utils.SeriesDetailsCache
import com.zennovex.zyon.utils.WindowHelper
import com.zennovex.zyon.utils.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    /**
     * All three lateinit fields are assigned during onCreate. onResume relies on actionsAdapter
     * already existing, which onCreate guarantees before the first resume.
     */
    private lateinit var recyclerActions: RecyclerView
    private lateinit var actionsAdapter: ActionsAdapter
    private lateinit var closeButton: ImageButton

    /**
     * Puts the same inset on all four sides of every cell, so neighbouring cells sit two insets
     * apart and outer cells one inset from the edge. With an 8 px inset that is 16 px between
     * cells and 8 px at the border.
     */
    class SpacingDecoration(private val spacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(spacing, spacing, spacing, spacing)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs first, before the window flags are set or any layout is inflated.
        SignalTelemetryGuard.verify(this)

        // Applied before the layout is set as content.
        makeSecure()

        setContentView(R.layout.activity_settings)

        ActivityWindowUtils.setup(this)

        // The order of these calls matters. recyclerActions must be bound before setupRecyclerView
        // uses it, and actionsAdapter must exist before refreshActions fills it.
        loadBackgroundImage()
        bindRecyclerView()
        setupRecyclerView()
        refreshActions()
        bindCloseButton()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the items so the order labels show the modes currently stored. On a fresh start
        // this runs right after the refresh in onCreate.
        refreshActions()
    }

    private fun makeSecure() {
        WindowHelper.applySecure(window)
        // Keep the screen on while settings are open
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun loadBackgroundImage() {
        ImageLoader.load(
            findViewById(R.id.image_background),
            this
        )
    }

    private fun bindRecyclerView() {
        recyclerActions =
            findViewById(
                R.id.recycler_actions
            )
    }

    private fun setupRecyclerView() {
        // The adapter gets handleAction as its callback, which is how taps on a grid cell reach
        // this activity.
        actionsAdapter =
            ActionsAdapter(
                ::handleAction
            )

        recyclerActions.layoutManager =
            GridLayoutManager(
                this,
                getColumns()
            )

        recyclerActions.adapter =
            actionsAdapter

        // Tells RecyclerView that changes to its items will not change its own size, so it can
        // skip a full relayout when item content changes.
        recyclerActions.setHasFixedSize(true)

        // Keeps a second SpacingDecoration from stacking on the first, which would double the gaps
        // if this setup ran again on the same RecyclerView.
        if (recyclerActions.itemDecorationCount == 0) {
            val spacingPx =
                recyclerActions.resources
                    .getDimensionPixelSize(R.dimen.action_spacing)

            recyclerActions.addItemDecoration(SpacingDecoration(spacingPx))
        }
    }

    /**
     * Four columns in landscape and three otherwise. The seven items fill rows of 4 and 3 in
     * landscape, or rows of 3, 3 and 1 in portrait. The value is read only when the layout manager
     * is created.
     */
    private fun getColumns() =
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            4
        else
            3

    /**
     * Builds a fresh list each time. The three order items carry a third value, the label of the
     * mode currently stored, so saving a mode and calling this again updates what the grid shows.
     */
    private fun refreshActions() {
        actionsAdapter.setItems(
            listOf(
                SettingsItem(
                    SettingsAction.CLEAR_CHANNEL_HISTORY,
                    getString(R.string.clear_channel_history)
                ),
                SettingsItem(
                    SettingsAction.CLEAR_MOVIE_HISTORY,
                    getString(R.string.clear_movie_history)
                ),
                SettingsItem(
                    SettingsAction.CLEAR_SERIES_HISTORY,
                    getString(R.string.clear_series_history)
                ),
                SettingsItem(
                    SettingsAction.CHANGE_PARENTAL_PASSWORD,
                    getString(R.string.change_parental_password)
                ),
                SettingsItem(
                    SettingsAction.ORDER_CHANNELS,
                    getString(R.string.order_channels),
                    getOrderLabel(
                        OrderPreferences.getChannelMode(this)
                    )
                ),
                SettingsItem(
                    SettingsAction.ORDER_MOVIES,
                    getString(R.string.order_movies),
                    getOrderLabel(
                        OrderPreferences.getMovieMode(this)
                    )
                ),
                SettingsItem(
                    SettingsAction.ORDER_SERIES,
                    getString(R.string.order_series),
                    getOrderLabel(
                        OrderPreferences.getSeriesMode(this)
                    )
                )
            )
        )
    }

    /**
     * The three order actions share one dialog, which uses the action to pick its title, the
     * stored mode and where to save.
     */
    private fun handleAction(action: SettingsAction) {
        when (action) {
            SettingsAction.CLEAR_CHANNEL_HISTORY -> {
                clearChannelHistory()
            }
            SettingsAction.CLEAR_MOVIE_HISTORY -> {
                clearMovieHistory()
            }
            SettingsAction.CLEAR_SERIES_HISTORY -> {
                clearSeriesHistory()
            }
            SettingsAction.CHANGE_PARENTAL_PASSWORD -> {
                showParentalPasswordDialog()
            }
            SettingsAction.ORDER_CHANNELS,
            SettingsAction.ORDER_MOVIES,
            SettingsAction.ORDER_SERIES -> {
                showOrderDialog(action)
            }
        }
    }

    private fun clearChannelHistory() {
        launch("SettingsActivity", Dispatchers.IO) {
            // Read inside the IO coroutine; when there is no active profile this is "default".
            val profileId = getProfileId()

            // Two stores are cleared: the whole per-profile recent-channel file, then only this
            // profile's id list inside the shared recent_channels file. Other profiles' lists in
            // that shared file are left untouched.
            getSharedPreferences("recent_channels_$profileId", MODE_PRIVATE)
                .edit()
                .clear()
                .apply()

            getSharedPreferences("recent_channels", MODE_PRIVATE)
                .edit()
                .remove("recent_channel_ids_$profileId")
                .apply()

            // The toast is posted from the main dispatcher because this block runs on IO.
            withContext(Dispatchers.Main) {
                showToast(getString(R.string.history_cleared))
            }
        }
    }

    private fun clearMovieHistory() {
        launch("SettingsActivity", Dispatchers.IO) {
            val username = getSavedUsername()

            // Without a saved username nothing is cleared, including the profile-keyed
            // recent-movie data below, and the user is told so instead.
            if (username.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    showToast(getString(R.string.no_saved_user))
                }
                return@launch
            }

            // Playback history and cached movie details are keyed by username, while the
            // recent-movie lists below are keyed by profile id.
            PlaybackHistory.getInstance(this@SettingsActivity)
                .clearFor(username)

            MovieDetailsCache.getInstance(this@SettingsActivity)
                .clearFor(username)

            val profileId = getProfileId()

            getSharedPreferences("recent_movies_$profileId", MODE_PRIVATE)
                .edit()
                .clear()
                .apply()

            getSharedPreferences("recent_movies", MODE_PRIVATE)
                .edit()
                .remove("recent_movie_ids_$profileId")
                .apply()

            withContext(Dispatchers.Main) {
                showToast(getString(R.string.history_cleared))
            }
        }
    }

    private fun clearSeriesHistory() {
        launch("SettingsActivity", Dispatchers.IO) {
            val username = getSavedUsername()

            if (username.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    showToast(getString(R.string.no_saved_user))
                }
                return@launch
            }

            // Only the cached series details and the per-profile recent-series file are cleared on
            // this path.
            SeriesDetailsCache.getInstance(this@SettingsActivity)
                .clearFor(username)

            val profileId = getProfileId()

            getSharedPreferences("recent_series_$profileId", MODE_PRIVATE)
                .edit()
                .clear()
                .apply()

            withContext(Dispatchers.Main) {
                showToast(getString(R.string.history_cleared))
            }
        }
    }

    /**
     * Groups the four dialog views so they are looked up once and shared by the listeners in
     * showParentalPasswordDialog.
     */
    private data class ParentalPasswordDialogViews(
        val currentPasswordInput: EditText,
        val confirmPasswordInput: EditText,
        val cancelButton: Button,
        val confirmButton: Button
    )

    /**
     * confirmPasswordInput is bound to the new-password field; its text becomes the new password
     * on confirm.
     */
    private fun bindParentalPasswordDialogViews(
        layout: View
    ): ParentalPasswordDialogViews =
        ParentalPasswordDialogViews(
            currentPasswordInput =
                layout.findViewById(R.id.edit_current_password),

            confirmPasswordInput =
                layout.findViewById(R.id.edit_new_password),

            cancelButton =
                layout.findViewById(R.id.button_cancel),

            confirmButton =
                layout.findViewById(R.id.button_confirm)
        )

    private fun showParentalPasswordDialog() {
        /**
         * Inflated with no parent because the AlertDialog supplies the container through setView.
         */
        val dialogLayout =
            layoutInflater.inflate(
                R.layout.dialog_parental_password,
                null
            )

        val views =
            bindParentalPasswordDialogViews(
                dialogLayout
            )

        val dialog =
            AlertDialog.Builder(
                this,
                R.style.DialogTheme
            )
                .setView(dialogLayout)
                .create()

        val inputMethodManager =
            getSystemService(
                INPUT_METHOD_SERVICE
            ) as InputMethodManager

        /**
         * Uses the dialog layout's window token, which exists only once the dialog is attached.
         * These helpers are called only from key listeners, which fire after show.
         */
        fun hideKeyboard() {
            inputMethodManager.hideSoftInputFromWindow(dialogLayout.windowToken, 0)
        }

        /**
         * True when the input method is serving either password field, which these listeners take
         * to mean the keyboard is up.
         */
        fun isKeyboardActive(): Boolean =
            inputMethodManager.isActive(views.currentPasswordInput) ||
                inputMethodManager.isActive(views.confirmPasswordInput)

        fun focusAndShowKeyboard(target: View) {
            target.requestFocus()
            inputMethodManager.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
        }

        views.cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        /**
         * Checks run in order: a wrong current password first, then a blank new one. Each failure
         * toasts and returns early, leaving the dialog open with its text intact.
         */
        views.confirmButton.setOnClickListener {
            val currentPassword = views.currentPasswordInput.text.toString()
            val newPassword = views.confirmPasswordInput.text.toString()

            // Compared against the stored password, or against the built-in default when none is
            // stored.
            if (currentPassword != getParentalPassword()) {
                showToast(
                    getString(R.string.wrong_password)
                )
                return@setOnClickListener
            }

            if (newPassword.isBlank()) {
                showToast(
                    getString(R.string.empty_password)
                )
                return@setOnClickListener
            }

            // Saved with apply, so the disk write finishes in the background. A later
            // getParentalPassword call still sees the new value, because SharedPreferences updates
            // its in-memory copy at once.
            getSharedPreferences(
                "parental_control",
                MODE_PRIVATE
            )
                .edit()
                .putString("password", newPassword)
                .apply()

            showToast(
                getString(R.string.password_changed)
            )

            dialog.dismiss()
        }

        // D-pad navigation: down/tab moves on, center/enter toggles the keyboard, back hides it
        views.currentPasswordInput.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Only key-down events are handled. Returning true consumes the key, and false
                // lets default focus and dialog handling run, so DPAD_UP on this field falls
                // through to normal focus search.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_TAB -> {
                        if (isKeyboardActive()) hideKeyboard()
                        views.confirmPasswordInput.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        if (isKeyboardActive()) {
                            hideKeyboard()
                            true
                        } else {
                            focusAndShowKeyboard(views.currentPasswordInput)
                            true
                        }
                    }
                    // Back is consumed only while the keyboard is up. A second press returns false
                    // and reaches the dialog, which can then dismiss.
                    KeyEvent.KEYCODE_BACK -> {
                        if (isKeyboardActive()) {
                            hideKeyboard()
                            true
                        } else false
                    }
                    else -> false
                }
            } else false
        }

        // Same navigation for the new password, with up returning to the current password
        views.confirmPasswordInput.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_TAB -> {
                        if (isKeyboardActive()) hideKeyboard()
                        // From the new-password field, down moves to the confirm button, so the
                        // dialog can be finished with the D-pad alone.
                        views.confirmButton.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        if (isKeyboardActive()) {
                            hideKeyboard()
                            true
                        } else {
                            focusAndShowKeyboard(views.confirmPasswordInput)
                            true
                        }
                    }
                    // Hides the keyboard first so focus does not move while the keyboard is still
                    // serving this field.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (isKeyboardActive()) hideKeyboard()
                        views.currentPasswordInput.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        if (isKeyboardActive()) {
                            hideKeyboard()
                            true
                        } else false
                    }
                    else -> false
                }
            } else false
        }

        /**
         * Shown last, after every listener is attached.
         */
        dialog.show()
    }

    private fun showOrderDialog(action: SettingsAction) {
        val layout =
            layoutInflater.inflate(
                R.layout.dialog_order,
                null
            )

        val title =
            layout.findViewById<TextView>(R.id.text_title)

        val defaultOption =
            layout.findViewById<RadioButton>(R.id.radio_default)

        val alphabeticalOption =
            layout.findViewById<RadioButton>(R.id.radio_alphabetical)

        val cancelButton =
            layout.findViewById<Button>(R.id.button_cancel)

        val okButton =
            layout.findViewById<Button>(R.id.button_confirm)

        // The else branch lets this when compile as an expression, since SettingsAction also has
        // non-order entries. handleAction only passes order actions here.
        title.text = when (action) {
            SettingsAction.ORDER_CHANNELS -> getString(R.string.order_channels_title)

            SettingsAction.ORDER_MOVIES -> getString(R.string.order_movies_title)

            SettingsAction.ORDER_SERIES -> getString(R.string.order_series_title)

            else -> getString(R.string.order_title)
        }

        // Pre-checks the radio button for the stored mode, so opening the dialog and confirming
        // without a change saves the same mode again.
        when (getOrderMode(action)) {
            OrderPreferences.OrderMode.DEFAULT -> {
                defaultOption.isChecked = true
            }
            OrderPreferences.OrderMode.ALPHABETICAL -> {
                alphabeticalOption.isChecked = true
            }
        }

        val dialog =
            AlertDialog.Builder(
                this,
                R.style.DialogTheme
            )
                .setView(layout)
                .create()

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        okButton.setOnClickListener {
            // Any state other than the alphabetical button being checked, including neither button
            // checked, saves DEFAULT.
            val selected =
                if (alphabeticalOption.isChecked) {
                    OrderPreferences.OrderMode.ALPHABETICAL
                } else {
                    OrderPreferences.OrderMode.DEFAULT
                }

            saveOrderMode(
                action,
                selected
            )

            // Rebuilds the grid at once so the order item's label shows the new mode without
            // waiting for onResume.
            refreshActions()

            showToast(
                getString(R.string.order_saved)
            )

            dialog.dismiss()
        }

        dialog.show()
    }

    private fun saveOrderMode(
        action: SettingsAction,
        mode: OrderPreferences.OrderMode
    ) {
        // Non-order actions fall into the empty else and are ignored. Only the three order actions
        // map to OrderPreferences setters.
        when (action) {
            SettingsAction.ORDER_CHANNELS -> {
                OrderPreferences.setChannelMode(this, mode)
            }

            SettingsAction.ORDER_MOVIES -> {
                OrderPreferences.setMovieMode(this, mode)
            }

            SettingsAction.ORDER_SERIES -> {
                OrderPreferences.setSeriesMode(this, mode)
            }

            else -> {
            }
        }
    }

    /**
     * Falls back to DEFAULT for actions that have no stored order.
     */
    private fun getOrderMode(action: SettingsAction): OrderPreferences.OrderMode {
        return when (action) {
            SettingsAction.ORDER_CHANNELS ->
                OrderPreferences.getChannelMode(this)

            SettingsAction.ORDER_MOVIES ->
                OrderPreferences.getMovieMode(this)

            SettingsAction.ORDER_SERIES ->
                OrderPreferences.getSeriesMode(this)

            else ->
                OrderPreferences.OrderMode.DEFAULT
        }
    }

    /**
     * This when has no else yet still compiles as an expression, so OrderMode has exactly these
     * two values.
     */
    private fun getOrderLabel(mode: OrderPreferences.OrderMode): String {
        return when (mode) {
            OrderPreferences.OrderMode.DEFAULT ->
                getString(R.string.order_default)

            OrderPreferences.OrderMode.ALPHABETICAL ->
                getString(R.string.order_alphabetical)
        }
    }

    private fun getProfileId(): String {
        return ProfileStore.getActiveProfileId(this) ?: "default"
    }

    /**
     * Any exception from the database lookup is caught and returned as null, so callers treat a
     * read failure the same as having no saved user. In this file it is called only from IO
     * coroutines.
     */
    private fun getSavedUsername(): String? {
        return try {
            AppDatabase.getInstance(this)
                .getSavedAuth()
                ?.username
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The fallback covers both a missing key and a stored null, so the result is never null.
     */
    private fun getParentalPassword(): String {
        return getSharedPreferences(
            "parental_control",
            MODE_PRIVATE
        ).getString(
            "password",
            "0000"
        ) ?: "0000"
    }

    private fun showToast(message: String) {
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Close only finishes the activity. Nothing needs saving on exit, because each change is
     * written as soon as it is confirmed.
     */
    private fun bindCloseButton() {
        closeButton =
            findViewById(
                R.id.button_close
            )

        closeButton.setOnClickListener {
            finish()
        }
    }
}
