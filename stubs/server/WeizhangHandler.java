// Local replacement for the traffic-violation service: /illegal/carorg lists the provinces with the
// frame and engine number lengths they need, /illegal/query lists a plate's violations. Both answer
// from data/weizhang.json, read on each request so a person's edits apply at once.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class WeizhangHandler implements HttpHandler {
	private final File dataFile;

	WeizhangHandler(File dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JsonObject data = LocalServers.read(dataFile).getAsJsonObject();
		String path = exchange.getRequestURI().getPath();
		JsonObject result = new JsonObject();
		if (path.equals("/illegal/carorg")) {
			result.add("data", data.get("carorg"));
			LocalServers.answer(exchange, 200, answer("0", "ok", result));
		} else if (path.equals("/illegal/query")) {
			LocalServers.answer(exchange, 200, query(data, LocalServers.params(exchange)));
		} else {
			LocalServers.answer(exchange, 404, answer("404", "unknown service", null));
		}
	}

	/** Finds the car whose plate is lsprefix + lsnum; a frame or engine number given must end its stored one. */
	private static JsonObject query(JsonObject data, Map<String, String> params) {
		String plate = LocalServers.param(params, "lsprefix") + LocalServers.param(params, "lsnum");
		for (JsonElement element : data.getAsJsonArray("cars")) {
			JsonObject car = element.getAsJsonObject();
			if (!car.get("plate").getAsString().equalsIgnoreCase(plate)) {
				continue;
			}
			if (!matches(car, params, "frameno") || !matches(car, params, "engineno")) {
				return answer("202", "车架号或发动机号不正确", null);
			}
			JsonObject result = new JsonObject();
			result.addProperty("lsprefix", LocalServers.param(params, "lsprefix"));
			result.addProperty("lsnum", LocalServers.param(params, "lsnum"));
			result.addProperty("carorg", LocalServers.param(params, "carorg"));
			result.addProperty("usercarid", car.get("plate").getAsString());
			result.add("list", car.get("list"));
			return answer("0", "ok", result);
		}
		return answer("201", "没有查询到车辆 " + plate + " 的信息", null);
	}

	private static boolean matches(JsonObject car, Map<String, String> params, String name) {
		String given = LocalServers.param(params, name).toUpperCase();
		return given.length() == 0 || car.get(name).getAsString().toUpperCase().endsWith(given);
	}

	private static JsonObject answer(String status, String msg, JsonObject result) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.addProperty("msg", msg);
		if (result != null) {
			answer.add("result", result);
		} else {
			answer.addProperty("result", "");
		}
		return answer;
	}
}
