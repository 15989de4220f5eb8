/*
 * Starts the app and checks that Cordova registered TableView and AnnexeView under those service
 * names, and that each returns false for an unknown action, here with a null callback.
 */
package com.lanvadex.oncobook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvadex.AnnexeView.AnnexeView;
import com.lanvadex.heliList.TableView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startRegistersBothPluginsAndTheyRefuseUnknownActions() throws Exception {
		App app = new App();
		assertTrue(app.plugins.getPlugin("TableView") instanceof TableView);
		assertTrue(app.plugins.getPlugin("AnnexeView") instanceof AnnexeView);
		assertFalse(app.plugins.getPlugin("TableView").execute("sortTable", new JSONArray(), null));
		assertFalse(app.plugins.getPlugin("AnnexeView").execute("sortTable", new JSONArray(), null));
	}
}
