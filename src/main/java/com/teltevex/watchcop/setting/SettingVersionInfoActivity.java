/*
 * Overrides the base activity's etcCheck: true only when the "is_cust_" preference for mSID is "0"
 * and DEBUG is off.
 */
package com.teltevex.watchcop.setting;

import com.teltevex.necon.ApplicationClass;

public class SettingVersionInfoActivity extends com.teltevex.necon.setting.SettingVersionInfoActivity {


    @Override
    protected boolean etcCheck() {
        return app().prefs().get("is_cust_" + mSID).equals("0") ? ApplicationClass.DEBUG ? false : true : false;
    }

}
