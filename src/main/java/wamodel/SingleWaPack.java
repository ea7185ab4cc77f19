package wamodel;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.uc.UserCenter;

import wapack.WaPack;

/**
 * A WhatsApp pack offered on its own (the related packs of a pack detail). packId is the
 * identifier the app gives the pack once it is opened, saved or uploaded: "wa_" and the hash of
 * the WhatsApp pack id with the current user id, as the senders build it.
 */
public class SingleWaPack extends WaPack {

    public SingleWaPack(WaPack pack) {
        super(pack.getId(), pack.getName(), pack.getPublisher(), pack.getStickers(), pack.getTotalSize());
    }

    public String getPackId() {
        return "wa_" + DisplayUtils.hash(getId() + UserCenter.getInstance().getUserId());
    }
}
