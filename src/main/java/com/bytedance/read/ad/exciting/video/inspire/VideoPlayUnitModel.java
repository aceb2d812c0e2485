package com.bytedance.read.ad.exciting.video.inspire;

/**
 * Settings value of key reading_jili_play_unit. Nothing reads its content, so it holds no fields.
 */
public class VideoPlayUnitModel {
}
