package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account service (accountServiceMobile). Each record of "accounts" is one account: its id,
 * master address, e-mails (each confirmed once its userAuthorizationResponseDate is set), details,
 * the devices in it ("_devices") and those waiting for the owner's confirmation
 * ("_pendingDevices"). Every confirmation message the server would send goes into "sentEmails";
 * the owner's answer to one (a date set, a device moved into "_devices") comes from the data file
 * or a later change of the state. The caller's device is the one its WhoisVO names.
 */
class AccountServices {

	static final String DOMAIN = "br.com.brivavio.mobilesolution.domain.core.";

	static void register(final StubServer server) {
		final List<Map<String, Object>> accounts = server.table("accounts");

		// The account of an address, with the status AccountResponseVO gives for the caller's device.
		server.register("accountServiceMobile.loadAccount", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> account = byEmail(accounts, args[1]);
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				if (account == null) {
					reply.put("statusCode", 0);
					reply.put("statusMessage", "E-mail nao cadastrado: " + args[1]);
				} else {
					Object device = device(args[0]);
					int status;
					if (!confirmed(account, account.get("masterEmailAddress"))) {
						status = 1;
					} else if (!confirmed(account, args[1])) {
						status = 5;
					} else if (list(account, "_devices").contains(device)) {
						status = 2;
					} else if (list(account, "_pendingDevices").contains(device)) {
						status = 4;
					} else {
						status = 3;
					}
					reply.put("statusCode", status);
					reply.put("userAccount", account(account));
				}
				return StubServer.typed(DOMAIN + "valueobjects.AccountResponseVO", reply);
			}
		});
		// A new address makes an account with the caller's device, waiting for the confirmation of
		// its address; a known one is left as it is (its load then asks for the device).
		server.register("accountServiceMobile.registerNewAccount", new StubServer.Service() {
			public Object call(Object[] args) {
				if (byEmail(accounts, args[1]) == null) {
					newAccount(server, args[1], null, device(args[0]));
				}
				return null;
			}
		});
		server.register("accountServiceMobile.registerNewAccountWithDeviceWithoutConfirmation", new StubServer.Service() {
			public Object call(Object[] args) {
				if (byEmail(accounts, args[1]) == null) {
					newAccount(server, args[1], now(), device(args[0]));
				}
				return null;
			}
		});
		// Facebook has confirmed the address: the account (made if new) takes the device and the
		// Facebook id and token.
		server.register("accountServiceMobile.registerNewAccountFromFacebook", new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> account = byEmail(accounts, args[1]);
				if (account == null) {
					account = newAccount(server, args[1], now(), device(args[0]));
				}
				for (Map<String, Object> email : emails(account)) {
					if (email.get("emailAddress").equals(args[1]) && email.get("userAuthorizationResponseDate") == null) {
						email.put("userAuthorizationResponseDate", now());
					}
				}
				addDevice(account, "_devices", device(args[0]));
				StubServer.map(account.get("accountDetails")).put("facebookUID", args[2]);
				StubServer.map(account.get("accountDetails")).put("facebookAccessToken", args[3]);
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("statusCode", 2);
				reply.put("userAccount", account(account));
				return StubServer.typed(DOMAIN + "valueobjects.AccountResponseVO", reply);
			}
		});
		server.register("accountServiceMobile.updateAccountDetails", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> details = StubServer.map(caller(accounts, args[0]).get("accountDetails"));
				String[] keys = { "userPhotoURL", "fullName", "nickname", "company", "jobTitle", "location", "phone", null, "facebookUID", "facebookAccessToken" };
				for (int i = 0; i < keys.length; i++) {
					if (keys[i] != null) {
						details.put(keys[i], args[i + 1]);
					}
				}
				return null;
			}
		});
		// A known account on a new device: the owner confirms the device by e-mail.
		server.register("accountServiceMobile.addNewDeviceToUserAccount", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> account = known(accounts, args[1]);
				if (!list(account, "_devices").contains(device(args[0]))) {
					addDevice(account, "_pendingDevices", device(args[0]));
					sent(server, account.get("masterEmailAddress"), "device");
				}
				return null;
			}
		});
		server.register("accountServiceMobile.addNewDeviceToUserAccountWithoutConfirmation", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> account = known(accounts, args[1]);
				list(account, "_pendingDevices").remove(device(args[0]));
				addDevice(account, "_devices", device(args[0]));
				return null;
			}
		});
		server.register("accountServiceMobile.removeDevice", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				list(caller(accounts, args[0]), "_devices").remove(device(args[0]));
				return null;
			}
		});
		// An address of another account can't be added; a new one waits for its confirmation.
		server.register("accountServiceMobile.addNewEmailToUserAccount", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> account = caller(accounts, args[0]);
				Map<String, Object> owner = byEmail(accounts, args[1]);
				if (owner != null && owner != account) {
					throw new StubServer.Fault("E-mail de outra conta: " + args[1]);
				}
				if (owner == null) {
					emails(account).add(email(args[1], null));
					sent(server, args[1], "email");
				}
				return null;
			}
		});
		server.register("accountServiceMobile.remEmailFromUserAccount", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> account = caller(accounts, args[0]);
				if (args[1].equals(account.get("masterEmailAddress"))) {
					throw new StubServer.Fault("O e-mail principal nao pode ser removido");
				}
				emails(account).remove(email(account, args[1]));
				return null;
			}
		});
		server.register("accountServiceMobile.resendNewAccountConfirmation", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> account = known(accounts, args[1]);
				if (!confirmed(account, account.get("masterEmailAddress"))) {
					sent(server, account.get("masterEmailAddress"), "account");
				}
				return null;
			}
		});
		server.register("accountServiceMobile.resendNewEmailConfirmation", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				if (!confirmed(caller(accounts, args[0]), args[1])) {
					sent(server, args[1], "email");
				}
				return null;
			}
		});
	}

	private static Map<String, Object> newAccount(StubServer server, Object address, String confirmedAt, Object device) {
		List<Map<String, Object>> accounts = server.table("accounts");
		long id = 1;
		for (Map<String, Object> account : accounts) {
			id = Math.max(id, StubServer.lng(account.get("id")) + 1);
		}
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("id", id);
		account.put("masterEmailAddress", address);
		List<Object> emails = new ArrayList<Object>();
		emails.add(email(address, confirmedAt));
		account.put("emails", emails);
		Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("_type", DOMAIN + "entity.AccountDetails");
		account.put("accountDetails", details);
		account.put("_devices", new ArrayList<Object>());
		account.put("_pendingDevices", new ArrayList<Object>());
		addDevice(account, "_devices", device);
		accounts.add(account);
		if (confirmedAt == null) {
			sent(server, address, "account");
		}
		return account;
	}

	/** The account as the reply carries it: an Account, with its e-mails and details. */
	private static Object account(Map<String, Object> account) {
		Map<String, Object> typed = new LinkedHashMap<String, Object>(account);
		typed.put("_type", DOMAIN + "entity.Account");
		return typed;
	}

	private static Map<String, Object> email(Object address, String confirmedAt) {
		Map<String, Object> email = new LinkedHashMap<String, Object>();
		email.put("_type", DOMAIN + "entity.AccountEmail");
		email.put("emailAddress", address);
		email.put("userAuthorizationResponseDate", confirmedAt);
		return email;
	}

	private static List<Map<String, Object>> emails(Map<String, Object> account) {
		return (List<Map<String, Object>>) account.get("emails");
	}

	private static Map<String, Object> email(Map<String, Object> account, Object address) {
		return StubServer.find(emails(account), "emailAddress", address);
	}

	private static boolean confirmed(Map<String, Object> account, Object address) {
		Map<String, Object> email = email(account, address);
		return email != null && email.get("userAuthorizationResponseDate") != null;
	}

	private static Map<String, Object> byEmail(List<Map<String, Object>> accounts, Object address) {
		for (Map<String, Object> account : accounts) {
			if (email(account, address) != null) {
				return account;
			}
		}
		return null;
	}

	private static Map<String, Object> known(List<Map<String, Object>> accounts, Object address) throws StubServer.Fault {
		Map<String, Object> account = byEmail(accounts, address);
		if (account == null) {
			throw new StubServer.Fault("E-mail nao cadastrado: " + address);
		}
		return account;
	}

	/** The caller's account: the one its WhoisVO names, or else the one its device is in. */
	private static Map<String, Object> caller(List<Map<String, Object>> accounts, Object whois) throws StubServer.Fault {
		long id = StubServer.lng(StubServer.map(whois).get("accountId"));
		for (Map<String, Object> account : accounts) {
			if (id != 0 ? StubServer.lng(account.get("id")) == id : list(account, "_devices").contains(device(whois))) {
				return account;
			}
		}
		throw new StubServer.Fault("Conta nao encontrada");
	}

	private static Object device(Object whois) {
		return StubServer.map(whois).get("deviceUniqueIdentifier");
	}

	private static List<Object> list(Map<String, Object> account, String key) {
		List<Object> list = (List<Object>) account.get(key);
		if (list == null) {
			list = new ArrayList<Object>();
			account.put(key, list);
		}
		return list;
	}

	private static void addDevice(Map<String, Object> account, String key, Object device) {
		if (!list(account, key).contains(device)) {
			list(account, key).add(device);
		}
	}

	private static void sent(StubServer server, Object address, String kind) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("emailAddress", address);
		message.put("kind", kind);
		server.table("sentEmails").add(message);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date());
	}
}
