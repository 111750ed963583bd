// Stand-in for the three servers that the app calls and that can't be reached here:
// api.imaging.example (process_image, validate), reports.example (send_email) and
// report-service.example (Report.aspx). It serves all four paths over HTTPS on 127.0.0.1:443 with
// the key in stubs/tls.p12; stubs/hosts points the three names at this machine. OCR is handed to
// Debian's tesseract (tesseract-ocr), and each e-mail is written as a file into the outbox folder.
// Run from the project folder: java stubs/ICodeServers.java [outbox folder, default target/outbox]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ICodeServers {
  static final Pattern ICODE = Pattern.compile("\\d{16}");
  static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  static Path outbox;

  public static void main(String[] args) throws Exception {
    outbox = Files.createDirectories(Paths.get(args.length > 0 ? args[0] : "target/outbox"));
    char[] password = "icodestub".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(Paths.get("stubs/tls.p12"))) {
      keys.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/process_image", ICodeServers::processImage);
    server.createContext("/validate", ICodeServers::validate);
    server.createContext("/send_email", ICodeServers::sendEmail);
    server.createContext("/Report.aspx", ICodeServers::report);
    server.start();
    System.out.println("iCode stub servers on https://127.0.0.1:443, outbox " + outbox);
  }

  /** Multipart img_file (JPEG) and serial: 200 with the 16-digit code that tesseract reads, else 422. */
  static void processImage(HttpExchange ex) throws IOException {
    Map<String, String> parts = multipart(ex);
    Matcher code = ICODE.matcher("");
    if (parts.containsKey("img_file")) {
      Path image = Files.createTempFile("icode", ".jpg");
      Files.write(image, parts.get("img_file").getBytes(ISO_8859_1));
      Process ocr = new ProcessBuilder("tesseract", image.toString(), "stdout")
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      String text = new String(ocr.getInputStream().readAllBytes(), UTF_8);
      Files.delete(image);
      code = ICODE.matcher(text.replaceAll("\\s", ""));
    }
    if (code.find())
      send(ex, 200, "text/plain", code.group());
    else
      send(ex, 422, "text/plain", "no iCode found in the picture");
  }

  /** 200 for a non-empty serial and a 16-digit code, 404 otherwise. */
  static void validate(HttpExchange ex) throws IOException {
    Map<String, String> query = form(ex.getRequestURI().getRawQuery());
    boolean valid = !query.getOrDefault("serial", "").isEmpty()
        && ICODE.matcher(query.getOrDefault("icode", "")).matches();
    send(ex, valid ? 200 : 404, "text/plain", valid ? "valid" : "invalid");
  }

  /** Writes one message per non-empty emailN, to the name idN, with the report link of the form. */
  static void sendEmail(HttpExchange ex) throws IOException {
    Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
    StringBuilder link = new StringBuilder("https://report-service.example/Report.aspx");
    for (Map.Entry<String, String> field : fields.entrySet()) {
      if (field.getKey().matches("(email|id)[0-3]"))
        continue;
      link.append(link.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(field.getKey(), UTF_8))
          .append('=').append(URLEncoder.encode(field.getValue(), UTF_8));
    }
    Map<String, String> messages = new LinkedHashMap<>();
    for (int i = 0; i < 4; i++) {
      String to = fields.getOrDefault("email" + i, "").trim();
      if (to.isEmpty())
        continue;
      if (!EMAIL.matcher(to).matches()) {
        send(ex, 400, "text/plain", "not an e-mail address: " + to);
        return;
      }
      messages.put(to, "To: " + to + "\nSubject: ICode report for " + fields.getOrDefault("hnm", "")
          + "\n\nDear " + fields.getOrDefault("id" + i, "") + ",\n\nthe iCode report: " + link + "\n");
    }
    if (messages.isEmpty()) {
      send(ex, 400, "text/plain", "no address given");
      return;
    }
    for (Map.Entry<String, String> message : messages.entrySet())
      Files.writeString(outbox.resolve(System.nanoTime() + "-" + message.getKey() + ".txt"), message.getValue());
    send(ex, 200, "text/plain", "sent " + messages.size());
  }

  /** An HTML page that lists the report's fields, as the query gives them. */
  static void report(HttpExchange ex) throws IOException {
    StringBuilder page = new StringBuilder("<html><body><h1>iCode report</h1><table>\n");
    for (Map.Entry<String, String> field : form(ex.getRequestURI().getRawQuery()).entrySet())
      page.append("<tr><th>").append(html(field.getKey())).append("</th><td>")
          .append(html(field.getValue())).append("</td></tr>\n");
    send(ex, 200, "text/html; charset=utf-8", page.append("</table></body></html>\n").toString());
  }

  static String html(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** Decodes name=value pairs of a query string or a form body, in their order. */
  static Map<String, String> form(String encoded) {
    Map<String, String> fields = new LinkedHashMap<>();
    if (encoded == null || encoded.isEmpty())
      return fields;
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      fields.put(URLDecoder.decode(name, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
    }
    return fields;
  }

  /** The parts of a multipart/form-data body by name, each as ISO-8859-1 text, which keeps the bytes. */
  static Map<String, String> multipart(HttpExchange ex) throws IOException {
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    Map<String, String> parts = new LinkedHashMap<>();
    int at = type == null ? -1 : type.indexOf("boundary=");
    if (at < 0)
      return parts;
    String boundary = type.substring(at + 9).split(";")[0].replace("\"", "");
    String body = "\r\n" + new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
    for (String part : body.split(Pattern.quote("\r\n--" + boundary))) {
      int headersEnd = part.indexOf("\r\n\r\n");
      if (headersEnd < 0)
        continue;
      Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
      if (name.find())
        parts.put(name.group(1), part.substring(headersEnd + 4));
    }
    return parts;
  }

  static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
    byte[] body = text.getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", contentType);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
