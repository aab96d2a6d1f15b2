/*
 * Runs the whole app start as a Robolectric test; the system properties products, input and
 * libraries pick the catalogue, the command file and the Firebase libraries, each with a default.
 */
package org.cocos2dx.cpp;

import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.l.f;
import com.google.firebase.o.i;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity, plays the native side's calls from the input file
 * (one "Command {json params}" a line), then does the app's Firebase start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Device.installPlayStore(System.getProperty("products", "gem1:inapp,vip:subs"));
		Device.launch();
		// Blank lines are skipped, and a command without params gets {}. settle after each call
		// lets its answers finish before the next line.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("input", "sample/input.txt")))) {
			if (!line.isBlank()) {
				String[] commandAndParams = line.trim().split(" ", 2);
				Device.call(commandAndParams[0], commandAndParams.length > 1 ? commandAndParams[1] : "{}");
				Device.settle();
			}
		}
		String libraries = System.getProperty("libraries", "fire-core/20.0.0,fire-iid/21.1.0");
		ComponentRuntime runtime = Device.firebase(libraries);
		System.out.println("user agent: " + runtime.get(i.class).a());
		for (String library : libraries.split(",")) {
			// The heartbeat tag is the name before the slash.
			String name = library.split("/")[0];
			System.out.println("heartbeat " + name + ": " + runtime.get(f.class).a(name));
		}
	}
}
