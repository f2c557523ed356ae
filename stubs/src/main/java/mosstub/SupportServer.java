/*
 * Stand-in for the My Oracle Support server, a sign-in service that cannot be had.
 * A JDK HTTP server on 127.0.0.1 and the port given (0 = any free port) that
 * accepts one user and password (basic authentication) and answers the requests of
 * DaDownload, CreateDraftServiceRequest and DiagPkgUpload from its data folder:
 *   GET  /CSP/main/article?cmd=show&type=NOT&id=<note>          <data>/notes/<note>.html
 *   GET  /CSP/main/article?cmd=show&type=ATT&id=<note>:<att>    <data>/notes/<note>/<att>
 *   POST /CSP/main/sr?cmd=create_draft&csi=<csi>&country=<n>     body = description;
 *        makes the next free SR number, keeps the draft in <data>/sr/<SR>/draft.properties
 *   POST /CSP/main/sr?cmd=upload&sr=<SR>&file=<name>             body = the file;
 *        stores it as <data>/sr/<SR>/<name>
 * Usage: java mosstub.SupportServer <port> <user> <password> <data folder>
 */
package mosstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SupportServer implements HttpHandler
{
    private final String m_auth;
    private final File m_data;

    public SupportServer(String user, String password, File data)
    {
        m_auth = "Basic " + Base64.getEncoder().encodeToString(
            (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        m_data = data;
    }

    public static HttpServer start(int port, String user, String password, File data)
        throws IOException
    {
        // Listens only on the loopback address over plain HTTP, unlike the real My Oracle Support
        // service, which clients reach from other hosts over HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/CSP/main/", new SupportServer(user, password, data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 4)
        {
            System.err.println("usage: java mosstub.SupportServer <port> <user> <password> <data folder>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("Support server stand-in at http://127.0.0.1:"
            + server.getAddress().getPort() + " serving " + args[3]);
    }

    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!m_auth.equals(ex.getRequestHeaders().getFirst("Authorization")))
            {
                ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"support\"");
                reply(ex, 401, "Login failed");
            }
            else if (path.endsWith("/article") && "show".equals(q.get("cmd")))
                article(ex, q.get("type"), q.get("id"));
            else if (path.endsWith("/sr") && "create_draft".equals(q.get("cmd")))
                createDraft(ex, q);
            else if (path.endsWith("/sr") && "upload".equals(q.get("cmd")))
                upload(ex, q.get("sr"), q.get("file"));
            else
                reply(ex, 404, "No such request: " + ex.getRequestURI());
        }
        finally
        {
            ex.close();
        }
    }

    private void article(HttpExchange ex, String type, String id) throws IOException
    {
        File f = null;
        if (id != null && id.indexOf("..") == -1 && id.indexOf('/') == -1 && id.indexOf('\\') == -1)
        {
            int colon = id.indexOf(':');
            if ("NOT".equals(type) && colon == -1)
                f = new File(m_data, "notes/" + id + ".html");
            else if ("ATT".equals(type) && colon > 0)
                f = new File(m_data, "notes/" + id.substring(0, colon) + "/" + id.substring(colon + 1));
        }
        if (f == null || !f.isFile())
        {
            reply(ex, 404, "Document " + id + " not found");
            return;
        }
        ex.sendResponseHeaders(200, f.length());
        OutputStream out = ex.getResponseBody();
        Files.copy(f.toPath(), out);
        out.close();
    }

    private void createDraft(HttpExchange ex, Map<String, String> q) throws IOException
    {
        File srDir = new File(m_data, "sr");
        String sr = null;
        // The SR number is the lowest one whose folder under sr does not exist yet, so numbering
        // depends only on this data folder and a fresh folder starts again at 3-0000000001,
        // instead of the number coming from the real service.
        for (int n = 1; sr == null || new File(srDir, sr).exists(); n++)
            sr = "3-" + String.format("%010d", n);
        File dir = new File(srDir, sr);
        dir.mkdirs();
        Properties draft = new Properties();
        draft.setProperty("csi", String.valueOf(q.get("csi")));
        draft.setProperty("country", String.valueOf(q.get("country")));
        draft.setProperty("description",
            new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try (OutputStream out = new FileOutputStream(new File(dir, "draft.properties")))
        {
            draft.store(out, "draft service request");
        }
        reply(ex, 200, sr);
    }

    private void upload(HttpExchange ex, String sr, String name) throws IOException
    {
        File dir = sr == null ? null : new File(new File(m_data, "sr"), new File(sr).getName());
        if (dir == null || !dir.isDirectory() || name == null)
        {
            ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
            reply(ex, 404, "SR " + sr + " not found");
            return;
        }
        File f = new File(dir, new File(name).getName());
        if (f.exists())
        {
            ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
            reply(ex, 409, "FUP-FC-04: file " + f.getName() + " already uploaded to SR " + sr);
            return;
        }
        long size = Files.copy(ex.getRequestBody(), f.toPath());
        reply(ex, 200, "Uploaded " + f.getName() + " (" + size + " bytes) to SR " + sr);
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException
    {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq),
                          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }
}
