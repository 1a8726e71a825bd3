package com.cj.baseframeworks.activity;

/**
 * 공유 다이얼로그: a share page (its url, or a window a page opens) in a browser dialog.
 */
public class ShareDialog extends BrowserDialog {
}
