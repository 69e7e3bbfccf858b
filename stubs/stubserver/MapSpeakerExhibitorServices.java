package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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

		server.register("exhibitorItemServiceMobile.getAllAvailableExhibitorItemsFromContentByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				Object accountId = StubServer.map(args[0]).get("accountId");
				List<Map<String, Object>> exhibitors = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> exhibitor : ComponentServices.changed(server.table("exhibitorItems"), "exhibitorItemId", args)) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(exhibitor);
					copy.put("favorite", favorite(server, exhibitor.get("exhibitorItemId"), accountId) != null);
					exhibitors.add(copy);
				}
				return StubServer.typedList(DOMAIN + "exhibitor.valueobjects.ExhibitorItemVO", exhibitors);
			}
		});
		server.register("exhibitorItemServiceCommon.setExhibitorItemAsFavoriteForUser", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object accountId = exhibitorAndAccount(server, args);
				if (favorite(server, args[1], accountId) == null) {
					Map<String, Object> favorite = new LinkedHashMap<String, Object>();
					favorite.put("exhibitorItemId", StubServer.lng(args[1]));
					favorite.put("accountId", StubServer.lng(accountId));
					server.table("exhibitorFavorites").add(favorite);
				}
				return null;
			}
		});
		server.register("exhibitorItemServiceCommon.unsetExhibitorItemAsFavoriteForUser", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object accountId = exhibitorAndAccount(server, args);
				for (Iterator<Map<String, Object>> i = server.table("exhibitorFavorites").iterator(); i.hasNext();) {
					Map<String, Object> favorite = i.next();
					if (StubServer.same(favorite.get("exhibitorItemId"), args[1]) && StubServer.same(favorite.get("accountId"), accountId)) {
						i.remove();
					}
				}
				return null;
			}
		});
	}

	/** The caller's account, once the exhibitor of the call (WhoisVO, exhibitorItemId) is known. */
	private static Object exhibitorAndAccount(StubServer server, Object[] args) throws StubServer.Fault {
		if (StubServer.find(server.table("exhibitorItems"), "exhibitorItemId", args[1]) == null) {
			throw new StubServer.Fault("No such exhibitor: " + args[1]);
		}
		return StubServer.map(args[0]).get("accountId");
	}

	private static Map<String, Object> favorite(StubServer server, Object exhibitorItemId, Object accountId) {
		for (Map<String, Object> favorite : StubServer.where(server.table("exhibitorFavorites"), "exhibitorItemId", exhibitorItemId)) {
			if (StubServer.same(favorite.get("accountId"), accountId)) {
				return favorite;
			}
		}
		return null;
	}
}
