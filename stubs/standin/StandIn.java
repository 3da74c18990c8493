// Stand-in for the press-review web service, which can't be had here: the NTLM-protected
// //servizioipadws/servizioipadws.asmx/GetButtons and /FileList, the PDFs they list (made with iText at start)
// and the services' web pages, from the data in pressreview.json. It also fronts the news-agency web service
// (SOAP, see NewsService). A small HTTP/1.1 server: https on 127.0.0.1:443 and http on 127.0.0.1:80, as the
// app's URLs name no port (com.sun.net.httpserver refuses the app's paths that start with "//").
// In a test: standin.StandIn.start(). Alone: java -cp <classes and jars> standin.StandIn
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

import org.json.JSONArray;
import org.json.JSONObject;

import com.itextpdf.text.*;
import com.itextpdf.text.pdf.PdfWriter;

public class StandIn {
    private static StandIn instance;
    public final File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
    public final String user, password;
    private final JSONObject data;
    private final Map<String, String> accounts = new HashMap<>();   // NTLM: lower-case user -> password
    private final Map<String, byte[]> pdfs = new HashMap<>();   // lower-case "name.pdf" -> bytes
    private NewsService news;
    private String newsError;

    /** Starts the servers once per JVM and returns this class loader's instance. */
    public static synchronized StandIn start() {
        if (instance != null) return instance;
        StandIn s = new StandIn();
        // A Robolectric sandbox has its own copy of this class: the JVM-wide property says the ports are taken.
        if (System.getProperty("standin.running") == null) {
            try {
                s.listen(sslContext().getServerSocketFactory().createServerSocket(), Integer.getInteger("standin.httpsPort", 443), "https");
                s.listen(new ServerSocket(), Integer.getInteger("standin.httpPort", 80), "http");
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server: " + e, e);
            }
            System.setProperty("standin.running", "true");
        }
        return instance = s;
    }

    /** NewsService.received of the news stand-in serving this JVM (maybe another Robolectric sandbox's copy), oldest first. */
    public static java.util.List<String> newsReceived() {
        String lines = System.getProperty("standin.newsReceived", "");
        return lines.isEmpty() ? java.util.List.of() : java.util.List.of(lines.split("\n"));
    }

    public static void main(String[] args) throws InterruptedException {
        StandIn s = start();
        System.out.println("Stand-in servers on 127.0.0.1 (https :443, http :80); NTLM user \"" + s.user + "\", password \"" + s.password + "\"");
        for (String u : new String[] {"https://media.customer.example//servizioipadws/servizioipadws.asmx/GetButtons (NTLM)",
                "https://files.example//servizioipadws/servizioipadws.asmx/FileList (NTLM)"}) System.out.println("  " + u);
        JSONObject pages = s.data.optJSONObject("pages");
        for (Iterator<String> it = pages == null ? Collections.emptyIterator() : pages.keys(); it.hasNext(); )
            System.out.println("  https://media.customer.example/pagine/" + it.next() + ".html");
        JSONArray files = s.data.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++)
            System.out.println("  " + s.fileUrl(files.optJSONObject(i)) + (files.optJSONObject(i).optBoolean("missing") ? "  (missing: 404)" : ""));
        System.out.println("  POST (http|https)://wsbbnews.example/bbnewsws/bbws.asmx, /WCFOAS/Service1.svc (SOAP, NewsService"
                + (s.news == null ? ": NOT AVAILABLE, " + s.newsError : "") + ")");
        System.out.println("  GET http://wsbbnews.example/bbnewsws/loghi/FONTE<code>.gif");
        Thread.currentThread().join();
    }

    private StandIn() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "pressreview.json").toPath()), StandardCharsets.UTF_8));
            user = data.getString("user");
            password = data.getString("password");
            accounts.put(user.toLowerCase(), password);
            JSONObject others = data.optJSONObject("otherUsers");
            for (Iterator<String> it = others == null ? Collections.emptyIterator() : others.keys(); it.hasNext(); ) {
                String u = it.next();
                accounts.put(u.toLowerCase(), others.getJSONObject(u).getString("password"));
            }
            JSONArray files = data.optJSONArray("files");
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                if (!f.optBoolean("missing")) pdfs.put(f.getString("name").toLowerCase() + ".pdf", pdf(f));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data " + new File(dir, "pressreview.json").getAbsolutePath() + ": " + e, e);
        }
        try {
            news = new NewsService(new File(dir, "news.json"));
        } catch (Throwable t) {   // the press-review side still works
            newsError = t.toString();
            System.out.println("[standin] news service not available: " + t);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/standin.p12");
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static byte[] pdf(JSONObject f) throws DocumentException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4);
        PdfWriter.getInstance(doc, bos);
        doc.open();
        JSONArray pages = f.optJSONArray("pages");
        int n = pages != null ? pages.length() : f.optInt("pages", 3);
        for (int i = 0; i < n; i++) {
            if (i > 0) doc.newPage();
            doc.add(new Paragraph(f.optString("title") + " - pagina " + (i + 1) + " di " + n, new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD)));
            doc.add(new Paragraph(pages != null ? pages.optString(i) : "Pagina " + (i + 1) + " della rassegna."));
        }
        doc.close();
        return bos.toByteArray();
    }

    private String fileUrl(JSONObject f) {
        return data.optString("filesUrl", "https://files.example/pdf/") + f.optString("name") + ".pdf";
    }

    // ---- HTTP/1.1 over (SSL)ServerSocket: a thread per connection, keep-alive, Content-Length both ways ----

    private void listen(ServerSocket ss, int port, String scheme) throws IOException {
        ss.setReuseAddress(true);
        try {
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        } catch (BindException e) {   // e.g. "java standin.StandIn" already runs: use that one
            if (!String.valueOf(e.getMessage()).contains("in use")) throw e;
            System.out.println("[standin] 127.0.0.1:" + port + " is already in use: assuming a stand-in serves there");
            return;
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    daemon(() -> connection(s, scheme), "standin-" + scheme + "-conn");
                } catch (IOException e) {
                    System.out.println("[standin] accept on " + port + ": " + e);
                }
            }
        }, "standin-" + scheme + "-" + port);
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void connection(Socket s, String scheme) {
        Ntlm ntlm = new Ntlm(accounts);   // NTLM state belongs to the connection
        try (s) {
            s.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Map<String, String> h = new HashMap<>();
                for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
                    int i = l.indexOf(':');
                    if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
                }
                // Request bodies are read only by Content-Length, which defaults to 0. A chunked
                // body (Transfer-Encoding: chunked) is not decoded here, although an HTTP/1.1
                // server such as IIS accepts one, so its bytes are left on the stream and read as
                // the next request line.
                byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
                boolean close = "close".equalsIgnoreCase(h.get("connection"))
                        || (rl.length > 2 && rl[2].equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(h.get("connection")));
                Object[] r = rl.length < 3 ? reply(400, "bad request") : handle(rl[0], rl[1], h, body, ntlm);
                byte[] b = (byte[]) r[2];
                String target = rl.length > 1 ? rl[1].replaceFirst("\\?.*", "") : line;
                System.out.println("[standin] " + rl[0] + " " + scheme + "://" + h.getOrDefault("host", "-") + target + " -> " + r[0]);
                // Each reply is sent whole with a Content-Length header, never chunked.
                out.write(("HTTP/1.1 " + r[0] + " " + reason((Integer) r[0]) + "\r\nContent-Type: " + r[1] + "\r\nContent-Length: " + b.length
                        + (r.length > 3 ? "\r\nWWW-Authenticate: " + r[3] : "") + (close ? "\r\nConnection: close" : "") + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                if (!rl[0].equals("HEAD")) out.write(b);
                out.flush();
                if (close || rl.length < 3) return;
            }
        } catch (IOException e) {
            // the client went away or idled out
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return sb.length() == 0 ? null : sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            // Any status that has no case here gets the reason phrase "Status" below 500 and
            // "Internal Server Error" from 500 up, whatever the code, so it can differ from the
            // standard HTTP phrase a real server would send.
            default: return status >= 500 ? "Internal Server Error" : "Status";
        }
    }

    private static Object[] reply(int status, String text) {
        return new Object[] {status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)};
    }

    /** {status, content type, body bytes[, WWW-Authenticate]} */
    private Object[] handle(String method, String target, Map<String, String> h, byte[] body, Ntlm ntlm) {
        String path = target.replaceFirst("\\?.*", "").replaceFirst("(?i)^https?://[^/]*", "");
        String p = path.replaceAll("/+", "/"), lp = p.toLowerCase();
        if (lp.contains("/bbnewsws/bbws.asmx") || lp.contains("/wcfoas/service1.svc")) {
            if (!method.equals("POST")) return reply(405, "SOAP: POST only");
            if (news == null) return reply(500, "news service not available: " + newsError);
            String action = h.getOrDefault("soapaction", "").replaceAll("^\"|\"$", "");
            try {
                String[] r = news.handle(path, action, new String(body, StandardCharsets.UTF_8));
                return new Object[] {Integer.parseInt(r[0]), r[1], r[2].getBytes(StandardCharsets.UTF_8)};
            } catch (RuntimeException e) {
                e.printStackTrace();
                return reply(500, e.toString());
            }
        }
        if (lp.startsWith("/bbnewsws/loghi/fonte") && lp.endsWith(".gif")) {
            byte[] gif = news == null ? null : news.logo(p.substring("/bbnewsws/loghi/FONTE".length(), p.length() - 4));
            return gif == null ? reply(404, "no logo") : new Object[] {200, "image/gif", gif};
        }
        if (lp.startsWith("/servizioipadws/")) {
            String challenge = ntlm.check(h.get("authorization"));
            if (challenge != null) return new Object[] {401, "text/html; charset=utf-8",
                    "<html><body><h1>401 - Unauthorized</h1></body></html>".getBytes(StandardCharsets.UTF_8), challenge};
            boolean buttons = lp.endsWith("/getbuttons");
            if (!buttons && !lp.endsWith("/filelist")) return reply(404, "unknown operation");
            JSONObject others = data.optJSONObject("otherUsers");   // a user listed there has its own services
            JSONObject other = others == null || ntlm.user() == null ? null : others.optJSONObject(ntlm.user().toLowerCase());
            JSONArray a = buttons && other != null ? other.optJSONArray("services") : data.optJSONArray(buttons ? "services" : "files");
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n").append(buttons ? "<servizi>\n" : "<files>\n");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (buttons) sb.append("  <servizio><nome>").append(esc(o.optString("name"))).append("</nome><url>").append(esc(o.optString("url"))).append("</url></servizio>\n");
                else sb.append("  <file><title>").append(esc(o.optString("title"))).append("</title><url>").append(esc(fileUrl(o))).append("</url></file>\n");
            }
            return new Object[] {200, "text/xml; charset=utf-8", sb.append(buttons ? "</servizi>\n" : "</files>\n").toString().getBytes(StandardCharsets.UTF_8)};
        }
        if (lp.startsWith("/pdf/")) {
            byte[] pdf = pdfs.get(lp.substring(5));
            return pdf == null ? reply(404, "File not found") : new Object[] {200, "application/pdf", pdf};
        }
        JSONObject pages = data.optJSONObject("pages");
        if (lp.startsWith("/pagine/") && lp.endsWith(".html") && pages != null) {
            JSONObject pg = pages.optJSONObject(p.substring(8, p.length() - 5));
            if (pg != null) return new Object[] {200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + esc(pg.optString("title")) + "</title></head><body><h1>" + esc(pg.optString("title")) + "</h1>\n"
                    + pg.optString("html") + "\n</body></html>").getBytes(StandardCharsets.UTF_8)};
        }
        return reply(404, "not found");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
