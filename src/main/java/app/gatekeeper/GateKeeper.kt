/*
 * Immutable pairing of a name with a boolean value, using data-class equality.
 */
package app.gatekeeper

data class GateKeeper(val name: String,  val value: Boolean)
