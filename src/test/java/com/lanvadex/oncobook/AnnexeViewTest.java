/*
 * Checks the annex list plugin. It reads a JSON list of titles and files from the app's files/Onco
 * folder and shows the rows in the given colour. A tap is reported to the page through the
 * selection callback, and hideTable removes the list, even before its delayed reveal.
 */
package com.lanvadex.oncobook;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnexeViewTest {

	@Test
	public void annexesListFromFileTapAndHide() throws Exception {
		App app = new App();
		File onco = new File(app.activity.getFilesDir(), "files/Onco");
		onco.mkdirs();
		Files.writeString(new File(onco, "annexes.json").toPath(),
				"[{\"title\":\"Protocole AC\",\"file\":\"ac.html\"},{\"title\":\"Doses é\",\"file\":\"doses.html\"}]");
		String options = "[{\"filePath\":\"annexes.json\",\"color\":\"rgb(27, 10, 87)\",\"height\":300,\"selectionCallback\":\"onAnnexe\"}]";
		app.exec("AnnexeView", "showTable", options);
		assertEquals("list:\n"
				+ "  0 [ #FF1B0A57 13] Protocole AC {#FF1B0A57}\n"
				+ "  1 Doses é {#FF1B0A57}\n", app.screen());
		app.play("tap 1");
		assertEquals("page: javascript:onAnnexe('2','doses-android.html');", app.screen().split("\n")[3]);
		app.exec("AnnexeView", "hideTable", "[]");
		assertEquals("list: none\n", app.screen());
		// A hide before the list's delayed reveal.
		app.plugins.exec("AnnexeView", "showTable", "now", options);
		app.exec("AnnexeView", "hideTable", "[]");
		assertEquals("list: none\n", app.screen());
	}
}
