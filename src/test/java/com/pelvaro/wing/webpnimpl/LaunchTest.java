/*
 * Exercises launching against farm servers started per test: launches by id with and without
 * explicit params, conversion of the results to ICA files, RAD files and RDP params, and
 * disconnect and log-off across farms. The alice(WebPN) helper binds that user to every farm and
 * selects ICA, since the one-argument launch uses the access prefs' client type. The last two
 * tests show how a farm without session control, a stopped farm or a refused token changes the
 * returned SearchStatus or the exception, depending on MultiFarmAuthMode.
 */
package com.pelvaro.wing.webpnimpl;

import static org.junit.Assert.*;

import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.ClientParams;
import com.pelvaro.wing.ICAFile;
import com.pelvaro.wing.NoSuchResourceException;
import com.pelvaro.wing.ResourceUnavailableException;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.UnsupportedResourceOperationException;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.webpn.FarmBinding;
import com.pelvaro.wing.webpn.SearchStatus;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;
import farm.FarmStandIn;
import org.junit.Test;

public class LaunchTest extends FarmTestCase {
  /**
   * Params that request a streamed launch whatever the user's preference.
   */
  private static final AppLaunchParams STREAMED = new AppLaunchParams(ClientType.STREAMING);

  private UserContext alice(WebPN webpn) {
    UserContext uc = user(webpn, alice());
    uc.getAccessPrefs().setClientType(ClientType.ICA);
    return uc;
  }

  @Test
  public void launchesRemotelyOrStreamed() throws Exception {
    farm("A");
    UserContext uc = alice(webPN(MultiFarmAuthMode.ALL));
    AppLaunchInfo info = uc.launchApp("A:notepad");
    // The server address and launch settings come from the sample data, and the user's credentials
    // are replaced by a farm-issued MPSAuthTicket.
    assertEquals(1494, ((ServiceAddress) info.getServerAddress()).getPort());
    assertTrue(info.getAccessToken() instanceof MPSAuthTicket);
    assertTrue(info.getSeamless());
    // The display size resolves to 800 pixels on a 1024-pixel-wide client.
    assertEquals(800, info.getDisplaySize().calcPixelWidth(1024));
    assertEquals(ColorDepth.HIGH_COLOR, info.getColorDepth());
    assertEquals(AudioQuality.MEDIUM, info.getAudioQuality());
    // A resource this user can't launch and an id that doesn't exist raise the same exception.
    for (String id : new String[] {"A:payroll", "A:missing"}) {
      try {
        uc.launchApp(id);
        fail(id);
      } catch (NoSuchResourceException expected) {
      }
    }

    // With STREAMED params the result is a StreamedAppLaunchInfo, whose RAD form is
    // CRLF-terminated key=value lines.
    StreamedAppLaunchInfo streamed = (StreamedAppLaunchInfo) uc.launchApp("A:notepad", STREAMED);
    assertEquals("ApplicationName=notepad\r\nProfileLocation=\\\\profiles\\notepad.profile\r\n",
                 uc.convertToRADFile(streamed).toString());
    try {
      // WordPad can't be streamed, which is reported as an unsupported operation rather than a
      // missing resource.
      uc.launchApp("A:wordpad", STREAMED);
      fail();
    } catch (UnsupportedResourceOperationException expected) {
    }
    uc.getAccessPrefs().setClientType(ClientType.STREAMING);
    try {
      // A streaming preference is refused by the one-argument launch, though the same app streams
      // through STREAMED params.
      uc.launchApp("A:notepad");
      fail();
    } catch (UnsupportedOperationException expected) {
    }
    // Launching a document over RDP passes the file location through as the command line.
    assertEquals("C:\\hb.doc", uc.launchDoc("A:handbook", "C:\\hb.doc", new AppLaunchParams(ClientType.RDP)).getCommandLine());
  }

  @Test
  public void convertsALaunchToAnICAFileWithTheFarmsTicket() throws Exception {
    farm("A");
    WebPN webpn = webPN(MultiFarmAuthMode.ALL);
    UserContext uc = alice(webpn);
    // A document launch, converted below with and without base and merge files.
    AppLaunchInfo info = uc.launchDoc("A:handbook", "\\\\files\\hb.doc");
    ICAFile base = new ICAFile();
    // The base sets one key outside the launch's section and one inside it; the merge sets the
    // launch's Address.
    base.set("WFClient", "Version", "2");
    base.set("handbook", "TWIMode", "On");
    ICAFile merge = new ICAFile();
    merge.set("handbook", "Address", "gateway:443");
    ICAFile file = uc.convertToICAFile(info, base, merge);
    assertEquals("2", file.get("WFClient", "Version"));
    // The launch's own value replaces the base's On.
    assertEquals("Off", file.get("handbook", "TWIMode"));
    // The merge file wins over the farm's address.
    assertEquals("gateway:443", file.get("handbook", "Address"));
    // The initial program is the resource key prefixed by #, and the file location goes into
    // LongCommandLine.
    assertEquals("#handbook", file.get("handbook", "InitialProgram"));
    assertEquals("\\\\files\\hb.doc", file.get("handbook", "LongCommandLine"));

    // Null base and merge files are allowed; the address then comes straight from the launch.
    file = uc.convertToICAFile(info, null, null);
    assertEquals("appserver.example:1494", file.get("handbook", "Address"));
    // Rebuilds the ticket from the file's fields to show the farm issued a real one: it validates,
    // while a forged ticket for the same user fails.
    MPSAuthTicket ticket = new MPSAuthTicket(file.get("handbook", "Username"), file.get("handbook", "Domain"),
                                             file.get("handbook", "LogonTicket"));
    assertEquals(AccessTokenValidationResult.SUCCESS,
                 webpn.checkAccessTokenWithExpiry(ticket).getValidationResult());
    assertEquals(AccessTokenValidationResult.FAILURE, webpn.checkAccessTokenWithExpiry(
      new MPSAuthTicket(ticket.getTicketUser(), "CORP", "forged")).getValidationResult());

    // The client display is set first, since RDP desktop sizes are derived from it; server and
    // user come out quoted, the port bare.
    uc.getClientDevice().setDisplaySize(1024, 768);
    ClientParams params = uc.convertToRDPClientParams(info, null);
    assertEquals("\"appserver.example\"", params.getParam("Server"));
    assertEquals("\"" + ticket.getTicketUser() + "\"", params.getParam("Username"));
    assertEquals("1494", params.getParam("AdvancedSettings2.RDPPort"));
  }

  @Test
  public void disconnectsAndLogsOffSessionsAcrossFarms() throws Exception {
    farm("A");
    // B reports no session control, so a disconnect or log-off can't fully complete.
    FarmStandIn b = farm("B", "farm.sessionControl=false");
    UserContext uc = alice(webPN(MultiFarmAuthMode.ALL));
    // Two app sessions and one desktop session, spread over both farms.
    uc.launchApp("A:notepad");
    uc.launchApp("A:desktop");
    uc.launchApp("B:notepad");
    assertEquals(2, uc.findReconnectableSessions(true).getResources().length);
    assertEquals("Full Desktop", uc.findReconnectableSessions(false).getResources()[0].getDisplayName());

    // B can't act, so the status is PARTIAL_PERSISTENT; disconnected sessions stay reconnectable.
    assertEquals(SearchStatus.PARTIAL_PERSISTENT, uc.disconnectClientSessions());
    assertEquals(2, uc.findReconnectableSessions(true).getResources().length);
    // Log-off ends A's sessions, leaving only B's app session and no desktop.
    assertEquals(SearchStatus.PARTIAL_PERSISTENT, uc.logOffClientSessions());
    assertEquals("B:session:1", uc.findReconnectableSessions(true).getResources()[0].getId());
    assertEquals(0, uc.findReconnectableSessions(false).getResources().length);

    b.stop();
    // With B stopped the status becomes PARTIAL_TEMP instead.
    assertEquals(SearchStatus.PARTIAL_TEMP, uc.logOffClientSessions());
  }

  @Test
  public void refusedTokensAndFarmsDownAffectSessionControlByMode() throws Exception {
    farm("A");
    FarmStandIn b = farm("B");
    WebPN webpn = webPN(MultiFarmAuthMode.ALL);
    UserContext uc = builder.createInitialUserContext(webpn, new Session());
    // A wrong password on A, valid credentials on B.
    uc.getActiveFarms().add(new FarmBinding("A", new UserDomainPasswordCredentials("alice", "CORP", "wrong")));
    uc.getActiveFarms().add(new FarmBinding("B", alice()));
    // Under ALL the one refused token fails the whole operation.
    try {
      uc.disconnectClientSessions();
      fail();
    } catch (AccessTokenException expected) {
    }
    // ANY tolerates A's refusal and B completes, so the status is OK.
    webpn.setMultiFarmAuthMode(MultiFarmAuthMode.ANY);
    assertEquals(SearchStatus.OK, uc.disconnectClientSessions());

    // With A refusing and B stopped no farm can act, so the call raises
    // ResourceUnavailableException.
    b.stop();
    try {
      uc.logOffClientSessions();
      fail();
    } catch (ResourceUnavailableException expected) {
    }
  }
}
