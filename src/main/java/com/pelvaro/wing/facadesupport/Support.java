/*
 * Gathers the static helpers the facade uses around the engine: buildEngine assembles sources,
 * aggregator and optional global provider through a ProviderChainBuilder; the build...Query
 * methods produce Query objects keyed on Resource attributes; makeInfoObject and makeInfoObjects
 * turn returned Resources into info objects; and the two convert methods turn launch info into
 * launch files. The class keeps no state, so its methods may be called in any order.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.ICAFile;
import com.pelvaro.wing.RADFile;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Provider;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.types.FolderResourceTypeFlags;
import com.pelvaro.wing.util.FolderPath;
import com.pelvaro.wing.webpn.ApplicationInfo;
import com.pelvaro.wing.webpn.DocumentInfo;
import com.pelvaro.wing.webpn.FolderInfo;
import com.pelvaro.wing.webpn.ResourceInfo;
import com.pelvaro.wing.webpn.SearchStatus;
import com.pelvaro.wing.webpn.SessionInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What the facade needs from the engine: building it, queries, info objects and conversions. */
public final class Support {
  private Support() {
  }

  /** The engine and its sources, one per farm. */
  public static class BuildEngineRetVal {
    public final Provider engine;
    public final Source[] sources;

    BuildEngineRetVal(Provider engine, Source[] sources) {
      this.engine = engine;
      this.sources = sources;
    }
  }

  /** A source per configured farm, the aggregator over them and the global provider on top, if any. */
  public static BuildEngineRetVal buildEngine(Configuration config, StaticEnvironmentAdaptor env,
                                              ProviderChainBuilder builder, Map aggregatorParams,
                                              Map sourceParams, Map globalParams) {
    // Sources follow the order of the configured farm list, so sources[i] belongs to farm i; an
    // empty list gives an aggregator over no sources.
    List farms = config.getMPSFarmConfigs();
    Source[] sources = new Source[farms.size()];
    for (int i = 0; i < sources.length; i++) {
      sources[i] = builder.createSource((MPSFarmConfig) farms.get(i), sourceParams);
    }
    Provider engine = builder.createAggregator(sources, aggregatorParams);
    Provider global = builder.createGlobal(engine, globalParams);
    // The top provider is the global one when the chain names it, otherwise the aggregator itself.
    return new BuildEngineRetVal(global == null ? engine : global, sources);
  }

  public static Query buildFolderContentQuery(String folder) {
    return buildFolderContentQuery(folder, null);
  }

  /** The folder's applications, documents and sub folders; flags, when given, name the kinds kept. */
  public static Query buildFolderContentQuery(String folder, FolderResourceTypeFlags flags) {
    // Each kind is kept when flags is null or its flag is set; e.g. flags (true, false, true) ask
    // for applications and folders only, and all-false flags leave the type set empty.
    Set types = new HashSet();
    if (flags == null || flags.getApplications()) {
      types.add(Resource.APPLICATION);
    }
    if (flags == null || flags.getDocuments()) {
      types.add(Resource.DOCUMENT);
    }
    if (flags == null || flags.getFolders()) {
      types.add(Resource.FOLDER);
    }
    // The folder is normalized first, so "a//b/" and "/a/b" give the same query.
    return new Query().add(Resource.PARENT_PATH, FolderPath.normalize(folder)).add(Resource.TYPE, types);
  }

  /** The folder of that name in the parent folder; a null parent asks for the root. */
  public static Query buildFolderQuery(String parentPath, String name) {
    // Unlike buildFolderContentQuery, parentPath is used as given, without normalizing.
    return new Query().add(Resource.TYPE, Resource.FOLDER).add(Resource.PARENT_PATH, parentPath)
      .add(Resource.NAME, name);
  }

  public static Query buildResourceIdQuery(String id) {
    return new Query().add(Resource.ID, id);
  }

  public static Query buildAllVisibleResourcesQuery() {
    // No parent path is added, so the query is not limited to one folder; folders and sessions are
    // left out.
    return new Query().add(Resource.TYPE, new HashSet(Arrays.asList(new String[] {
      Resource.APPLICATION, Resource.DOCUMENT})));
  }

  public static Query buildSessionControlQuery() {
    return new Query().add(Resource.TYPE, Resource.SESSION_CONTROL);
  }

  /** Application sessions, or desktop sessions when appSessions is false. */
  public static Query buildReconnectableSessionsQuery(boolean appSessions) {
    // DESKTOP is the inverse of appSessions: true asks for sessions whose DESKTOP is false.
    return new Query().add(Resource.TYPE, Resource.SESSION).add(Resource.DESKTOP, Boolean.valueOf(!appSessions));
  }

  public static ResourceInfo makeInfoObject(Resource r) {
    String id = r.getAttributeString(Resource.ID), name = r.getAttributeString(Resource.DISPLAY_NAME);
    Object type = r.getAttribute(Resource.TYPE);
    // Only applications and folders use this flag; a resource without the attribute counts as not
    // a desktop.
    boolean desktop = r.getBooleanAttribute(Resource.DESKTOP, false);
    if (Resource.APPLICATION.equals(type)) {
      return new ApplicationInfo(id, name, desktop);
    } else if (Resource.DOCUMENT.equals(type)) {
      return new DocumentInfo(id, name);
    } else if (Resource.FOLDER.equals(type)) {
      return new FolderInfo(id, name, desktop);
    } else if (Resource.SESSION.equals(type)) {
      return new SessionInfo(id, name);
    }
    // Any other or missing type still yields a plain ResourceInfo with the id and display name.
    return new ResourceInfo(id, name);
  }

  public static ResourceInfo[] makeInfoObjects(Resource[] resources) {
    // One entry per resource, in the same order.
    ResourceInfo[] infos = new ResourceInfo[resources.length];
    for (int i = 0; i < infos.length; i++) {
      infos[i] = makeInfoObject(resources[i]);
    }
    return infos;
  }

  /** QueryResult's status constants follow SearchStatus's order. */
  public static SearchStatus queryStatusToSearchStatus(int status) {
    // The int is used as an index into values(), so 0 gives the first constant; a number outside
    // that range throws ArrayIndexOutOfBoundsException.
    return SearchStatus.values()[status];
  }

  /** A copy of base with the launch in the application's section, then merge laid over it. */
  public static ICAFile convertToICAFile(AppLaunchInfo info, ICAFile base, ICAFile merge) {
    ICAFile f = new ICAFile(base);
    String app = info.getInternalName();
    // Lists the application's internal name in the ApplicationServers section; a section named
    // after the application then holds its connection settings.
    f.set("ApplicationServers", app, "");
    // For a ServiceAddress this is the host alone when the port is 0, otherwise host:port.
    f.set(app, "Address", info.getServerAddress().toString());
    f.set(app, "InitialProgram", "#" + app);
    if (info.getCommandLine() != null) {
      f.set(app, "LongCommandLine", info.getCommandLine());
    }
    // Logon values are written only for an MPSAuthTicket; any other token leaves user, domain and
    // ticket out of the file.
    if (info.getAccessToken() instanceof MPSAuthTicket) {
      MPSAuthTicket t = (MPSAuthTicket) info.getAccessToken();
      f.set(app, "Username", t.getTicketUser());
      f.set(app, "Domain", t.getTicketDomain());
      f.set(app, "LogonTicket", t.getTicketPassword());
    }
    // Seamless launches set TWIMode to On, all others to Off.
    f.set(app, "TWIMode", info.getSeamless() ? "On" : "Off");
    // The merge runs last, after every value set above.
    f.merge(merge);
    return f;
  }

  public static RADFile convertToRADFile(StreamedAppLaunchInfo info) {
    RADFile f = new RADFile();
    f.set("ApplicationName", info.getInternalName());
    f.set("ProfileLocation", info.getProfileLocation());
    // The command line is written only when present, while name and profile location are always
    // set.
    if (info.getCommandLine() != null) {
      f.set("CommandLine", info.getCommandLine());
    }
    return f;
  }
}
