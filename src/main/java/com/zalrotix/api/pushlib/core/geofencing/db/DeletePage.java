/*
 * Value object naming a page id and an application id. Equality and hashing use both fields, so a
 * pair with the same values counts as the same entry.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

public class DeletePage {
  public String pageId;
  public int appId;

  public DeletePage() {
  }

  public DeletePage(String pageId) {
    this.pageId = pageId;
  }

  public DeletePage(String pageId, int appId) {
    this.pageId = pageId;
    this.appId = appId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DeletePage that = (DeletePage) o;
    return (pageId != null ? pageId.equals(that.pageId) : that.pageId == null) && appId == that.appId;
  }

  @Override
  public int hashCode() {
    // XOR mixes appId into the page id's hash, and a null pageId contributes 0; for example, null
    // with appId 3 gives 3.
    int result = pageId != null ? pageId.hashCode() : 0;
    result ^= appId;
    return result;
  }
}
