package stubserver;

import java.util.ArrayList;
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
		Favorites.register(server, "scheduleItemServiceMobile.getAllAvailableScheduleItemsFromContentByReferenceVersion",
				"scheduleItemServiceCommon.setScheduleItemAsFavoriteForUser", "scheduleItemServiceCommon.unsetScheduleItemAsFavoriteForUser",
				"scheduleItems", "scheduleFavorites", "scheduleItemId", VALUEOBJECTS + "ScheduleItemVO", "schedule item");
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
	}
}
