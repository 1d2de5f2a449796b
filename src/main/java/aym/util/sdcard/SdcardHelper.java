/*
 * Checks whether external storage is currently mounted with read-write access.
 */
package aym.util.sdcard;

import android.os.Environment;

/**
 * SD 卡工具
 */
public class SdcardHelper {

	/** SD 卡是否已挂载可用 */
	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
