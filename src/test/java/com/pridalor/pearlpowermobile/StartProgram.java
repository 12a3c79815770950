/*
 * A single test method runs the launch in a fixed order: settings or sign-in are committed before
 * startApp. Then a bounded wait lets the screen fill, and only then is the window drawn into a
 * bitmap.
 */
package com.pridalor.pearlpowermobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's launcher, not a test: it starts the stand-in server, points the app's
 * "ServerUrl" setting at it, opens StartupScreen, prints the screen's texts and writes a
 * screenshot to target/startup.png. With -Dlogin=demo it starts signed in as that account.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("login", "");
		// Without -Dlogin the info page is left showing; with it, signIn uses that account.
		if (login.isEmpty()) {
			useServer().putBoolean("HideInfoPage", false).commit();
		} else {
			signIn(login);
		}
		System.out.println("stand-in server at " + server().url());
		startApp();
		View root = activity.getWindow().getDecorView();
		// The first loop ends at two texts or after ten seconds. The second adds 40 × 50 ms = 2 s
		// for later replies.
		long end = System.currentTimeMillis() + 10000;
		// The first screen fills in when the server's replies arrive: two seconds after its first
		// texts show, the later replies (the banners, say) are in too.
		while (texts(root).size() < 2 && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		for (int i = 0; i < 40; i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		System.out.println("screen " + top().getClass().getSimpleName() + ":");
		for (String s : texts(root)) {
			System.out.println("  " + s);
		}
		// A bitmap the size of the decor view, drawn through a Canvas; native graphics mode on the
		// class gives it real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/startup.png");
		// mkdirs creates target/ when absent, so the stream can open.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
