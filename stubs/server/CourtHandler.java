// Local replacement for the court-record search, /Court/SearchCourt: the dishonest-debtor (ShiXin) and
// enforcement (ZhiXing) records whose Name contains keyWord, optionally of one Province, a page of each
// (pageIndex from 1, pageSize). Answers from data/court.json, read on each request.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class CourtHandler implements HttpHandler {
	private final File dataFile;

	CourtHandler(File dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = LocalServers.params(exchange);
		JsonObject answer = new JsonObject();
		String keyWord = LocalServers.param(params, "keyWord");
		if (keyWord.length() == 0) {
			answer.addProperty("Status", 201);
			answer.addProperty("Message", "缺少查询关键字");
			LocalServers.answer(exchange, 200, answer);
			return;
		}
		JsonObject data = LocalServers.read(dataFile).getAsJsonObject();
		JsonObject result = new JsonObject();
		result.add("ShiXinResult", search(data.getAsJsonArray("ShiXin"), keyWord, params));
		result.add("ZhiXingResult", search(data.getAsJsonArray("ZhiXing"), keyWord, params));
		answer.addProperty("Status", 200);
		answer.addProperty("Message", "查询成功");
		answer.add("Result", result);
		LocalServers.answer(exchange, 200, answer);
	}

	private static JsonObject search(JsonArray records, String keyWord, Map<String, String> params) {
		String province = LocalServers.param(params, "province");
		boolean anyProvince = province.length() == 0 || province.equals("null");
		int pageSize = LocalServers.intParam(params, "pageSize", 10);
		int skip = (LocalServers.intParam(params, "pageIndex", 1) - 1) * pageSize;
		JsonArray items = new JsonArray();
		for (JsonElement element : records) {
			JsonObject record = element.getAsJsonObject();
			if (record.get("Name").getAsString().contains(keyWord)
					&& (anyProvince || record.get("Province").getAsString().contains(province))
					&& skip-- <= 0 && items.size() < pageSize) {
				items.add(record);
			}
		}
		JsonObject result = new JsonObject();
		result.add("Items", items);
		return result;
	}
}
