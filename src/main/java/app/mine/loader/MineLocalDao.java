/*
 * Declares reads, inserts and deletes for locally stored stickers and packs. In MineLocalDaoImpl,
 * inserts return the new row id, and deletes return the number of rows removed.
 */
package app.mine.loader;

import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker;

import java.util.List;

public interface MineLocalDao {
    List<MineLocalSticker> getAllStickers();

    long insertSticker(MineLocalSticker mineLocalSticker);

    long insertPack(MineLocalPack mineLocalPack);

    int deleteStickerById(String id);

    int deleteAllPacks();

    List<MineLocalSticker> getStickersById(String id);

    int deletePackById(String id);

    int deleteAllStickers();

    List<MineLocalPack> getAllPacks();
}
