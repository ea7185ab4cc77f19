/*
 * Member-less interface, visible only within the effects package.
 */
package effects;

interface EffectMarker {
}
