// Stand-in for MeteoGalicia's web services, which can't be reached here: a small HTTP server on
// 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>),
// so the app's URLs stay as they are. It holds no answers of its own: on each request it reads a data
// file, one observation or forecast day a line, fields split by "|" (an empty field is sent empty):
//   E|idEst|instanteUTC dd/MM/yyyy HH:mm:ss|icono_ceo|icono_vento|sensacion|temperatura|humidade|chuvia|vento m/s
//   P|idZona|lugar|data|máxima|mínima|icona mañá|icona tarde|icona noite
// A station or zone that the file doesn't hold gets HTTP 404.
// By hand: java stubs/MeteoGalicia.java <port> <data file>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MeteoGalicia {

	private final HttpServer servidor;
	private final Path datos;

	public MeteoGalicia(int porto, Path datos) throws IOException {
		this.datos = datos;
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porto), 0);
		servidor.createContext("/", this::atender);
		servidor.start();
	}

	public int porto() {
		return servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MeteoGalicia m = new MeteoGalicia(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("MeteoGalicia stand-in on 127.0.0.1:" + m.porto());
	}

	// Rows of the data file of one kind ("E" or "P") whose key is the given one
	private List<String[]> filas(String tipo, String clave) throws IOException {
		List<String[]> filas = new ArrayList<String[]>();
		for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
			String[] f = linea.split("\\|", -1);
			if (f.length > 1 && f[0].equals(tipo) && f[1].equals(clave)) {
				filas.add(f);
			}
		}
		return filas;
	}

	private static String parametro(String query, String nome) {
		if (query != null) {
			for (String par : query.split("&")) {
				if (par.startsWith(nome + "=")) {
					return par.substring(nome.length() + 1);
				}
			}
		}
		return "";
	}

	private static String medida(String nome, String valor) {
		return "<medida nombre=\"" + nome + "\" valor=\"" + valor + "\"/>";
	}

	private static String predicion(String descricion, String valor) {
		return "<dato descricion=\"" + descricion + "\">" + valor + "</dato>";
	}

	private void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		List<String[]> filas;
		if (ruta.endsWith("/estado_actual_p.asp")) {
			filas = filas("E", parametro(query, "idEst"));
			for (String[] f : filas) {
				xml.append("<estacion idEst=\"").append(f[1]).append("\" instanteUTC=\"").append(f[2]).append("\">")
						.append("<icono_ceo valor=\"").append(f[3]).append("\"/>")
						.append("<icono_vento valor=\"").append(f[4]).append("\"/>")
						.append("<sensacion_termica valor=\"").append(f[5]).append("\"/>")
						.append("</estacion>");
			}
		} else if (ruta.endsWith("/estacions2xml_v2_p.asp")) {
			filas = filas("E", parametro(query, "idEst"));
			for (String[] f : filas) {
				xml.append("<estacion idEst=\"").append(f[1]).append("\">")
						.append(medida("Temperatura media", f[6]))
						.append(medida("Humidade relativa media", f[7]))
						.append(medida("Chuvia", f[8]))
						.append(medida("Velocidade do Vento", f[9]))
						.append("</estacion>");
			}
		} else if (ruta.endsWith("/rssLocalidades.action")) {
			filas = filas("P", parametro(query, "idZona"));
			xml.append("<rss version=\"2.0\"><channel><title>MeteoGalicia: predición por localidades</title>");
			for (String[] f : filas) {
				xml.append("<item><title>Predición para ").append(f[2]).append(" para ").append(f[3]).append("</title>")
						.append(predicion("Temperatura máxima", f[4]))
						.append(predicion("Temperatura mínima", f[5]))
						.append(predicion("Icona do estado do ceo pola mañá", f[6]))
						.append(predicion("Icona do estado do ceo pola tarde", f[7]))
						.append(predicion("Icona do estado do ceo pola noite", f[8]))
						.append("</item>");
			}
			xml.append("</channel></rss>");
		} else {
			filas = new ArrayList<String[]>();
		}
		byte[] corpo = xml.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(filas.isEmpty() ? 404 : 200, corpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corpo);
		}
	}
}
