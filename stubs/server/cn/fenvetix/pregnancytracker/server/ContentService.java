package cn.fenvetix.pregnancytracker.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The content server's own work, for ContentServer: it keeps the registered members, checks
 * logins and answers in the forms the app parses. The content comes from the data file beside it,
 * stubs/server/content.json.
 */
public class ContentService {

	/** A reply: status, content type, body and the session it sets, if any. */
	public static class Reply {
		final int status;
		final String contentType;
		final String body;
		final String session;

		Reply(int status, String contentType, String body) {
			this(status, contentType, body, null);
		}

		Reply(int status, String contentType, String body, String session) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
			this.session = session;
		}
	}

	/** A registered member and her baby's due date. */
	public static class Member {
		public final long id;
		public final String email;
		final String password;
		final String authToken = UUID.randomUUID().toString();
		/**
		 * Made once per member, so every login of the same member returns the same auth token and
		 * session.
		 */
		final String sessionId = UUID.randomUUID().toString();
		final long childId;
		public volatile String dueDate;

		Member(long id, String email, String password, String dueDate) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.dueDate = dueDate;
			this.childId = id * 10;
		}
	}

	/**
	 * Every member and child reply carries this same fixed create and update time.
	 */
	private static final String CREATED = "2015-01-01 10:00:00";

	public static final String DATA_FILE = "stubs/server/content.json";
	/** Items of a hot tag per page. */
	public static final int PAGE_SIZE = 3;
	private static final Pattern ARTIFACT_BODY = Pattern.compile("/ws/external/dailyStageBlurbs/item/(\\d+)/body");

	private final JsonObject data;
	private final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
	private final AtomicLong nextId = new AtomicLong(1001);

	public ContentService() throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, JsonObject.class);
		}
	}

	public Member member(String email) {
		return members.get(email.toLowerCase());
	}

	Reply handle(String method, String path, Map<String, String> params, String session) {
		if (path.equals("/ws/external/mobileApp/registration/v1")) {
			return register(params);
		}
		if (path.equals("/ws/external/login/v1")) {
			return login(params);
		}
		if (path.equals("/ws/external/mobileApp/baby/v1")) {
			return updateBaby(params);
		}
		if (path.equals("/ws/external/mobileApp/noNeedLogin/fetchContentByLogicalId")) {
			for (JsonElement item : data.getAsJsonArray("items")) {
				if (item.getAsJsonObject().get("id").getAsString().equals(params.get("logicalId"))) {
					return payload(item);
				}
			}
			return new Reply(404, "application/json", "{}");
		}
		if (path.equals("/ws/external/mobileApp/noNeedLogin/fetchHotTag")) {
			return payload(data.get("hotTags"));
		}
		if (path.equals("/ws/external/mobileApp/noNeedLogin/fetchItemsOfHotTag")) {
			return itemsOfTag(params.getOrDefault("hotTag", ""), Integer.parseInt(params.getOrDefault("startIndex", "0")));
		}
		Matcher body = ARTIFACT_BODY.matcher(path);
		if (body.matches() && data.getAsJsonObject("bodies").has(body.group(1))) {
			JsonObject artifact = new JsonObject();
			artifact.addProperty("articleId", Integer.parseInt(body.group(1)));
			artifact.addProperty("body", data.getAsJsonObject("bodies").get(body.group(1)).getAsString());
			return payload(artifact);
		}
		return new Reply(404, "text/plain", "not found: " + path);
	}

	private Reply itemsOfTag(String tag, int startIndex) {
		JsonArray all = new JsonArray();
		for (JsonElement item : data.getAsJsonArray("items")) {
			if (item.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(tag))) {
				all.add(item);
			}
		}
		JsonArray page = new JsonArray();
		// With 7 matching items and startIndex 3, items 3 to 5 are returned and hasNextPage is
		// true since 6 < 7; with startIndex 6 only item 6 comes back and hasNextPage is false.
		for (int i = startIndex; i < Math.min(all.size(), startIndex + PAGE_SIZE); i++) {
			page.add(all.get(i));
		}
		JsonObject pagination = new JsonObject();
		pagination.addProperty("startIndex", startIndex);
		pagination.addProperty("totalResults", all.size());
		pagination.addProperty("hasNextPage", startIndex + PAGE_SIZE < all.size());
		JsonObject result = new JsonObject();
		result.add("items", page);
		result.add("paginationResults", pagination);
		return payload(result);
	}

	private static Reply payload(Object payload) {
		JsonObject reply = new JsonObject();
		reply.add("payload", payload instanceof JsonElement ? (JsonElement) payload : new Gson().toJsonTree(payload));
		return new Reply(200, "application/json", reply.toString());
	}

	private Reply register(Map<String, String> params) {
		String email = params.getOrDefault("email", "").trim();
		String password = params.getOrDefault("password", "");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return errors("member.emailAddress.invalid");
		}
		if (password.isEmpty()) {
			return errors("member.password.required");
		}
		String dueDate;
		try {
			// The month parameter counts from 0: year 2015, month 0, day 9 gives the due date
			// 2015-01-09; a missing or non-numeric part gives baby.birthDate.invalid.
			dueDate = String.format("%04d-%02d-%02d", Integer.parseInt(params.get("babies[0].year")),
					Integer.parseInt(params.get("babies[0].month")) + 1, Integer.parseInt(params.get("babies[0].day")));
		} catch (RuntimeException e) {
			return errors("baby.birthDate.invalid");
		}
		// The id is taken before the duplicate check, so a refused duplicate still uses one up and
		// the next member's id skips it.
		Member m = new Member(nextId.getAndIncrement(), email, password, dueDate);
		if (members.putIfAbsent(email.toLowerCase(), m) != null) {
			return errors("member.emailAddress.duplicate");
		}
		return memberReply(m);
	}

	private Reply login(Map<String, String> params) {
		Member m = members.get(params.getOrDefault("m_email", "").trim().toLowerCase());
		if (m == null || !m.password.equals(params.get("m_password"))) {
			return new Reply(401, "text/xml", "<errors><error>notAuthenticated</error></errors>");
		}
		return memberReply(m);
	}

	/** Changes the due date of the member whose auth token and baby id are given. */
	private Reply updateBaby(Map<String, String> params) {
		for (Member m : members.values()) {
			if (m.authToken.equals(params.get("authToken")) && String.valueOf(m.id).equals(params.get("babyId"))) {
				try {
					m.dueDate = String.format("%04d-%02d-%02d", Integer.parseInt(params.get("year")),
							Integer.parseInt(params.get("month")) + 1, Integer.parseInt(params.get("day")));
				} catch (RuntimeException e) {
					return status(400, "Failure");
				}
				return status(200, "Success");
			}
		}
		return status(401, "Failure");
	}

	private static Reply status(int code, String status) {
		return new Reply(code, "text/xml", "<response><status>" + status + "</status><statusCode>" + code
				+ "</statusCode></response>");
	}

	private static Reply errors(String code) {
		return new Reply(400, "text/xml", "<errors><error>" + code + "</error></errors>");
	}

	private static Reply memberReply(Member m) {
		String child = m.dueDate == null ? "" : "<children><child><id>" + m.childId + "</id><birthDate>" + m.dueDate
				+ "</birthDate><createDate>" + CREATED + "</createDate><updateDate>" + CREATED + "</updateDate></child></children>";
		return new Reply(200, "text/xml", "<member><id>" + m.id + "</id><emailAddress>" + m.email
				+ "</emailAddress><firstName></firstName><screenName>" + m.email.split("@")[0]
				+ "</screenName><postalCode></postalCode><isDad>false</isDad><bcMemberId>" + m.id
				+ "</bcMemberId><authToken>" + m.authToken + "</authToken><sessionId>" + m.sessionId
				+ "</sessionId><createDate>" + CREATED + "</createDate><updateDate>" + CREATED + "</updateDate>" + child
				+ "</member>", m.sessionId);
	}
}
