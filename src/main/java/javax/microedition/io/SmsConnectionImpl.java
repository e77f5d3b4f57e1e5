/*
 * Sends text messages to one number through SmsManager and reports the results as toasts. On its
 * first call, send registers a single process-wide receiver for two private broadcast actions. It
 * then attaches PendingIntents for those actions, so the system reports both when the message is
 * sent and when it is delivered. newMessage always returns an SmsTextMessage, and send reads its
 * text after a cast.
 */
package javax.microedition.io;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.welvoto.lastlimit.LastApp;
import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.lastlimit.R;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** sms://number: text messages sent through SmsManager, the sent/delivered status shown as a toast */
class SmsConnectionImpl implements MessageConnection {
	/**
	 * send limits both actions to this package, so only this app's receiver gets them.
	 */
	private static final String ACTION_SENT = "com.welvoto.lastlimit.SMS_SENT";
	private static final String ACTION_DELIVERED = "com.welvoto.lastlimit.SMS_DELIVERED";
	/**
	 * Read and set under the class lock in registerStatusReceiver, so the receiver is registered
	 * at most once per process.
	 */
	private static boolean statusReceiverRegistered = false;
	
	private final String number;
	
	SmsConnectionImpl(String number) {
		this.number = number;
	}
	
	@Override
	public Message newMessage(int type) {
		return new SmsTextMessage();
	}
	
	@Override
	public void send(Message msg) {
		// Uses the Application if it exists and the Activity otherwise, and takes the application
		// context so the receiver is not tied to an Activity; if both are null this throws
		// NullPointerException.
		Context context = (LastApp.instance != null ? LastApp.instance : LastLimitActivity.instance).getApplicationContext();
		registerStatusReceiver(context);
		// From API 31, a PendingIntent must state whether it is mutable; FLAG_IMMUTABLE exists
		// only from API 23, so older versions get no flags.
		int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
		// With request code 0 and the same Intent, every send shares one PendingIntent per action;
		// the receiver needs only the action and the result code.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SENT).setPackage(context.getPackageName()), flags);
		PendingIntent delivered = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_DELIVERED).setPackage(context.getPackageName()), flags);
		// A Message not created by newMessage fails this cast with ClassCastException.
		SmsManager.getDefault().sendTextMessage(number, null, ((SmsTextMessage) msg).text, sent, delivered);
	}
	
	/**
	 * No resource is held per connection, so close does nothing; the status receiver stays
	 * registered.
	 */
	@Override
	public void close() {
	}
	
	private static synchronized void registerStatusReceiver(Context context) {
		if (statusReceiverRegistered) {
			return;
		}
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				int text;
				if (ACTION_SENT.equals(intent.getAction())) {
					// The result code carries the SmsManager outcome; codes not listed fall to the
					// generic error text.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						text = R.string.sms_sent;
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						text = R.string.sms_no_service;
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						text = R.string.sms_no_net;
						break;
					default:
						text = R.string.sms_error;
						break;
					}
				} else {
					// The filter admits only the two actions, so anything that is not ACTION_SENT
					// is a delivery report.
					text = getResultCode() == Activity.RESULT_OK ? R.string.sms_delive : R.string.sms_not_delive;
				}
				Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_SENT);
		filter.addAction(ACTION_DELIVERED);
		// From API 33, a receiver for non-system broadcasts must state whether it is exported, so
		// the three-argument form is used there.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		// Set only after registerReceiver returns, so a failed registration is tried again on the
		// next send.
		statusReceiverRegistered = true;
	}
	
	/**
	 * Carries only the payload text, which is what send reads.
	 */
	static class SmsTextMessage implements TextMessage {
		String text;
		
		@Override
		public void setPayloadText(String data) {
			text = data;
		}
	}
}
