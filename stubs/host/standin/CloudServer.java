/*
 * Each request goes through handle. It folds a doubled leading slash back into the path, runs
 * route under the server's own lock so the in-memory maps see one request at a time, and answers a
 * thrown Fail with its reply and any other runtime error with 500. route serves the region, token,
 * firmware and authorize paths itself and passes /api/vN/resource[/id] to api, which checks Basic
 * credentials for four calls and a bearer token for the rest. Sign-up takes POST account twice,
 * first without and then with the mailed code. A scan takes POST batch, one POST image per page,
 * then PUT batch with execute_type start.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the vendor's cloud REST service, which the app's SCloudRest and its AsyncTasks
 * call. Plain HTTP on 127.0.0.1 with all state in memory: accounts (registration codes,
 * provisional codes and passwords, MFA, the acceptable-use policy, mail distribution), access and
 * refresh tokens, the mobile device, registered scanners and firmware, external services and
 * their folders with their icons, image-processing and scan settings, nonces, documents with their
 * page images and their PDF, and batches whose uploaded images become a new document: the app's
 * camera uploads, and a registered scanner's sends (a batch posted with its serial number), each
 * page kept in the format it came in (JPEG, or TIFF for black and white). Codes that the real
 * service mails are printed to the log and kept for lastCode(). A new account has its default
 * settings and the services signed in, but no scanner and no documents. The region call answers
 * this server's own URL for api_url, auth_url and notify_url.
 */
public final class CloudServer {

	private static final String[] TYPES = { "document", "card", "receipt", "photo", "unclassified" };
	/** name, display name, document types, folder select. */
	private static final String[][] SERVICES = {
		{ "cloudbox", "Cloud Box", "document,card,receipt,photo", "true" },
		{ "notebook", "Note Book", "document,card,receipt", "true" },
		{ "photoalbum", "Photo Album", "photo", "false" },
		{ "expensebook", "Expense Book", "receipt", "false" },
	};
	/** id, title, path, parent id ("" is the root, path "/"). */
	private static final String[][] FOLDERS = {
		{ "f-docs", "Documents", "/Documents", "" },
		{ "f-receipts", "Receipts", "/Receipts", "" },
		{ "f-photos", "Photos", "/Photos", "" },
		{ "f-archive", "Archive", "/Documents/Archive", "f-docs" },
	};
	/** Latest firmware per scanner type. */
	private static final Map<String, String> FIRMWARE = new LinkedHashMap<>();
	static {
		FIRMWARE.put("iX500", "0E40");
		FIRMWARE.put("iX100", "0C10");
		FIRMWARE.put("iX1500", "0L20");
		FIRMWARE.put("iX1600", "0B00");
		FIRMWARE.put("iX1300", "0A20");
	}
	private static final String EU = " DE IT ES PT GB FR CH NL SE NO DK PL IE EE AT CY GR HR SK SI CZ HU FI BG BE MT LV LT RO LU LI SA AE ";
	private static final Pattern LOCALE = Pattern.compile("[A-Za-z]{2,3}([-_][A-Za-z0-9]+)*");
	private static final Pattern API = Pattern.compile("/api/v\\d+/([a-z0-9]+)(?:/([^/]+))?/?");

	private static final class Account {
		String name;
		String password;
		String locale;
		String timezone;
		String userId;
		boolean active;
		String pendingCode;
		String newName;
		String newNameCode;
		String provisionalCode;
		boolean mfa;
		String mfaCode;
		boolean agreedV3 = true;
		boolean agreedAccount = true;
		boolean useCloud;
		boolean settingIx500;
		boolean mailDistribution;
		String usageStart = "";
		String profileId;
		/** The mobile_uuid of the account's last password sign-in that sent one. */
		String mobileUuid = "";
		final Map<String, Object> scanSetting = new LinkedHashMap<>();
		final Map<String, Object> procSetting = new LinkedHashMap<>();
		final Map<String, Boolean> authorized = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> mobileDevices = new LinkedHashMap<>();
		final List<Map<String, Object>> scanners = new ArrayList<>();
		/** Oldest first. */
		final List<Doc> docs = new ArrayList<>();
		final Map<String, List<Page>> batches = new LinkedHashMap<>();
		/** The scanner that posted each batch; camera batches have none. */
		final Map<String, Map<String, Object>> batchScanners = new HashMap<>();
	}

	private static final class Doc {
		final Map<String, Object> f = new LinkedHashMap<>();
		final List<Image> pages = new ArrayList<>();
	}

	private static final class Image {
		String id;
		String type;
		byte[] data;
		String filename;
		String scanDate;
		Account owner;
	}

	private static final class Page {
		long order;
		boolean back;
		String docType;
		byte[] data;
	}

	private static final class Token {
		Account account;
		String access;
		String refresh;
		String uuid;
		boolean expired;
	}

	private static final class Reply {
		int status;
		String type;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();
	}

	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final transient Reply reply;

		Fail(Reply reply) {
			super(null, null, false, false);
			this.reply = reply;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, Token> refreshTokens = new HashMap<>();
	private final Map<String, String> mail = new HashMap<>();
	private final Map<String, Image> images = new HashMap<>();
	private final Map<String, Account> nonces = new HashMap<>();
	private long seq;

	private CloudServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "cloud-standin");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
	public static CloudServer start(int port) throws IOException {
		CloudServer server = new CloudServer(port);
		server.http.start();
		server.log("listening at " + server.url());
		return server;
	}

	/** The value for the app's scloud_server_url, e.g. http://127.0.0.1:PORT/. */
	public String url() {
		return base + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the stand-in on the port given as the first argument (default 18765) until killed. */
	public static void main(String[] args) throws IOException {
		CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
		System.out.println(server.url());
	}

	// ---- for tests ----

	/** The last code mailed to the address (registration, address change, password, MFA). */
	public synchronized String lastCode(String address) {
		return mail.get(key(address));
	}

	/** From now on a password login of the account also needs a mailed MFA code. */
	public synchronized void requireMfa(String account) {
		Account acc = accounts.get(key(account));
		if (acc != null) {
			acc.mfa = true;
		}
	}

	/** Every access token of the account now answers "expired"; its refresh tokens stay valid. */
	public synchronized void expireAccessTokens(String account) {
		for (Token t : tokens.values()) {
			if (t.account.name.equalsIgnoreCase(account)) {
				t.expired = true;
			}
		}
	}

	/** Sets both acceptable-use agreements of the account. */
	public synchronized void setPolicyAgreed(String account, boolean agreed) {
		Account acc = accounts.get(key(account));
		if (acc != null) {
			acc.agreedV3 = agreed;
			acc.agreedAccount = agreed;
		}
	}

	/** The account as GET account answers it; null if unknown. */
	public synchronized Map<String, Object> account(String account) {
		Account acc = accounts.get(key(account));
		return acc == null ? null : accountJson(acc);
	}

	/** The account's documents, newest first, as GET document answers them. */
	public synchronized List<Map<String, Object>> documents(String account) {
		List<Map<String, Object>> list = new ArrayList<>();
		Account acc = accounts.get(key(account));
		if (acc != null) {
			for (int i = acc.docs.size() - 1; i >= 0; i--) {
				list.add(docJson(acc.docs.get(i)));
			}
		}
		return list;
	}

	/** Sets a field of a stored document, e.g. status "release_error", as GET document answers it. */
	public synchronized void setDocumentField(String account, String documentId, String field, Object value) {
		doc(accounts.get(key(account)), documentId).f.put(field, value);
	}

	/** Sets one image-processing setting: a top-level key when type is null, else one of that document type's. */
	public synchronized void setProcessingSetting(String account, String type, String key, Object value) {
		Account acc = accounts.get(key(account));
		(type == null ? acc.procSetting : typeSetting(acc, type)).put(key, value);
	}

	/** Drops every document of the account, as a deletion from another device would. */
	public synchronized void clearDocuments(String account) {
		Account acc = accounts.get(key(account));
		for (Doc d : acc.docs) {
			for (Image im : d.pages) {
				images.remove(im.id);
			}
		}
		acc.docs.clear();
	}

	/** The bytes of a stored page image; null if unknown. */
	public synchronized byte[] image(String imageId) {
		Image im = images.get(imageId);
		return im == null ? null : im.data.clone();
	}

	/** The account's registered scanners. */
	public synchronized List<Map<String, Object>> devices(String account) {
		Account acc = accounts.get(key(account));
		List<Map<String, Object>> list = new ArrayList<>();
		if (acc != null) {
			for (Map<String, Object> s : acc.scanners) {
				list.add(new LinkedHashMap<>(s));
			}
		}
		return list;
	}

	/** The mobile device last registered for the account, as the app posted it; null if none. */
	public synchronized Map<String, Object> mobileDevice(String account) {
		Account acc = accounts.get(key(account));
		Map<String, Object> last = null;
		if (acc != null) {
			for (Map<String, Object> d : acc.mobileDevices.values()) {
				last = d;
			}
		}
		return last == null ? null : new LinkedHashMap<>(last);
	}

	/** The image-processing settings as GET imageprocessingsetting answers them. */
	public synchronized Map<String, Object> imageProcessingSetting(String account) {
		Account acc = accounts.get(key(account));
		return acc == null ? null : procJson(acc);
	}

	/** The scan settings as GET scansetting answers them. */
	public synchronized Map<String, Object> scanSetting(String account) {
		Account acc = accounts.get(key(account));
		return acc == null ? null : new LinkedHashMap<>(acc.scanSetting);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		if (uri.getScheme() == null && uri.getRawAuthority() != null) {
			// "//api/..." (a server URL ending in "/") parses as an authority
			path = "/" + uri.getRawAuthority() + path;
		}
		path = path.replaceAll("/+", "/");
		Map<String, String> query = CloudJson.form(uri.getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		Reply r;
		try {
			synchronized (this) {
				r = route(ex, method, path, query, body);
			}
		} catch (Fail f) {
			r = f.reply;
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = status(500);
		}
		log(method + " " + path + " -> " + r.status);
		for (Map.Entry<String, String> h : r.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		if (r.type != null) {
			ex.getResponseHeaders().set("Content-Type", r.type);
		}
		byte[] b = r.body == null ? new byte[0] : r.body;
		ex.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		}
		ex.close();
	}

	private Reply route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) {
		if (path.startsWith("/api/region/") && method.equals("GET")) {
			String locale = path.substring("/api/region/".length());
			if (!LOCALE.matcher(locale).matches()) {
				return json(400, map("error", "bad_request", "error_description", "locale is invalid"));
			}
			return json(200, map("api_url", base, "auth_url", base, "notify_url", base));
		}
		if (path.equals("/api/oauth2/token") && method.equals("POST")) {
			basic(ex);
			return token(CloudJson.form(text(body)));
		}
		Matcher m = API.matcher(path);
		if (m.matches()) {
			return api(ex, method, m.group(1), m.group(2), query, body);
		}
		if (path.startsWith("/firmware/")) {
			return firmware(path.substring("/firmware/".length()));
		}
		if (path.equals("/authorize")) {
			// The nonce can be used once only. No authorization page is shown: the service is
			// marked authorized at once, and the reply redirects straight to the authorized page.
			Account acc = nonces.remove(query.getOrDefault("nonce", ""));
			String svc = query.getOrDefault("service", "");
			if (acc == null || service(svc) == null) {
				return status(400);
			}
			acc.authorized.put(svc, true);
			Reply r = status(302);
			r.headers.put("Location", base + "/authorized?service=" + svc);
			return r;
		}
		if (path.equals("/authorized") || path.startsWith("/service/")) {
			return html("<html><body><p>" + path.substring(1) + "</p></body></html>");
		}
		return status(404);
	}

	private Reply api(HttpExchange ex, String method, String res, String id, Map<String, String> query, byte[] body) {
		String text = text(body);
		// the calls that carry the client's Basic credentials instead of a token
		if (res.equals("account") && method.equals("POST")) {
			basic(ex);
			Map<String, String> form = CloudJson.form(text);
			return form.containsKey("code") ? addAccount(form) : registerAccount(form);
		}
		if (res.equals("accountnotoken") && method.equals("PUT")) {
			basic(ex);
			return provisionalPasswordNoToken(CloudJson.form(text));
		}
		if (res.equals("countryinfo") && method.equals("GET") && id != null) {
			basic(ex);
			return countryInfo(id);
		}
		if (res.equals("firminfo") && method.equals("GET")) {
			basic(ex);
			return firmInfo(query);
		}
		Token token = bearer(ex);
		Account acc = token.account;
		String call = method + " " + res + (id == null ? "" : "/id");
		switch (call) {
		case "POST notificationhub":
			// The push-hub registration is answered with an empty object, and nothing from its
			// body is kept.
			return json(200, map());
		case "GET account":
			return json(200, accountJson(acc));
		case "DELETE account":
			deleteAccount(acc);
			return json(200, map());
		case "PUT account":
			return updateAccount(acc, CloudJson.form(text));
		case "POST accountcheck":
			return CloudJson.form(text).getOrDefault("password", "").equals(acc.password) ? json(200, map()) : status(412);
		case "GET acceptableusepolicy":
			return json(200, map("result", !acc.agreedV3, "agreed_to_scansnap_account_license", acc.agreedAccount));
		case "PUT acceptableusepolicy": {
			Map<String, Object> j = object(text);
			acc.agreedV3 |= bool(j.get("agreed_to_v3license"));
			acc.agreedAccount |= bool(j.get("agreed_to_scansnap_account_license"));
			return json(200, map());
		}
		case "GET activation": {
			if (acc.scanners.isEmpty()) {
				return json(200, map("is_activate", false, "serial_no", "", "scanner_type", "", "serial_max_account", 0));
			}
			Map<String, Object> s = acc.scanners.get(0);
			// serial_max_account is a fixed 5 here and is not counted from any accounts.
			return json(200, map("is_activate", true, "serial_no", s.get("serial_no"), "scanner_type",
					s.get("scanner_type"), "serial_max_account", 5));
		}
		case "POST profiles":
			if (acc.profileId == null) {
				return status(404);
			}
			return json(200, map("profiles", list(map("prof_type", 0, "prof_id", acc.profileId))));
		case "GET document":
			return documentList(acc, query);
		case "GET document/id":
			return json(200, docJson(doc(acc, id)));
		case "PUT document/id":
			return updateDocument(acc, id, object(text));
		case "DELETE document/id":
			return deleteDocument(acc, id, bool(query.get("isPdfUnitId")));
		case "GET image":
			return imageList(acc, query);
		case "GET image/id": {
			Image im = images.get(id);
			Reply r = status(200);
			if (im != null && im.owner == acc) {
				r.type = im.type.equals("tiff") ? "image/tiff" : "image/jpeg";
				r.body = im.data;
			} else if (service(id) != null) {
				r.type = "image/png";
				r.body = CloudImages.icon(id);
			} else if (id.startsWith("pdf-") && acc.docs.stream().anyMatch(d -> id.equals(d.f.get("pdf_file_id")))) {
				r.type = "application/pdf";
				r.body = CloudImages.pdf(doc(acc, id.substring(4)).pages.stream().map(p -> p.data).collect(Collectors.toList()));
			} else {
				r = status(404);
			}
			return r;
		}
		case "POST image":
			return postImage(acc, ex.getRequestHeaders().getFirst("Content-Type"), body);
		case "POST batch": {
			String batchId = newId("batch");
			acc.batches.put(batchId, new ArrayList<>());
			String serial = text.isEmpty() ? "" : str(object(text).get("serial_no"));
			acc.scanners.stream().filter(sc -> serial.equals(sc.get("serial_no"))).findFirst()
					.ifPresent(sc -> acc.batchScanners.put(batchId, sc));
			return json(200, map("batch_id", batchId));
		}
		case "PUT batch/id":
			return putBatch(acc, id, object(text));
		case "GET externalservice":
			return serviceList(acc, query.get("type"));
		case "GET imageprocessingsetting":
			return json(200, procJson(acc));
		case "POST imageprocessingsetting":
			return setProcSetting(acc, object(text));
		case "POST hierarchyinfo":
			return hierarchy(acc, CloudJson.form(text));
		case "GET nonce": {
			String nonce = hex(16);
			nonces.put(nonce, acc);
			return json(200, map("nonce", nonce));
		}
		case "GET scansetting":
			return json(200, acc.scanSetting);
		case "POST scansetting":
			acc.scanSetting.putAll(object(text));
			return json(200, map());
		case "GET device":
			return json(200, map("devices", acc.scanners));
		case "POST device":
			return addDevice(acc, object(text));
		case "DELETE device/id":
			for (Iterator<Map<String, Object>> it = acc.scanners.iterator(); it.hasNext();) {
				if (id.equals(it.next().get("serial_no"))) {
					it.remove();
					return json(200, map());
				}
			}
			return status(404);
		case "POST mobiledevice":
			acc.mobileDevices.remove(token.uuid);
			acc.mobileDevices.put(token.uuid, object(text));
			return json(200, map());
		case "GET mobiledevice": {
			Map<String, Object> d = acc.mobileDevices.get(token.uuid);
			if (d == null) {
				return status(404);
			}
			return json(200, map("level_success", str(d.get("level_success")), "level_error", str(d.get("level_error")),
					"level_infomation", str(d.get("level_infomation")), "level_accept", str(d.get("level_accept"))));
		}
		case "DELETE mobiledevice":
			return acc.mobileDevices.remove(token.uuid) == null ? status(404) : json(200, map());
		default:
			return status(404);
		}
	}

	// ---- accounts and tokens ----

	private Reply registerAccount(Map<String, String> form) {
		String name = form.getOrDefault("username", "");
		String password = form.getOrDefault("password", "");
		if (!name.contains("@") || password.isEmpty()) {
			return status(400);
		}
		Account acc = accounts.get(key(name));
		if (acc != null && acc.active) {
			return status(409);
		}
		if (acc == null) {
			acc = new Account();
			acc.name = name;
			acc.userId = newId("user");
			accounts.put(key(name), acc);
		}
		acc.password = password;
		acc.locale = form.getOrDefault("locale", "en_US");
		acc.timezone = form.getOrDefault("timezone_id", "UTC");
		acc.pendingCode = code();
		mail(name, "registration code", acc.pendingCode);
		return status(201);
	}

	private Reply addAccount(Map<String, String> form) {
		Account acc = accounts.get(key(form.getOrDefault("username", "")));
		if (acc != null && acc.active) {
			return status(409);
		}
		if (acc == null || acc.pendingCode == null) {
			return status(410);
		}
		if (!acc.pendingCode.equals(form.get("code"))) {
			return status(400);
		}
		acc.active = true;
		acc.pendingCode = null;
		seed(acc);
		return json(200, map());
	}

	private Reply updateAccount(Account acc, Map<String, String> form) {
		String code = form.getOrDefault("code", "");
		switch (form.getOrDefault("mode", "")) {
		case "1": {
			String name = form.getOrDefault("username", "");
			if (!name.contains("@")) {
				return status(400);
			}
			if (accounts.containsKey(key(name))) {
				return status(409);
			}
			acc.newName = name;
			acc.newNameCode = code();
			mail(name, "address change code", acc.newNameCode);
			break;
		}
		case "2":
			if (acc.newNameCode == null || !form.getOrDefault("username", "").equalsIgnoreCase(acc.newName)) {
				return status(410);
			}
			if (!acc.newNameCode.equals(code)) {
				return status(400);
			}
			if (accounts.containsKey(key(acc.newName))) {
				return status(409);
			}
			accounts.remove(key(acc.name));
			acc.name = acc.newName;
			accounts.put(key(acc.name), acc);
			acc.newName = null;
			acc.newNameCode = null;
			break;
		case "3":
			acc.provisionalCode = code();
			mail(acc.name, "provisional password", acc.provisionalCode);
			break;
		case "4":
			if (acc.provisionalCode == null) {
				return status(410);
			}
			if (!acc.provisionalCode.equals(code) || form.getOrDefault("password", "").isEmpty()) {
				return status(400);
			}
			acc.password = form.get("password");
			acc.provisionalCode = null;
			break;
		case "5":
			if (!acc.password.equals(code) || form.getOrDefault("password", "").isEmpty()) {
				return status(400);
			}
			acc.password = form.get("password");
			break;
		case "6":
			acc.settingIx500 = bool(form.get("setting_ix500"));
			break;
		case "7":
			acc.useCloud = bool(form.get("use"));
			acc.timezone = form.getOrDefault("timezone_id", acc.timezone);
			if (acc.usageStart.isEmpty()) {
				acc.usageStart = date(System.currentTimeMillis());
			}
			break;
		case "9":
			acc.mailDistribution = bool(form.get("is_mail_distribution"));
			break;
		default:
			return status(400);
		}
		return json(200, map());
	}

	private Reply provisionalPasswordNoToken(Map<String, String> form) {
		Account acc = accounts.get(key(form.getOrDefault("username", "")));
		if (acc == null || !acc.active) {
			return status(400);
		}
		if (!form.containsKey("provisional_pass")) {
			acc.provisionalCode = code();
			mail(acc.name, "provisional password", acc.provisionalCode);
			return status(200);
		}
		if (acc.provisionalCode == null) {
			return status(410);
		}
		if (!acc.provisionalCode.equals(form.get("provisional_pass")) || form.getOrDefault("password", "").isEmpty()) {
			return status(400);
		}
		acc.password = form.get("password");
		acc.provisionalCode = null;
		return status(200);
	}

	private void deleteAccount(Account acc) {
		accounts.remove(key(acc.name));
		// Its tokens still answer GET account, with use_scansnapcloud false: the app reads that
		// as the account gone and signs out.
		acc.useCloud = false;
		images.values().removeIf(im -> im.owner == acc);
		nonces.values().removeIf(a -> a == acc);
	}

	private Reply token(Map<String, String> form) {
		String grant = form.getOrDefault("grant_type", "");
		if (grant.equals("password")) {
			Account acc = accounts.get(key(form.getOrDefault("username", "")));
			if (acc == null || !acc.active || !acc.password.equals(form.get("password"))) {
				return tokenError("invalid_grant", "Invalid user");
			}
			if (acc.mfa) {
				String otp = form.getOrDefault("otp", "");
				if (otp.isEmpty()) {
					acc.mfaCode = code();
					mail(acc.name, "MFA code", acc.mfaCode);
					return tokenError("mfa_code_required", "A MFA code was sent");
				}
				if (!otp.equals(acc.mfaCode)) {
					return tokenError("invalid_grant", "Invalid otp");
				}
				acc.mfaCode = null;
			}
			// A sign-in without mobile_uuid (the app's after a change of ID or password) stays the
			// same phone, whose mobile device the account keeps.
			String uuid = form.getOrDefault("mobile_uuid", "");
			acc.mobileUuid = uuid.isEmpty() ? acc.mobileUuid : uuid;
			return issue(acc, acc.mobileUuid);
		}
		if (grant.equals("refresh_token")) {
			Token old = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
			if (old == null) {
				return tokenError("invalid_grant", "The refresh token is expired");
			}
			tokens.remove(old.access);
			return issue(old.account, old.uuid);
		}
		return tokenError("unsupported_grant_type", "");
	}

	private Reply issue(Account acc, String uuid) {
		Token t = new Token();
		t.account = acc;
		t.access = hex(20);
		t.refresh = hex(20);
		t.uuid = uuid;
		tokens.put(t.access, t);
		refreshTokens.put(t.refresh, t);
		// The reply announces expires_in 3600, but no token here lapses with time. An access token
		// stops working only when expireAccessTokens marks it or a refresh replaces it, and a
		// refresh token only when it is used.
		return json(200, map("access_token", t.access, "token_type", "bearer", "expires_in", 3600,
				"refresh_token", t.refresh, "scope", "all"));
	}

	private Reply tokenError(String error, String description) {
		return json(400, map("error", error, "error_description", description));
	}

	private Token bearer(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Bearer ")) {
			throw new Fail(unauthorized("Bearer", null, null));
		}
		Token t = tokens.get(h.substring("Bearer ".length()).trim());
		if (t == null) {
			throw new Fail(unauthorized("Bearer", "invalid_token", null));
		}
		if (t.expired) {
			throw new Fail(unauthorized("Bearer", "invalid_token", "The access token is expired"));
		}
		return t;
	}

	/**
	 * Only the form of the header is checked: any Base64 id:secret pair with text on both sides of
	 * the first colon passes, and nothing is matched against a known client.
	 */
	private void basic(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		String pair = "";
		if (h != null && h.startsWith("Basic ")) {
			try {
				pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				pair = "";
			}
		}
		int colon = pair.indexOf(':');
		if (colon <= 0 || colon == pair.length() - 1) {
			throw new Fail(unauthorized("Basic", "invalid_client", null));
		}
	}

	/** The client splits the header on "," and "=", so error never comes first and values hold neither. */
	private static Reply unauthorized(String scheme, String error, String description) {
		Reply r = status(401);
		String value = scheme + " realm=\"cloud\"";
		if (error != null) {
			value += ", error=\"" + error + "\"";
		}
		if (description != null) {
			value += ", error_description=\"" + description + "\"";
		}
		r.headers.put("WWW-Authenticate", value);
		return r;
	}

	private Map<String, Object> accountJson(Account acc) {
		// ocr_used_pages is counted from the stored documents, while max_ocr_pages and
		// is_searchable_limit are fixed values.
		return map("user_name", acc.name, "locale", acc.locale, "setting_ix500", acc.settingIx500,
				"ocr_used_pages", ocrPages(acc), "max_ocr_pages", 500, "use_scansnapcloud", acc.useCloud,
				"ssc_usage_start_date", acc.usageStart, "is_mail_distribution", acc.mailDistribution,
				"user_id", acc.userId, "is_searchable_limit", true);
	}

	/** Pages of the account's documents scanned this month into searchable PDFs. */
	private static int ocrPages(Account acc) {
		String month = date(System.currentTimeMillis()).substring(0, 7);
		int pages = 0;
		for (Doc d : acc.docs) {
			if (num(d.f.get("searchable_mode")) == 1 && str(d.f.get("scan_date")).startsWith(month)) {
				pages += d.pages.size();
			}
		}
		return pages;
	}

	private Reply countryInfo(String locale) {
		if (!LOCALE.matcher(locale).matches()) {
			return status(404);
		}
		String up = locale.toUpperCase(Locale.ROOT);
		String country = up.length() >= 2 ? up.substring(up.length() - 2) : up;
		String region = "US";
		String distributor = "FCPA";
		if (country.equals("JP")) {
			region = "JP";
			distributor = "";
		} else if (EU.contains(" " + country + " ")) {
			region = "EU";
			distributor = "";
		} else if (country.equals("AU") || country.equals("NZ")) {
			distributor = "FAL";
		} else if (" ID SG MY PH TH ".contains(" " + country + " ")) {
			distributor = "PAPL";
		}
		return json(200, map("region", region, "settings_for_country", country.equals("CA") ? 1 : 0,
				"distributor", distributor));
	}

	// ---- scanners and firmware ----

	private Reply firmInfo(Map<String, String> query) {
		String type = query.getOrDefault("scanner_type", "");
		String latest = FIRMWARE.get(type);
		if (latest == null || query.getOrDefault("current_version", "").isEmpty()) {
			return status(404);
		}
		boolean newer = query.get("current_version").compareToIgnoreCase(latest) < 0;
		String file = base + "/firmware/" + type + "/" + latest;
		// target_app is always "0", and the two URLs point at this server's own /firmware/ path,
		// whose pages firmware() builds.
		return json(200, map("download_url", newer ? file + ".bin" : "", "summary_url", newer ? file + ".html" : "",
				"target_app", "0", "latest_version", latest));
	}

	/** A scanner registers itself to the token's account; one of the same serial number is replaced. */
	private Reply addDevice(Account acc, Map<String, Object> j) {
		String serial = str(j.get("serial_no"));
		String type = str(j.get("scanner_type"));
		if (serial.isEmpty() || !FIRMWARE.containsKey(type)) {
			return status(400);
		}
		acc.scanners.removeIf(s -> serial.equals(s.get("serial_no")));
		// The counters, battery and language fields are fixed values, not read from the posted
		// body; only the serial number, type, name, MAC address and firmware version come from it.
		acc.scanners.add(map("serial_no", serial, "scanner_type", type, "scanner_name", str(j.get("scanner_name")),
				"scanner_mac", str(j.get("scanner_mac")), "scanner_upd_date", date(System.currentTimeMillis()),
				"firm_version", str(j.get("firm_version")), "latest_firm_version", FIRMWARE.get(type), "battery_quantity", 0,
				"scanning_number", 0, "pickroller_counter", 0, "brakeroller_counter", 0, "lot6_setting", 0,
				"battery_setting", 0, "destination_info", 1, "language", 1033, "firm_category", 0));
		return json(200, map());
	}

	private Reply firmware(String rest) {
		String[] p = rest.split("/");
		if (p.length != 2 || !p[1].startsWith(FIRMWARE.getOrDefault(p[0], "-") + ".")) {
			return status(404);
		}
		if (p[1].endsWith(".html")) {
			return html("<html><body><h1>" + p[0] + " firmware " + FIRMWARE.get(p[0]) + "</h1></body></html>");
		}
		if (!p[1].endsWith(".bin")) {
			return status(404);
		}
		// The .bin body is a short text header padded to 4096 bytes with filler computed from the
		// index and the type name, not a firmware image.
		byte[] head = ("FIRMWARE " + p[0] + " " + FIRMWARE.get(p[0]) + "\n").getBytes(StandardCharsets.US_ASCII);
		byte[] data = Arrays.copyOf(head, 4096);
		for (int i = head.length; i < data.length; i++) {
			data[i] = (byte) (i * 31 + p[0].hashCode());
		}
		Reply r = status(200);
		r.type = "application/octet-stream";
		r.body = data;
		return r;
	}

	// ---- services, folders and settings ----

	private static String[] service(String name) {
		for (String[] s : SERVICES) {
			if (s[0].equals(name)) {
				return s;
			}
		}
		return null;
	}

	private Reply serviceList(Account acc, String type) {
		List<Object> list = new ArrayList<>();
		for (String[] s : SERVICES) {
			List<String> types = Arrays.asList(s[2].split(","));
			if (type != null && !(type.equals("multi") ? types.size() > 1 : types.contains(type))) {
				continue;
			}
			int mask = 0;
			for (String t : types) {
				mask |= 1 << Arrays.asList(TYPES).indexOf(t);
			}
			Map<String, Object> j = map("name", s[0], "display_service_name", s[1], "type", s[2],
					"authorized", acc.authorized.getOrDefault(s[0], false),
					"authorize_uri", base + "/authorize?service=" + s[0], "service_uri", base + "/service/" + s[0],
					"service_icon_id", s[0], "sync", false, "service_url_scheme", "",
					"authorized_redirect_uri", base + "/authorized?service=" + s[0]);
			j.putAll(map("enable_folder_select", s[3], "enable_file_rename", "true", "external_service_type", 0,
					"for_business", false, "configurable_doctype", mask | (types.size() > 1 ? 0x10 : 0), "e_doc_service", false,
					"file_format_changeable", !s[2].equals("photo"), "pdf_file_splittable", true, "pdf_split_mode", 0,
					"searchable_pdf_service", true, "for_admin", false, "allow_only_browsers", false,
					"enable_file_edit", 1));
			list.add(j);
		}
		return json(200, map("external_services", list));
	}

	private Reply hierarchy(Account acc, Map<String, String> form) {
		String svc = form.getOrDefault("external_service", "");
		if (service(svc) == null || !acc.authorized.getOrDefault(svc, false)) {
			return status(406);
		}
		// Every service answers the same fixed folder tree from FOLDERS.
		String id = form.getOrDefault("folder_id", "");
		String path = form.getOrDefault("external_folder_path", "");
		String[] folder = null;
		for (String[] f : FOLDERS) {
			if (id.isEmpty() ? f[2].equals(path) : f[0].equals(id)) {
				folder = f;
			}
		}
		if (folder == null && !(id.isEmpty() && (path.isEmpty() || path.equals("/")))) {
			return status(410);
		}
		String self = folder == null ? "" : folder[0];
		List<Object> children = new ArrayList<>();
		String parentPath = folder == null ? "" : "/";
		for (String[] f : FOLDERS) {
			if (f[3].equals(self)) {
				children.add(map("child_id", f[0], "child_title", f[1], "child_path", f[2]));
			}
			if (folder != null && f[0].equals(folder[3])) {
				parentPath = f[2];
			}
		}
		// parent_* name the folder above the one asked for ("" and "" above the root)
		return json(200, map("parent_id", folder == null ? "" : folder[3], "parent_path", parentPath,
				"external_service", svc, "category", children));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> typeSetting(Account acc, String type) {
		Object o = acc.procSetting.get(type);
		return o instanceof Map ? (Map<String, Object>) o : map();
	}

	private Map<String, Object> procJson(Account acc) {
		Map<String, Object> j = new LinkedHashMap<>(acc.procSetting);
		for (String type : TYPES) {
			Map<String, Object> t = new LinkedHashMap<>(typeSetting(acc, type));
			String[] s = service(str(t.get("external_service")));
			t.put("display_service_name", s == null ? "" : s[1]);
			j.put(type, t);
		}
		return j;
	}

	@SuppressWarnings("unchecked")
	private Reply setProcSetting(Account acc, Map<String, Object> body) {
		for (String type : TYPES) {
			Object t = body.get(type);
			if (t != null) {
				String svc = t instanceof Map ? str(((Map<String, Object>) t).get("external_service")) : "";
				if (!svc.equals("none") && service(svc) == null) {
					return status(400);
				}
			}
		}
		acc.procSetting.putAll(body);
		if (acc.profileId == null) {
			acc.profileId = newId("prof");
		}
		return json(200, map());
	}

	// ---- documents, images and batches ----

	private Doc doc(Account acc, String id) {
		for (Doc d : acc.docs) {
			if (d.f.get("document_id").equals(id)) {
				return d;
			}
		}
		throw new Fail(status(404));
	}

	/** The documents a call names: the one document, or every document of a PDF unit. */
	private List<Doc> targets(Account acc, String id, boolean unit) {
		if (!unit) {
			return new ArrayList<>(List.of(doc(acc, id)));
		}
		List<Doc> list = new ArrayList<>();
		for (Doc d : acc.docs) {
			if (d.f.get("pdf_unit_id").equals(id)) {
				list.add(d);
			}
		}
		if (list.isEmpty()) {
			throw new Fail(status(404));
		}
		return list;
	}

	private Map<String, Object> docJson(Doc d) {
		Map<String, Object> j = new LinkedHashMap<>(d.f);
		int size = 0;
		for (Image im : d.pages) {
			size += im.data.length;
		}
		j.put("image_id", d.pages.isEmpty() ? "" : d.pages.get(0).id);
		j.put("image_count", d.pages.size());
		j.put("processed_page_count", d.pages.size());
		j.put("file_size", size);
		return j;
	}

	private Reply documentList(Account acc, Map<String, String> q) {
		List<Doc> list = new ArrayList<>();
		for (int i = acc.docs.size() - 1; i >= 0; i--) {
			Doc d = acc.docs.get(i);
			if (matches(d, q, "document_id") && matches(d, q, "pdf_unit_id") && matches(d, q, "document_type")
					&& matches(d, q, "status")) {
				list.add(d);
			}
		}
		int count = num(q.get("count")) > 0 ? (int) num(q.get("count")) : 50;
		int from = 0;
		int to = list.size();
		String start = q.get("start_id");
		if (start != null) {
			int at = list.indexOf(doc(acc, start));
			if (at < 0) {
				return status(404);
			}
			if ("newer".equals(q.get("direction"))) {
				to = at;
				from = Math.max(0, at - count);
			} else {
				from = at + 1;
			}
		}
		List<Object> out = new ArrayList<>();
		for (int i = from; i < to && out.size() < count; i++) {
			out.add(docJson(list.get(i)));
		}
		return json(200, map("documents", out));
	}

	private static boolean matches(Doc d, Map<String, String> q, String key) {
		return !q.containsKey(key) || q.get(key).equals(d.f.get(key));
	}

	private Reply updateDocument(Account acc, String id, Map<String, Object> j) {
		List<Doc> docs = targets(acc, id, bool(j.get("isPdfUnitId")));
		String type = str(j.get("document_type"));
		if (!Arrays.asList(TYPES).contains(type)) {
			return status(400);
		}
		if (bool(j.get("isEdit"))) {
			String updated = str(j.get("update_date"));
			if (!updated.isEmpty() && !updated.equals(docs.get(0).f.get("update_date"))) {
				return status(412);
			}
			Object edits = j.get("edit_info");
			if (edits instanceof List && !editPages(acc, docs, (List<?>) edits)) {
				return status(400);
			}
		}
		String now = date(System.currentTimeMillis());
		// an update that neither renames nor edits sends the document again
		boolean resend = !j.containsKey("title") && !j.containsKey("filename") && !bool(j.get("isEdit"));
		for (Doc d : docs) {
			boolean send = resend || !type.equals(d.f.get("document_type"));
			d.f.put("document_type", type);
			for (String k : new String[] { "title", "extracted_date", "filename" }) {
				if (j.containsKey(k)) {
					d.f.put(k, str(j.get(k)));
				}
			}
			if (send) {
				release(acc, d);
			}
			d.f.put("update_date", now);
		}
		acc.docs.removeIf(d -> d.pages.isEmpty());
		return json(200, map());
	}

	/** Page numbers run from 1 over the pages of all named documents; rotation is clockwise. */
	private boolean editPages(Account acc, List<Doc> docs, List<?> edits) {
		List<Image> pages = new ArrayList<>();
		for (Doc d : docs) {
			pages.addAll(d.pages);
		}
		Map<Image, byte[]> rotated = new HashMap<>();
		List<Image> deleted = new ArrayList<>();
		for (Object o : edits) {
			if (!(o instanceof Map)) {
				return false;
			}
			Map<?, ?> e = (Map<?, ?>) o;
			int page = (int) num(e.get("page_num"));
			if (page < 1 || page > pages.size()) {
				return false;
			}
			Image im = pages.get(page - 1);
			if (bool(e.get("delete"))) {
				deleted.add(im);
				continue;
			}
			int degrees = (int) (((num(e.get("rotation")) % 360) + 360) % 360);
			if (degrees % 90 != 0) {
				return false;
			}
			if (degrees != 0) {
				byte[] data = CloudImages.rotate(im.data, im.type, degrees);
				if (data == null) {
					return false;
				}
				rotated.put(im, data);
			}
		}
		for (Doc d : docs) {
			for (int i = 0; i < d.pages.size(); i++) {
				Image im = d.pages.get(i);
				if (deleted.contains(im)) {
					images.remove(im.id);
					d.pages.remove(i--);
				} else if (rotated.containsKey(im)) {
					// a new id, so that caches keyed by the image id fetch the turned page
					images.remove(im.id);
					Image turned = image(acc, im.type, rotated.get(im), im.filename, im.scanDate);
					d.pages.set(i, turned);
				}
			}
		}
		return true;
	}

	private Reply deleteDocument(Account acc, String id, boolean unit) {
		for (Doc d : targets(acc, id, unit)) {
			for (Image im : d.pages) {
				images.remove(im.id);
			}
			acc.docs.remove(d);
		}
		return json(200, map());
	}

	private Reply imageList(Account acc, Map<String, String> q) {
		boolean unit = q.containsKey("pdf_unit_id");
		String id = unit ? q.get("pdf_unit_id") : q.get("document_id");
		if (id == null) {
			return status(400);
		}
		List<Object> list = new ArrayList<>();
		for (Doc d : targets(acc, id, unit)) {
			String format = str(typeSetting(acc, str(d.f.get("document_type"))).get("file_format"));
			for (Image im : d.pages) {
				list.add(map("image_id", im.id, "title", d.f.get("title"), "extracted_date", d.f.get("extracted_date"),
						"filename", im.filename, "file_type", im.type, "scan_date", im.scanDate,
						"external_file_path", "", "external_filename", "", "file_format",
						format.isEmpty() ? "pdf" : format, "file_size", im.data.length));
			}
		}
		return json(200, map("images", list));
	}

	private Reply postImage(Account acc, String contentType, byte[] body) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return status(400);
		}
		Map<String, byte[]> parts = CloudJson.multipart(body, contentType.substring(b + "boundary=".length()).trim());
		Map<String, Object> param = parts.containsKey("parameter")
				? CloudJson.readObject(new String(parts.get("parameter"), StandardCharsets.UTF_8)) : null;
		byte[] data = parts.get("image");
		if (param == null || data == null || data.length == 0) {
			return status(400);
		}
		List<Page> batch = acc.batches.get(str(param.get("batch_id")));
		if (batch == null) {
			return status(400);
		}
		Page p = new Page();
		p.order = num(param.get("request_order"));
		p.back = "back".equals(param.get("face"));
		p.docType = str(param.get("document_type"));
		p.data = data;
		batch.add(p);
		return json(200, map());
	}

	private Reply putBatch(Account acc, String id, Map<String, Object> j) {
		List<Page> batch = acc.batches.get(id);
		if (batch == null) {
			return status(404);
		}
		long total = num(j.get("total_number_of_pages"));
		if (!"start".equals(j.get("execute_type")) || batch.isEmpty() || (total > 0 && total != batch.size())) {
			return status(400);
		}
		acc.batches.remove(id);
		batch.sort((x, y) -> x.order != y.order ? Long.compare(x.order, y.order) : Boolean.compare(x.back, y.back));
		String type = "document";
		for (Page p : batch) {
			if (Arrays.asList(TYPES).contains(p.docType)) {
				type = p.docType;
				break;
			}
		}
		long now = System.currentTimeMillis();
		SimpleDateFormat title = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		title.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, Object> scanner = acc.batchScanners.remove(id);
		Doc d = newDoc(acc, type, "Scan " + title.format(new Date(now)), now, scanner == null ? "" : str(scanner.get("scanner_type")));
		for (Page p : batch) {
			// TIFF starts "II" or "MM"; everything else is taken as JPEG
			boolean tiff = p.data.length > 1 && (p.data[0] == 'I' || p.data[0] == 'M') && p.data[1] == p.data[0];
			d.pages.add(image(acc, tiff ? "tiff" : "jpeg", p.data, "page" + (d.pages.size() + 1) + (tiff ? ".tif" : ".jpg"), date(now)));
		}
		log("batch " + id + " became document " + d.f.get("document_id") + " with " + d.pages.size() + " pages");
		return json(200, map());
	}

	/** A new document from a scanner of the type, or from the camera where the type is "". */
	private Doc newDoc(Account acc, String type, String title, long scanned, String scannerType) {
		Doc d = new Doc();
		d.f.putAll(map("document_id", newId("doc"), "document_type", type, "title", title, "title_candidate1", "",
				"title_candidate2", "", "title_candidate3", "", "extracted_date", date(scanned),
				"release_external_service", "", "display_service_name", "", "release_date", "",
				"scan_date", date(scanned), "status", "complete", "errorCode", "", "deleted", false));
		d.f.putAll(map("message", "", "pdf_file_id", "", "filename", title.replaceAll("[^A-Za-z0-9]+", "_"),
				"e_document_mode", false, "pdf_unit_id", "", "searchable_mode", 0, "prof_id", "",
				"update_date", date(scanned), "camera_mode", scannerType.isEmpty(), "scanner_type", scannerType));
		release(acc, d);
		acc.docs.add(d);
		return d;
	}

	/** Sends the document to the service that the settings name for its type. */
	private void release(Account acc, Doc d) {
		// Nothing is sent anywhere: the release only records the service, release date, PDF id and
		// modes on the document, and status is always set to complete with no error.
		Map<String, Object> s = typeSetting(acc, str(d.f.get("document_type")));
		String[] svc = service(str(s.get("external_service")));
		boolean pdf = !"jpeg".equals(s.get("file_format"));
		d.f.put("status", "complete");
		d.f.put("errorCode", "");
		d.f.put("release_external_service", svc == null ? "" : svc[0]);
		d.f.put("display_service_name", svc == null ? "" : svc[1]);
		d.f.put("release_date", svc == null ? "" : date(System.currentTimeMillis()));
		d.f.put("pdf_file_id", pdf ? "pdf-" + d.f.get("document_id") : "");
		// searchable_mode follows the settings, but CloudImages.pdf builds the PDF with no text
		// layer, so no page is ever made searchable.
		d.f.put("searchable_mode", pdf && bool(s.get("pdf_searchable")) ? 1 : 0);
		d.f.put("e_document_mode", bool(s.get("e_document_mode")));
		d.f.put("prof_id", acc.profileId == null ? "" : acc.profileId);
	}

	private Image image(Account acc, String type, byte[] data, String filename, String scanDate) {
		Image im = new Image();
		im.id = newId("img");
		im.type = type;
		im.data = data;
		im.filename = filename;
		im.scanDate = scanDate;
		im.owner = acc;
		images.put(im.id, im);
		return im;
	}

	/** What a new account starts with. */
	private void seed(Account acc) {
		for (String[] s : SERVICES) {
			acc.authorized.put(s[0], true);
		}
		acc.procSetting.putAll(map("use_default", true, "filename_rules", "0", "filename_date_format", "0",
				"filename_date_option", false, "filename_fixed", "", "filename_datetype", "0", "feed", "normal",
				"is_release_hold", false, "remove_streak", false, "classification_type", 0));
		for (String type : TYPES) {
			Map<String, Object> t = map("file_format", type.equals("photo") ? "jpeg" : "pdf", "pdf_file_split", "0",
					"resolution", "auto", "color_mode", "auto", "paper_handling", "both", "quality", "middle",
					"blank_page", true, "auto_rotation", true, "external_service", "none",
					"sync_external_service", "none", "ocr_lang", "0", "folder_id", "", "folder_path", "");
			t.putAll(map("folder_title", "", "external_service_type", 0, "external_service_authenticated", 0,
					"e_document_mode", false, "for_business_mode", false, "pdf_searchable", true,
					"pdf_search_mode", "p_1", "pdf_search_lang", "0", "filename_rules", "0",
					"filename_date_format", "0", "filename_date_option", false, "filename_fixed", "",
					"filename_datetype", "0", "filename_extract_rule", "", "transfer_file_type", "0",
					"ocr_country", 0, "redeye_correction", false, "fading_correction", false,
					"automation_correction", false));
			acc.procSetting.put(type, t);
		}
		acc.scanSetting.putAll(map("window_id", "0x00", "compression_type", "0x81", "x_resolution", "0x0000",
				"y_resolution", "0x0000", "paper_handling", "0x03", "over_scan", "0x01", "auto_length", "0x01",
				"auto_size", "0x01", "width", "0x000028D0", "length", "0x000045A4", "jpeg_quality", "0x0F",
				"mode_select_params", "0x30"));
	}

	// ---- small helpers ----

	private static String key(String name) {
		return name == null ? "" : name.toLowerCase(Locale.ROOT);
	}

	private void mail(String address, String what, String code) {
		mail.put(key(address), code);
		log("mail to " + address + ": " + what + " " + code);
	}

	private void log(String line) {
		System.out.println("[cloud " + base.substring(base.lastIndexOf(':') + 1) + "] " + line);
	}

	private String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private String newId(String prefix) {
		return prefix + (++seq) + hex(3);
	}

	/** ISO 8601 in UTC, the form the app's MyDateUtils parses, e.g. 2016-06-07T11:22:33+0000. */
	private static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	private static String text(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	private static Map<String, Object> object(String text) {
		Map<String, Object> m = CloudJson.readObject(text);
		if (m == null) {
			throw new Fail(status(400));
		}
		return m;
	}

	private static boolean bool(Object o) {
		return o instanceof Boolean ? (Boolean) o : "true".equalsIgnoreCase(str(o));
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static long num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return Long.parseLong(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static Reply status(int status) {
		Reply r = new Reply();
		r.status = status;
		return r;
	}

	private static Reply json(int status, Object body) {
		Reply r = status(status);
		r.type = "application/json; charset=UTF-8";
		r.body = CloudJson.write(body).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static Reply html(String page) {
		Reply r = status(200);
		r.type = "text/html; charset=UTF-8";
		r.body = page.getBytes(StandardCharsets.UTF_8);
		return r;
	}
}
