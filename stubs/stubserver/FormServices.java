package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The form pages' service (formServiceMobile.submitForm): each field of a page is checked as its
 * FormFieldVO says (required, type, maximum length) and comes back with its error message, or
 * none. A page with no error is kept in table "formAnswers", one record for each field of the
 * answer (entityAnswer and entityAnswerId: the cart, the survey answer ...), a new value
 * replacing the old one.
 */
class FormServices {

	/** The FormFieldVO properties the app can set. */
	private static final List<String> FIELD = Arrays.asList("fieldKey", "fieldType", "section", "sectionOrderBy", "fieldOrderBy", "fieldLabel",
			"fieldValue", "fieldValues", "fieldValueLong", "fieldRequired", "validatedByServer", "errorValidationMessage", "fieldMaxLength");

	static void register(final StubServer server) {
		// (WhoisVO, page, entityTemplate, entityTemplateId, entityAnswer, entityAnswerId, fields)
		server.register("formServiceMobile.submitForm", new StubServer.Service() {
			public Object call(Object[] args) {
				List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
				boolean valid = true;
				for (Object each : (List<?>) args[6]) {
					Map<String, Object> field = new LinkedHashMap<String, Object>(StubServer.map(each));
					field.keySet().retainAll(FIELD);
					String error = check(field);
					field.put("errorValidationMessage", error);
					valid &= error == null;
					fields.add(field);
				}
				if (valid) {
					List<Map<String, Object>> answers = server.table("formAnswers");
					for (Map<String, Object> field : fields) {
						Map<String, Object> old = answer(server, args[4], args[5], field.get("fieldKey"));
						if (old != null) {
							answers.remove(old);
						}
						Map<String, Object> answer = new LinkedHashMap<String, Object>();
						answer.put("entityTemplate", args[2]);
						answer.put("entityTemplateId", StubServer.lng(args[3]));
						answer.put("entityAnswer", args[4]);
						answer.put("entityAnswerId", StubServer.lng(args[5]));
						answer.put("page", StubServer.lng(args[1]));
						answer.put("fieldKey", field.get("fieldKey"));
						answer.put("fieldValue", field.get("fieldValue"));
						answers.add(answer);
					}
				}
				return StubServer.typedList(ShoppingServices.FORM_FIELD_VO, fields);
			}
		});
	}

	/** The kept answer of one field of an answer, or null. */
	static Map<String, Object> answer(StubServer server, Object entityAnswer, Object entityAnswerId, Object fieldKey) {
		for (Map<String, Object> answer : StubServer.where(server.table("formAnswers"), "entityAnswerId", entityAnswerId)) {
			if (StubServer.same(answer.get("entityAnswer"), entityAnswer) && StubServer.same(answer.get("fieldKey"), fieldKey)) {
				return answer;
			}
		}
		return null;
	}

	/** The field's error message, or null when its value is right. */
	static String check(Map<String, Object> field) {
		String value = field.get("fieldValue") == null ? "" : field.get("fieldValue").toString().trim();
		if (value.isEmpty()) {
			return StubServer.lng(field.get("fieldRequired")) == 1 ? "Campo obrigatório" : null;
		}
		long maxLength = StubServer.lng(field.get("fieldMaxLength"));
		if (maxLength > 0 && value.length() > maxLength) {
			return "Máximo de " + maxLength + " caracteres";
		}
		switch ((int) StubServer.lng(field.get("fieldType"))) {
		case 2:
			return date(value, "dd/MM/yyyy") ? null : "Data inválida";
		case 3:
			return value.matches("\\d+([.,]\\d+)?") ? null : "Número inválido";
		case 4:
			return cpf(value) ? null : "CPF inválido";
		case 5:
			String options = field.get("fieldValues") == null ? "" : field.get("fieldValues").toString();
			return Arrays.asList(options.split(";")).contains(value) ? null : "Opção inválida";
		case 6:
			return value.matches("([01]\\d|2[0-3]):[0-5]\\d") ? null : "Hora inválida";
		default:
			return null;
		}
	}

	private static boolean date(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.format(format.parse(value)).equals(value);
		} catch (ParseException e) {
			return false;
		}
	}

	/** Eleven digits (dots and dash allowed), not all the same, with both check digits right. */
	private static boolean cpf(String value) {
		String digits = value.replaceAll("[.-]", "");
		if (!digits.matches("\\d{11}") || digits.matches("(\\d)\\1{10}")) {
			return false;
		}
		for (int check = 9; check <= 10; check++) {
			int sum = 0;
			for (int i = 0; i < check; i++) {
				sum += (digits.charAt(i) - '0') * (check + 1 - i);
			}
			int digit = sum * 10 % 11 % 10;
			if (digit != digits.charAt(check) - '0') {
				return false;
			}
		}
		return true;
	}
}
