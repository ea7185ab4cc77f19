/*
 * Empty abstract base class with no state or behaviour of its own.
 */
package app.sticker4;

public abstract class AbstractBase {}
