package unnamed;

/**
 * Texts of the activation pages (every "x" becomes the price) and the codes StateTicker applies.
 */
interface PurchaseText {
   String[] purchaseDetails = new String[]{"激活正版游戏", "试玩已结束，激活后可进入后续全部关卡。", "资费：x元（一次性收费，不含通信费）。"};
   String[] purchaseNotice = new String[]{"确认激活？", "按确认键将发送激活请求，信息费x元，由运营商代收。", "按返回键取消。"};
   int[][] packedCodes = new int[][]{{1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
}
