/*
 * Checks heliList's Data against App.BOOKS. setData flattens categories into sections, adds a
 * placeholder row for a top category with no records of its own, and tags each record with its top
 * category's name. The keyword, category and bookmark filters choose which records each section
 * keeps. setUp resets Data's static state before each test.
 */
package com.lanvadex.oncobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.lanvadex.heliList.Data;
import com.lanvadex.heliList.TableView;
import com.lanvadex.heliList.category;
import com.lanvadex.heliList.record_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of heliList's Data that the book list jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Before
	public void setUp() throws Exception {
		Data.showMolecules = false;
		Data.setData(new JSONArray(App.BOOKS));
		Data.removeAllFilters();
	}

	/** Each section as "title: record id (top category), …", a placeholder as "-". */
	static List<String> sections() {
		List<String> res = new ArrayList<>();
		for (Pair<category, List<record_>> section : Data.getAllData()) {
			StringBuilder s = new StringBuilder(section.first.title + ":");
			for (record_ r : section.second) s.append(r.empty ? " -" : " " + r.id + " (" + r.topCategoryName + ")");
			res.add(s.toString());
		}
		return res;
	}

	@Test
	public void setDataGivesPlaceholderHeadersAndTagsRecordsWithTopCategory() throws Exception {
		// Radio holds only subcategories, so its section is a lone placeholder ahead of ORL and
		// Sein. A book whose only category is empty yields no section at all.
		assertEquals(List.of("Chimio: r1 (Chimio) r2 (Chimio)", "Radio: -", "ORL: r3 (Radio)", "Sein: r4 (Radio)"), sections());
		Data.setData(new JSONArray("[{\"book\":\"onco\",\"categories\":[{\"name\":\"Vide\",\"colorHex\":\"#FF000000\",\"id\":\"c9\",\"records\":[],\"subcategories\":[]}]}]"));
		assertEquals(List.of(), sections());
	}

	@Test
	public void keywordFilterKeepsRecordsMatchingEveryWordInAnyCase() {
		Data.setKeywordFilter("Radio SEIN");
		// Both words must appear, so only r4 ("sein radio") stays. Radio keeps its placeholder
		// only while one of its subcategories still has a match, as the second check shows.
		assertEquals(List.of("Chimio:", "Radio: -", "ORL:", "Sein: r4 (Radio)"), sections());
		Data.setKeywordFilter("poumon ovaire");
		assertEquals(List.of("Chimio:", "Radio:", "ORL:", "Sein:"), sections());
	}

	@Test
	public void categoryFilterMatchesBookAndIdOrParentId() {
		Data.setCategoryFilter("onco", "c2");
		assertEquals(List.of("Radio: -", "ORL: r3 (Radio)", "Sein: r4 (Radio)"), sections());
		Data.setCategoryFilter("hemato", "c2");
		assertEquals(List.of(), sections());
	}

	@Test
	public void bookmarksFilterKeepsFavouritesAfterTheirParentAndFollowsDroppedBookmarks() throws Exception {
		Data.setFavorites(new JSONObject("{\"onco\":[\"r2\",\"r4\"]}"));
		Data.setBookmarksFilter();
		// Radio's placeholder comes along as the parent of Sein. Calling setBookmarksFilter again
		// after the favourites change drops r2 and Chimio's section.
		assertEquals(List.of("Chimio: r2 (Chimio)", "Radio: -", "Sein: r4 (Radio)"), sections());
		Data.setFavorites(new JSONObject("{\"onco\":[\"r3\",\"r4\"]}"));
		Data.setBookmarksFilter();
		assertEquals(List.of("Radio: -", "ORL: r3 (Radio)", "Sein: r4 (Radio)"), sections());
	}

	@Test
	public void adapterMapsPositionsAcrossEmptySectionsAndEdges() {
		Data.setKeywordFilter("radio");
		TableView.SectionComposerAdapter adapter = new TableView().new SectionComposerAdapter(null);
		// Sections: Chimio empty, then Radio (placeholder), ORL, Sein.
		assertEquals(3, adapter.getCount());
		// Sections number from 0 with the empty Chimio as 0. Position 0, Radio's placeholder, is
		// therefore in section 1, and position 2, r4, is in section 3.
		assertEquals(1, adapter.getSectionForPosition(0));
		assertEquals(3, adapter.getSectionForPosition(2));
		// Past the end, a position maps to section -1 and getItem gives null. A section past the
		// end maps to the last position, 2.
		assertEquals(-1, adapter.getSectionForPosition(3));
		assertEquals(0, adapter.getPositionForSection(1));
		assertEquals(2, adapter.getPositionForSection(99));
		assertEquals("r4", adapter.getItem(2).id);
		assertNull(adapter.getItem(3));
	}
}
