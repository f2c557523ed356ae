/*
 * Stand-in for the OCM server, which can't be had: a small JDK HTTP
 * server that does the server side of the plain protocol the collector's OCMEndPoint speaks.
 * It registers collectors and hands back newly made keys, stores every uploaded file, serves the
 * components and client actions kept in its data folder and records end pings.
 *
 * Data folder:
 *   registrations.properties  key=gcid,mode,host,oracle home,config home,csi (written)
 *   ciphers.properties        registration cipher text=CSI (written by /authenticate; may be edited)
 *   uploads/<gcid>/<n>-<name> every collection file received (written)
 *   diagnostic/<sr>/<name>    every diagnostic package received (written)
 *   pings.log                 one tab-separated line per end ping (written)
 *   components.xml            COMPONENT elements offered by /updates (read)
 *   actions/*.xml             client action elements, each file sent once and then renamed *.sent
 *
 * Start: java ocmstub.OCMServer <port> <data folder>   (port 0 picks a free one)
 */
package ocmstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OCMServer
{
  private final File m_data;
  private final HttpServer m_server;

  public OCMServer(int port, File dataDir) throws IOException
  {
    m_data = dataDir;
    m_data.mkdirs();
    m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    m_server.createContext("/", this::handle);
  }

  public void start()
  {
    m_server.start();
  }

  public void stop()
  {
    m_server.stop(0);
  }

  public int getPort()
  {
    return m_server.getAddress().getPort();
  }

  /**
   * @return the endpoint address the collector's configuration names
   */
  public String getEndpoint()
  {
    return "http://127.0.0.1:" + getPort() + "/ocm";
  }

  private synchronized void handle(HttpExchange ex) throws IOException
  {
    int status = 200;
    String reply;
    try
    {
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      String path = ex.getRequestURI().getPath();
      String op = path.substring(path.lastIndexOf('/'));
      byte[] body = readAll(ex.getRequestBody());
      switch (op)
      {
        case "/test": reply = "OK\n"; break;
        case "/authenticate": reply = authenticate(q); break;
        case "/register": reply = register(q); break;
        case "/upload": reply = store(q, body, new File(new File(m_data, "uploads"), registered(q))); break;
        case "/diagnostic":
          registered(q);
          reply = store(q, body, new File(new File(m_data, "diagnostic"), safe(need(q, "sr"))));
          break;
        case "/ping": reply = ping(q); break;
        case "/updates": registered(q); reply = updates(); break;
        default: throw new Refusal(404, "unknown request " + path);
      }
    }
    catch (Refusal r)
    {
      status = r.m_status;
      reply = r.getMessage() + "\n";
    }
    byte[] out = reply.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(status, out.length);
    OutputStream os = ex.getResponseBody();
    os.write(out);
    os.close();
  }

  private String authenticate(Map<String, String> q) throws IOException, Refusal
  {
    String user = need(q, "user");
    String csi = need(q, "csi");
    // No password is read or checked here, so any user and CSI get a fresh random cipher; the
    // cipher only maps back to the CSI for a later user-mode /register.
    String cipher = UUID.randomUUID().toString().replace("-", "");
    Properties ciphers = load("ciphers.properties");
    ciphers.setProperty(cipher, csi);
    save(ciphers, "ciphers.properties");
    log("authenticated " + user + " for CSI " + csi);
    return "cipher=" + cipher + "\n";
  }

  private String register(Map<String, String> q) throws IOException, Refusal
  {
    String mode = need(q, "mode");
    String csi = null;
    if (mode.equals("user"))
    {
      csi = load("ciphers.properties").getProperty(need(q, "cipher"));
      if (csi == null)
      {
        throw new Refusal(403, "unknown registration cipher");
      }
    }
    else if (!mode.equals("anon"))
    {
      throw new Refusal(400, "unknown registration mode " + mode);
    }
    Properties regs = load("registrations.properties");
    String key = UUID.randomUUID().toString().replace("-", "");
    String gcid = String.valueOf(regs.size() + 1);
    regs.setProperty(key, String.join(",", gcid, mode, q.getOrDefault("host", ""),
        q.getOrDefault("oracle_home", ""), q.getOrDefault("config_home", ""), csi == null ? "" : csi));
    save(regs, "registrations.properties");
    log("registered " + mode + " gcid " + gcid);
    return "key=" + key + "\ngcid=" + gcid + "\n" + (csi == null ? "" : "csi=" + csi + "\n");
  }

  /**
   * @return the gcid of the registration whose key the request carries
   */
  private String registered(Map<String, String> q) throws IOException, Refusal
  {
    String reg = load("registrations.properties").getProperty(String.valueOf(q.get("key")));
    if (reg == null || !reg.startsWith(q.get("gcid") + ","))
    {
      throw new Refusal(403, "unknown registration key");
    }
    return q.get("gcid");
  }

  private String store(Map<String, String> q, byte[] body, File dir) throws IOException, Refusal
  {
    dir.mkdirs();
    String[] held = dir.list();
    File f = new File(dir, (held == null ? 0 : held.length) + "-" + safe(need(q, "name")));
    Files.write(f.toPath(), body);
    log("stored " + f);
    return "stored\n";
  }

  private String ping(Map<String, String> q) throws IOException
  {
    StringBuilder sb = new StringBuilder(new Date().toString());
    for (String k : new String[] { "commands", "reason", "host", "oracle_home", "config_home", "gcid", "key" })
    {
      sb.append('\t').append(q.getOrDefault(k, "").replace('\n', ' ').replace('\t', ' '));
    }
    try (FileWriter w = new FileWriter(new File(m_data, "pings.log"), true))
    {
      w.write(sb.append('\n').toString());
    }
    return "recorded\n";
  }

  private String updates() throws IOException
  {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<UPDATES>\n");
    File comps = new File(m_data, "components.xml");
    if (comps.isFile())
    {
      sb.append(new String(Files.readAllBytes(comps.toPath()), StandardCharsets.UTF_8));
    }
    File[] actions = new File(m_data, "actions").listFiles((d, n) -> n.endsWith(".xml"));
    if (actions != null)
    {
      Arrays.sort(actions);
      for (File a : actions)
      {
        sb.append(new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
        a.renameTo(new File(a.getPath() + ".sent"));
      }
    }
    return sb.append("</UPDATES>\n").toString();
  }

  private static String need(Map<String, String> q, String k) throws Refusal
  {
    String v = q.get(k);
    if (v == null || v.length() == 0)
    {
      throw new Refusal(400, "missing " + k);
    }
    return v;
  }

  private static String safe(String name)
  {
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  private Properties load(String name) throws IOException
  {
    Properties p = new Properties();
    File f = new File(m_data, name);
    if (f.isFile())
    {
      try (InputStream in = new FileInputStream(f))
      {
        p.load(in);
      }
    }
    return p;
  }

  private void save(Properties p, String name) throws IOException
  {
    try (OutputStream out = new FileOutputStream(new File(m_data, name)))
    {
      p.store(out, "OCM stand-in");
    }
  }

  private static Map<String, String> query(String raw) throws IOException
  {
    Map<String, String> m = new HashMap<>();
    if (raw != null)
    {
      for (String pair : raw.split("&"))
      {
        int i = pair.indexOf('=');
        if (i > 0)
        {
          m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
      }
    }
    return m;
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0)
    {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static void log(String msg)
  {
    System.out.println("ocmstub: " + msg);
  }

  private static class Refusal extends Exception
  {
    final int m_status;

    Refusal(int status, String msg)
    {
      super(msg);
      m_status = status;
    }
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.err.println("usage: java ocmstub.OCMServer <port> <data folder>");
      System.exit(2);
    }
    OCMServer server = new OCMServer(Integer.parseInt(args[0]), new File(args[1]));
    server.start();
    System.out.println("OCM stand-in listening at " + server.getEndpoint());
  }
}
