package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services the app's start calls: devices, check-ins, the application's settings and client
 * versions, the content, its portal components and its domain entities.
 */
class CoreServices {

	static final String DOMAIN = "br.com.brivavio.mobilesolution.domain.core.";

	static void register(final StubServer server) {
		final List<Map<String, Object>> devices = server.table("devices");

		server.register("deviceServiceMobile.loadDeviceByUidDeviceCode", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> device = StubServer.find(devices, "uniqueIdentifier", args[1]);
				return device == null ? null : StubServer.typed(DOMAIN + "entity.Device", device);
			}
		});
		server.register("deviceServiceMobile.registerNewDevice", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> device = StubServer.map(args[1]);
				devices.remove(StubServer.find(devices, "uniqueIdentifier", device.get("uniqueIdentifier")));
				devices.add(device);
				return StubServer.typed(DOMAIN + "entity.Device", device);
			}
		});
		server.register("deviceServiceMobile.updateDeviceDetails", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> device = device(devices, args[0]);
				String[] keys = { "systemName", "systemVersion", "description", "localization", "language" };
				for (int i = 0; i < keys.length; i++) {
					device.put(keys[i], args[i + 1]);
				}
				return StubServer.typed(DOMAIN + "entity.Device", device);
			}
		});
		server.register("deviceServiceMobile.addToken", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				device(devices, args[0]).put("token", args[1]);
				return Boolean.TRUE;
			}
		});
		server.register("applicationLogAccessServiceMobile.checkin", new StubServer.Service() {
			public Object call(Object[] args) {
				server.table("checkins").add(StubServer.map(args[0]));
				return null;
			}
		});
		server.register("applicationService.getApplication", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> application = StubServer.find(server.table("applications"), "code", StubServer.map(args[0]).get("applicationCode"));
				return application == null ? null : StubServer.typed(DOMAIN + "valueobjects.ApplicationVO", application);
			}
		});
		server.register("applicationClientVersionServiceMobile.loadApplicationClientVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				for (Map<String, Object> version : StubServer.where(server.table("clientVersions"), "_applicationCode", StubServer.map(args[0]).get("applicationCode"))) {
					if (StubServer.same(version.get("sequenceVersion"), args[1])) {
						return StubServer.typed(DOMAIN + "valueobjects.ApplicationClientVersionVO", version);
					}
				}
				return null;
			}
		});
		server.register("contentServiceMobile.loadContentNotAccountRequired", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> content = StubServer.find(server.table("contents"), "contentId", StubServer.map(args[0]).get("contentId"));
				return content == null ? null : StubServer.typed(DOMAIN + "valueobjects.ContentVO", content);
			}
		});
		server.register("contentServiceMobile.getComponentsPlatformInfoForPortalFromContentAndAcount", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				List<Map<String, Object>> components = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> component : StubServer.where(server.table("components"), "contentId", whois.get("contentId"))) {
					if (String.valueOf(component.get("componentDefinitionCode")).startsWith("ALERT")) {
						component = new LinkedHashMap<String, Object>(component);
						component.put("ackNeeded", unreadAlerts(server, component, whois.get("accountId")));
					}
					components.add(component);
				}
				return StubServer.typedList(DOMAIN + "valueobjects.ComponentItemPortalVO", components);
			}
		});
		server.register("applicationDomainEntityServiceMobile.getDomainEntities", new StubServer.Service() {
			public Object call(Object[] args) {
				List<Map<String, Object>> entities = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> entity : StubServer.where(server.table("domainEntities"), "_contentId", StubServer.map(args[0]).get("contentId"))) {
					if (args.length < 2 || StubServer.same(entity.get("parentId"), args[1])) {
						entities.add(entity);
					}
				}
				return StubServer.typedList(DOMAIN + "valueobjects.ApplicationDomainEntityVO", entities);
			}
		});
	}

	/** The badge of an alerts component: its alerts for everyone or for the account that the account has not read. */
	static long unreadAlerts(StubServer server, Map<String, Object> component, Object accountId) {
		long unread = 0;
		for (Map<String, Object> alert : StubServer.where(server.table("alertItems"), "contentId", component.get("contentId"))) {
			if (StubServer.same(alert.get("_componentCode"), component.get("componentDefinitionCode")) && !"DELETE".equals(alert.get("lastModifiedAction"))
					&& (alert.get("_accountId") == null || StubServer.same(alert.get("_accountId"), accountId))) {
				boolean read = false;
				for (Map<String, Object> reading : StubServer.where(server.table("alertReads"), "alertItemId", alert.get("alertItemId"))) {
					read |= StubServer.same(reading.get("accountId"), accountId);
				}
				unread += read ? 0 : 1;
			}
		}
		return unread;
	}

	/** The caller's device, known by the id in its WhoisVO. */
	static Map<String, Object> device(List<Map<String, Object>> devices, Object whois) throws StubServer.Fault {
		Map<String, Object> device = StubServer.find(devices, "uniqueIdentifier", StubServer.map(whois).get("deviceUniqueIdentifier"));
		if (device == null) {
			throw new StubServer.Fault("Device not registered");
		}
		return device;
	}
}
