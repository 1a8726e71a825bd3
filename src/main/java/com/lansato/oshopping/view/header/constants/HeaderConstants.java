/*
 * Integer IDs that header views pass as nResID to OnHeaderItemListener.onClick; the MORE_ values
 * come from HeaderMoreView's menu, and LOGO, CART, SEARCH and QR_SCAN come from HomeHeaderItem.
 * Values 1011 to 1014 also appear in FooterConstants with other meanings, so a receiver handling
 * both must know which view sent the event.
 */
package com.lansato.oshopping.view.header.constants;

/**
 * Class Name : HeaderConstants
 * Description : Header Item Constants
 */

public class HeaderConstants {
    public static final int HEADER_ID_MENU = 1011;
    public static final int HEADER_ID_BACK = 1012;
    public static final int HEADER_ID_SEARCH = 1013;
    public static final int HEADER_ID_CART = 1014;
    public static final int HEADER_ID_LOGO = 1015;
    public static final int HEADER_ID_MORE = 1016;
    public static final int HEADER_ID_MORE_HOME = 1017;
    public static final int HEADER_ID_MORE_CATEGORY = 1018;
    public static final int HEADER_ID_MORE_ORDER_TRACKING = 1019;
    public static final int HEADER_ID_MORE_MYZONE = 1020;
    public static final int HEADER_ID_MORE_CART = 1021;
    public static final int HEADER_ID_MORE_ELSE = 1022;
    public static final int HEADER_ID_CLOSE = 1023;
    public static final int HEADER_ID_TITLE = 1024;
    public static final int HEADER_ID_NOTI = 1025;
    public static final int HEADER_ID_SETTING = 1026;
    public static final int HEADER_ID_QR_SCAN = 1027;
}
