package app.lifecycle;

import app.base.BaseActivity;
import app.sticker2.WhatsAppHelper;

import android.content.Intent;

public abstract class ActivityBase extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches WhatsAppHelper after super, whatever the request code; overrides
        // must call super to keep this.
        WhatsAppHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /** Runs before the activity finishes, while its fragments can still be changed. */
    @Override
    public void finish() {
        onCleanup();
        super.finish();
    }

    /** Releases what the activity holds once it is finishing; subclasses call super. */
    protected void onCleanup() {
    }

}
