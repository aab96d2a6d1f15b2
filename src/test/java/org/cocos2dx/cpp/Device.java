/*
 * Lets the tests and AppStart drive the app on Robolectric: installPlayStore makes a billing
 * service bindable, launch starts the launcher activity, and call enters IABBilling as native code
 * does. await and settle idle the main looper and read answers from the log, and firebase builds a
 * component runtime. Answers are never removed, since each read scans the whole log, so callers
 * clear ShadowLog between checks.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.calrerel.iab.IABBilling;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.o.c_2;
import com.google.firebase.o.e_2;
import com.google.firebase.o.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's part on the Robolectric device, shared by the start and the tests. */
public final class Device {

	/** Installs the Play Store's billing service stand-in with a catalogue such as "gem1:inapp,vip:subs". */
	public static InAppBillingService installPlayStore(String products) throws Exception {
		// Entries must be sku:type; one without a colon throws, and a repeated SKU keeps its last
		// type.
		Map<String, String> catalogue = new HashMap<>();
		for (String product : products.split(",")) {
			String[] skuAndType = product.split(":");
			catalogue.put(skuAndType[0], skuAndType[1]);
		}
		InAppBillingService service = new InAppBillingService(catalogue);
		Application app = RuntimeEnvironment.getApplication();
		// Registered under the Play Store package with the BIND action, so a bind intent for that
		// action resolves here and binding hands back this service.
		ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addServiceIfNotPresent(name);
		packageManager.addIntentFilterForService(name, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindService(name, service);
		return service;
	}

	/** Launches the app's launcher activity as Android does. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The component comes from the manifest's launch intent; setup() then takes the activity
		// through to resumed.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The native side's call: Base64-encodes the params and enters IABBilling. */
	public static void call(String command, String json) {
		IABBilling.InAppJNIEntry(command, IABBilling.base64Encode(json));
	}

	private static List<String> answers() {
		List<String> answers = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IABBilling.IAB_LOGTAG)) {
			// Only messages starting with jj2c: count; cutting the 6-character prefix leaves "Name
			// obj: json".
			if (item.msg.startsWith("jj2c: ")) {
				answers.add(item.msg.substring(6));
			}
		}
		return answers;
	}

	/** Idles the main looper until the answer named so shows, and returns its JSON, or null. */
	public static String await(String name) throws InterruptedException {
		// Gives up with null after 250 rounds of about 20 ms, some five seconds; the earliest
		// logged answer with that name wins.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String answer : answers()) {
				if (answer.startsWith(name + " obj: ")) {
					return answer.substring(name.length() + 6);
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Idles the main looper until no new answer has come for a while, and returns all answers so far. */
	public static List<String> settle() throws InterruptedException {
		// Returns after about 15 rounds of 20 ms with no change in the answer count. Any change
		// restarts the count, so a steady stream of answers keeps it waiting.
		int count = -1;
		for (int quiet = 0; quiet < 15; quiet++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			int size = answers().size();
			if (size != count) {
				count = size;
				quiet = 0;
			}
		}
		return answers();
	}

	/** The app's Firebase start: the component runtime with the app's components. */
	public static ComponentRuntime firebase(String libraries) {
		List<Component<?>> components = new ArrayList<>();
		components.add(Component.of(RuntimeEnvironment.getApplication(), Context.class));
		components.add(c_2.b());
		components.add(com.google.firebase.l.d_2.b());
		for (String library : libraries.split(",")) {
			String[] nameAndVersion = library.split("/");
			components.add(h.a(nameAndVersion[0], nameAndVersion[1]));
		}
		String kotlin = e_2.a();
		if (kotlin != null) {
			components.add(h.a("kotlin", kotlin));
		}
		components.add(h.b("android-target-sdk", context -> String.valueOf(context.getApplicationInfo().targetSdkVersion)));
		// Runnable::run does startup work on the calling thread, and with no registrars only the
		// listed components exist.
		return new ComponentRuntime(Runnable::run, List.of(), components.toArray(new Component<?>[0]));
	}
}
