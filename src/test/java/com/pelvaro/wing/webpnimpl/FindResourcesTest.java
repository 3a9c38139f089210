/*
 * Each test starts from both farms bound to alice() under MultiFarmAuthMode ALL, then checks
 * folder browsing, lookup by id, document players, availability and global filters. Results are
 * compared as lists of display names or ids, so order is asserted along with contents.
 */
package com.pelvaro.wing.webpnimpl;

import static org.junit.Assert.*;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.NoSuchResourceException;
import com.pelvaro.wing.ResourceUnavailableException;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.FolderResourceTypeFlags;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.webpn.ApplicationInfo;
import com.pelvaro.wing.webpn.FolderContentInfo;
import com.pelvaro.wing.webpn.ResourceInfo;
import com.pelvaro.wing.webpn.SearchStatus;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;
import farm.FarmStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Farm A publishes the sample; farm B only Notepad, in the same /Office folder. */
public class FindResourcesTest extends FarmTestCase {
  private FarmStandIn b;
  private WebPN webpn;
  private UserContext alice;

  @Before
  public void startFarms() throws Exception {
    // Notepad's file types on A become .log and .txt, which the player test relies on.
    farm("A", "app.notepad.fileTypes=.log,.txt");
    // Empty values remove those keys from the sample, leaving B with only Notepad; the handle is
    // kept so tests can stop B.
    b = farm("B", "app.desktop.name=", "app.payroll.name=", "app.wordpad.name=", "doc.handbook.name=");
    webpn = webPN(MultiFarmAuthMode.ALL);
    alice = user(webpn, alice());
  }

  /**
   * Keeps array order, so assertions on the string check ordering too.
   */
  private static List<String> names(ResourceInfo[] infos) {
    List<String> names = new ArrayList<>();
    for (ResourceInfo i : infos) {
      names.add(i.getDisplayName());
    }
    return names;
  }

  @Test
  public void findsFolderContent() throws Exception {
    FolderContentInfo root = alice.findFolderContent("/");
    // Sub folders come back alphabetically and the desktop is the only leaf at the root.
    assertEquals("[Finance, Office]", names(root.getSubFolders()).toString());
    assertEquals("[Full Desktop]", names(root.getLeafResources()).toString());
    // A trailing slash names the same folder as a leading one.
    FolderContentInfo office = alice.findFolderContent("Office/");
    assertEquals("Office", office.getSelf().getDisplayName());
    assertEquals("[Docs]", names(office.getSubFolders()).toString());
    // Notepad appears twice, once from each farm, rather than being merged.
    assertEquals("[Notepad, Notepad, WordPad]", names(office.getLeafResources()).toString());
    // With these flags only one of the folder's children is counted.
    office = alice.findFolderContent("/Office", new FolderResourceTypeFlags(false, false, true));
    assertEquals(1, office.getNumChildren());
    // An unknown folder gives null while every farm answers.
    assertNull(alice.findFolderContent("/Nowhere"));

    b.stop();
    // With B down the search still answers from A but reports PARTIAL_TEMP.
    assertEquals(SearchStatus.PARTIAL_TEMP, alice.findFolderContent("/Office").getStatus());
    try {
      // Once a farm is down an unknown folder raises instead of returning null.
      alice.findFolderContent("/Nowhere");
      fail();
    } catch (ResourceUnavailableException expected) {
    }
  }

  @Test
  public void findsResourcesByIdAndAllVisible() throws Exception {
    assertEquals("WordPad", alice.findResourceInfo("A:wordpad").getDisplayName());
    // An unknown key under a known farm gives null rather than raising.
    assertNull(alice.findResourceInfo("A:nothing"));
    List<String> ids = new ArrayList<>();
    for (ResourceInfo i : alice.findAllVisibleResources().getResources()) {
      ids.add(i.getId());
    }
    // A's resources come first, then B's, with A's document after its apps.
    assertEquals("[A:desktop, A:notepad, A:payroll, A:wordpad, A:handbook, B:notepad]", ids.toString());
  }

  @Test
  public void findsPlayersBestFirst() throws Exception {
    // Three apps can open .txt, and B's Notepad ranks first.
    ResourceInfo[] players = alice.findDocumentPlayersByExt("report.txt").getResources();
    assertEquals("B:notepad", players[0].getId());
    assertEquals(3, players.length);
    try {
      // A file name without an extension is rejected outright rather than matching nothing.
      alice.findDocumentPlayersByExt("README");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void tellsWhetherDesktopsAndAppsAreAvailable() throws Exception {
    assertTrue(alice.desktopsAvailable());
    assertTrue(alice.appsAvailable());
    // Other credentials on the same farms see apps but no desktop, so availability is worked out
    // per user.
    UserContext bob = user(webpn, new UserDomainPasswordCredentials("bob", "CORP", "hunter2"));
    assertFalse(bob.desktopsAvailable());
    assertTrue(bob.appsAvailable());
  }

  @Test
  public void globalFiltersHideResources() throws Exception {
    // The filter is added on the WebPN after alice's context exists and still affects it.
    webpn.addGlobalFilter((r, user) -> !r.getDisplayName().equals("WordPad"));
    assertEquals("[Notepad, Notepad]", names(alice.findFolderContent("/Office").getLeafResources()).toString());
    // The hidden resource is gone from lookup by id too.
    assertNull(alice.findResourceInfo("A:wordpad"));
    // ICA is chosen, as in the launch tests, so the one-argument launch has a client type it
    // accepts; the filtered app then fails as if it didn't exist.
    alice.getAccessPrefs().setClientType(ClientType.ICA);
    try {
      alice.launchApp("A:wordpad");
      fail();
    } catch (NoSuchResourceException expected) {
    }
    // Unfiltered apps still resolve, and lookup returns the ApplicationInfo subtype.
    assertTrue(alice.findResourceInfo("A:notepad") instanceof ApplicationInfo);
  }
}
