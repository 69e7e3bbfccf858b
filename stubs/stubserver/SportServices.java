package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sport results service. Table "sportSimpleResultItems": the results of a content and
 * component code ("_componentCode"), one per athlete, with the athlete's gender ("M" or "F") and
 * positions overall and within the gender.
 */
class SportServices {

	static final String TYPE = "br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects.SportSimpleResultItemVO";

	/** How many athletes of each gender the top list holds. */
	static final int TOP = 10;

	static void register(final StubServer server) {
		// (WhoisVO, text): the results whose athlete's number, name or team holds the text sent,
		// whatever its case, by overall position.
		server.register("sportSimpleResultServiceMobile.getAllAvailableSportSimpleResultItemsFromContentAndComponentCodeDefinition", new StubServer.Service() {
			public Object call(Object[] args) {
				String text = args[1] == null ? "" : args[1].toString().toLowerCase(Locale.ROOT);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> result : results(server, args[0])) {
					String searched = result.get("atlheticNumber") + "\n" + result.get("atlheticName") + "\n" + result.get("teamName");
					if (searched.toLowerCase(Locale.ROOT).contains(text)) {
						found.add(result);
					}
				}
				return StubServer.typedList(TYPE, sorted(found, "positionGeneral"));
			}
		});
		// (WhoisVO): two lists, the best men and the best women, each by position within the gender.
		server.register("sportSimpleResultServiceMobile.findTopAtlheticByGender", new StubServer.Service() {
			public Object call(Object[] args) {
				List<Object> genders = new ArrayList<Object>();
				for (String gender : new String[] { "M", "F" }) {
					List<Map<String, Object>> top = sorted(StubServer.where(results(server, args[0]), "gender", gender), "positionGender");
					genders.add(StubServer.typedList(TYPE, top.subList(0, Math.min(TOP, top.size()))));
				}
				return genders;
			}
		});
	}

	/** The results of the caller's content and component. */
	private static List<Map<String, Object>> results(StubServer server, Object whoisArgument) {
		Map<String, Object> whois = StubServer.map(whoisArgument);
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> result : StubServer.where(server.table("sportSimpleResultItems"), "contentId", whois.get("contentId"))) {
			if (StubServer.same(result.get("_componentCode"), whois.get("componentCode"))) {
				results.add(result);
			}
		}
		return results;
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> results, final String position) {
		Collections.sort(results, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(StubServer.lng(a.get(position))).compareTo(StubServer.lng(b.get(position)));
			}
		});
		return results;
	}
}
