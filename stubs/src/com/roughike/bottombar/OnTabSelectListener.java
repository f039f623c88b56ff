// Stand-in for the roughike BottomBar library's listener (com.roughike.bottombar), which is not served.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
