package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items an account marks as favourite ({&lt;id&gt;, accountId} records in their own table): the
 * versioned sync of the items, each with "favorite" for the caller's account, and the calls
 * (WhoisVO, item id) that set and unset it; an unknown item is a fault.
 */
class Favorites {

	static void register(final StubServer server, String sync, String set, String unset, final String items, final String favorites,
			final String id, final String type, final String what) {
		server.register(sync, new StubServer.Service() {
			public Object call(Object[] args) {
				Object accountId = StubServer.map(args[0]).get("accountId");
				List<Map<String, Object>> flagged = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> item : ComponentServices.changed(server.table(items), id, args)) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(item);
					copy.put("favorite", favorite(server.table(favorites), id, item.get(id), accountId) != null);
					flagged.add(copy);
				}
				return StubServer.typedList(type, flagged);
			}
		});
		server.register(set, new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object accountId = account(server.table(items), id, what, args);
				if (favorite(server.table(favorites), id, args[1], accountId) == null) {
					Map<String, Object> favorite = new LinkedHashMap<String, Object>();
					favorite.put(id, StubServer.lng(args[1]));
					favorite.put("accountId", StubServer.lng(accountId));
					server.table(favorites).add(favorite);
				}
				return null;
			}
		});
		server.register(unset, new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object accountId = account(server.table(items), id, what, args);
				for (Iterator<Map<String, Object>> i = server.table(favorites).iterator(); i.hasNext();) {
					Map<String, Object> favorite = i.next();
					if (StubServer.same(favorite.get(id), args[1]) && StubServer.same(favorite.get("accountId"), accountId)) {
						i.remove();
					}
				}
				return null;
			}
		});
	}

	/** The caller's account, once the item of the call (WhoisVO, item id) is known. */
	private static Object account(List<Map<String, Object>> items, String id, String what, Object[] args) throws StubServer.Fault {
		if (StubServer.find(items, id, args[1]) == null) {
			throw new StubServer.Fault("No such " + what + ": " + args[1]);
		}
		return StubServer.map(args[0]).get("accountId");
	}

	private static Map<String, Object> favorite(List<Map<String, Object>> favorites, String id, Object itemId, Object accountId) {
		for (Map<String, Object> favorite : StubServer.where(favorites, id, itemId)) {
			if (StubServer.same(favorite.get("accountId"), accountId)) {
				return favorite;
			}
		}
		return null;
	}
}
