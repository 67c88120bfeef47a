// Stand-in for the Bmob SDK class BmobDate, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
	private String iso;

	public BmobDate(Date date) {
		iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public String getDate() {
		return iso;
	}
}
