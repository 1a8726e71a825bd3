package com.lansato.oshopping.view.header.listener;

/**
 * Class Name : OnHeaderItemListener
 * Description : Header Item Click/Change Event Listener
 */

public interface OnHeaderItemListener {
    /**
     * Header Item Click Event
     *
     * @param nResID Resource Id
     * @param url    Click Url
     */
    void onClick(int nResID, String url);

    /**
     * Search Text Change Event
     *
     * @param text Changed Text
     */
    void onChangedSearchText(String text);

    /**
     * Search Event
     * @param text Search Text
     */
    void onSearch(String text);
}
