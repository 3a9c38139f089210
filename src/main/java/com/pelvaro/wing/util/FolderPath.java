/*
 * Keeps a folder path in one normal form and derives its parent path and last name from it.
 */
package com.pelvaro.wing.util;

/** A folder path: "/" is the root, "/a/b" a sub folder. */
public class FolderPath {
  private final String path;

  public FolderPath(String path) {
    this.path = normalize(path);
  }

  /** Drops empty parts and adds the leading slash; null or "" is the root. */
  public static String normalize(String path) {
    StringBuffer sb = new StringBuffer();
    // split drops trailing empty parts and the loop skips the rest, so "a//b/" becomes "/a/b".
    String[] parts = path == null ? new String[0] : path.split("/");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() > 0) {
        sb.append('/').append(parts[i]);
      }
    }
    return sb.length() == 0 ? "/" : sb.toString();
  }

  /** The parent folder's path, or null for the root. */
  public String getParentPath() {
    // E.g. "/a/b" gives "/a"; "/a" cuts to "", which normalize turns into "/".
    return path.equals("/") ? null : normalize(path.substring(0, path.lastIndexOf('/')));
  }

  /** The last part of the path, "" for the root. */
  public String getName() {
    // E.g. "/a/b" gives "b".
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public String toString() {
    return path;
  }
}
