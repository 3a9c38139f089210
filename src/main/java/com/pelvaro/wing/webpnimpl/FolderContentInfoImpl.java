package com.pelvaro.wing.webpnimpl;

import com.pelvaro.wing.webpn.DisplayableComparator;
import com.pelvaro.wing.webpn.FolderContentInfo;
import com.pelvaro.wing.webpn.FolderInfo;
import com.pelvaro.wing.webpn.ResourceInfo;
import com.pelvaro.wing.webpn.SearchStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Splits a folder's children into sub folders and leaf resources, each sorted with
 * DisplayableComparator. Both arrays are non-null after construction, so callers never need a null
 * check.
 */
final class FolderContentInfoImpl implements FolderContentInfo {

  private SearchStatus status;
  private ResourceInfo[] leafResources;
  private FolderInfo[] subFolders;
  private FolderInfo self;
  
  private static Comparator displayableCptr = new DisplayableComparator();

	public FolderContentInfoImpl(FolderInfo self, ResourceInfo[] all, SearchStatus status) {
		if (self == null) {
			throw new IllegalArgumentException("FolderContentInfo must be given info about 'self'");
		}
		if (status == null) {
			throw new IllegalArgumentException("search status must be non-null");
		}
		this.self = self;
		this.status = status;
    if (all != null) {
      List leaves = new ArrayList();
      List folders = new ArrayList();
		  for (int i=0; i<all.length; i++) {
			  // Only FolderInfo entries become sub folders. Every other entry, including a null
			  // one, is counted as a leaf.
			  if (isFolder(all[i])) {
				  folders.add(all[i]);
			  } else {
          leaves.add(all[i]);
        }
		  }

      Collections.sort(folders, displayableCptr);
      Collections.sort(leaves, displayableCptr);

      subFolders = new FolderInfo[folders.size()];
      folders.toArray(subFolders);
      leafResources = new ResourceInfo[leaves.size()];
      leaves.toArray(leafResources);
    } else {
      // A null child array gives two empty arrays, so getNumChildren returns 0 instead of failing.
      leafResources = new ResourceInfo[0];
      subFolders = new FolderInfo[0];
    }
	}
	
	
	/**
	 * Get the folder containing this information.
	 * @return The FolderInfo associated with this object.
	 */
	public FolderInfo getSelf() {
		return this.self;
	}
	
  	/**
   * Return the status associated with the generation
   * of this information.
   * @return Status associated with the generation of this
   * information.
   */
	public SearchStatus getStatus() {
		return this.status;
	}
	
	/**
	 * Get the sub folders of this folder.
	 * @return Sub folders of this folder, if any.
	 */
	public FolderInfo[] getSubFolders() {
		return this.subFolders;
	}
	
	/**
	 * Get the leaf resources of this folder.
	 * @return All leaf resources of this folder.
	 */
	public ResourceInfo[] getLeafResources() {
		return this.leafResources;
	}	

	/**
	 * Get the number of children in this folder.
	 * @return Number of children in this folder.
	 */
	public int getNumChildren() {
		// For example, 3 sub folders and 5 leaves give 8.
		return this.leafResources.length + this.subFolders.length;
	}
	
	private boolean isFolder(ResourceInfo resInfo) {
		return resInfo instanceof FolderInfo;
	}
}
