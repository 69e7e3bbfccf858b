package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The QR code services: a code's record with its actions, and the log of the actions read.
 * Table "qrCodes": a code ("_code") with its versions and actions ("_accountRequired" asks for a
 * signed-in account); table "qrCodeReads": the reads logged.
 */
class QRCodeServices {

	static void register(final StubServer server) {
		final List<Map<String, Object>> codes = server.table("qrCodes");

		server.register("qrCodeServiceMobile.findQRCode", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> code = StubServer.find(codes, "_code", args[1]);
				if (code == null) {
					throw new StubServer.Fault("QRCODE_SERVICEMOBILE_CODEUNKNOWN: " + args[1]);
				}
				if (Boolean.TRUE.equals(code.get("_accountRequired")) && StubServer.lng(StubServer.map(args[0]).get("accountId")) == 0) {
					throw new StubServer.Fault("NULL_ACCOUNT_ID_TO_READ_QRCODE_ACCOUNT_IS_REQUIRED_ERROR_CODE");
				}
				return StubServer.typed(CoreServices.DOMAIN + "valueobjects.QRCodeVO", code);
			}
		});
		server.register("qrCodeServiceMobile.logActionReaderQRCode", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				if (action(codes, args[1]) == null) {
					throw new StubServer.Fault("QRCODE_SERVICEMOBILE_ACTIONUNKNOWN: " + args[1]);
				}
				Map<String, Object> whois = StubServer.map(args[0]);
				Map<String, Object> read = new HashMap<String, Object>();
				read.put("actionId", StubServer.lng(args[1]));
				read.put("latitude", args[2]);
				read.put("longitude", args[3]);
				read.put("deviceUniqueIdentifier", whois.get("deviceUniqueIdentifier"));
				read.put("accountId", whois.get("accountId"));
				server.table("qrCodeReads").add(read);
				return null;
			}
		});
	}

	/** The action of that id among all the codes' actions, or null. */
	private static Map<String, Object> action(List<Map<String, Object>> codes, Object actionId) {
		for (Map<String, Object> code : codes) {
			List<Map<String, Object>> actions = (List<Map<String, Object>>) code.get("actions");
			Map<String, Object> action = actions == null ? null : StubServer.find(actions, "actionId", actionId);
			if (action != null) {
				return action;
			}
		}
		return null;
	}
}
