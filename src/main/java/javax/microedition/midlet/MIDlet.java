package javax.microedition.midlet;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.welvoto.lastlimit.LastLimitActivity;

/** MIDP application base; its lifecycle is driven by LastLimitActivity */
public abstract class MIDlet {
	
	public abstract void startApp();
	
	public abstract void pauseApp();
	
	public abstract void destroyApp(boolean unconditional);
	
	/** The JAD/manifest attributes of a MIDlet are meta-data of the application in AndroidManifest.xml here */
	public String getAppProperty(String key) {
		try {
			Bundle metaData = LastLimitActivity.instance.getPackageManager()
					.getApplicationInfo(LastLimitActivity.instance.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	public final void notifyDestroyed() {
		final LastLimitActivity activity = LastLimitActivity.instance;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
	
	/** Opens the URL in the browser; the MIDlet never has to exit first */
	public final boolean platformRequest(String url) {
		LastLimitActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}
}
