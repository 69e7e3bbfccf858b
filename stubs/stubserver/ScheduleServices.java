package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services of the schedule. Table "scheduleItems" holds the versioned sessions of one content
 * and component code ("_componentCode"), synced as ComponentServices does; "scheduleSpeakerItems"
 * the links between sessions and speakers, kept the same way but always given whole (the app keeps
 * no version of them and drops the local links the reply leaves out), deleted ones left out;
 * "scheduleFavorites" the sessions each account marked ({scheduleItemId, accountId}), given back as
 * the sessions' "favorite" in that account's syncs.
 */
class ScheduleServices {

	/** The app registers no alias for these: the replies carry its own class names. */
	static final String VALUEOBJECTS = "br.com.brivavio.mobilesolution.domain.schedule.valueobjects.";

	static void register(final StubServer server) {
		server.register("scheduleItemServiceMobile.getAllAvailableScheduleItemsFromContentByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				Object accountId = StubServer.map(args[0]).get("accountId");
				List<Map<String, Object>> sessions = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> session : ComponentServices.changed(server.table("scheduleItems"), "scheduleItemId", args)) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(session);
					copy.put("favorite", favorite(server, session.get("scheduleItemId"), accountId) != null);
					sessions.add(copy);
				}
				return StubServer.typedList(VALUEOBJECTS + "ScheduleItemVO", sessions);
			}
		});
		server.register("scheduleItemServiceMobile.getAllAvailableScheduleSpeakerItemsFromContentByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : ComponentServices.changed(server.table("scheduleSpeakerItems"), "scheduleSpeakerItemId", args)) {
					if (!"DELETE".equals(link.get("lastModifiedAction"))) {
						links.add(link);
					}
				}
				return StubServer.typedList(VALUEOBJECTS + "ScheduleSpeakerItemVO", links);
			}
		});
		server.register("scheduleItemServiceCommon.setScheduleItemAsFavoriteForUser", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object accountId = sessionAndAccount(server, args);
				if (favorite(server, args[1], accountId) == null) {
					Map<String, Object> favorite = new LinkedHashMap<String, Object>();
					favorite.put("scheduleItemId", StubServer.lng(args[1]));
					favorite.put("accountId", StubServer.lng(accountId));
					server.table("scheduleFavorites").add(favorite);
				}
				return null;
			}
		});
		server.register("scheduleItemServiceCommon.unsetScheduleItemAsFavoriteForUser", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object accountId = sessionAndAccount(server, args);
				for (Iterator<Map<String, Object>> i = server.table("scheduleFavorites").iterator(); i.hasNext();) {
					Map<String, Object> favorite = i.next();
					if (StubServer.same(favorite.get("scheduleItemId"), args[1]) && StubServer.same(favorite.get("accountId"), accountId)) {
						i.remove();
					}
				}
				return null;
			}
		});
	}

	/** The caller's account, once the session of the call (WhoisVO, scheduleItemId) is known. */
	private static Object sessionAndAccount(StubServer server, Object[] args) throws StubServer.Fault {
		if (StubServer.find(server.table("scheduleItems"), "scheduleItemId", args[1]) == null) {
			throw new StubServer.Fault("No such schedule item: " + args[1]);
		}
		return StubServer.map(args[0]).get("accountId");
	}

	private static Map<String, Object> favorite(StubServer server, Object scheduleItemId, Object accountId) {
		for (Map<String, Object> favorite : StubServer.where(server.table("scheduleFavorites"), "scheduleItemId", scheduleItemId)) {
			if (StubServer.same(favorite.get("accountId"), accountId)) {
				return favorite;
			}
		}
		return null;
	}
}
