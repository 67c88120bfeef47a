// Stand-in for the Bmob SDK class AsyncCustomEndpoints: the app's cloud functions, run on the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import cn.bmob.v3.listener.CloudCodeListener;

public class AsyncCustomEndpoints {

	/**
	 * The real SDK sends name and params to the Bmob cloud and runs whatever function is deployed
	 * there under that name; this stub runs, on the device, only the names that exec handles, and
	 * any other name fails with code 9015 ("no cloud function").
	 */
	public void callEndpoint(final Context context, final String name, final JSONObject params, CloudCodeListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				return exec(context, name, params == null ? new JSONObject() : params);
			}
		});
	}

	/** Each function changes the user named by username (or userid/userId) and answers "1". */
	private Object exec(Context c, String name, JSONObject p) {
		JsonArray users = BmobStore.load(c, "_User");
		if (name.equals("getOrderUser")) {
			return ranking(users);
		}
		JsonObject u = p.has("username") ? BmobStore.row(users, "username", p.optString("username"))
				: BmobStore.row(users, "objectId", p.has("userid") ? p.optString("userid") : p.optString("userId"));
		if (u == null) {
			throw new BmobStore.Err(101, "user not found");
		}
		if (name.equals("updateSalerMoney")) {
			BmobStore.add(u, "money", num(p, "money"));
		} else if (name.equals("lockUser")) {
			u.addProperty("hasLock", p.optInt("isLock") == 1);
		} else if (name.equals("updatePass")) {
			u.addProperty("password", p.optString("password"));
		} else if (name.equals("updateUserNoSaledNumber")) {
			BmobStore.add(u, "noSaledCarNumber", num(p, "count"));
		} else if (name.equals("updateUserSaled")) {
			BmobStore.add(u, "saledCarNumber", num(p, "count"));
		} else if (name.equals("updateSalerRate")) {
			for (String k : new String[] { "commentNum", "rateMain", "rateDes", "rateServe" }) {
				BmobStore.add(u, k, num(p, k));
			}
		} else if (name.equals("updateUserCount")) {
			u.addProperty("noSaledCarNumber", p.optInt("noSaledCount"));
			u.addProperty("saledCarNumber", p.optInt("saledCount"));
		} else if (name.equals("serviceResult")) {
			JsonObject push = new JsonObject();
			push.addProperty("service", "您发布的服务已被购买，请及时联系买家！");
			BmobStore.deliver(c, u.get("objectId").getAsString(), "cn.bmob.push.action.MESSAGE", push.toString(), null);
			return "1";
		} else {
			throw new BmobStore.Err(9015, "no cloud function " + name);
		}
		BmobStore.touch(u);
		BmobStore.write(c, "_User", users);
		return "1";
	}

	private static BigDecimal num(JSONObject p, String key) {
		return new BigDecimal(p.optString(key, "0"));
	}

	/** Sellers with cars on sale, most cars first: {"results":[user rows without password]}. */
	private static String ranking(JsonArray users) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			JsonElement n = u.get("noSaledCarNumber");
			if (n != null && n.isJsonPrimitive() && n.getAsDouble() > 0) {
				u.remove("password");
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(b.get("noSaledCarNumber").getAsDouble(), a.get("noSaledCarNumber").getAsDouble());
			}
		});
		JsonArray results = new JsonArray();
		for (JsonObject u : list) {
			results.add(u);
		}
		JsonObject out = new JsonObject();
		out.add("results", results);
		return out.toString();
	}
}
