// Stand-in for the Fyber / DT Exchange SDK (com.fyber.inneractive), which no registry serves.
package com.fyber.inneractive.sdk.activities;

public class InneractiveRichMediaVideoPlayerActivityCore extends InneractiveBaseActivity {
}
