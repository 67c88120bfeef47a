// Stand-in for the Bmob SDK class BmobQuery, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.FindStatisticsListener;
import cn.bmob.v3.listener.GetListener;

/**
 * The table is the class named by the listener's type argument, or the Class argument. All where
 * conditions, one query of the or() list and every query of the and() list must hold. As in the
 * service, a second or() replaces the first.
 */
public class BmobQuery<T> {
	private final List<Object[]> where = new ArrayList<Object[]>();
	private List<BmobQuery<T>> or;
	private List<BmobQuery<T>> and = new ArrayList<BmobQuery<T>>();
	private String include;
	private String order;
	private int limit = -1;
	private int skip;
	private String[] sum;
	private String[] groupby;
	private boolean groupCount;
	private String relKey;
	private BmobPointer relOwner;

	private BmobQuery<T> where(String key, String op, Object value) {
		where.add(new Object[] { key, op, value });
		return this;
	}

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		return where(key, "=", value);
	}

	public BmobQuery<T> addWhereStartsWith(String key, String prefix) {
		return where(key, "^", prefix);
	}

	public BmobQuery<T> addWhereContains(String key, String text) {
		return where(key, "~", text);
	}

	public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
		return where(key, ">", value);
	}

	public BmobQuery<T> addWhereGreaterThanOrEqualTo(String key, Object value) {
		return where(key, ">=", value);
	}

	public BmobQuery<T> addWhereLessThan(String key, Object value) {
		return where(key, "<", value);
	}

	public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
		return where(key, "<=", value);
	}

	/** Rows whose objectId is in relation key of the owner. */
	public BmobQuery<T> addWhereRelatedTo(String key, BmobPointer owner) {
		relKey = key;
		relOwner = owner;
		return this;
	}

	public BmobQuery<T> or(List<BmobQuery<T>> queries) {
		or = queries;
		return this;
	}

	public BmobQuery<T> and(List<BmobQuery<T>> queries) {
		and = queries;
		return this;
	}

	/** Pointer keys to resolve, comma separated; "a.b" resolves b inside a. */
	public BmobQuery<T> include(String keys) {
		include = keys;
		return this;
	}

	/** Keys comma separated, "-" before a key for descending. */
	public BmobQuery<T> order(String keys) {
		order = keys;
		return this;
	}

	public BmobQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public BmobQuery<T> setSkip(int skip) {
		this.skip = skip;
		return this;
	}

	public BmobQuery<T> sum(String[] keys) {
		sum = keys;
		return this;
	}

	public BmobQuery<T> groupby(String[] keys) {
		groupby = keys;
		return this;
	}

	public BmobQuery<T> setHasGroupCount(boolean hasCount) {
		groupCount = hasCount;
		return this;
	}

	public void findObjects(final Context context, final FindListener<T> listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				return list(context, BmobStore.typeOf(listener));
			}
		});
	}

	public void getObject(final Context context, final String id, final GetListener<T> listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				Class<?> c = BmobStore.typeOf(listener);
				JsonObject r = BmobStore.row(BmobStore.load(context, BmobStore.table(c)), "objectId", id);
				if (r == null) {
					throw new BmobStore.Err(101, "object not found for " + id);
				}
				return resolve(context, r, c);
			}
		});
	}

	public void count(final Context context, final Class<T> c, CountListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				return select(context, c).size();
			}
		});
	}

	/**
	 * Answers a JSONArray with one row per groupby value (one row without groupby): the groupby
	 * keys, "_sum" + Key for each summed key and "_count"; null when no row matches.
	 */
	public void findStatistics(final Context context, final Class<?> c, FindStatisticsListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
				for (JsonObject r : select(context, c)) {
					String key = "";
					for (int i = 0; groupby != null && i < groupby.length; i++) {
						key += r.get(groupby[i]) + "\u0001";
					}
					JsonObject g = groups.get(key);
					if (g == null) {
						g = new JsonObject();
						for (int i = 0; groupby != null && i < groupby.length; i++) {
							g.add(groupby[i], r.get(groupby[i]));
						}
						if (groupCount) {
							g.addProperty("_count", 0);
						}
						groups.put(key, g);
					}
					for (int i = 0; sum != null && i < sum.length; i++) {
						String k = "_sum" + Character.toUpperCase(sum[i].charAt(0)) + sum[i].substring(1);
						JsonElement v = r.get(sum[i]);
						BmobStore.add(g, k, v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? v.getAsNumber() : 0);
					}
					if (groupCount) {
						BmobStore.add(g, "_count", 1);
					}
				}
				if (groups.isEmpty()) {
					return null;
				}
				JsonArray out = new JsonArray();
				for (JsonObject g : groups.values()) {
					out.add(g);
				}
				try {
					return new JSONArray(out.toString());
				} catch (JSONException e) {
					throw new BmobStore.Err(9015, e.toString());
				}
			}
		});
	}

	private List<T> list(Context context, Class<?> c) {
		List<JsonObject> rows = select(context, c);
		if (order != null) {
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject x, JsonObject y) {
					for (String k : order.split(",")) {
						k = k.trim();
						boolean desc = k.startsWith("-");
						k = desc ? k.substring(1) : k;
						String s = k.equals("createdAt") ? "_c" : k.equals("updatedAt") ? "_t" : k;
						if (!x.has(s) || !y.has(s)) {
							s = k;
						}
						Object a = BmobStore.value(x.get(s));
						Object b = BmobStore.value(y.get(s));
						int r = a == null ? (b == null ? 0 : -1) : b == null ? 1 : BmobStore.compare(a, b);
						if (r != 0) {
							return desc ? -r : r;
						}
					}
					return 0;
				}
			});
		}
		int from = Math.min(skip, rows.size());
		int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
		List<T> out = new ArrayList<T>();
		for (JsonObject r : rows.subList(from, to)) {
			out.add(resolve(context, r, c));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private T resolve(Context context, JsonObject r, Class<?> c) {
		for (int i = 0; include != null && i < include.split(",").length; i++) {
			BmobStore.include(context, r, include.split(",")[i].trim().split("\\."), 0);
		}
		return (T) BmobStore.fromJson(r, c);
	}

	private List<JsonObject> select(Context context, Class<?> c) {
		List<String> ids = relKey == null ? null : BmobStore.related(context, relOwner, relKey);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : BmobStore.load(context, BmobStore.table(c))) {
			JsonObject r = e.getAsJsonObject();
			if (matches(r) && (ids == null || ids.contains(r.get("objectId").getAsString()))) {
				out.add(r);
			}
		}
		return out;
	}

	private boolean matches(JsonObject r) {
		for (Object[] w : where) {
			if (!test(BmobStore.value(r.get((String) w[0])), (String) w[1], BmobStore.value(w[2]))) {
				return false;
			}
		}
		if (or != null) {
			boolean any = false;
			for (BmobQuery<T> q : or) {
				any = any || q.matches(r);
			}
			if (!any) {
				return false;
			}
		}
		for (BmobQuery<T> q : and) {
			if (!q.matches(r)) {
				return false;
			}
		}
		return true;
	}

	private static boolean test(Object a, String op, Object b) {
		if (a == null || b == null) {
			return a == b && op.equals("=");
		}
		if (op.equals("^")) {
			return a.toString().startsWith(b.toString());
		}
		if (op.equals("~")) {
			return a.toString().contains(b.toString());
		}
		int c = BmobStore.compare(a, b);
		return op.equals("=") ? c == 0 : op.equals(">") ? c > 0 : op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c <= 0;
	}
}
