/*
 * Contract offering an active check, a boolean update from four ints and a flag, and a reset.
 */
package app.session.control;

public interface SessionController {
    boolean isActive();

    boolean update(int first, int second, int third, int fourth, boolean flag);

    void reset();
}
