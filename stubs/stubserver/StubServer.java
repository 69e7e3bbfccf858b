package stubserver;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;

import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's AMF server and for Amazon S3, which can't be had here: one small HTTP
 * server on 127.0.0.1.
 * <ul>
 * <li>POST /messagebroker/amf answers AMF remoting calls ("service.method") from the state;</li>
 * <li>GET /&lt;bucket&gt;/&lt;key&gt; serves S3 objects (path-style) from &lt;data folder&gt;/s3; PUT stores
 * one in memory and answers with its ETag, as S3 does;</li>
 * <li>GET /files/&lt;path&gt; serves plain web files from &lt;data folder&gt;/files.</li>
 * </ul>
 * The state is seeded from a JSON file (top-level arrays of records, "{base}" in a string standing
 * for this server's address), kept in memory and changed by the calls that change things.
 */
public class StubServer {

	public static final String AMF_PATH = "/messagebroker/amf";

	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2})?");

	/** A call's handler: the call's arguments in, the reply out. */
	public interface Service {
		Object call(Object[] args) throws Exception;
	}

	/** A fault the app is meant to read: its message goes back as the fault string. */
	public static class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		public Fault(String message) {
			super(message);
		}
	}

	private final Server http;
	private final ServerConnector connector;
	private final File dataFile;
	private final File folder;
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final Map<String, List<Map<String, Object>>> state = new HashMap<String, List<Map<String, Object>>>();
	private final List<String> calls = new ArrayList<String>();
	/** Objects stored with PUT, kept in memory beside the files of the data folder. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public StubServer(File dataFile, int port) throws IOException {
		http = new Server();
		connector = new ServerConnector(http);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		// bound now, so that the data's {base} knows the port
		connector.open();
		http.addConnector(connector);
		this.dataFile = dataFile;
		folder = dataFile.getAbsoluteFile().getParentFile();
		load();
		CoreServices.register(this);
		ScheduleServices.register(this);
		SurveyServices.register(this);
		NameOnListServices.register(this);
		SportServices.register(this);
		ContentServices.register(this);
		AdvertiseServices.register(this);
		MapSpeakerExhibitorServices.register(this);
		ShoppingServices.register(this);
		FormServices.register(this);
		AccountServices.register(this);
		QRCodeServices.register(this);
		ComponentServices.register(this);
		http.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				serve(request, response, callback);
				return true;
			}
		});
	}

	/** (Re)seeds the state from the data file. */
	public synchronized void load() throws IOException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", getBase());
		try {
			JSONObject json = new JSONObject(text);
			for (List<Map<String, Object>> table : state.values()) {
				table.clear();
			}
			for (Iterator<?> keys = json.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				table(key).addAll((List<Map<String, Object>>) fromJson(json.get(key)));
			}
		} catch (Exception e) {
			throw new IOException("Bad data file " + dataFile, e);
		}
		calls.clear();
		uploads.clear();
	}

	public static StubServer start(File dataFile, int port) throws Exception {
		StubServer server = new StubServer(dataFile, port);
		server.http.start();
		return server;
	}

	public void stop() throws Exception {
		http.stop();
	}

	public int getPort() {
		return connector.getLocalPort();
	}

	/** http://127.0.0.1:&lt;port&gt; */
	public String getBase() {
		return "http://127.0.0.1:" + getPort();
	}

	public String getAmfEndpoint() {
		return getBase() + AMF_PATH;
	}

	public void register(String name, Service service) {
		services.put(name, service);
	}

	/** The records of one kind ("devices", "contents" ...), made empty when the data has none. */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> table = state.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, Object>>();
			state.put(name, table);
		}
		return table;
	}

	/** The names of the calls answered so far, in order. */
	public synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(new File(args.length > 0 ? args[0] : "stubs/data/data.json"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Server replacement at " + server.getBase());
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(Request request, Response response, Callback callback) throws Exception {
		String path = request.getHttpURI().getDecodedPath();
		String method = request.getMethod();
		if ("POST".equals(method) && AMF_PATH.equals(path)) {
			byte[] reply = amf(Content.Source.asInputStream(request));
			response.getHeaders().put("Content-Type", "application/x-amf");
			send(response, callback, 200, reply);
			return;
		}
		File file = path.startsWith("/files/") ? new File(folder, "files" + path.substring(6)) : new File(folder, "s3" + path);
		if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			send(response, callback, 403, new byte[0]);
		} else if ("PUT".equals(method)) {
			byte[] data = readAll(Content.Source.asInputStream(request));
			if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(request.getHeaders().get("x-amz-content-sha256"))) {
				data = unchunk(data);
			}
			synchronized (this) {
				uploads.put(path, data);
			}
			// as S3 answers: the hex MD5 of the object, quoted, which the S3 client checks
			response.getHeaders().put("ETag", String.format("\"%032x\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
			send(response, callback, 200, new byte[0]);
		} else if (upload(path) != null || file.isFile()) {
			// (a HEAD request gets the headers only)
			send(response, callback, 200, upload(path) != null ? upload(path) : Files.readAllBytes(file.toPath()));
		} else {
			send(response, callback, 404, "<Error><Code>NoSuchKey</Code><Message>Not found</Message></Error>".getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	private static void send(Response response, Callback callback, int status, byte[] body) {
		response.setStatus(status);
		response.write(true, ByteBuffer.wrap(body), callback);
	}

	/** The object sent in an aws-chunked body: chunks of "&lt;hex size&gt;;chunk-signature=...\r\n&lt;bytes&gt;\r\n", the last of size 0. */
	private static byte[] unchunk(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int at = 0;;) {
			int end = at;
			while (body[end] != '\r') {
				end++;
			}
			int size = Integer.parseInt(new String(body, at, end - at, StandardCharsets.ISO_8859_1).split(";")[0], 16);
			if (size == 0) {
				return out.toByteArray();
			}
			out.write(body, end + 2, size);
			at = end + 2 + size + 2;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- AMF

	private byte[] amf(InputStream in) throws IOException {
		SerializationContext context = new SerializationContext();
		context.instantiateTypes = false;
		context.createASObjectForMissingType = true;
		context.legacyCollection = true;
		context.legacyMap = true;
		SerializationContext.setSerializationContext(context);
		ActionMessage request = new ActionMessage();
		AmfMessageDeserializer deserializer = new AmfMessageDeserializer();
		deserializer.initialize(context, in, null);
		try {
			deserializer.readMessage(request, new ActionContext());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		ActionMessage response = new ActionMessage(request.getVersion());
		for (Object item : request.getBodies()) {
			MessageBody body = (MessageBody) item;
			Object data = body.getData();
			Object[] args = data instanceof Object[] ? (Object[]) data
					: data instanceof Collection ? ((Collection<?>) data).toArray() : new Object[] { data };
			try {
				response.addBody(new MessageBody(body.getResponseURI() + "/onResult", null, dispatch(body.getTargetURI(), args)));
			} catch (Exception e) {
				ASObject fault = new ASObject();
				fault.put("faultCode", e instanceof Fault ? "Server.Processing" : e.getClass().getName());
				fault.put("faultString", e.getMessage());
				fault.put("message", e.getMessage());
				response.addBody(new MessageBody(body.getResponseURI() + "/onStatus", null, fault));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AmfMessageSerializer serializer = new AmfMessageSerializer();
		serializer.setVersion(request.getVersion());
		serializer.initialize(context, out, null);
		serializer.writeMessage(response);
		return out.toByteArray();
	}

	private synchronized Object dispatch(String name, Object[] args) throws Exception {
		Service service = services.get(name);
		if (service == null) {
			throw new Fault("No such service: " + name);
		}
		calls.add(name);
		return service.call(args);
	}

	// ---------------------------------------------------------------- values

	private static Object fromJson(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<?> keys = json.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				map.put(key, fromJson(json.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray json = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < json.length(); i++) {
				list.add(fromJson(json.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * A record as the app's AMF reads it: an object of the given class name (keys starting with "_"
	 * stay on the server), whole numbers as Long (AMF doubles), "yyyy-MM-ddTHH:mm" strings as dates.
	 */
	public static ASObject typed(String type, Map<String, Object> record) {
		ASObject object = new ASObject(type);
		for (Map.Entry<String, Object> entry : record.entrySet()) {
			if (!entry.getKey().startsWith("_")) {
				object.put(entry.getKey(), out(entry.getValue()));
			}
		}
		return object;
	}

	public static ArrayList<ASObject> typedList(String type, List<Map<String, Object>> records) {
		ArrayList<ASObject> list = new ArrayList<ASObject>();
		for (Map<String, Object> record : records) {
			list.add(typed(type, record));
		}
		return list;
	}

	private static Object out(Object value) {
		if (value instanceof Integer || value instanceof Long || value instanceof Short) {
			return Long.valueOf(((Number) value).longValue());
		}
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof String && DATE.matcher((String) value).matches()) {
			return date((String) value);
		}
		if (value instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) value;
			return typed((String) map.get("_type"), map);
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(out(item));
			}
			return list;
		}
		return value;
	}

	public static Date date(String text) {
		try {
			return new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	/** A call's argument (an AMF object) as a plain map. */
	public static Map<String, Object> map(Object argument) {
		return argument instanceof Map ? (Map<String, Object>) argument : new HashMap<String, Object>();
	}

	public static long lng(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString());
	}

	/** The first record whose key equals the value (numbers compared as longs), or null. */
	public static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
		for (Map<String, Object> record : table) {
			if (same(record.get(key), value)) {
				return record;
			}
		}
		return null;
	}

	public static List<Map<String, Object>> where(List<Map<String, Object>> table, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : table) {
			if (same(record.get(key), value)) {
				found.add(record);
			}
		}
		return found;
	}

	public static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).longValue() == ((Number) b).longValue();
		}
		return a == null ? b == null : a.equals(b);
	}
}
