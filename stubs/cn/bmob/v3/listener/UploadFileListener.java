// Stand-in for the Bmob SDK class UploadFileListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

public abstract class UploadFileListener {
	public abstract void onSuccess();

	public void onProgress(Integer percent) {
	}

	public abstract void onFailure(int code, String msg);
}
