package fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zennovex.zyon.R

/** Shown over the player when the device cannot play the movie's format. */
class NoSupportFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(R.string.format_not_supported)
            gravity = Gravity.CENTER
            textSize = 20f
        }

    companion object {
        fun newInstance() = NoSupportFragment()
    }
}
