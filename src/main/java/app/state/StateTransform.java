/*
 * Function contract that maps one split-install session state to the next.
 */
package app.state;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

interface StateTransform {
    SplitInstallSessionState transform(SplitInstallSessionState snapshot);
}
