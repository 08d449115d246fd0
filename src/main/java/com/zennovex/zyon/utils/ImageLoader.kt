package com.zennovex.zyon.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.zennovex.zyon.services.PanelService
import java.io.File

/** Shows an image file kept on the device, by default the provider's logo; nothing when there is none. */
object ImageLoader {
    fun load(view: ImageView, context: Context, file: File? = PanelService.getLogoFile(context)) {
        val bitmap = file?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) } ?: return
        view.setImageBitmap(bitmap)
    }
}
