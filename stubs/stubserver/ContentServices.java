package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents an account joined, and joining and leaving them. Table "contentJoins": one record
 * per account and content joined (accountId, contentId); the contents are those of "contents".
 */
class ContentServices {

	static void register(final StubServer server) {
		final List<Map<String, Object>> joins = server.table("contentJoins");

		server.register("contentServiceMobile.getAllAvailableContentsFromApplicationAccountAndLanguageByReferenceVersion", new StubServer.Service() {
			public Object call(Object[] args) {
				List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> join : StubServer.where(joins, "accountId", StubServer.map(args[0]).get("accountId"))) {
					Map<String, Object> content = StubServer.find(server.table("contents"), "contentId", join.get("contentId"));
					if (content != null && StubServer.lng(content.get("version")) > StubServer.lng(args[1])) {
						contents.add(content);
					}
				}
				// by id, as the app merges them
				Collections.sort(contents, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Long.valueOf(StubServer.lng(a.get("contentId"))).compareTo(StubServer.lng(b.get("contentId")));
					}
				});
				return StubServer.typedList(CoreServices.DOMAIN + "valueobjects.ContentVO", contents);
			}
		});
		server.register("contentServiceMobile.joinContent", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				return join(server, joins, StubServer.map(args[0]), true);
			}
		});
		// the answer to the pop-up asking to join a content: 1 joins, 0 does not
		server.register("contentServiceMobile.popUpContent", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				return join(server, joins, StubServer.map(args[0]), StubServer.lng(args[1]) == 1);
			}
		});
		server.register("contentServiceMobile.unJoinContent", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				for (Map<String, Object> join : StubServer.where(joins, "accountId", whois.get("accountId"))) {
					if (StubServer.same(join.get("contentId"), whois.get("contentId"))) {
						joins.remove(join);
					}
				}
				return null;
			}
		});
	}

	/** The content of the caller's WhoisVO, joined by its account when asked. */
	private static Object join(StubServer server, List<Map<String, Object>> joins, Map<String, Object> whois, boolean joining) throws StubServer.Fault {
		Map<String, Object> content = StubServer.find(server.table("contents"), "contentId", whois.get("contentId"));
		if (content == null) {
			throw new StubServer.Fault("Content not found: " + whois.get("contentId"));
		}
		boolean joined = false;
		for (Map<String, Object> join : StubServer.where(joins, "accountId", whois.get("accountId"))) {
			joined |= StubServer.same(join.get("contentId"), whois.get("contentId"));
		}
		if (joining && !joined) {
			Map<String, Object> join = new HashMap<String, Object>();
			join.put("accountId", StubServer.lng(whois.get("accountId")));
			join.put("contentId", StubServer.lng(whois.get("contentId")));
			joins.add(join);
		}
		return StubServer.typed(CoreServices.DOMAIN + "valueobjects.ContentVO", content);
	}
}
