package com.zennovex.zyon.utils

/** A stable, file-safe name such as "12_Some_Movie_2019.mp4" from the parts that are given. */
object FileNameBuilder {
    fun buildName(id: String, prefix: String?, baseName: String, year: String?, extension: String?): String {
        val name = listOfNotNull(prefix, id, baseName, year).filter { it.isNotBlank() }
            .joinToString("_") { it.trim().replace(Regex("[^A-Za-z0-9]+"), "_").trim('_') }
        return if (extension.isNullOrBlank()) name else "$name.$extension"
    }
}
