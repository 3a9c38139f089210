/*
 * Result of looking up one folder: the folder itself, how complete the search was, and its sub
 * folders and leaf resources.
 */
package com.pelvaro.wing.webpn;

/** A folder's content: its sub folders and leaf resources. */
public interface FolderContentInfo {
  FolderInfo getSelf();
  SearchStatus getStatus();
  FolderInfo[] getSubFolders();
  ResourceInfo[] getLeafResources();
  int getNumChildren();
}
