/*
 * Talks to one farm over HTTP: each operation builds a Properties request, naming the kind and
 * adding the credential entries that the token's class selects, posts it through send, and parses
 * the Properties reply. findResources turns a Resources reply into application, document, session
 * and folder resources, then filters them with the query. MPSLaunch and MPSSessionControl call
 * back through call, which adds the context's token and conditions and turns error replies into
 * exceptions. Only the name, URL and timeout are kept between calls.
 */
package com.pelvaro.wing.core.mpssource;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.UPNCredentials;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.Component;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryResult;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.util.FolderPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * One farm, reached with one HTTP POST per request; request and reply are Properties text. The
 * factory parameter "Timeout" sets the connect and read timeout in milliseconds.
 */
public class MPSSource implements Source {
  private final String name;
  private final URL url;
  private final int timeout;

  /**
   * Requests always go to path / on the configured host and port; a null params map or a missing
   * Timeout gives 10000 ms, and a Timeout that is not a number throws NumberFormatException.
   */
  public MPSSource(MPSFarmConfig config, Map params) {
    this.name = config.getFarmName();
    try {
      // new URL declares MalformedURLException, an IOException, which is rethrown unchecked so the
      // constructor declares nothing.
      this.url = new URL("http", config.getAddress().getHost(), config.getAddress().getPort(), "/");
    } catch (IOException e) {
      throw new IllegalArgumentException("Bad farm address: " + config.getAddress());
    }
    Object t = params == null ? null : params.get("Timeout");
    // toString lets Timeout be given either as a String or as a number.
    this.timeout = t == null ? 10000 : Integer.parseInt(t.toString());
  }

  public String getName() {
    return name;
  }

  /**
   * A leaf, so ComponentGraphWalker stops here.
   */
  public Component[] getChildren() {
    return new Component[0];
  }

  public AccessTokenValidity checkAccessTokenWithExpiry(AccessToken accessToken) throws SourceIOException {
    // Uses the given token rather than a context's and goes through send alone, not call; a reply
    // with no days gives 0, and result must name an AccessTokenValidationResult constant.
    Properties reply = send(request("Validate", accessToken));
    return new AccessTokenValidity(AccessTokenValidationResult.valueOf(reply.getProperty("result")),
                                   Integer.parseInt(reply.getProperty("days", "0")));
  }

  public ChangePasswordResult changePassword(AccessToken accessToken, String oldPassword, String newPassword)
    throws SourceIOException {
    // Both passwords travel as extra entries beside the token's own credential fields.
    Properties req = request("ChangePassword", accessToken);
    req.setProperty("oldPassword", oldPassword);
    req.setProperty("newPassword", newPassword);
    return ChangePasswordResult.valueOf(send(req).getProperty("result"));
  }

  /** The user's resources at this farm that match; none when the user is not bound to it. */
  public QueryResult findResources(Query query, Context context) throws SourceIOException, AccessTokenException {
    List found = new ArrayList();
    // A farm the user has no token for sends no request and adds nothing, so the result is empty
    // with status OK.
    if (context.getAccessToken(name) != null) {
      // Built locally before any request: id is the farm name plus ":sessions", and the display
      // name is the farm name.
      Resource control = new Resource(name + ":sessions", Resource.SESSION_CONTROL, name);
      control.setBehavior(MPSSessionControl.BEHAVIOR, new MPSSessionControl(this));
      found.add(control);
      // Session control needs nothing from the farm, so a query for it alone is not sent.
      if (!Resource.SESSION_CONTROL.equals(query.getCriterion(Resource.TYPE))) {
        // Any other type criterion, or none, fetches every resource; filtering happens below, not
        // at the farm.
        found.addAll(toResources(call("Resources", context, null, null)));
      }
    }
    // The session control is filtered too, so a query for TYPE Application drops it.
    List matching = new ArrayList();
    for (Iterator i = found.iterator(); i.hasNext();) {
      Resource r = (Resource) i.next();
      if (query.matches(r)) {
        matching.add(r);
      }
    }
    // Status is always OK here; failures leave through the exceptions instead.
    return new QueryResult((Resource[]) matching.toArray(new Resource[0]), QueryResult.OK);
  }

  /** Sends a request with the context's token and access conditions; a refused token or request throws. */
  Properties call(String kind, Context context, String key, String value)
    throws SourceIOException, AccessTokenException {
    // A null token is sent as credentials "unknown" with no user fields.
    Properties req = request(kind, context.getAccessToken(name));
    AccessConditions conditions = context.getAccessConditions();
    if (conditions != null) {
      StringBuffer sb = new StringBuffer();
      // Joins names with commas and adds none after the last one: conditions a and b give "a,b".
      for (Iterator i = conditions.getConditionNames().iterator(); i.hasNext();) {
        sb.append(i.next()).append(i.hasNext() ? "," : "");
      }
      req.setProperty("conditions", sb.toString());
    }
    // At most one extra entry: MPSLaunch passes app with the published name, and session control
    // passes none.
    if (key != null) {
      req.setProperty(key, value);
    }
    Properties reply = send(req);
    String error = reply.getProperty("error");
    // AccessDenied is checked first so it becomes AccessTokenException; any other error text
    // becomes SourceIOException, prefixed with the farm name.
    if ("AccessDenied".equals(error)) {
      throw new AccessTokenException(name + " refused the user's token");
    } else if (error != null) {
      throw new SourceIOException(name + ": " + error);
    }
    return reply;
  }

  /**
   * Maps the token's class to a credentials kind and up to three fields; a class not listed, or
   * null, gives kind unknown with no fields.
   */
  private static Properties request(String kind, AccessToken token) {
    Properties p = new Properties();
    p.setProperty("request", kind);
    String credentials = "unknown", user = null, domain = null, password = null;
    if (token instanceof UserDomainPasswordCredentials) {
      UserDomainPasswordCredentials t = (UserDomainPasswordCredentials) token;
      credentials = "password";
      user = t.getUser();
      domain = t.getDomain();
      password = t.getPassword();
    } else if (token instanceof UPNCredentials) {
      credentials = "upn";
      user = ((UPNCredentials) token).getUPN();
      password = ((UPNCredentials) token).getPassword();
    } else if (token instanceof MPSAuthTicket) {
      MPSAuthTicket t = (MPSAuthTicket) token;
      credentials = "ticket";
      user = t.getTicketUser();
      domain = t.getTicketDomain();
      password = t.getTicketPassword();
    } else if (token instanceof GuestToken) {
      credentials = "guest";
    } else if (token instanceof WindowsToken) {
      credentials = "windows";
      user = ((WindowsToken) token).getUser();
    }
    p.setProperty("credentials", credentials);
    String[] values = {user, domain, password};
    String[] keys = {"user", "domain", "password"};
    for (int i = 0; i < keys.length; i++) {
      // Properties, as a Hashtable, rejects null values, so only the fields that are present are
      // written; a guest request carries just request and credentials.
      if (values[i] != null) {
        p.setProperty(keys[i], values[i]);
      }
    }
    return p;
  }

  /**
   * Opens a new connection for every request; connect and read share one timeout, and any
   * IOException, including a timeout or an HTTP error status raised by getInputStream, becomes
   * SourceIOException.
   */
  private Properties send(Properties req) throws SourceIOException {
    try {
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setConnectTimeout(timeout);
      c.setReadTimeout(timeout);
      c.setDoOutput(true);
      c.setRequestMethod("POST");
      OutputStream out = c.getOutputStream();
      // store writes ISO 8859-1 Properties text, and the reply is read back with load in the same
      // format.
      req.store(out, null);
      out.close();
      Properties reply = new Properties();
      InputStream in = c.getInputStream();
      reply.load(in);
      in.close();
      return reply;
    } catch (IOException e) {
      throw new SourceIOException("Farm " + name + " could not be reached", e);
    }
  }

  /**
   * Makes resources from a Resources reply: its "app.ID.*" and "doc.ID.*" entries, the folders on
   * the way to them (the root always), and its "session.ID.*" entries.
   */
  private List toResources(Properties reply) {
    // TreeMap sorts the entries by prefix, so resources follow sorted prefix order, not the order
    // of the reply.
    Map entries = new TreeMap();
    for (Iterator i = reply.stringPropertyNames().iterator(); i.hasNext();) {
      String key = (String) i.next();
      // The second dot ends the prefix: "app.notepad.name" gives prefix "app.notepad" and key
      // "name", and "app.x.a.b" gives key "a.b".
      int dot = key.indexOf('.', key.indexOf('.') + 1);
      Properties entry = (Properties) entries.get(key.substring(0, dot));
      if (entry == null) {
        entries.put(key.substring(0, dot), entry = new Properties());
      }
      entry.setProperty(key.substring(dot + 1), reply.getProperty(key));
    }
    Map folders = new LinkedHashMap();
    // The root is added first, so it exists even with no applications and comes first among the
    // folders.
    addFolders("/", false, folders);
    List resources = new ArrayList();
    for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      // kind is the text before the first dot and pubId the rest of the prefix, so "doc.report"
      // gives kind doc and pubId report.
      String kind = ((String) e.getKey()).substring(0, ((String) e.getKey()).indexOf('.'));
      String pubId = ((String) e.getKey()).substring(kind.length() + 1);
      Properties p = (Properties) e.getValue();
      // Boolean.valueOf gives FALSE for a missing desktop entry.
      Boolean desktop = Boolean.valueOf(p.getProperty("desktop"));
      // Sessions get ids of the form farm:session:pubId and only a desktop attribute: no folder,
      // no launch behaviour, and no folder chain.
      if (kind.equals("session")) {
        Resource r = new Resource(name + ":session:" + pubId, Resource.SESSION, p.getProperty("name"));
        r.setAttribute(Resource.DESKTOP, desktop);
        resources.add(r);
        continue;
      }
      // Any kind other than doc, app included, becomes an application.
      Resource r = new Resource(name + ":" + pubId,
                                kind.equals("doc") ? Resource.DOCUMENT : Resource.APPLICATION, p.getProperty("name"));
      String folder = FolderPath.normalize(p.getProperty("folder"));
      r.setAttribute(Resource.PARENT_PATH, folder);
      r.setAttribute(Resource.DESKTOP, desktop);
      // Enabled unless the entry says exactly "false"; a missing entry counts as enabled.
      r.setAttribute(Resource.ENABLED, Boolean.valueOf(!"false".equals(p.getProperty("enabled"))));
      // Split on commas with no trimming, so ".txt, .doc" holds " .doc", which FTAProvider's exact
      // indexOf won't find as ".doc".
      r.setAttribute(Resource.FILE_TYPES, Arrays.asList(p.getProperty("fileTypes", "").split(",")));
      // Each launch behaviour gets its entry's own Properties, so it sees exactly that entry's
      // streamProfile, displaySize and other settings.
      r.setBehavior(MPSLaunch.BEHAVIOR, new MPSLaunch(this, name + ":" + pubId, pubId, p));
      resources.add(r);
      // Makes sure every folder on the resource's path exists; a desktop resource marks every
      // folder above it.
      addFolders(folder, desktop.booleanValue(), folders);
    }
    // Folders come after all applications, documents and sessions in the list.
    resources.addAll(folders.values());
    return resources;
  }

  /** Adds the folder and its ancestors; each holds a desktop when one lies below it. */
  private static void addFolders(String path, boolean desktop, Map folders) {
    for (FolderPath f = new FolderPath(path); f != null;
         f = f.getParentPath() == null ? null : new FolderPath(f.getParentPath())) {
      Resource r = (Resource) folders.get(f.toString());
      if (r == null) {
        r = new Resource("folder:" + f, Resource.FOLDER, f.getName());
        r.setAttribute(Resource.NAME, f.getName());
        r.setAttribute(Resource.PARENT_PATH, f.getParentPath());
        r.setAttribute(Resource.DESKTOP, Boolean.FALSE);
        folders.put(f.toString(), r);
      }
      if (desktop) {
        r.setAttribute(Resource.DESKTOP, Boolean.TRUE);
      }
    }
  }
}
