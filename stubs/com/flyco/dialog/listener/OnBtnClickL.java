// Stand-in for com.flyco.dialog.listener.OnBtnClickL (FlycoDialog_Lib, an AAR not served by Maven
// Central): the click listener of one dialog button.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
