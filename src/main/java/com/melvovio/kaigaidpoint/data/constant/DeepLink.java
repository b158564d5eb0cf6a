/*
 * Resolves an incoming Uri to a Screen. A URI with the custom scheme and host open has its path
 * looked up in one table; an https URI on one fixed web host has its /open-prefixed path looked up
 * in another. Both tables are filled once in the static block and only read afterwards. Any other
 * scheme or host, a null path or an unlisted path gives null, so callers must handle null.
 */
package com.melvovio.kaigaidpoint.data.constant;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class DeepLink {
  public static final String SCHEME = "dcm-kaigaidpoint";
  private static final String HOST = "open";
  private static final Map<String, Screen> screensByHttpPaths = new HashMap<>();
  private static final Map<String, Screen> screensByDcmKaigaidpointPaths = new HashMap<>();

  static {
    // Paths match exactly, so a trailing slash or a different case returns null.
    screensByHttpPaths.put("/open/dpointcard", Screen.D_POINT_CARD);
    screensByHttpPaths.put("/open/dwificontract", Screen.D_WIFI_CONTRACT);
    screensByHttpPaths.put("/open/dwificongract", Screen.D_WIFI_CONTRACT);
    screensByHttpPaths.put("/open/createprofile", Screen.CREATE_PROFILE);

    screensByDcmKaigaidpointPaths.put("/dpointcard", Screen.D_POINT_CARD);
    screensByDcmKaigaidpointPaths.put("/dwificontract", Screen.D_WIFI_CONTRACT);
    screensByDcmKaigaidpointPaths.put("/dwificongract", Screen.D_WIFI_CONTRACT);
    screensByDcmKaigaidpointPaths.put("/createprofile", Screen.CREATE_PROFILE);
  }

  /**
   * Scheme and host are compared with equals, so case matters; a null uri throws
   * NullPointerException.
   */
  public static Screen parseDeepLink(Uri uri) {
    String scheme = uri.getScheme();
    String host = uri.getHost();
    String path = uri.getPath();

    // dcm-kaigaidpoint://open/{PATH} と https://hpcd.adj.st/open/{PATH} のどちらかをチェックする
    if (SCHEME.equals(scheme) && HOST.equals(host)) {
      return getScreen(path, screensByDcmKaigaidpointPaths);
    } else if ("https".equals(scheme) && "hpcd.adj.st".equals(host)) {
      return getScreen(path, screensByHttpPaths);
    }

    return null;
  }

  private static Screen getScreen(String path, Map<String, Screen> screensByPath) {
    if (path == null) {
      return null;
    }

    return screensByPath.get(path);
  }

  public enum Screen {
    D_POINT_CARD,
    D_WIFI_CONTRACT,
    CREATE_PROFILE,
  }
}
