// Stand-in for DWD's web hosts www.dwd.de and www.wettergefahren.de (http :80, https :443): every .png/.jpg/.gif path gets a
// plain placeholder image of that type, anything else 404. Port 80 also carries the app's backend (Backend), told apart by Host.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServers {
	/** Every request as host + path (+ query), in arrival order. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<>());
	/** false: the backend answers 500. */
	public static volatile boolean backendUp = true;
	/** false: the DWD hosts answer 404. */
	public static volatile boolean dwdUp = true;
	private static boolean gestartet;

	public static synchronized void start() throws Exception {
		if (gestartet)
			return;
		File ks = new File(System.getProperty("stubs.keystore", "target/stub-keystore.jks"));
		File ts = new File(ks.getParentFile(), "stub-truststore.jks"), crt = new File(ks.getParentFile(), "stub.crt");
		if (!ks.exists() || !ts.exists()) {
			ks.getAbsoluteFile().getParentFile().mkdirs();
			ks.delete();
			ts.delete();
			keytool("-genkeypair", "-keystore", ks.getPath(), "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=www.dwd.de", "-validity", "3650",
					"-ext", "SAN=dns:www.dwd.de,dns:www.wettergefahren.de,dns:wetterwarner-backend.example");
			keytool("-exportcert", "-keystore", ks.getPath(), "-alias", "stub", "-file", crt.getPath(), "-rfc");
			keytool("-importcert", "-keystore", ts.getPath(), "-alias", "stub", "-file", crt.getPath(), "-noprompt");
		}
		KeyStore store = KeyStore.getInstance(ks, "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Clients trust the stand-in certificate even when the JVM's default SSL context was set up before it existed
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(KeyStore.getInstance(ts, "changeit".toCharArray()));
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] {http, https}) {
			s.createContext("/", StubServers::antworte);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		gestartet = true;
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
		cmd.addAll(List.of(args));
		cmd.addAll(List.of("-storepass", "changeit"));
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0)
			throw new IOException("keytool failed: " + cmd);
	}

	private static void antworte(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		String pfad = ex.getRequestURI().getPath();
		log.add(host + ex.getRequestURI());
		System.out.println("stub: " + ex.getRequestMethod() + " " + host + ex.getRequestURI());
		byte[] body = null;
		String typ = null;
		if (host.equals("wetterwarner-backend.example")) {
			if (!backendUp) {
				ex.sendResponseHeaders(500, -1);
				ex.close();
				return;
			}
			String json = Backend.antwort(pfad, ex.getRequestURI().getRawQuery());
			if (json != null) {
				body = json.getBytes(StandardCharsets.UTF_8);
				typ = "application/json; charset=utf-8";
			}
		} else if (dwdUp && (host.equals("www.dwd.de") || host.equals("www.wettergefahren.de"))) {
			String format = pfad.substring(pfad.lastIndexOf('.') + 1).toLowerCase();
			if (List.of("png", "jpg", "gif").contains(format)) {
				// Every png, jpg or gif path on these hosts gets the same 200 by 150 light-gray
				// image, so a test can recognise a download by its size and color but not by what
				// it shows; the real hosts serve the actual image behind each path.
				BufferedImage bild = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 200; x++)
					for (int y = 0; y < 150; y++)
						bild.setRGB(x, y, Color.LIGHT_GRAY.getRGB());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(bild, format, out);
				body = out.toByteArray();
				typ = format.equals("jpg") ? "image/jpeg" : "image/" + format;
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", typ);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
