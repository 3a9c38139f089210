/*
 * Behaviour object that MPSSource attaches to each published application or document; it keeps the
 * source to call, the resource id for errors, the published name and that entry's settings from
 * the Resources reply.
 */
package com.pelvaro.wing.core.mpssource;

import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.CommonAppLaunchInfo;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.UnsupportedResourceOperationException;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.types.AppAccessMethod;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.ServiceAddress;

import java.util.Map;
import java.util.Properties;

/** Launches one published application or document with the settings its farm published. */
public class MPSLaunch {
  public static final String BEHAVIOR = "Citrix.MPS.Launch";

  private final MPSSource source;
  private final String resourceId, appName;
  private final Properties settings;

  /**
   * Package-private, so only MPSSource creates these.
   */
  MPSLaunch(MPSSource source, String resourceId, String appName, Properties settings) {
    this.source = source;
    this.resourceId = resourceId;
    this.appName = appName;
    this.settings = settings;
  }

  /**
   * A remote launch asks the farm for a server and a ticket; a streamed one needs the
   * application's streaming profile.
   */
  public CommonAppLaunchInfo launch(Map hints, Context context, AppLaunchParams params)
    throws SourceIOException, AccessTokenException, UnsupportedResourceOperationException {
    if (params.getLaunchClientType().getAppAccessMethod() == AppAccessMethod.STREAMED) {
      if (settings.getProperty("streamProfile") == null) {
        throw new UnsupportedResourceOperationException("Application has no streaming profile", resourceId);
      }
      // Reads nothing from the settings beyond streamProfile and sends nothing to the farm.
      return new StreamedAppLaunchInfo(appName, settings.getProperty("streamProfile"));
    }
    // call adds the user's token and access conditions, and throws when the farm replies with an
    // error.
    Properties reply = source.call("Launch", context, "app", appName);
    String address = reply.getProperty("address");
    // lastIndexOf keeps any earlier colons in the host: "srv:8080" gives host srv and port 8080,
    // and a bare "srv" gives port 0.
    int colon = address.lastIndexOf(':');
    AppLaunchInfo info = new AppLaunchInfo();
    info.setServerAddress(colon < 0 ? new ServiceAddress(address, 0)
      : new ServiceAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
    info.setAccessToken(new MPSAuthTicket(reply.getProperty("ticket.user"), reply.getProperty("ticket.domain"),
                                          reply.getProperty("ticket.password")));
    info.setInternalName(appName);
    // Boolean.valueOf treats anything other than a case-insensitive "true", a missing value
    // included, as false.
    info.setSeamless(Boolean.valueOf(settings.getProperty("seamless")).booleanValue());
    // Size and colour depth fall back to defaults when the farm published none; a published value
    // must name an enum constant exactly, or valueOf throws IllegalArgumentException.
    AppDisplaySize size = AppDisplaySize.valueOf(settings.getProperty("displaySize", "full"));
    info.setPublishedDisplaySize(size);
    info.setDisplaySize(size);
    info.setColorDepth(ColorDepth.valueOf(settings.getProperty("colorDepth", "TRUE_COLOR")));
    if (settings.getProperty("audio") != null) {
      info.setAudioQuality(AudioQuality.valueOf(settings.getProperty("audio")));
    }
    return info;
  }
}
