package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services of the simple component screens: information, venue, web pages, documents (the
 * content's gallery items), alerts and services. Each list holds the records of one content and
 * component code ("_componentCode", kept on the server); a sync returns those whose version is
 * newer than the reference version sent, deleted ones included (lastModifiedAction "DELETE").
 */
class ComponentServices {

	static final String DOMAIN = "br.com.brivavio.mobilesolution.domain.";

	static void register(final StubServer server) {
		versioned(server, "infoItemServiceMobile.getAllAvailableInfoItemsFromContentByReferenceVersion", "infoItems", "infoItemId", DOMAIN + "valueobjects.InfoItemVO");
		versioned(server, "venueItemServiceMobile.getAllAvailableVenueItemsFromContentByReferenceVersion", "venueItems", "venueItemId", DOMAIN + "venue.valueobjects.VenueItemVO");
		versioned(server, "webviewItemServiceMobile.getAllAvailableWebviewItemsFromContentByReferenceVersion", "webviewItems", "webviewItemId", DOMAIN + "webview.valueobjects.WebviewItemVO");
		versioned(server, "galleryItemServiceMobile.getAllAvailableGalleryItemsFromContentByReferenceVersion", "galleryItems", "galleryItemId", DOMAIN + "gallery.valueobjects.GalleryItemVO");
		versioned(server, "serviceItemServiceMobile.getAllAvailableServiceItemsFromContentByReferenceVersion", "serviceItems", "serviceItemId", DOMAIN + "service.valueobjects.ServiceItemVO");

		server.register("webviewItemServiceMobile.getWebviewItemVO", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> item = StubServer.find(server.table("webviewItems"), "webviewItemId", args[1]);
				return item == null ? null : StubServer.typed(DOMAIN + "webview.valueobjects.WebviewItemVO", item);
			}
		});

		// Alerts: those of the content and component, for everyone or for the caller's account
		// ("_accountId"), each with the time the account read it.
		server.register("alertItemServiceMobile.getAllAvailableAlertItemsFromContentAndAccountByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				Object accountId = StubServer.map(args[0]).get("accountId");
				List<Map<String, Object>> alerts = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> alert : changed(server.table("alertItems"), "alertItemId", args)) {
					if (alert.get("_accountId") == null || StubServer.same(alert.get("_accountId"), accountId)) {
						Map<String, Object> copy = new LinkedHashMap<String, Object>(alert);
						for (Map<String, Object> read : StubServer.where(server.table("alertReads"), "alertItemId", alert.get("alertItemId"))) {
							if (StubServer.same(read.get("accountId"), accountId)) {
								copy.put("readDateTime", read.get("readDateTime"));
							}
						}
						alerts.add(copy);
					}
				}
				return StubServer.typedList(DOMAIN + "alert.valueobjects.AlertItemVO", alerts);
			}
		});
		server.register("alertItemServiceMobile.setAlertItemAsReadByUserAccount", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				if (StubServer.find(server.table("alertItems"), "alertItemId", args[1]) == null) {
					throw new StubServer.Fault("No such alert: " + args[1]);
				}
				Object accountId = StubServer.map(args[0]).get("accountId");
				for (Map<String, Object> read : StubServer.where(server.table("alertReads"), "alertItemId", args[1])) {
					if (StubServer.same(read.get("accountId"), accountId)) {
						return Boolean.TRUE;
					}
				}
				Map<String, Object> read = new LinkedHashMap<String, Object>();
				read.put("alertItemId", StubServer.lng(args[1]));
				read.put("accountId", StubServer.lng(accountId));
				read.put("readDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date()));
				server.table("alertReads").add(read);
				return Boolean.TRUE;
			}
		});
		server.register("alertItemServiceMobile.notificationDelivered", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> delivered = new LinkedHashMap<String, Object>();
				delivered.put("notificationId", args[1]);
				delivered.put("deviceUniqueIdentifier", StubServer.map(args[0]).get("deviceUniqueIdentifier"));
				server.table("notificationsDelivered").add(delivered);
				return Boolean.TRUE;
			}
		});
	}

	/** A sync of a versioned list: (WhoisVO, reference version) in, the changed records out. */
	private static void versioned(final StubServer server, String name, final String table, final String id, final String type) {
		server.register(name, new StubServer.Service() {
			public Object call(Object[] args) {
				return StubServer.typedList(type, changed(server.table(table), id, args));
			}
		});
	}

	/** The records of the caller's content and component newer than the reference version, by id. */
	static List<Map<String, Object>> changed(List<Map<String, Object>> table, final String id, Object[] args) {
		Map<String, Object> whois = StubServer.map(args[0]);
		long referenceVersion = StubServer.lng(args[1]);
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : StubServer.where(table, "contentId", whois.get("contentId"))) {
			if (StubServer.same(record.get("_componentCode"), whois.get("componentCode")) && StubServer.lng(record.get("version")) > referenceVersion) {
				records.add(record);
			}
		}
		Collections.sort(records, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(StubServer.lng(a.get(id))).compareTo(StubServer.lng(b.get(id)));
			}
		});
		return records;
	}
}
