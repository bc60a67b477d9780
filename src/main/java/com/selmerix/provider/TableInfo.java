/*
 * Bundles a table name, its content URI and a MIME type. DataProvider keeps one per URI code and
 * makes each item entry by copying the directory entry with a new MIME type.
 */
package com.selmerix.provider;

import android.net.Uri;

final class TableInfo {
  public String tableName;
  public Uri contentUri;
  public String mimeType;

  public TableInfo(TableInfo source, String mimeType)
  {
    this.tableName = source.tableName;
    this.contentUri = source.contentUri;
    this.mimeType = mimeType;
  }

  public TableInfo(String tableName, Uri contentUri, String mimeType) {
    this.tableName = tableName;
    this.contentUri = contentUri;
    this.mimeType = mimeType;
  }
}
