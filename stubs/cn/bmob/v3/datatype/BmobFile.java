// Stand-in for the Bmob SDK class BmobFile, backed by the local JSON store: upload copies the file into the store's files folder.
package cn.bmob.v3.datatype;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
	private String filename;
	private String url;
	private transient File local;

	public BmobFile(File file) {
		local = file;
		filename = file.getName();
	}

	public BmobFile(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public void upload(final Context context, UploadFileListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				url = BmobStore.copyIn(context, local);
				return null;
			}
		});
	}

	public String getFileUrl(Context context) {
		return url;
	}
}
