package com.bytedance.read.base.ssconfig.model;

/**
 * The VIP card configuration of key "reading_vip_card_config"; callers only ask whether one is
 * configured.
 */
public class VipRightsModel {
}
