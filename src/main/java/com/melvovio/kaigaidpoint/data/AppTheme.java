/*
 * Picks a seasonal AppTheme. It reads the stored configuration JSON through PreferencesUtil and
 * uses its theme string when one is set; otherwise it derives the season from the device's current
 * month. Any outcome that matches nothing falls back to SPRING.
 */
package com.melvovio.kaigaidpoint.data;

import android.content.Context;
import android.text.TextUtils;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ConfigurationApp;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;

import java.util.Calendar;

public enum AppTheme {
  SPRING,
  SUMMER,
  AUTUMN,
  WINTER;

  public static AppTheme getTheme(final Context context) {
    final String configurationApp = PreferencesUtil.getConfiguration(context);
    final ConfigurationApp configuration =
        SpJsonConverterUtil.getConfigurationApp(configurationApp);

    AppTheme base = AppTheme.SPRING;
    final String theme = configuration.getTheme();

    if (TextUtils.isEmpty(theme)) {
      // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; for example February is 1,
      // becomes 2, and selects WINTER.
      final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

      switch (month) {
        case 3:
        case 4:
        case 5:
          base = AppTheme.SPRING;
          break;
        case 6:
        case 7:
        case 8:
          base = AppTheme.SUMMER;
          break;
        case 9:
        case 10:
        case 11:
          base = AppTheme.AUTUMN;
          break;
        case 12:
        case 1:
        case 2:
          base = AppTheme.WINTER;
          break;
      }

    } else {
      // Strings are compared exactly against the lowercase THEME values, so a non-empty value such
      // as "Spring" matches nothing and leaves SPRING.
      if (theme.equals(Constants.THEME.SPRING.getTheme())) {
        base = AppTheme.SPRING;
      } else if (theme.equals(Constants.THEME.SUMMER.getTheme())) {
        base = AppTheme.SUMMER;
      } else if (theme.equals(Constants.THEME.AUTUMN.getTheme())) {
        base = AppTheme.AUTUMN;
      } else if (theme.equals(Constants.THEME.WINTER.getTheme())) {
        base = AppTheme.WINTER;
      }
    }
    return base;
  }
}
