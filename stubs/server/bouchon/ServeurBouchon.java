/*
 * Stand-in for the four servers the app calls, which can't be had here: the parameters feed, the
 * actualisation SOAP service, the offer search server and the geocoder of Offre.locate(). One HTTP
 * server on 127.0.0.1 answers them all, routed by path; the app reaches it unchanged through the
 * JVM's http proxy setting. Its data are the files of stubs/data (accounts, offers, places).
 *
 * Start: java stubs/server/bouchon/ServeurBouchon.java [port] (run from the project root).
 */
package bouchon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServeurBouchon {

	/** Hosts named by the feed; the proxy brings them back here. */
	static final String HOTE_ACTU = "http://actualisation.weldefen.example";
	static final String HOTE_RECHERCHE = "http://recherche.weldefen.example";

	/** Assedic numbers of the overseas postal prefixes, as the feed gives them. */
	static final Map<String, String> ASSEDIC = new LinkedHashMap<String, String>();
	static {
		for (int i = 1; i <= 6; i++)
			ASSEDIC.put("97" + i, "07" + i);
	}

	static final DateTimeFormatter JOUR = DateTimeFormatter.ofPattern("ddMMyyyy");
	static final DateTimeFormatter HORODATAGE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

	/** What the feed says: the service switches and the newest published version. */
	public volatile boolean serviceActu = true;
	public volatile String versionPubliee = "2.1";
	/** Time the search answers take, as over a phone's network: screens lay out before offers arrive. */
	public volatile int latenceRecherche = 250;

	private final Map<String, String[]> comptes = new LinkedHashMap<String, String[]>();
	private final List<Map<String, String>> offres = new ArrayList<Map<String, String>>();
	private final Map<String, double[]> lieux = new HashMap<String, double[]>();
	/** Declarations recorded by Ac08/Is08, by identifier. */
	private final Map<String, LocalDateTime> declarations = new ConcurrentHashMap<String, LocalDateTime>();
	private HttpServer serveur;

	public ServeurBouchon(File donnees) throws IOException {
		for (String[] c : lire(new File(donnees, "comptes.tsv")))
			comptes.put(c[0], c);
		LocalDate aujourdhui = LocalDate.now();
		for (String[] o : lire(new File(donnees, "offres.tsv"))) {
			Map<String, String> offre = new LinkedHashMap<String, String>();
			offre.put("offre_10", o[0]);
			offre.put("offre_13", o[1]);
			offre.put("offre_19", aujourdhui.minusDays(Integer.parseInt(o[7])) + " 00:00:00");
			offre.put("offre_27", o[3]);
			offre.put("offre_28", o[4]);
			offre.put("offre_35", o[2]);
			offre.put("offre_36", o[16]);
			offre.put("offre_38", o[6]);
			offre.put("offre_41", o[5]);
			offre.put("offre_42", o[10]);
			offre.put("offre_43", o[9]);
			offre.put("offre_44", o[11]);
			offre.put("offre_45", o[12]);
			offre.put("offre_46", o[13]);
			offre.put("offre_67", o[14].isEmpty() ? "" : "A");
			offre.put("offre_89", o[14]);
			offre.put("offre_90", o[15]);
			offre.put("offre_151", "http://offres.weldefen.example/offre/" + o[0]);
			// metas used by the criteria only
			offre.put("contrat", o[3]);
			offre.put("departement", o[6].substring(0, o[6].indexOf(" - ")));
			offre.put("experience", o[8]);
			offres.add(offre);
		}
		for (String[] l : lire(new File(donnees, "lieux.tsv")))
			lieux.put(l[0], new double[] { Double.parseDouble(l[1]), Double.parseDouble(l[2]) });
	}

	private static List<String[]> lire(File fichier) throws IOException {
		List<String[]> lignes = new ArrayList<String[]>();
		for (String ligne : Files.readAllLines(fichier.toPath(), StandardCharsets.UTF_8))
			if (!ligne.startsWith("#") && !ligne.isEmpty())
				lignes.add(ligne.split("\t", -1));
		return lignes;
	}

	/** Listens on 127.0.0.1 (port 0: a free one) and returns the port. */
	public int demarrer(int port) throws IOException {
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serveur.createContext("/", this::traiter);
		serveur.setExecutor(Executors.newCachedThreadPool());
		serveur.start();
		return serveur.getAddress().getPort();
	}

	public void arreter() {
		serveur.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new ServeurBouchon(new File("stubs/data")).demarrer(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Stand-in servers on 127.0.0.1:" + port + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}

	private void traiter(HttpExchange echange) throws IOException {
		String chemin = echange.getRequestURI().getPath();
		Map<String, String> parametres = parametres(echange.getRequestURI().getRawQuery());
		try {
			if (chemin.endsWith("/getFluxMobile.jspz"))
				repondre(echange, 200, "application/json", flux());
			else if (chemin.endsWith("/WeldeFenWS.asp"))
				soap(echange);
			else if (chemin.equals("/search")) {
				Thread.sleep(latenceRecherche);
				repondre(echange, 200, "text/xml", recherche(parametres));
			}
			else if (chemin.equals("/maps/api/geocode/json"))
				repondre(echange, 200, "application/json", geocodage(parametres.get("address")));
			else
				repondre(echange, 404, "text/plain", "Not found");
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			repondre(echange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static Map<String, String> parametres(String requete) {
		Map<String, String> parametres = new HashMap<String, String>();
		if (requete != null)
			for (String paire : requete.split("&")) {
				int egal = paire.indexOf('=');
				if (egal > 0)
					parametres.put(paire.substring(0, egal), URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
			}
		return parametres;
	}

	private static void repondre(HttpExchange echange, int statut, String type, String corps) throws IOException {
		byte[] octets = corps.getBytes(StandardCharsets.UTF_8);
		echange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		echange.sendResponseHeaders(statut, octets.length);
		OutputStream out = echange.getResponseBody();
		out.write(octets);
		out.close();
	}

	// ---------------------------------------------------------------- parameters feed

	/** The monthly periods run from the 28th to the 15th of the next month, paid on the 3rd. */
	static List<LocalDate[]> periodes(LocalDate autour) {
		List<LocalDate[]> periodes = new ArrayList<LocalDate[]>();
		LocalDate mois = autour.withDayOfMonth(1).minusMonths(2);
		for (int i = 0; i < 15; i++, mois = mois.plusMonths(1))
			periodes.add(new LocalDate[] { mois.withDayOfMonth(28), mois.plusMonths(1).withDayOfMonth(3), mois.plusMonths(1).withDayOfMonth(15) });
		return periodes;
	}

	/** The period whose end is today or later: the current one, or the next one between two. */
	static LocalDate[] periodeCourante(LocalDate jour) {
		for (LocalDate[] p : periodes(jour))
			if (!p[2].isBefore(jour))
				return p;
		throw new IllegalStateException();
	}

	private String flux() {
		StringBuilder dates = new StringBuilder();
		for (LocalDate[] p : periodes(LocalDate.now()))
			dates.append(dates.length() > 0 ? "," : "").append(String.format("{\"debut\":\"%s\",\"paiement\":\"%s\",\"fin\":\"%s\"}",
					p[0].format(JOUR), p[1].format(JOUR), p[2].format(JOUR)));
		StringBuilder assedic = new StringBuilder();
		for (Map.Entry<String, String> e : ASSEDIC.entrySet())
			assedic.append(assedic.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
		return "{\"services\":{\"actu\":" + (serviceActu ? 1 : 0) + ",\"alternance\":1},"
				+ "\"nb_offres_dispo\":" + offres.size() + ","
				+ "\"urls\":{\"actu\":\"" + HOTE_ACTU + "\",\"gsa\":\"" + HOTE_RECHERCHE + "\",\"maj_android\":\"" + versionPubliee + ";http://www.weldefen.example/application\"},"
				+ "\"codesAssedic\":{" + assedic + "},"
				+ "\"datesactus\":[" + dates + "]}";
	}

	// ---------------------------------------------------------------- actualisation (SOAP)

	private void soap(HttpExchange echange) throws IOException {
		String enveloppe = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<mes:(\\w+)[ >]").matcher(enveloppe);
		String service = m.find() ? m.group(1) : "";
		String[] compte = comptes.get(champ(enveloppe, "sId"));
		if (compte != null && (compte[7].equals("SURCHARGE") || compte[7].equals("SURCHARGE00") && service.endsWith("00"))) {
			repondre(echange, 403, "text/html", "<html><body>403.9 - Trop d'utilisateurs</body></html>");
			return;
		}
		if (compte != null && compte[7].equals("COUPURE00") && service.endsWith("00")) {
			echange.close();
			return;
		}
		if (compte != null && compte[7].equals("ILLISIBLE")) {
			repondre(echange, 200, "text/xml", "<html><body>Service indisponible</body></html>");
			return;
		}
		String trame;
		switch (service) {
			case "Ident":
				trame = ident(enveloppe, compte);
				break;
			case "Ac00":
			case "Is00":
				trame = consultation(enveloppe, compte, service.substring(0, 2).toUpperCase());
				break;
			case "Ac08":
			case "Is08":
				trame = declaration(enveloppe, compte, service.substring(0, 2).toUpperCase());
				break;
			default:
				trame = "02/ERREUR_INCIDENT";
		}
		repondre(echange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<mes:" + service + "Response xmlns:mes=\"http://tempuri.org/WeldeFenWS/message/\">"
				+ "<Result>" + xml(trame) + "</Result>"
				+ "</mes:" + service + "Response></soapenv:Body></soapenv:Envelope>");
	}

	private static String champ(String enveloppe, String nom) {
		Matcher m = Pattern.compile("<" + nom + "[^>]*>([^<]*)</" + nom + ">").matcher(enveloppe);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : "";
	}

	/** Checks the identifier, password, postal code and Assedic number; an error frame, or null. */
	private String controle(String enveloppe, String[] compte) {
		String cp = champ(enveloppe, "sCp");
		if (cp.length() != 5)
			return "01/CODE_POSTAL_MAL_FORMATE";
		String dept = cp.startsWith("97") ? cp.substring(0, 3) : cp.substring(0, 2);
		int numero = Integer.parseInt(cp.substring(0, 2));
		if (cp.startsWith("97") ? !ASSEDIC.containsKey(dept) : numero < 1 || numero > 95)
			return "01/DEPARTEMENT_INCONNU";
		if (cp.startsWith("97") && !ASSEDIC.get(dept).equals(champ(enveloppe, "sNumAsse")))
			return "01/MAUVAIS_NUMERO_ASSEDIC";
		if (compte == null || !compte[1].equals(champ(enveloppe, "sPwd")))
			return "03/IDENT_REFUSEE";
		if (!compte[2].equals(cp))
			return "01/CODE_POSTAL_MAL_FORMATE";
		return null;
	}

	private String ident(String enveloppe, String[] compte) {
		String erreur = controle(enveloppe, compte);
		if (erreur != null)
			return erreur;
		String etat = compte[7];
		if (etat.equals("FERME"))
			return "15/SERVICE_FERME";
		if (etat.equals("INDISPO"))
			return "14/INDISPO_PLANIFIEE";
		String trame = "04/" + compte[3] + "/" + compte[4] + "/" + compte[5] + "/" + compte[6];
		if (compte[6].equals("AUCUN") && !etat.equals("OK"))
			trame += "/" + etat;
		return trame;
	}

	/** The file fields of Ac08: end of the period, declaration code, branch, file key. */
	private static String[] dossier(String[] compte, String code) {
		return new String[] { periodeCourante(LocalDate.now())[2].format(JOUR), code, "A" + compte[2].substring(0, 3),
				Integer.toString(Math.abs(compte[0].hashCode()) % 97) };
	}

	private String consultation(String enveloppe, String[] compte, String code) {
		String erreur = controle(enveloppe, compte);
		if (erreur != null)
			return erreur;
		if (!compte[6].contains(code))
			return "03/IDENT_REFUSEE";
		switch (compte[7]) {
			case "FAIT07":
				return "07/FAIT/" + LocalDate.now().minusDays(1).atTime(9, 15).format(HORODATAGE);
			case "TRAI":
				return "07/TRAI/" + LocalDate.now().atTime(12, 40).format(HORODATAGE);
			case "REFUS":
				return "07/REFUS_FONCTIONNEL";
		}
		String fiche = String.join("/", dossier(compte, code));
		LocalDateTime faite = declarations.get(compte[0]);
		if (faite == null && compte[7].equals("MODIFIABLE"))
			faite = LocalDate.now().atTime(8, 30);
		if (faite != null && faite.toLocalDate().equals(LocalDate.now()))
			return "04/" + fiche + "/" + faite.format(HORODATAGE);
		return "05/" + fiche;
	}

	private String declaration(String enveloppe, String[] compte, String code) {
		String erreur = controle(enveloppe, compte);
		if (erreur != null)
			return erreur;
		if (compte[7].equals("FERME08"))
			return "15/SERVICE_FERME";
		if (compte[7].equals("INCIDENT08"))
			return "02/ERREUR_INCIDENT";
		if (compte[7].equals("FAIT08"))
			return "07/FAIT/" + LocalDateTime.now().format(HORODATAGE);
		String[] attendu = dossier(compte, code);
		String[] noms = { "sFinDe", "sCodeDe", "sAntenne", "sCleDossier" };
		String[] erreurs = { "FINDE", "CODEDE", "ANTENNE", "CLEDOSSIER" };
		for (int i = 0; i < noms.length; i++)
			if (!attendu[i].equals(champ(enveloppe, noms[i])))
				return "01/" + erreurs[i] + "_MAL_FORMATE";
		declarations.put(compte[0], LocalDateTime.now());
		return "09/OK";
	}

	// ---------------------------------------------------------------- offer search

	private String recherche(Map<String, String> p) {
		List<Map<String, String>> trouvees = new ArrayList<Map<String, String>>();
		String[] mots = normaliser(p.getOrDefault("q", "")).split("\\s+");
		for (Map<String, String> offre : offres)
			if (new Criteres(p.getOrDefault("requiredfields", ""), offre).evaluer() && contientTout(offre, mots))
				trouvees.add(offre);
		if (p.getOrDefault("sort", "").startsWith("date"))
			trouvees.sort(Comparator.comparing((Map<String, String> o) -> o.get("offre_19")).reversed());
		int debut = Integer.parseInt(p.getOrDefault("start", "0"));
		int nombre = Integer.parseInt(p.getOrDefault("num", "25"));
		List<String> champs = Arrays.asList(p.getOrDefault("getfields", "").split("\\."));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GSP VER=\"3.2\"><Q>" + xml(p.getOrDefault("q", "")) + "</Q>");
		xml.append("<RES SN=\"").append(debut + 1).append("\" EN=\"").append(Math.min(trouvees.size(), debut + nombre)).append("\">");
		xml.append("<M>").append(trouvees.size()).append("</M>");
		for (int i = debut; i < Math.min(trouvees.size(), debut + nombre); i++) {
			Map<String, String> offre = trouvees.get(i);
			xml.append("<R N=\"").append(i + 1).append("\"><U>").append(xml(offre.get("offre_151"))).append("</U>");
			for (String champ : champs)
				if (champ.length() > 0)
					xml.append("<MT N=\"").append(xml(champ)).append("\" V=\"").append(xml(offre.getOrDefault(champ, ""))).append("\"/>");
			xml.append("</R>");
		}
		return xml.append("</RES></GSP>").toString();
	}

	private static boolean contientTout(Map<String, String> offre, String[] mots) {
		String texte = normaliser(offre.get("offre_35") + " " + offre.get("offre_36"));
		for (String mot : mots)
			if (!texte.contains(mot))
				return false;
		return true;
	}

	static String normaliser(String texte) {
		return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	/**
	 * The required fields: "name:value" terms (the offer's meta equals the value), "." for and,
	 * "|" for or, and parentheses.
	 */
	static class Criteres {
		private final String texte;
		private final Map<String, String> offre;
		private int i;

		Criteres(String texte, Map<String, String> offre) {
			this.texte = texte;
			this.offre = offre;
		}

		boolean evaluer() {
			return texte.isEmpty() || ou();
		}

		private boolean ou() {
			boolean vrai = et();
			while (i < texte.length() && texte.charAt(i) == '|') {
				i++;
				vrai |= et();
			}
			return vrai;
		}

		private boolean et() {
			boolean vrai = terme();
			while (i < texte.length() && texte.charAt(i) == '.') {
				i++;
				vrai &= terme();
			}
			return vrai;
		}

		private boolean terme() {
			if (texte.charAt(i) == '(') {
				i++;
				boolean vrai = ou();
				i++;
				return vrai;
			}
			int debut = i;
			while (i < texte.length() && ".|)".indexOf(texte.charAt(i)) < 0)
				i++;
			String terme = texte.substring(debut, i);
			int deuxPoints = terme.indexOf(':');
			return terme.substring(deuxPoints + 1).equals(offre.get(terme.substring(0, deuxPoints)));
		}
	}

	// ---------------------------------------------------------------- geocoding

	private String geocodage(String adresse) {
		// A place is found only when the trimmed, upper-cased address equals a key of lieux.tsv,
		// and a result holds just formatted_address and location, whereas Google's geocoder
		// matches loosely and also returns address components, a place id and more.
		double[] position = adresse == null ? null : lieux.get(adresse.trim().toUpperCase());
		if (position == null)
			return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		return String.format(java.util.Locale.ROOT, "{\"results\":[{\"formatted_address\":\"%s\",\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}],\"status\":\"OK\"}",
				adresse.trim(), position[0], position[1]);
	}

	// ----------------------------------------------------------------

	private static String xml(String texte) {
		return texte.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
