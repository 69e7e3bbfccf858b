package stubserver;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A content's advertisements. Table "advertisings": AdvertisingVO records, each with its contentId;
 * a QR code advertisement carries its qrCodeActionVO.
 */
class AdvertiseServices {

	static void register(final StubServer server) {
		server.register("contentServiceMobile.getAdvertisingsFromContent", new StubServer.Service() {
			public Object call(Object[] args) {
				List<Map<String, Object>> advertisings = StubServer.where(server.table("advertisings"), "contentId", StubServer.map(args[0]).get("contentId"));
				// by id, as the app merges them
				Collections.sort(advertisings, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Long.valueOf(StubServer.lng(a.get("advertisingId"))).compareTo(StubServer.lng(b.get("advertisingId")));
					}
				});
				return StubServer.typedList(CoreServices.DOMAIN + "valueobjects.AdvertisingVO", advertisings);
			}
		});
	}
}
