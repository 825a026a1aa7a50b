package com.nortavo.platform.viewinterface;

import com.nortavo.platform.model.WMUserToken;

import java.util.HashMap;
import java.util.List;

public interface RecordView {
    /**
     * isRefresh travels with the token so the view knows how to apply it.
     */
    void showResult(boolean isRefresh, WMUserToken tokenList);

    /**
     * hasMore tells the view whether another page may follow this list.
     */
    void showList(List<HashMap<String, Object>> dataList, boolean hasMore);

    void showDetail(String title, String orderInfo, boolean status);

    void showTitle(String title);

    void showSubtitle(String subtitle);

    void showInfo(String info);

    void showWarning(String warning);

    /**
     * showEmpty is a separate call, so an empty showList alone need not trigger it.
     */
    void showEmpty();

    void showToast(String message);

    void refresh();

    void hideLoading();
}
