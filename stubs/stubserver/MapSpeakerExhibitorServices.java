package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The services of the map, speakers and exhibitors. Tables "mapItems", "speakerItems" and
 * "exhibitorItems" hold versioned records of one content and component code ("_componentCode"),
 * synced as ComponentServices does; "mapImages" holds the map picture of a content and component
 * code; "exhibitorFavorites" the exhibitors each account marked ({exhibitorItemId, accountId}),
 * given back as the records' "favorite" in that account's syncs.
 */
class MapSpeakerExhibitorServices {

	static final String DOMAIN = ComponentServices.DOMAIN;

	static void register(final StubServer server) {
		server.register("mapItemServiceMobile.getAllAvailableMapItemsFromContentByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				return StubServer.typedList(DOMAIN + "map.valueobjects.MapItemVO", ComponentServices.changed(server.table("mapItems"), "mapItemId", args));
			}
		});
		server.register("speakerItemServiceMobile.getAllAvailableSpeakerItemsFromContentByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				return StubServer.typedList(DOMAIN + "speaker.valueobjects.SpeakerItemVO", ComponentServices.changed(server.table("speakerItems"), "speakerItemId", args));
			}
		});

		// The picture of the caller's content and component, untyped: {id, content: {id}, imageUrl}.
		server.register("mapItemServiceMobile.getMapImageUrlFromContent", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				for (Map<String, Object> image : StubServer.where(server.table("mapImages"), "contentId", whois.get("contentId"))) {
					if (StubServer.same(image.get("_componentCode"), whois.get("componentCode"))) {
						Map<String, Object> content = new LinkedHashMap<String, Object>();
						content.put("id", image.get("contentId"));
						Map<String, Object> reply = new LinkedHashMap<String, Object>();
						reply.put("id", image.get("id"));
						reply.put("content", content);
						reply.put("imageUrl", image.get("imageUrl"));
						return StubServer.typed(null, reply);
					}
				}
				return null;
			}
		});

		Favorites.register(server, "exhibitorItemServiceMobile.getAllAvailableExhibitorItemsFromContentByReferenceVersion",
				"exhibitorItemServiceCommon.setExhibitorItemAsFavoriteForUser", "exhibitorItemServiceCommon.unsetExhibitorItemAsFavoriteForUser",
				"exhibitorItems", "exhibitorFavorites", "exhibitorItemId", DOMAIN + "exhibitor.valueobjects.ExhibitorItemVO", "exhibitor");
	}
}
