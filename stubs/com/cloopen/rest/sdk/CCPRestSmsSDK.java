// Stand-in for cloopen's SMS SDK com.cloopen.rest.sdk.CCPRestSmsSDK: no message leaves the machine;
// each one is appended as a line (time, number, template id, values) to sms_outbox.txt in the folder
// named by system property "sms.outbox", else by "bmob.store", else the app's files dir.
package com.cloopen.rest.sdk;

import android.app.ActivityThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CCPRestSmsSDK {

	/** The account settings name the remote service, which this stand-in does not call. */
	public void init(String serverIP, String serverPort) {
	}

	public void setAccount(String accountSid, String accountToken) {
	}

	public void setAppId(String appId) {
	}

	public HashMap<String, Object> sendTemplateSMS(String to, String templateId, String[] datas) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		String dir = System.getProperty("sms.outbox", System.getProperty("bmob.store"));
		File folder = dir != null ? new File(dir) : ActivityThread.currentApplication().getFilesDir();
		try {
			folder.mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "sms_outbox.txt"), true), "UTF-8");
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + to + "\t"
					+ templateId + "\t" + TextUtils.join(",", datas) + "\n");
			out.close();
			result.put("statusCode", "000000");
			result.put("statusMsg", "成功");
		} catch (IOException e) {
			result.put("statusCode", "-1");
			result.put("statusMsg", e.toString());
		}
		return result;
	}
}
