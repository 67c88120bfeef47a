// Local replacement for the app's own backend, /system/mobile/*: saveInfo and queryInfoByUserId keep
// vehicle-record requests (infos.json), saveNewGetMoney and queryGetMoneyByUserId keep withdrawal
// requests (getmoney.json), pay is billing and answers unpaid, getAllAdInfo is an ad service with no ads.
// Records are JSON arrays in the store folder; a person may edit "state", "failReason" and "picUrl".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class BackendHandler implements HttpHandler {
	private static final int PAGE_SIZE = 10;
	private static final String[] INFO_FIELDS = { "userId", "number", "contact", "phone", "from" };
	private static final String[] GET_MONEY_FIELDS = { "userId", "contact", "phone", "type", "account", "money" };
	private final File infos;
	private final File getMoney;

	BackendHandler(File store) {
		infos = new File(store, "infos.json");
		getMoney = new File(store, "getmoney.json");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/system/mobile/".length());
		Map<String, String> params = LocalServers.params(exchange);
		JsonObject answer = new JsonObject();
		if (name.equals("saveInfo")) {
			answer = save(infos, INFO_FIELDS, params);
		} else if (name.equals("queryInfoByUserId")) {
			answer = query(infos, params);
		} else if (name.equals("saveNewGetMoney")) {
			answer = save(getMoney, GET_MONEY_FIELDS, params);
		} else if (name.equals("queryGetMoneyByUserId")) {
			answer = query(getMoney, params);
		} else if (name.equals("pay")) {
			answer.addProperty("code", 0);
			answer.addProperty("paid", false);
			answer.addProperty("msg", "未支付");
		} else if (name.equals("getAllAdInfo")) {
			answer.addProperty("code", 1);
			answer.add("data", new JsonArray());
		} else {
			answer.addProperty("code", -1);
			answer.addProperty("failReason", "unknown service " + name);
			LocalServers.answer(exchange, 404, answer);
			return;
		}
		LocalServers.answer(exchange, 200, answer);
	}

	/** Appends a request with state 1 (submitted); answers code 1, or -1 with failReason when a field is missing. */
	private JsonObject save(File file, String[] fields, Map<String, String> params) throws IOException {
		JsonObject answer = new JsonObject();
		JsonObject record = new JsonObject();
		for (String field : fields) {
			String value = LocalServers.param(params, field);
			if (value.length() == 0) {
				answer.addProperty("code", -1);
				answer.addProperty("failReason", "缺少参数 " + field);
				return answer;
			}
			record.addProperty(field, value);
		}
		if (file == infos) {
			record.addProperty("picUrl", "");
		}
		record.addProperty("state", 1);
		record.addProperty("failReason", "");
		record.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		JsonArray records = records(file);
		records.add(record);
		LocalServers.write(file, records);
		answer.addProperty("code", 1);
		return answer;
	}

	/** A user's requests, newest first, PAGE_SIZE to a page (pageNo from 1). */
	private JsonObject query(File file, Map<String, String> params) throws IOException {
		JsonObject answer = new JsonObject();
		String userId = LocalServers.param(params, "userId");
		if (userId.length() == 0) {
			answer.addProperty("code", -1);
			return answer;
		}
		JsonArray records = records(file);
		JsonArray page = new JsonArray();
		int skip = (LocalServers.intParam(params, "pageNo", 1) - 1) * PAGE_SIZE;
		for (int i = records.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
			JsonObject record = records.get(i).getAsJsonObject();
			if (userId.equals(record.get("userId").getAsString()) && skip-- <= 0) {
				page.add(record);
			}
		}
		answer.addProperty("code", 1);
		answer.add("data", page);
		return answer;
	}

	private static JsonArray records(File file) throws IOException {
		return file.exists() ? LocalServers.read(file).getAsJsonArray() : new JsonArray();
	}
}
