package com.bratelio.sticker.pojo;

import com.calrolin.common.data.ModelParser;

/** The editor template of a sticker style (/r/s/stickerStyles/{stickerId}/editor). */
public class OnlineStickerTemplate extends ModelParser {
}
