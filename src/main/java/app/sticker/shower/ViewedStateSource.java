/*
 * Single-method interface for anything that can report whether it has been viewed.
 */
package app.sticker.shower;

public interface ViewedStateSource {
    boolean checkViewed();
}
