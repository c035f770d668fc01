// Stand-in for the app's backend wetterwarner-backend.example (not reachable here), as warnungsLader calls it:
// "/?region=<name>" lists that region's warnings, "/stats.php?[land=<state>]" counts them; both from stubs/server/warnungen.tsv.
package stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

class Backend {
	/** JSON answer for path and raw query, null for an unknown path. */
	static String antwort(String pfad, String query) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String teil : String.valueOf(query).split("&")) {
			int i = teil.indexOf('=');
			if (i > 0)
				p.put(teil.substring(0, i), URLDecoder.decode(teil.substring(i + 1), StandardCharsets.UTF_8));
		}
		// Zeiten der Datei: Stunden ab der laufenden vollen Stunde
		long stunde = System.currentTimeMillis() / 3600000 * 3600000;
		StringBuilder sb = new StringBuilder("[");
		int count = 0, type = -1, level = 0;
		for (String zeile : Files.readAllLines(Paths.get("stubs/server/warnungen.tsv"), StandardCharsets.UTF_8)) {
			if (zeile.isEmpty() || zeile.startsWith("#"))
				continue;
			// region, state, level, type, von, bis, altitudeStart, altitudeEnd, event, headline, description, instruction
			String[] w = zeile.split("\t", -1);
			if (p.get("land") == null || p.get("land").equals(w[1])) {
				count++;
				if (Integer.parseInt(w[2]) > level) {
					level = Integer.parseInt(w[2]);
					type = Integer.parseInt(w[3]);
				}
			}
			if (!w[0].equals(p.get("region")))
				continue;
			if (sb.length() > 1)
				sb.append(',');
			sb.append("{\"regionName\":").append(text(w[0])).append(",\"state\":").append(text(w[1]))
					.append(",\"level\":").append(w[2]).append(",\"type\":").append(w[3])
					.append(",\"start\":").append(stunde + Long.parseLong(w[4]) * 3600000)
					.append(",\"end\":").append(stunde + Long.parseLong(w[5]) * 3600000)
					.append(",\"altitudeStart\":").append(w[6].isEmpty() ? "null" : w[6])
					.append(",\"altitudeEnd\":").append(w[7].isEmpty() ? "null" : w[7])
					.append(",\"event\":").append(text(w[8])).append(",\"headline\":").append(text(w[9]))
					.append(",\"description\":").append(text(w[10])).append(",\"instruction\":").append(text(w[11])).append('}');
		}
		if (pfad.equals("/stats.php"))
			return "[{\"count\":" + count + ",\"type\":" + type + ",\"level\":" + level + "}]";
		return pfad.equals("/") ? sb.append(']').toString() : null;
	}

	// JSON-String, alles ausser ASCII als Unicode-Escape (der Client liest mit seinem Standard-Zeichensatz)
	private static String text(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		return sb.append('"').toString();
	}
}
