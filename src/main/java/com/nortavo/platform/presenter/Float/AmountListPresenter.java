/*
 * Builds the list of top-up amount rows for a list view. Each entry of amounts becomes a map
 * holding its text and an input flag, and the last entry, the one matched by the string comparison
 * in the loop, is the only row flagged true.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值金额列表业务
 */
public final class AmountListPresenter  extends BasePresenter<Object>  {
    public List<Map<String, Object>> amountItems;
    public String[] amounts = {"10","20","50","100","200","500","1000","2000","\u5176\u4ed6\u91d1\u989d"};

    /**
     * 根据数值，创建列表
     */
    public final List<Map<String, Object>> buildAmountList() {
        // The list is cleared before it is refilled, so repeated calls return nine rows each time
        // and never duplicates. The value returned is the amountItems field itself.
        amountItems.clear();
        for (int i = 0; i < amounts.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if ("\u5176\u4ed6\u91d1\u989d".equals(amounts[i])) {
                map.put("text", amounts[i]);
                map.put("input", true);
                amountItems.add(map);
            } else {
                map.put("text", amounts[i]);
                map.put("input", false);
                amountItems.add(map);
            }
        }
        return amountItems;
    }
}
