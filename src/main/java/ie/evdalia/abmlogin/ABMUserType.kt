/*
 * Maps user types to integer codes; valueOf throws when no code matches.
 */
package ie.evdalia.abmlogin

enum class ABMUserType(val value: Int) {
    Internal(1),
    External(2);

    companion object {
        infix fun valueOf(value: Int) = values().firstOrNull { it.value == value }!!
    }
}
