/*
 * Drives the TableView plugin through App as the page would. Each test loads App.BOOKS, shows the
 * list, applies a filter and compares App.screen's text with the expected rows, headers, search
 * box and page calls. After showTable the list stays hidden until a filter action fills it.
 */
package com.lanvadex.oncobook;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableViewTest {
	App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
		app.exec("TableView", "setTableData", new JSONArray().put(App.BOOKS).toString());
	}

	void show(String options) throws Exception {
		app.exec("TableView", "showTable", "[" + options + "]");
	}

	@Test
	public void bookListShowsSectionsRowsAndColours() throws Exception {
		show("{\"height\":600}");
		assertEquals("list: hidden\n", app.screen());
		app.exec("TableView", "noFilter", "[]");
		// Top category headers are drawn at size 17 and subcategory headers at 13, each in its top
		// category's colour. Radio shows only its header over a placeholder cell.
		assertEquals("list:\n"
				+ "  0 [Chimio #FF3F51B5 17] Cisplatine / J1 J8 {#FF3F51B5}\n"
				+ "  1 Carboplatine {#FF3F51B5}\n"
				+ "  2 [Radio #FF009688 17] (placeholder)\n"
				+ "  3 [ORL #FF009688 13] IMRT / 70 Gy {#FF009688}\n"
				+ "  4 [Sein #FF009688 13] Boost / 16 Gy {#FF009688}\n"
				+ "pinned: Chimio\n", app.screen());
	}

	@Test
	public void bookmarksStarRowsAndFilterListsOnlyThem() throws Exception {
		// The argument is a JSON string that holds the bookmarks object, hence the escaped quotes.
		app.exec("TableView", "setBookmarks", "[\"{\\\"onco\\\":[\\\"r1\\\",\\\"r4\\\"]}\"]");
		show("{\"height\":600}");
		app.exec("TableView", "noFilter", "[]");
		// Index 1 of the split screen is row 0. The trailing star marks r1 as bookmarked.
		assertEquals("  0 [Chimio #FF3F51B5 17] Cisplatine / J1 J8 * {#FF3F51B5}", app.screen().split("\n")[1]);
		app.exec("TableView", "setBookmarksFilter", "[]");
		assertEquals("list:\n"
				+ "  0 [Chimio #FF3F51B5 17] Cisplatine / J1 J8 * {#FF3F51B5}\n"
				+ "  1 [Radio #FF009688 17] (placeholder)\n"
				+ "  2 [Sein #FF009688 13] Boost / 16 Gy * {#FF009688}\n"
				+ "pinned: Chimio\n", app.screen());
	}

	@Test
	public void categoryFilterListsTheCategoryWithoutTopHeader() throws Exception {
		show("{\"height\":600}");
		app.exec("TableView", "setCategoryFilter", "[{\"book\":\"onco\",\"categoryId\":\"c2\"}]");
		// Under a category filter neither Radio's header nor the pinned header is drawn, so row 0
		// is a bare placeholder.
		assertEquals("list:\n"
				+ "  0 (placeholder)\n"
				+ "  1 [ORL #FF009688 13] IMRT / 70 Gy {#FF009688}\n"
				+ "  2 [Sein #FF009688 13] Boost / 16 Gy {#FF009688}\n", app.screen());
	}

	@Test
	public void searchBoxKeepsRecordsHoldingEveryTypedWord() throws Exception {
		show("{\"height\":600,\"search\":\"YES\"}");
		app.exec("TableView", "noFilter", "[]");
		// Case is ignored and every typed word must appear, which leaves only r4 under Radio's
		// placeholder.
		app.play("type RADIO sein");
		assertEquals("list:\n"
				+ "  0 [Radio #FF009688 17] (placeholder)\n"
				+ "  1 [Sein #FF009688 13] Boost / 16 Gy {#FF009688}\n"
				+ "pinned: Radio\n"
				+ "search: \"RADIO sein\" (Recherche...)\n", app.screen());
	}

	@Test
	public void tapCallsThePageWithBookRecordAndTopCategory() throws Exception {
		show("{\"height\":600,\"selectionCallback\":\"onPick\"}");
		app.exec("TableView", "noFilter", "[]");
		app.play("tap 3");
		// Index 7 is the page line, after the list line, five rows and the pinned header. Row 3 is
		// r3, so the callback gets book onco, record r3 and top category Radio.
		assertEquals("page: javascript:onPick('onco','r3', 'Radio');", app.screen().split("\n")[7]);
		app.exec("TableView", "setTableData", new JSONArray().put(App.BOOKS.replace("Radio", "Radio d'appoint")).toString());
		app.exec("TableView", "noFilter", "[]");
		app.play("tap 3");
		// An apostrophe in the category name reaches the javascript: call escaped with a
		// backslash.
		assertEquals("page: javascript:onPick('onco','r3', 'Radio d\\'appoint');", app.screen().split("\n")[7]);
	}

	@Test
	public void moleculeIndexShowsAtOnceInRecordColours() throws Exception {
		app.exec("TableView", "setMoleculeData", "[\"[{\\\"name\\\":\\\"Cisplatine\\\",\\\"records\\\":"
				+ "[{\\\"name\\\":\\\"Poumon\\\",\\\"subtitle\\\":\\\"75 mg\\\",\\\"id\\\":\\\"m1\\\",\\\"colorHex\\\":\\\"#FFE91E63\\\"}]}]\"]");
		app.exec("TableView", "showMoleculeIndex", "[{\"height\":200}]");
		// The index shows without any filter call. The header's colour is not taken from the data,
		// while the row's bar uses the record's colorHex.
		assertEquals("list:\n"
				+ "  0 [Cisplatine #FF56B4AC 17] Poumon / 75 mg {#FFE91E63}\n"
				+ "pinned: Cisplatine\n", app.screen());
	}

	@Test
	public void hideRemovesListAndSearchBoxAndTwiceDoesNothing() throws Exception {
		show("{\"search\":\"YES\"}");
		app.exec("TableView", "noFilter", "[]");
		app.exec("TableView", "hideTable", "[]");
		assertEquals("list: none\n", app.screen());
		app.exec("TableView", "hideMoleculeIndex", "[]");
		assertEquals("list: none\n", app.screen());
		// A hide before the list's delayed reveal.
		show("{}");
		// Skipping settle here lets hideTable run before the delayed reveal.
		app.plugins.exec("TableView", "noFilter", "now", "[]");
		app.exec("TableView", "hideTable", "[]");
		assertEquals("list: none\n", app.screen());
	}

	@Test
	public void pinnedHeaderFollowsScrollAndCategoryFilter() throws Exception {
		show("{\"height\":100}");
		app.exec("TableView", "noFilter", "[]");
		// At a height of 100 only two rows fit. After scrolling to row 1, the pinned header still
		// names Chimio, the section of the first visible row.
		app.play("scroll 1");
		assertEquals("list:\n"
				+ "  1 Carboplatine {#FF3F51B5}\n"
				+ "  2 [Radio #FF009688 17] (placeholder)\n"
				+ "pinned: Chimio\n", app.screen());
		app.exec("TableView", "setCategoryFilter", "[{\"book\":\"onco\",\"categoryId\":\"c2\"}]");
		// Under a category filter no pinned header is drawn. noFilter brings it back and returns
		// the list to row 0.
		assertEquals(-1, app.screen().indexOf("pinned"));
		app.exec("TableView", "noFilter", "[]");
		assertEquals("list:\n"
				+ "  0 [Chimio #FF3F51B5 17] Cisplatine / J1 J8 {#FF3F51B5}\n"
				+ "pinned: Chimio\n", app.screen());
	}
}
