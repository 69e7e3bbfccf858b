package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The survey services (surveyCompomentServiceMobile): a content's surveys, the answers of each
 * owner (accountId and device) and the results counted from the answers sent.
 * <ul>
 * <li>"surveys": a survey of a content ("_contentId") and component code ("_componentCode"), open
 * ("available" 1) or closed, between its start and expiration dates, sent at most
 * "maxAnswerByAccount" times by one owner (0: no limit), with its questions
 * ("surveyQuestionList": options, form pages ...);</li>
 * <li>"surveyAnswers": one owner's answer of a survey, open (status 0) while it is being answered
 * (its form pages are kept by formServiceMobile under its id), then sent (status 1) with the
 * answer of each question ("questions": the text, or the chosen options by position).</li>
 * </ul>
 */
class SurveyServices {

	static final String VO = "br.com.brivavio.mobilesolution.domain.survey.valueobjects.";

	static final int OPEN = 0;
	static final int SENT = 1;

	static void register(final StubServer server) {
		final List<Map<String, Object>> surveys = server.table("surveys");
		final List<Map<String, Object>> answers = server.table("surveyAnswers");

		// (WhoisVO) the survey of the caller's content and component code, or (WhoisVO, id) that one
		StubServer.Service survey = new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				Map<String, Object> survey = args.length > 1 ? StubServer.find(surveys, "surveyComponentId", args[1]) : survey(surveys, whois);
				if (survey == null) {
					return null;
				}
				Map<String, Object> component = new LinkedHashMap<String, Object>(survey);
				component.remove("surveyQuestionList");
				String notAvailable = notAvailable(answers, survey, whois);
				component.put("available", notAvailable == null ? 1 : 0);
				component.put("notAvailableMessage", notAvailable);
				if (notAvailable == null) {
					component.put("surveyComponentAnswerId", StubServer.lng(openAnswer(answers, survey, whois).get("surveyComponentAnswerId")));
					List<Object> questions = new ArrayList<Object>();
					for (Map<String, Object> question : list(survey.get("surveyQuestionList"))) {
						questions.add(question(question));
					}
					component.put("surveyQuestionList", questions);
				}
				return StubServer.typed(VO + "SurveyComponentVO", component);
			}
		};
		server.register("surveyCompomentServiceMobile.getSurveyComponent", survey);
		server.register("surveyCompomentServiceMobile.getSurveyComponentById", survey);

		// (WhoisVO, SurveyComponentVO) the caller's open answer, sent with each question's answer
		server.register("surveyCompomentServiceMobile.submitSurvey", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Map<String, Object> whois = StubServer.map(args[0]);
				Map<String, Object> sent = StubServer.map(args[1]);
				Map<String, Object> answer = StubServer.find(answers, "surveyComponentAnswerId", sent.get("surveyComponentAnswerId"));
				if (answer == null || !owns(answer, whois) || StubServer.lng(answer.get("status")) != OPEN) {
					throw new StubServer.Fault("Resposta não encontrada");
				}
				Map<String, Object> survey = StubServer.find(surveys, "surveyComponentId", answer.get("surveyComponentId"));
				List<Object> kept = new ArrayList<Object>();
				for (Map<String, Object> question : list(survey.get("surveyQuestionList"))) {
					Map<String, Object> reply = StubServer.find(maps(sent.get("surveyQuestionList")), "surveyQuestionId", question.get("surveyQuestionId"));
					if (reply == null || StubServer.lng(question.get("questionType")) > 4) {
						continue;
					}
					Map<String, Object> one = new LinkedHashMap<String, Object>();
					one.put("surveyQuestionId", StubServer.lng(question.get("surveyQuestionId")));
					if (StubServer.lng(question.get("questionType")) == 1) {
						List<Object> chosen = new ArrayList<Object>();
						List<Map<String, Object>> options = maps(reply.get("surveyAnswerOptionVOList"));
						for (int i = 0; i < options.size(); i++) {
							if (StubServer.lng(options.get(i).get("selected")) == 1) {
								chosen.add(i);
							}
						}
						one.put("options", chosen);
					} else {
						one.put("answered", reply.get("answered") == null ? null : reply.get("answered").toString().trim());
					}
					kept.add(one);
				}
				answer.put("questions", kept);
				answer.put("status", SENT);
				return StubServer.lng(answer.get("surveyComponentAnswerId"));
			}
		});

		// (WhoisVO) or (WhoisVO, id): the participants and the questions that have answers
		StubServer.Service results = new StubServer.Service() {
			public Object call(Object[] args) {
				Map<String, Object> whois = StubServer.map(args[0]);
				Map<String, Object> survey = args.length > 1 ? StubServer.find(surveys, "surveyComponentId", args[1]) : survey(surveys, whois);
				if (survey == null) {
					return null;
				}
				List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> question : list(survey.get("surveyQuestionList"))) {
					if (StubServer.lng(question.get("questionType")) <= 4) {
						Map<String, Object> one = typed(VO + "SurveyQuestionVO", new LinkedHashMap<String, Object>());
						for (String key : new String[] { "surveyQuestionId", "questionType", "orderBy", "code", "title" }) {
							one.put(key, question.get(key));
						}
						questions.add(one);
					}
				}
				Collections.sort(questions, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Long.compare(StubServer.lng(a.get("orderBy")), StubServer.lng(b.get("orderBy")));
					}
				});
				Map<String, Object> vo = new LinkedHashMap<String, Object>();
				vo.put("countAnswered", sent(answers, survey).size());
				vo.put("surveyQuestionList", questions);
				return StubServer.typed(VO + "SurveyComponentResultsVO", vo);
			}
		};
		server.register("surveyCompomentServiceMobile.getSurveyComponentResults", results);
		server.register("surveyCompomentServiceMobile.getSurveyComponentResultsById", results);

		// (WhoisVO, SurveyQuestionVO) each answer given to the question, with its count and its
		// share of the participants who answered it
		server.register("surveyCompomentServiceMobile.getSurveyAnsweredResultVO", new StubServer.Service() {
			public Object call(Object[] args) throws Exception {
				Object questionId = StubServer.map(args[1]).get("surveyQuestionId");
				for (Map<String, Object> survey : surveys) {
					Map<String, Object> question = StubServer.find(list(survey.get("surveyQuestionList")), "surveyQuestionId", questionId);
					if (question != null) {
						return StubServer.typedList(VO + "SurveyAnsweredResultVO", answered(sent(answers, survey), question));
					}
				}
				throw new StubServer.Fault("Pergunta não encontrada");
			}
		});
	}

	/** The rows of one question's results: options in their order, other answers most given first. */
	static List<Map<String, Object>> answered(List<Map<String, Object>> sent, Map<String, Object> question) {
		final Map<String, Long> counts = new LinkedHashMap<String, Long>();
		List<Map<String, Object>> options = list(question.get("surveyAnswerOptionVOList"));
		for (Map<String, Object> option : options) {
			counts.put((String) option.get("text"), 0L);
		}
		int participants = 0;
		for (Map<String, Object> answer : sent) {
			Map<String, Object> one = StubServer.find(list(answer.get("questions")), "surveyQuestionId", question.get("surveyQuestionId"));
			List<String> given = new ArrayList<String>();
			if (one != null && one.get("options") instanceof List) {
				for (Object index : (List<?>) one.get("options")) {
					given.add((String) options.get((int) StubServer.lng(index)).get("text"));
				}
			} else if (one != null && one.get("answered") != null && !"".equals(one.get("answered"))) {
				given.add((String) one.get("answered"));
			}
			participants += given.isEmpty() ? 0 : 1;
			for (String text : given) {
				counts.put(text, (counts.containsKey(text) ? counts.get(text) : 0L) + 1);
			}
		}
		List<String> texts = new ArrayList<String>(counts.keySet());
		if (options.isEmpty()) {
			Collections.sort(texts, new Comparator<String>() {
				public int compare(String a, String b) {
					int byCount = Long.compare(counts.get(b), counts.get(a));
					return byCount != 0 ? byCount : a.compareTo(b);
				}
			});
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String text : texts) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("answered", text);
			row.put("answeredCount", counts.get(text));
			row.put("answeredPercent", (participants == 0 ? 0 : Math.round(counts.get(text) * 100.0 / participants)) + "%");
			row.put("position", rows.size() + 1);
			rows.add(row);
		}
		return rows;
	}

	/** The survey of the caller's content and component code, or null. */
	static Map<String, Object> survey(List<Map<String, Object>> surveys, Map<String, Object> whois) {
		for (Map<String, Object> survey : StubServer.where(surveys, "_contentId", whois.get("contentId"))) {
			if (StubServer.same(survey.get("_componentCode"), whois.get("componentCode"))) {
				return survey;
			}
		}
		return null;
	}

	/** Why the caller can't answer the survey now, or null when it can. */
	static String notAvailable(List<Map<String, Object>> answers, Map<String, Object> survey, Map<String, Object> whois) {
		Date now = new Date();
		if (StubServer.lng(survey.get("available")) != 1 || (survey.get("startDate") != null && now.before(StubServer.date((String) survey.get("startDate"))))
				|| (survey.get("expirationDate") != null && now.after(StubServer.date((String) survey.get("expirationDate"))))) {
			return (String) survey.get("notAvailableMessage");
		}
		int mine = 0;
		for (Map<String, Object> answer : sent(answers, survey)) {
			mine += owns(answer, whois) ? 1 : 0;
		}
		long max = StubServer.lng(survey.get("maxAnswerByAccount"));
		return max > 0 && mine >= max ? (String) survey.get("_answeredMessage") : null;
	}

	/** The caller's open answer of the survey, made when there is none. */
	static Map<String, Object> openAnswer(List<Map<String, Object>> answers, Map<String, Object> survey, Map<String, Object> whois) {
		long id = 0;
		for (Map<String, Object> answer : answers) {
			if (StubServer.same(answer.get("surveyComponentId"), survey.get("surveyComponentId")) && owns(answer, whois)
					&& StubServer.lng(answer.get("status")) == OPEN) {
				return answer;
			}
			id = Math.max(id, StubServer.lng(answer.get("surveyComponentAnswerId")));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("surveyComponentAnswerId", id + 1);
		answer.put("surveyComponentId", StubServer.lng(survey.get("surveyComponentId")));
		answer.put("accountId", StubServer.lng(whois.get("accountId")));
		answer.put("_device", whois.get("deviceUniqueIdentifier"));
		answer.put("status", OPEN);
		answers.add(answer);
		return answer;
	}

	static List<Map<String, Object>> sent(List<Map<String, Object>> answers, Map<String, Object> survey) {
		List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> answer : StubServer.where(answers, "surveyComponentId", survey.get("surveyComponentId"))) {
			if (StubServer.lng(answer.get("status")) == SENT) {
				sent.add(answer);
			}
		}
		return sent;
	}

	/** A question as the app reads it: options not chosen yet, form pages typed. */
	private static Map<String, Object> question(Map<String, Object> record) {
		Map<String, Object> question = typed(VO + "SurveyQuestionVO", record);
		List<Object> options = new ArrayList<Object>();
		for (Map<String, Object> option : list(record.get("surveyAnswerOptionVOList"))) {
			Map<String, Object> one = typed(VO + "SurveyAnswerOptionVO", option);
			one.put("selected", 0);
			options.add(one);
		}
		question.put("surveyAnswerOptionVOList", options);
		List<Object> forms = new ArrayList<Object>();
		for (Map<String, Object> form : list(record.get("formVOList"))) {
			Map<String, Object> page = typed(ShoppingServices.FORM_VO, form);
			List<Object> fields = new ArrayList<Object>();
			for (Map<String, Object> field : list(form.get("fields"))) {
				fields.add(typed(ShoppingServices.FORM_FIELD_VO, field));
			}
			page.put("fields", fields);
			forms.add(page);
		}
		question.put("formVOList", forms);
		return question;
	}

	/** A copy of the record that the reply writes as an object of the type. */
	private static Map<String, Object> typed(String type, Map<String, Object> record) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(record);
		copy.put("_type", type);
		return copy;
	}

	private static boolean owns(Map<String, Object> answer, Map<String, Object> whois) {
		return StubServer.lng(answer.get("accountId")) == StubServer.lng(whois.get("accountId")) && StubServer.same(answer.get("_device"), whois.get("deviceUniqueIdentifier"));
	}

	private static List<Map<String, Object>> list(Object value) {
		return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
	}

	/** A list argument of the app (maps, or typed objects read as maps). */
	private static List<Map<String, Object>> maps(Object value) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				maps.add(StubServer.map(item));
			}
		}
		return maps;
	}
}
