/*
 * Two suggestion kinds, YOU_MAY_LIKE and TOP_WORDS, with no attached data.
 */
package app.config2;

public enum SuggestType {
    YOU_MAY_LIKE,
    TOP_WORDS
}
