/*
 * Integer IDs that FooterView passes to OnFooterItemClickListener.onClick, one per footer button;
 * 1011 to 1014 also appear in HeaderConstants with other meanings.
 */
package com.lansato.oshopping.view.footer.constants;

/**
 * Class Name : FooterConstants
 * Description : Footer Item Constants
 */

public class FooterConstants {
    public static final int FOOTER_ID_HOME = 1010;
    public static final int FOOTER_ID_MENU = 1011;
    public static final int FOOTER_ID_SEARCH = 1012;
    public static final int FOOTER_ID_WISH = 1013;
    public static final int FOOTER_ID_MYZONE = 1014;
}
