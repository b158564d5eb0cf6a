/*
 * Holds the parts of the app's custom URI: scheme dcm-kaigaidpoint (same value as
 * DeepLink.SCHEME), host open, paths /login and /faq, and query keys url and index.
 */
package com.melvovio.kaigaidpoint.data.constant;

public class CustomScheme {
  public static final String SCHEME = "dcm-kaigaidpoint";
  public static final String URL = "url";
  public static final String FAQ_INDEX = "index";

  public enum HOST {
    OPEN("open");

    private String host;

    HOST(String host) {
      this.host = host;
    }

    public String getHost() {
      return host;
    }
  }

  public enum Path {
    LOGIN("/login"),
    FAQ("/faq");

    private String path;

    Path(String path) {
      this.path = path;
    }

    public String getPath() {
      return path;
    }
  }
}
