/*
 * Factory contract Stats uses to build its collector list from the application context.
 */
package analytics;

import android.content.Context;

import java.util.List;

public interface CollectorProvider {
    List createCollectors(Context ctx);
}
