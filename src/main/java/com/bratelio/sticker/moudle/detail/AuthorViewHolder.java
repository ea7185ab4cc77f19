/*
 * Shows the author block of a pack detail screen, filling it from the pack's OnlineStickerPack
 * author info. bind inflates the stub layout on first use, then sets a title tip, a follow button
 * and Facebook and Instagram buttons. Each button's click handler is set on every bind, and each
 * starts with an ActivityUtils.isFastClick check.
 */
package com.bratelio.sticker.moudle.detail;

import core.AppContext;

import app.analytics2.Analytics;
import app.config2.RemoteConfigLoader;
import app.sticker.item.StickerPackHolder;
import app.sticker2.ShareHelper;
import app.sticker2.UserFollowHelper;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.bratelio.sticker.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
public class AuthorViewHolder extends DetailHolder {
    public AuthorViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(StickerPackHolder pack, StickerPreviewAdapter.StickerPreviewListener previewListener) {
        // The stub only has a parent until it is inflated. The getParent check makes the first
        // bind inflate it and later binds of the same holder reuse the inflated views, because
        // inflating a ViewStub twice throws.
        ViewStub vs = itemView.findViewById(R.id.author_view_viewStub);
        if(vs != null && vs.getParent() != null){
            vs.inflate();
        }
        View authorInfoView = itemView.findViewById(R.id.author_area);
        OnlineStickerPack op = pack.getRalmeLor();
        // With no online pack data the whole author area is hidden and no listeners are attached.
        if(op == null){
            authorInfoView.setVisibility(View.GONE);
            return;
        }
        authorInfoView.setVisibility(View.VISIBLE);
        TextView title = itemView.findViewById(R.id.userInfo_area_tip_tv);

        // A default-constructed AuthorInfo stands in for a missing one, so every getter below has
        // a non-null receiver.
        OnlineStickerPack.AuthorInfo authorInfo = op.getAuthorInfo() == null ? new OnlineStickerPack.AuthorInfo() : op.getAuthorInfo();
        // The follow tip is chosen when at least one of the two handles is empty; the contact tip
        // only when both are set.
        if(StringUtils.isEmpty(authorInfo.getFbName()) || StringUtils.isEmpty(authorInfo.getInsName())){
            title.setText(R.string.userInfo_area_tip_follow);
        } else {
            title.setText(R.string.userInfo_area_tip_contact);
        }

        // follow
        View follow = itemView.findViewById(R.id.user_author_info_follow);
        follow.setOnClickListener(v -> {
            if (ActivityUtils.isFastClick(v)) return;
            UserFollowHelper.toggleFollowUserId(authorInfo.getId(), "PackContact");
            Analytics.logEvent("PackDetail_Follow_Clicked");
            // The button hides as soon as it is clicked. The next bind recomputes its visibility
            // from isFollowingId.
            follow.setVisibility(View.GONE);
            ToastUtils.showLongToast(AppContext.getContext(), "Follow Success!");
        });
        // The follow button is shown only when the author has an id and that id is not already
        // followed.
        follow.setVisibility(StringUtils.isEmpty(authorInfo.getId()) || UserFollowHelper.isFollowingId(authorInfo.getId()) ? View.GONE : View.VISIBLE);

        View fb = itemView.findViewById(R.id.user_sticker_fb_bt);
        fb.setVisibility(View.VISIBLE);
        TextView fbName = itemView.findViewById(R.id.user_sticker_fb_tv);
        // With no author Facebook name, the remote-config handle is used. The same string is shown
        // and captured by the click lambda, so the link opens whatever text is displayed.
        String fbTxt = StringUtils.isEmpty(authorInfo.getFbName()) ? RemoteConfigLoader.getInstance().getFacebookHandle() : authorInfo.getFbName();
        fbName.setText(fbTxt);
        fb.setOnClickListener(v -> {
            if (ActivityUtils.isFastClick(v)) return;
            Analytics.logEvent("PackDetail_FB_Clicked");
            ShareHelper.goFacebook(AppContext.getContext(), ShareHelper.facebookUri(AppContext.getContext(), fbTxt));
        });

        View ins = itemView.findViewById(R.id.user_sticker_ins_bt);
        ins.setVisibility(View.VISIBLE);
        TextView insName = itemView.findViewById(R.id.user_sticker_ins_tv);
        String insTxt = StringUtils.isEmpty(authorInfo.getInsName()) ? RemoteConfigLoader.getInstance().getInstagramHandle() : authorInfo.getInsName();
        insName.setText(insTxt);
        ins.setOnClickListener(v -> {
            if (ActivityUtils.isFastClick(v)) return;
            Analytics.logEvent("PackDetail_Ins_Clicked");
            ShareHelper.goInstagram(AppContext.getContext(), ShareHelper.instagramUri(AppContext.getContext(), insTxt));
        });
    }
}
