// Not a Bmob SDK class: the local JSON store behind the Bmob SDK stand-ins in cn.bmob and com.bmob.
package cn.bmob.v3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.bmob.im.inteface.OnReceiveListener;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.FindStatisticsListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * Each table is a JSON array of rows in TABLE.json, in the folder named by system property
 * "bmob.store" (default: the app's files dir + "/bmob"). A table is named by its class's simple
 * name; BmobUser and its subclasses share "_User". A pointer field is stored as {"__type":
 * "Pointer", "className", "objectId"}, a relation as {"__type": "Relation", "className", "objects":
 * [objectIds]}. Rows also carry "_c"/"_t" stamps that order createdAt/updatedAt within a second.
 * _local.json keeps this device's state: the logged-in user's objectId and the install id. Uploaded
 * files are copied into files/.
 */
public class BmobStore {

	public static final Gson GSON = new Gson();
	private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static long lastStamp;

	/** A failure answered to the listener's onFailure/onError. */
	public static class Err extends RuntimeException {
		public final int code;

		public Err(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static abstract class Op {
		public abstract Object run();
	}

	/** Runs op now and answers the listener with its result or failure on the main thread. */
	public static void call(Object listener, Op op) {
		Object res = null;
		Err err = null;
		try {
			res = op.run();
		} catch (Err e) {
			err = e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			err = new Err(9015, e.toString());
		}
		answer(listener, res, err);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void answer(final Object l, final Object res, final Err e) {
		if (l == null) {
			return;
		}
		// The answer is posted even when call runs on the main thread, so the listener always
		// fires after call has returned, as it would after a network round trip.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int c = e == null ? 0 : e.code;
				String m = e == null ? null : e.getMessage();
				if (l instanceof FindListener) {
					if (e == null) ((FindListener) l).onSuccess((List) res); else ((FindListener) l).onError(c, m);
				} else if (l instanceof GetListener) {
					if (e == null) ((GetListener) l).onSuccess(res); else ((GetListener) l).onFailure(c, m);
				} else if (l instanceof CountListener) {
					if (e == null) ((CountListener) l).onSuccess((Integer) res); else ((CountListener) l).onFailure(c, m);
				} else if (l instanceof FindStatisticsListener) {
					if (e == null) ((FindStatisticsListener) l).onSuccess(res); else ((FindStatisticsListener) l).onFailure(c, m);
				} else if (l instanceof CloudCodeListener) {
					if (e == null) ((CloudCodeListener) l).onSuccess(res); else ((CloudCodeListener) l).onFailure(c, m);
				} else if (l instanceof SaveListener) {
					if (e == null) ((SaveListener) l).onSuccess(); else ((SaveListener) l).onFailure(c, m);
				} else if (l instanceof UpdateListener) {
					if (e == null) ((UpdateListener) l).onSuccess(); else ((UpdateListener) l).onFailure(c, m);
				} else if (l instanceof DeleteListener) {
					if (e == null) ((DeleteListener) l).onSuccess(); else ((DeleteListener) l).onFailure(c, m);
				} else if (l instanceof UploadFileListener) {
					if (e == null) ((UploadFileListener) l).onSuccess(); else ((UploadFileListener) l).onFailure(c, m);
				} else if (l instanceof OnReceiveListener) {
					if (e == null) ((OnReceiveListener) l).onSuccess((BmobMsg) res); else ((OnReceiveListener) l).onFailure(c, m);
				}
			}
		});
	}

	/** The class a listener's anonymous subclass names as its type argument, e.g. FindListener<CarDetail>. */
	static Class<?> typeOf(Object listener) {
		for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
			List<Type> types = new ArrayList<Type>();
			types.add(c.getGenericSuperclass());
			for (Type t : c.getGenericInterfaces()) {
				types.add(t);
			}
			for (Type t : types) {
				if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
					return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
				}
			}
		}
		throw new Err(9015, "the listener names no table class");
	}

	// ---- files

	public static File dir(Context c) {
		String p = System.getProperty("bmob.store");
		// Tables live in files on this device rather than on the Bmob server, so other devices and
		// other installs never see these rows.
		File d = p != null ? new File(p) : new File(c.getApplicationContext().getFilesDir(), "bmob");
		d.mkdirs();
		return d;
	}

	public static synchronized JsonArray load(Context c, String table) {
		JsonElement e = read(new File(dir(c), table + ".json"));
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}

	public static synchronized void write(Context c, String table, JsonArray rows) {
		save(new File(dir(c), table + ".json"), rows);
	}

	/** A value of the device-local state (_local.json): the current user's objectId, the install id. */
	public static synchronized String local(Context c, String key) {
		JsonElement e = read(new File(dir(c), "_local.json"));
		JsonElement v = e == null ? null : e.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	public static synchronized void setLocal(Context c, String key, String value) {
		File f = new File(dir(c), "_local.json");
		JsonElement e = read(f);
		JsonObject o = e == null ? new JsonObject() : e.getAsJsonObject();
		if (value == null) {
			o.remove(key);
		} else {
			o.addProperty(key, value);
		}
		save(f, o);
	}

	private static JsonElement read(File f) {
		if (!f.exists()) {
			return null;
		}
		try {
			Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
			try {
				return JsonParser.parseReader(r);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new Err(9015, e.toString());
		}
	}

	private static void save(File f, JsonElement e) {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			w.write(PRETTY.toJson(e));
			w.close();
		} catch (IOException x) {
			throw new Err(9015, x.toString());
		}
	}

	/** Copies a file into the store's files folder and answers its file: URL. */
	public static String copyIn(Context c, File src) {
		File d = new File(dir(c), "files");
		d.mkdirs();
		File dst = new File(d, newId() + "_" + src.getName());
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			throw new Err(9016, e.toString());
		}
		// The URL names the copy on this device, not a file on a Bmob server, so it opens only
		// where the store folder is.
		return Uri.fromFile(dst).toString();
	}

	// ---- rows and objects

	public static String table(Class<?> c) {
		if (BmobUser.class.isAssignableFrom(c)) {
			return "_User";
		}
		return c == BmobInstallation.class ? "_Installation" : c.getSimpleName();
	}

	public static JsonObject row(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		List<String> names = new ArrayList<String>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !names.contains(f.getName())) {
					f.setAccessible(true);
					names.add(f.getName());
					list.add(f);
				}
			}
		}
		return list;
	}

	private static JsonObject pointer(BmobObject o) {
		if (o.getObjectId() == null) {
			return null;
		}
		JsonObject p = new JsonObject();
		p.addProperty("__type", "Pointer");
		p.addProperty("className", table(o.getClass()));
		p.addProperty("objectId", o.getObjectId());
		return p;
	}

	/** Builds an object from a row; a pointer left unresolved gives an object with only its objectId. */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(JsonObject j, Class<T> c) {
		try {
			Constructor<T> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			T o = k.newInstance();
			for (Field f : fields(c)) {
				JsonElement e = j.get(f.getName());
				if (e == null || e.isJsonNull() || f.getType() == BmobRelation.class) {
					continue;
				}
				if (BmobObject.class.isAssignableFrom(f.getType())) {
					if (!e.isJsonObject()) {
						continue;
					}
					JsonObject p = e.getAsJsonObject();
					Object v = fromJson(p.has("__type") ? new JsonObject() : p, f.getType());
					if (p.has("__type")) {
						((BmobObject) v).setObjectId(p.get("objectId").getAsString());
					}
					f.set(o, v);
				} else {
					f.set(o, GSON.fromJson(e, f.getGenericType()));
				}
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new Err(9015, e.toString());
		}
	}

	public static <T> List<T> all(Context c, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		for (JsonElement e : load(c, table(cls))) {
			list.add(fromJson(e.getAsJsonObject(), cls));
		}
		return list;
	}

	/** Replaces pointer path[i] of row by the row it points to, then goes on along the path. */
	static void include(Context c, JsonObject row, String[] path, int i) {
		JsonElement e = row.get(path[i]);
		if (e == null || !e.isJsonObject()) {
			return;
		}
		JsonObject p = e.getAsJsonObject();
		if (p.has("__type") && p.has("objectId")) {
			p = row(load(c, p.get("className").getAsString()), "objectId", p.get("objectId").getAsString());
			if (p == null) {
				return;
			}
			row.add(path[i], p);
		}
		if (i + 1 < path.length) {
			include(c, p, path, i + 1);
		}
	}

	/** The objectIds held by relation key of the owner that the pointer names. */
	public static List<String> related(Context c, Object owner, String key) {
		JsonObject p = GSON.toJsonTree(owner).getAsJsonObject();
		JsonObject r = row(load(c, p.get("className").getAsString()), "objectId", p.get("objectId").getAsString());
		List<String> ids = new ArrayList<String>();
		if (r != null && r.get(key) != null && r.get(key).isJsonObject()) {
			for (JsonElement e : r.getAsJsonObject(key).getAsJsonArray("objects")) {
				ids.add(e.getAsString());
			}
		}
		return ids;
	}

	// ---- writes

	private static synchronized long stamp() {
		lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis() * 1000);
		return lastStamp;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** Saves o as a new row of its table, setting its objectId, createdAt and updatedAt. */
	public static synchronized void insert(Context c, BmobObject o) {
		String t = table(o.getClass());
		JsonArray rows = load(c, t);
		o.objectId = newId();
		o.createdAt = now();
		o.updatedAt = o.createdAt;
		JsonObject j = new JsonObject();
		j.addProperty("objectId", o.objectId);
		j.addProperty("createdAt", o.createdAt);
		j.addProperty("_c", stamp());
		merge(j, o);
		rows.add(j);
		write(c, t, rows);
	}

	/** Writes o's non-null fields, increments and relation changes into the row id of its table. */
	public static synchronized void update(Context c, BmobObject o, String id) {
		String t = table(o.getClass());
		JsonArray rows = load(c, t);
		JsonObject j = id == null ? null : row(rows, "objectId", id);
		if (j == null) {
			throw new Err(101, "object not found for " + id);
		}
		o.updatedAt = now();
		merge(j, o);
		write(c, t, rows);
	}

	public static synchronized void delete(Context c, String table, String id) {
		JsonArray rows = load(c, table);
		if (!rows.remove(row(rows, "objectId", id))) {
			throw new Err(101, "object not found for " + id);
		}
		write(c, table, rows);
	}

	private static void merge(JsonObject j, BmobObject o) {
		try {
			for (Field f : fields(o.getClass())) {
				Object v = f.get(o);
				String k = f.getName();
				if (v == null || k.equals("objectId") || k.equals("createdAt") || o.incs != null && o.incs.containsKey(k)) {
					continue;
				}
				if (v instanceof BmobRelation) {
					relate(j, k, GSON.toJsonTree(v).getAsJsonObject());
				} else if (v instanceof BmobObject) {
					JsonObject p = pointer((BmobObject) v);
					if (p != null) {
						j.add(k, p);
					}
				} else {
					j.add(k, GSON.toJsonTree(v, f.getGenericType()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new Err(9015, e.toString());
		}
		if (o.incs != null) {
			for (Map.Entry<String, Number> e : o.incs.entrySet()) {
				add(j, e.getKey(), e.getValue());
			}
			o.incs.clear();
		}
		touch(j);
	}

	/** Marks a row as written now. */
	public static void touch(JsonObject j) {
		j.addProperty("updatedAt", now());
		j.addProperty("_t", stamp());
	}

	private static void relate(JsonObject j, String k, JsonObject rel) {
		JsonObject cur = j.get(k) != null && j.get(k).isJsonObject() ? j.getAsJsonObject(k) : new JsonObject();
		JsonArray ids = cur.has("objects") ? cur.getAsJsonArray("objects") : new JsonArray();
		for (Map.Entry<String, JsonElement> e : rel.getAsJsonObject("ops").entrySet()) {
			JsonPrimitive id = new JsonPrimitive(e.getKey());
			ids.remove(id);
			if (e.getValue().getAsBoolean()) {
				ids.add(id);
			}
		}
		cur.addProperty("__type", "Relation");
		cur.add("className", rel.get("className"));
		cur.add("objects", ids);
		j.add(k, cur);
	}

	/** Adds n to the number under key k (absent counts as 0), in exact decimals. */
	public static void add(JsonObject j, String k, Number n) {
		JsonElement e = j.get(k);
		String old = e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsString() : "0";
		j.addProperty(k, new BigDecimal(new BigDecimal(old).add(new BigDecimal(n.toString())).toPlainString()));
	}

	// ---- comparing

	/** A stored value as compared: numbers as Double, pointers as their objectId, dates as their text. */
	static Object value(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			return o.has("objectId") ? o.get("objectId").getAsString() : o.has("iso") ? o.get("iso").getAsString() : o.toString();
		}
		if (e.isJsonPrimitive()) {
			JsonPrimitive p = e.getAsJsonPrimitive();
			return p.isNumber() ? (Object) p.getAsDouble() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
		}
		return e.toString();
	}

	static Object value(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v == null || v instanceof Boolean || v instanceof String) {
			return v;
		}
		return v instanceof BmobObject ? ((BmobObject) v).getObjectId() : value(GSON.toJsonTree(v));
	}

	static int compare(Object a, Object b) {
		if (a instanceof Double || b instanceof Double) {
			try {
				return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
			} catch (NumberFormatException e) {
				// not both numbers: compare as text
			}
		}
		return a.toString().compareTo(b.toString());
	}

	// ---- users and delivery

	public static <T> T currentUser(Context c, Class<T> cls) {
		return user(c, local(c, "currentUser"), cls);
	}

	public static <T> T user(Context c, String id, Class<T> cls) {
		JsonObject r = id == null ? null : row(load(c, "_User"), "objectId", id);
		return r == null ? null : fromJson(r, cls);
	}

	static synchronized void signUp(Context c, BmobUser u) {
		if (u.username == null || row(load(c, "_User"), "username", u.username) != null) {
			throw new Err(202, "username '" + u.username + "' already taken.");
		}
		insert(c, u);
		setLocal(c, "currentUser", u.objectId);
	}

	static void login(Context c, BmobUser u) {
		JsonObject r = row(load(c, "_User"), "username", String.valueOf(u.username));
		if (r == null || r.get("password") == null || !r.get("password").getAsString().equals(u.password)) {
			throw new Err(101, "username or password incorrect.");
		}
		u.objectId = r.get("objectId").getAsString();
		setLocal(c, "currentUser", u.objectId);
	}

	/** Sends push JSON (extra "msg") as an ordered broadcast when userId is the user logged in here. */
	public static void deliver(Context c, String userId, String action, String json, Intent extras) {
		// The Bmob push service delivers to the target user's device, but here nothing leaves this
		// device: the broadcast goes out only if that user is the one logged in here, and only to
		// this app's own package.
		if (userId == null || !userId.equals(local(c, "currentUser"))) {
			return;
		}
		Intent i = new Intent(action).putExtra("msg", json).setPackage(c.getPackageName());
		if (extras != null) {
			i.putExtras(extras);
		}
		c.sendOrderedBroadcast(i, null);
	}
}
