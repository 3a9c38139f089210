/*
 * Carries three fixed yes-or-no choices for a folder listing; Support.buildFolderContentQuery
 * turns each set flag into a resource type to ask for.
 */
package com.pelvaro.wing.types;

/** The kinds of resource a folder listing returns. */
public class FolderResourceTypeFlags {
  private final boolean applications, documents, folders;

  public FolderResourceTypeFlags(boolean applications, boolean documents, boolean folders) {
    this.applications = applications;
    this.documents = documents;
    this.folders = folders;
  }

  public boolean getApplications() { return applications; }
  public boolean getDocuments() { return documents; }
  public boolean getFolders() { return folders; }
}
