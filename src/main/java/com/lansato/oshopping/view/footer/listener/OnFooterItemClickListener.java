package com.lansato.oshopping.view.footer.listener;

/**
 * Class Name : OnFooterItemClickListener
 * Description : Footer Item Click Event Listener
 */

public interface OnFooterItemClickListener {
    /**
     * Footer Item Click Event
     *
     * @param nResID Resource Id
     * @param url    Click Url
     */
    void onClick(int nResID, String url);
}
