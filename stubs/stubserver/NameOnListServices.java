package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The name-on-list service. Table "nameOnListItems": the list of a content and component code
 * ("_componentCode"); table "nameOnListPeople": the people on a list ({nameOnListItemId,
 * submitAccountId, facebookId, fullName, facebookPhotoUrl}), each kept with the account that put it
 * there. An account sees and replaces only the people it put on the list.
 */
class NameOnListServices {

	static final String TYPE = "br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects.";

	static void register(final StubServer server) {
		final List<Map<String, Object>> people = server.table("nameOnListPeople");

		// (WhoisVO, submitAccountId): the list of the caller's content and component with the
		// account's people, or null when the content has none.
		server.register("nameonlistItemServiceMobile.getAllAvailableNameOnListItemsFromContentAndAccount", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				for (Map<String, Object> item : StubServer.where(server.table("nameOnListItems"), "contentId", whois.get("contentId"))) {
					if (StubServer.same(item.get("_componentCode"), whois.get("componentCode"))) {
						return reply(people, item, args[1]);
					}
				}
				return null;
			}
		});
		// (WhoisVO, submitAccountId, NameOnListItemVO): the people sent replace those the account
		// had put on that list, each kept as sent; the reply is what the list now holds for it.
		server.register("nameonlistItemServiceMobile.createNewNameOnListPeople", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> sent = StubServer.map(args[2]);
				Map<String, Object> item = StubServer.find(server.table("nameOnListItems"), "nameOnListItemId", sent.get("nameOnListItemId"));
				if (item == null) {
					throw new StubServer.Fault("No such list: " + sent.get("nameOnListItemId"));
				}
				for (Iterator<Map<String, Object>> i = people.iterator(); i.hasNext();) {
					Map<String, Object> person = i.next();
					if (StubServer.same(person.get("nameOnListItemId"), item.get("nameOnListItemId")) && StubServer.same(person.get("submitAccountId"), args[1])) {
						i.remove();
					}
				}
				if (sent.get("people") != null) {
					for (Object one : (List<?>) sent.get("people")) {
						Map<String, Object> person = StubServer.map(one);
						Map<String, Object> kept = new LinkedHashMap<String, Object>();
						kept.put("nameOnListItemId", item.get("nameOnListItemId"));
						kept.put("submitAccountId", StubServer.lng(person.get("submitAccountId")));
						for (String key : new String[] { "facebookId", "fullName", "facebookPhotoUrl" }) {
							kept.put(key, person.get(key));
						}
						people.add(kept);
					}
				}
				return reply(people, item, args[1]);
			}
		});
	}

	/** The list with the people the account put on it. */
	private static Object reply(List<Map<String, Object>> people, Map<String, Object> item, Object submitAccountId) {
		List<Map<String, Object>> own = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> person : StubServer.where(people, "nameOnListItemId", item.get("nameOnListItemId"))) {
			if (StubServer.same(person.get("submitAccountId"), submitAccountId)) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(person);
				copy.put("_type", TYPE + "NameOnListItemPeopleVO");
				own.add(copy);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>(item);
		reply.put("people", own);
		return StubServer.typed(TYPE + "NameOnListItemVO", reply);
	}
}
