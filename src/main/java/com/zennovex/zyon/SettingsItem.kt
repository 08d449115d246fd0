/*
 * One settings row holding its SettingsAction, title and optional subtitle.
 */
package com.zennovex.zyon

data class SettingsItem(val action: SettingsAction, val title: String, val subtitle: String? = null)
