/*
 * Gives access to the FragmentActivity that an implementing object is attached to.
 */
package app.host;

import androidx.fragment.app.FragmentActivity;

public interface ActivityHolder {
    FragmentActivity getActivity();
}
