package com.lanvadex.oncobook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: mvn -q test -Dtest=MainActivityRun -Dcalls=FILE [-Donco=DIR] [-Dshot=FILE.png]
 * starts MainActivity, copies DIR's files into the app's files/Onco/ folder, plays FILE a step a
 * line (SERVICE ACTION JSON-ARRAY, tap N, type TEXT, scroll N) and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityRun {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.err;
		App app = new App();
		if (System.getProperty("onco") != null) {
			File onco = new File(app.activity.getFilesDir(), "files/Onco");
			onco.mkdirs();
			for (File f : new File(System.getProperty("onco")).listFiles()) {
				Files.copy(f.toPath(), new File(onco, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.out.print(app.screen());
		for (String step : Files.readAllLines(Path.of(System.getProperty("calls")))) {
			if (step.isBlank() || step.trim().startsWith("#")) continue;
			System.out.println("> " + step.trim());
			app.play(step);
			System.out.print(app.screen());
		}
		if (System.getProperty("shot") != null) {
			View window = app.activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("shot"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
