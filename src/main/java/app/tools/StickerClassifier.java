/*
 * Looks up the classification of a locally stored sticker by id, but only on builds where one of
 * four flavor flags is set.
 */
package app.tools;

import app.mine.loader.LocalPackRepository;

import app.flavor.FlavorFlags;

import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker;

public final class StickerClassifier {
   public static final StickerClassifier INSTANCE;
   public static final int MAX_COUNT = 8;

   public static final String getStickerClassification(String stickerId, Boolean flag) {
      // Every other flavor gets null without touching the repository.
      if(!FlavorFlags.isStylePersonal() && !FlavorFlags.isMemePersonal() && !FlavorFlags.isStickerStudioText() && !FlavorFlags.isDalveroKit()) {
         return null;
      } else if(stickerId == null || stickerId != null && stickerId.length() == 0) {
         return null;
      } else {
         MineLocalSticker sticker = LocalPackRepository.getSticker(stickerId);
         return sticker != null?sticker.getClassification():null;
      }
   }

   private StickerClassifier() {
   }

   static {
      INSTANCE = new StickerClassifier();
   }
}
