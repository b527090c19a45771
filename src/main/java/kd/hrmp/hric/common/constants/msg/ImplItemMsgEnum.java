/*
 * The messages that composing implementation items can give, each a localized text under its own
 * resource key.
 */
package kd.hrmp.hric.common.constants.msg;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each constant pairs a text with a resource key, and the tests compare against getMsg() rather
 * than the raw text, so any check of these messages goes through the same lookup.
 */
public enum ImplItemMsgEnum {
    GE_TWO_SAME_BIZ_SUBAREA_IMPL_ITEM_COMPOSE("请至少选择两个同一业务子域的实施项进行组合。", "ImplItemMsgEnum_0"),
    COMPOSED_IMPL_ITEM_NOT_SUPPORTED("组合实施项不支持再次组合。", "ImplItemMsgEnum_1"),
    MANUAL_IMPL_ITEM_NOT_SUPPORTED("数据来源为手工录入与缓存表的实施项不支持一起组合。", "ImplItemMsgEnum_2"),
    SAME_BIZ_SUBAREA_IMPL_ITEM_COMPOSE("只能组合同一业务子域的实施项。", "ImplItemMsgEnum_3"),
    LE_TEN_IMPL_ITEM_COMPOSE("最多只能组合十个实施项。", "ImplItemMsgEnum_4"),
    GE_TWO_IMPL_ITEM_COMPOSE("组合实施项至少包含两个实施项。", "ImplItemMsgEnum_5");

    private final String text;
    private final String key;

    ImplItemMsgEnum(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * The lookup uses the constant's key in the hrmp-hric-business resource project, with the
     * Chinese text passed along with that key.
     */
    public String getMsg() {
        return ResManager.loadKDString(text, key, "hrmp-hric-business");
    }
}
