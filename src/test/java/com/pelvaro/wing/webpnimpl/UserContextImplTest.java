/*
 * Tests a UserContext's own logic without farms: saving and recovering it through a session, and
 * turning launch info into RDP client parameters. The WebPN sits over an Aggregator with no
 * sources, so nothing here queries a farm. The RDP test builds one AppLaunchInfo by hand and
 * mutates it step by step, so each later assertion depends on the settings left by the earlier
 * steps.
 */
package com.pelvaro.wing.webpnimpl;

import static org.junit.Assert.*;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.UPNCredentials;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.ClientParams;
import com.pelvaro.wing.LaunchConversionException;
import com.pelvaro.wing.core.Aggregator;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.BandwidthProfile;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.KeyPassthroughOption;
import com.pelvaro.wing.types.LaunchConversionErrorType;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.types.ServiceLocation;
import com.pelvaro.wing.webpn.FarmBinding;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;
import org.junit.Test;

public class UserContextImplTest extends FarmTestCase {
  /**
   * No sources, so no farm servers need starting for these tests.
   */
  private final WebPN webpn = builder.createWebPN(new Aggregator(new Source[0], null), env(null));

  @Test
  public void closeSavesWhatRecoverReadsBack() {
    Session session = new Session();
    UserContext uc = builder.createInitialUserContext(webpn, session);
    AccessToken token = alice();
    // Each kind of state close saves: a farm binding, a preference, the device's display size and
    // access conditions.
    uc.getActiveFarms().add(new FarmBinding("A", token));
    uc.getAccessPrefs().setClientType(ClientType.RDP);
    uc.getClientDevice().setDisplaySize(1280, 1024);
    AccessConditions conditions = new AccessConditions(new String[] {"LAN"});
    uc.setAccessConditions(conditions);
    // The binding keeps the token object itself; an unbound farm name gives null.
    assertSame(token, uc.getActiveFarm("A").getAccessToken());
    assertNull(uc.getActiveFarm("B"));
    // Writes the context into this Session for the recover call below.
    uc.close();

    UserContext back = builder.recoverUserContext(webpn, session);
    // The recovered context returns the same token and conditions instances, not copies.
    assertSame(token, back.getActiveFarm("A").getAccessToken());
    assertEquals(ClientType.RDP, back.getAccessPrefs().getClientType());
    assertEquals(1024, back.getClientDevice().getDisplayHeight());
    assertSame(conditions, back.getAccessConditions());
    // A session close never wrote to gives null rather than an empty context.
    assertNull(builder.recoverUserContext(webpn, new Session()));
  }

  @Test
  public void convertsALaunchToRDPClientParams() throws Exception {
    UserContext uc = builder.createInitialUserContext(webpn, new Session());
    // A 1000 by 800 display, so the 50 percent launch size gives 500 by 400.
    uc.getClientDevice().setDisplaySize(1000, 800);
    AppLaunchInfo info = new AppLaunchInfo();
    info.setServerAddress(new ServiceAddress("host", 3390));
    info.setAccessToken(new MPSAuthTicket("T1", "D", "pw"));
    info.setDisplaySize(AppDisplaySize.percent(50));
    info.setColorDepth(ColorDepth.HIGH_COLOR);
    info.setInternalName("notepad");
    info.setBandwidthProfile(BandwidthProfile.MEDIUM);
    info.setKeyPassthroughOption(KeyPassthroughOption.LOCAL);
    info.setAudioQuality(AudioQuality.OFF);
    // String values come out quoted and numbers bare; the ticket's user, domain and password fill
    // the logon fields, and StartProgram is # plus the internal name.
    ClientParams p = uc.convertToRDPClientParams(info, null);
    String[][] expected = {{"Server", "\"host\""}, {"Username", "\"T1\""}, {"Domain", "\"D\""},
      {"AdvancedSettings2.ClearTextPassword", "\"pw\""}, {"DesktopWidth", "500"}, {"DesktopHeight", "400"},
      {"ColorDepth", "16"}, {"FullScreen", "false"}, {"AdvancedSettings2.RDPPort", "3390"},
      {"AdvancedSettings2.PerformanceFlags", "7"}, {"SecuredSettings2.KeyboardHookMode", "0"},
      {"SecuredSettings2.AudioRedirectionMode", "2"}, {"SecuredSettings2.StartProgram", "\"#notepad\""}};
    for (String[] e : expected) {
      // Each key doubles as the failure message.
      assertEquals(e[0], e[1], p.getParam(e[0]));
    }

    // With seamless on and a full-screen size, the width comes from the published 640 by 480 size
    // and FullScreen is true.
    info.setSeamless(true);
    info.setPublishedDisplaySize(AppDisplaySize.pixels(640, 480));
    info.setDisplaySize(AppDisplaySize.FULL_SCREEN);
    // Port 0 leaves AdvancedSettings2.RDPPort unset.
    info.setServerAddress(new ServiceAddress("host", 0));
    info.setBandwidthProfile(BandwidthProfile.LOW);
    // Nulls here still produce values for the keyboard and audio keys, asserted below.
    info.setKeyPassthroughOption(null);
    info.setAudioQuality(null);
    // UPN credentials put the whole UPN in Username and an empty, still quoted, Domain.
    info.setAccessToken(new UPNCredentials("bob@corp", "x"));
    p = uc.convertToRDPClientParams(info, null);
    assertEquals("640", p.getParam("DesktopWidth"));
    assertEquals("true", p.getParam("FullScreen"));
    assertNull(p.getParam("AdvancedSettings2.RDPPort"));
    assertEquals("15", p.getParam("AdvancedSettings2.PerformanceFlags"));
    assertEquals("2", p.getParam("SecuredSettings2.KeyboardHookMode"));
    assertEquals("0", p.getParam("SecuredSettings2.AudioRedirectionMode"));
    assertEquals("\"bob@corp\"", p.getParam("Username"));
    assertEquals("\"\"", p.getParam("Domain"));

    // A guest token maps to the Anonymous domain; domain credentials keep their own domain.
    info.setAccessToken(new GuestToken());
    assertEquals("\"Anonymous\"", uc.convertToRDPClientParams(info, null).getParam("Domain"));
    info.setAccessToken(alice());
    assertEquals("\"CORP\"", uc.convertToRDPClientParams(info, null).getParam("Domain"));
    // Smart card auth with a Windows token turns on smart card redirection.
    info.setAccessToken(new WindowsToken("alice"));
    info.setUseSmartCardAuth(true);
    assertEquals("true", uc.convertToRDPClientParams(info, null).getParam("AdvancedSettings2.RedirectSmartCards"));
    // Adding passthrough auth makes the same token unsupported.
    info.setUsePassthroughAuth(true);
    assertConversionFails(uc, info, LaunchConversionErrorType.UNSUPPORTED_ACCESS_TOKEN);
    // An unrecognised token type is refused the same way.
    info.setAccessToken(new AccessToken() { });
    assertConversionFails(uc, info, LaunchConversionErrorType.UNSUPPORTED_ACCESS_TOKEN);
    // The route is checked before the token: this unknown token now reports
    // UNSUPPORTED_CONNECTION_ROUTE because the address isn't a ServiceAddress.
    info.setServerAddress(new ServiceLocation() { });
    assertConversionFails(uc, info, LaunchConversionErrorType.UNSUPPORTED_CONNECTION_ROUTE);
  }

  /**
   * Fails unless the conversion throws LaunchConversionException of exactly this type.
   */
  private static void assertConversionFails(UserContext uc, AppLaunchInfo info, LaunchConversionErrorType type) {
    try {
      uc.convertToRDPClientParams(info, null);
      fail();
    } catch (LaunchConversionException e) {
      assertEquals(type, e.getErrorType());
    }
  }
}
