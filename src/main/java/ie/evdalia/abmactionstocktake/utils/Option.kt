/*
 * Option is a selectable list entry whose isSelected setter keeps iconResource in step: the
 * checked-circle drawable when selected, null otherwise. fillIsSelected marks entries whose id
 * matches but never clears the others.
 */
package ie.evdalia.abmactionstocktake.utils

import ie.evdalia.abmactionstocktake.R

class Option {

    var mUniqueId: String
    var mDescription: String?

    constructor(mUniqueId: String, mDescription: String?) {
        this.mUniqueId = mUniqueId
        this.mDescription = mDescription
    }

    var iconResource: Int? = null
        private set

    var isSelected: Boolean = false
        get() = field
        set(isSelected) {
            field = isSelected
            iconResource = if (isSelected) {
                CHECKED_ICON_RESOURCE
            } else {
                null
            }
        }

    companion object {

        private val CHECKED_ICON_RESOURCE = R.drawable.checkbox_marked_circle

        /**
         * A null id matches nothing, since mUniqueId is non-null.
         */
        fun fillIsSelected(options: List<Option>, currentSelectedOptionId: String?) {
            for (opt in options) {
                if (opt.mUniqueId == currentSelectedOptionId) {
                    opt.isSelected = true
                }
            }
        }
    }

}
