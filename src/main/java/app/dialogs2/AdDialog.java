/*
 * Dialog that shows one pre-loaded native ad with a confirm button. setAd must be called before
 * the dialog is created, because onCreate reads the ad once to render it and to register a dismiss
 * listener that destroys it. Confirm and back both dismiss the dialog and then forward to
 * clickListener.
 */
package app.dialogs2;

import app.ads2.AdRenderer;
import app.dialog2.BaseDialog;

import ads.manager.AdPlacement;
import ads.model.AdWrapper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bratelio.sticker.R;

public class AdDialog extends BaseDialog {

    private View.OnClickListener clickListener;
    private AdWrapper ad;

    public AdDialog(Context context) {
        super(context, 2131951870);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        if(clickListener != null) {
            clickListener.onClick(this.contentView);
        }
    }

    @Override
    protected void initView() {
        contentView = View.inflate(getContext(), 2131558584, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an ad nothing is bound: the confirm button gets no handler and no ad cleanup is
        // registered.
        if(ad == null) return;

        this.contentView.findViewById(R.id.btn_confirm).setOnClickListener(v -> onConfirm(v));
        FrameLayout adLayout = this.contentView.findViewById(R.id.ad_layout);
        View adView = LayoutInflater.from(getContext()).inflate(2131558497, null);
        // The ad_label view is hidden right after rendering.
        AdRenderer.renderInto(getContext(), adLayout, adView, ad, AdPlacement.dialog());
        (this.contentView.findViewById(R.id.ad_label)).setVisibility(View.GONE);
        // Destroying on dismiss releases the ad's SDK resources however the dialog was closed,
        // whether by confirm, back or something else.
        setOnDismissListener(v -> onDismissed(v));
    }

    private void onConfirm(View view) {
        dismiss();
        if(clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onDismissed(DialogInterface dialog) {
        AdRenderer.destroy(ad);
    }

    public void setAd(AdWrapper ad) {
        this.ad = ad;
    }
}
