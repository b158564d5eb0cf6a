/*
 * Builds the two fixed menus (four help rows and eight setting rows) once, in the constructor.
 * Each SettingItem pairs an index with an icon drawable, a string resource and a string key. The
 * getters return the internal lists, so callers share them and can change them.
 */
package com.melvovio.kaigaidpoint.data.repository;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingRepository {

    private static final String TAG = "SettingRepository";

    private List<SettingItem> helpList = new ArrayList<>();
    private List<SettingItem> settingList = new ArrayList<>();

    public SettingRepository() {
        init();
    }

    public List<SettingItem> getHelpList() {
        return helpList;
    }

    public List<SettingItem> getSettingList() {
        return settingList;
    }

    private void init() {
        initHelpList();
        initSettingList();
    }

    /**
     * add(index, item) needs an index no larger than the current size, so these calls must stay in
     * ascending order. The first SettingItem argument repeats the item's position in the list.
     */
    private void initHelpList() {
        helpList.add(0, new SettingItem(0, R.drawable.i_howtouse, R.string.KDP_052_A_3, "setting_tap_dpoint_explanation"));
        helpList.add(1, new SettingItem(1, R.drawable.i_whatisdpoint, R.string.KDP_052_A_4, "setting_tap_acount_explanation"));
        helpList.add(2, new SettingItem(2, R.drawable.i_whatisdwi_fi, R.string.KDP_052_A_5, "setting_tap_dpoint_usage"));
        helpList.add(3, new SettingItem(3, R.drawable.i_faq, R.string.KDP_052_A_6, "setting_tap_faq"));
    }

    /**
     * Uses the same ordering rule as initHelpList, with positions 0 to 7 added in order.
     */
    private void initSettingList() {
        settingList.add(0, new SettingItem(0, R.drawable.i_pushnotifications, R.string.KDP_052_A_8, "setting_tap_push_setting"));
        settingList.add(1, new SettingItem(1, R.drawable.i_locationaccess, R.string.KDP_052_A_9, "setting_tap_location_setting"));
        settingList.add(2, new SettingItem(2, R.drawable.i_dwi_fi, R.string.KDP_052_A_11, "setting_tap_dwifi_setting"));
        settingList.add(3, new SettingItem(3, R.drawable.i_about, R.string.KDP_052_A_12, "setting_tap_about_app"));
        settingList.add(4, new SettingItem(4, R.drawable.i_termsofuse, R.string.KDP_052_A_13, "setting_tap_eula"));
        settingList.add(5, new SettingItem(5, R.drawable.i_privacypolicy, R.string.KDP_052_A_14, "setting_tap_privacy_policy"));
        settingList.add(6, new SettingItem(6, R.drawable.i_donotsell, R.string.KDP_039_A_1, ""));
        settingList.add(7, new SettingItem(7, R.drawable.i_license, R.string.KDP_052_A_16, "setting_tap_license"));
    }

}
