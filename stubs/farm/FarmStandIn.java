/*
 * Plain stand-in for an MPS farm, the servers that publish and run applications and check users'
 * passwords: such a farm can't be had here, so this one serves what the project's MPS source asks
 * of it and nothing more. It is not the real farm.
 *
 * It serves one farm from a properties data file (see sample-farm.properties beside it) and keeps
 * sessions and launch tickets in memory. Wire: one HTTP POST per request; body and reply are
 * java.util.Properties text. Requests: Resources, Validate, ChangePassword, Launch, Disconnect,
 * Logoff. Run: java stubs/farm/FarmStandIn.java DATAFILE PORT (it listens on 127.0.0.1).
 */
package farm;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class FarmStandIn {
  private final Properties data;
  private final HttpServer server;
  private final Map<String, Properties> sessions = new LinkedHashMap<>();
  private final Map<String, String[]> tickets = new HashMap<>();
  private final SecureRandom random = new SecureRandom();
  private int nextSession;

  /** Starts serving data on 127.0.0.1; port 0 takes a free port. */
  public FarmStandIn(Properties data, int port) throws IOException {
    this.data = data;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      Properties request = new Properties();
      request.load(exchange.getRequestBody());
      Properties reply;
      synchronized (this) {
        reply = handle(request);
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      reply.store(body, null);
      exchange.sendResponseHeaders(200, body.size());
      exchange.getResponseBody().write(body.toByteArray());
      exchange.close();
    });
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    Properties data = new Properties();
    try (FileInputStream in = new FileInputStream(args[0])) {
      data.load(in);
    }
    FarmStandIn farm = new FarmStandIn(data, Integer.parseInt(args[1]));
    System.out.println("Farm " + data.getProperty("farm.name") + " on 127.0.0.1:" + farm.getPort());
  }

  private Properties handle(Properties req) {
    String kind = req.getProperty("request");
    String user = logon(req);
    Properties reply = new Properties();
    if (kind.equals("Validate")) {
      String days = user == null ? null : data.getProperty("user." + user + ".expiryDays");
      reply.setProperty("result", user == null ? "FAILURE" : days == null ? "SUCCESS" : "SUCCESS_IN_EXPIRY_PERIOD");
      reply.setProperty("days", days == null ? "0" : days);
    } else if (kind.equals("ChangePassword")) {
      String key = "user." + user + ".password";
      if ("false".equals(data.getProperty("farm.changePassword"))) {
        reply.setProperty("result", "NOT_SUPPORTED");
      } else if (user == null || !req.getProperty("oldPassword").equals(data.getProperty(key))) {
        reply.setProperty("result", "FAILURE");
      } else {
        data.setProperty(key, req.getProperty("newPassword"));
        data.remove("user." + user + ".expiryDays");
        reply.setProperty("result", "SUCCESS");
      }
    } else if (user == null) {
      reply.setProperty("error", "AccessDenied");
    } else if (kind.equals("Resources")) {
      for (String entry : visible(user, req)) {
        for (String key : data.stringPropertyNames()) {
          if (key.startsWith(entry + ".")) {
            reply.setProperty(key, data.getProperty(key));
          }
        }
      }
      for (Map.Entry<String, Properties> s : sessions.entrySet()) {
        if (s.getValue().getProperty("user").equals(user)) {
          for (String key : new String[] {"name", "desktop", "state"}) {
            reply.setProperty("session." + s.getKey() + "." + key, s.getValue().getProperty(key));
          }
        }
      }
    } else if (kind.equals("Launch")) {
      launch(user, req, reply);
    } else if ("false".equals(data.getProperty("farm.sessionControl"))) {
      reply.setProperty("done", "false");
    } else {
      for (Iterator<Properties> i = sessions.values().iterator(); i.hasNext();) {
        Properties s = i.next();
        if (s.getProperty("user").equals(user)) {
          if (kind.equals("Logoff")) {
            i.remove();
          } else {
            s.setProperty("state", "Disconnected");
          }
        }
      }
      reply.setProperty("done", "true");
    }
    return reply;
  }

  /** Opens a session on a visible, enabled application or document and issues a ticket for it. */
  private void launch(String user, Properties req, Properties reply) {
    String entry = null;
    for (String e : visible(user, req)) {
      if (e.substring(e.indexOf('.') + 1).equals(req.getProperty("app"))
          && !"false".equals(data.getProperty(e + ".enabled"))) {
        entry = e;
      }
    }
    if (entry == null) {
      reply.setProperty("error", "NoSuchApplication");
      return;
    }
    Properties session = new Properties();
    session.setProperty("user", user);
    session.setProperty("name", data.getProperty(entry + ".name"));
    session.setProperty("desktop", data.getProperty(entry + ".desktop", "false"));
    session.setProperty("state", "Active");
    sessions.put(String.valueOf(++nextSession), session);
    String ticket = "T" + Long.toHexString(random.nextLong()), secret = Long.toHexString(random.nextLong());
    tickets.put(ticket, new String[] {user, secret});
    reply.setProperty("address", data.getProperty("farm.server"));
    reply.setProperty("ticket.user", ticket);
    reply.setProperty("ticket.domain", data.getProperty("user." + user + ".domain", ""));
    reply.setProperty("ticket.password", secret);
  }

  /** The user named by the request's credentials, or null when they are refused. */
  private String logon(Properties req) {
    String kind = req.getProperty("credentials");
    String user = req.getProperty("user"), domain = req.getProperty("domain"), password = req.getProperty("password");
    if (kind.equals("guest")) {
      return "true".equals(data.getProperty("farm.guest")) ? "guest" : null;
    }
    if (kind.equals("ticket")) {
      String[] t = tickets.get(user);
      return t != null && t[1].equals(password) ? t[0] : null;
    }
    if (kind.equals("upn") && user.indexOf('@') > 0) {
      domain = user.substring(user.indexOf('@') + 1);
      user = user.substring(0, user.indexOf('@'));
    }
    String known = data.getProperty("user." + user + ".password");
    String knownDomain = data.getProperty("user." + user + ".domain");
    if (known == null) {
      return null;
    } else if (kind.equals("windows")) {
      return user;
    }
    boolean domainOk = domain == null || knownDomain == null || domain.equalsIgnoreCase(knownDomain);
    return (kind.equals("password") || kind.equals("upn")) && known.equals(password) && domainOk ? user : null;
  }

  /**
   * The "app.ID" and "doc.ID" entries the user may see: those without a users list or naming the
   * user, and without conditions or sharing one with the request's access conditions.
   */
  private List<String> visible(String user, Properties req) {
    List<String> have = Arrays.asList(req.getProperty("conditions", "").split(","));
    List<String> result = new ArrayList<>();
    for (String key : new TreeSet<>(data.stringPropertyNames())) {
      if (!(key.startsWith("app.") || key.startsWith("doc.")) || !key.endsWith(".name")) {
        continue;
      }
      String entry = key.substring(0, key.length() - ".name".length());
      String users = data.getProperty(entry + ".users"), needs = data.getProperty(entry + ".conditions");
      if ((users == null || Arrays.asList(users.split(",")).contains(user))
          && (needs == null || !Collections.disjoint(have, Arrays.asList(needs.split(","))))) {
        result.add(entry);
      }
    }
    return result;
  }
}
