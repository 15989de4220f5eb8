/*
 * Cordova plugin that draws a native sectioned list over the web view and reports row taps back to
 * JavaScript. execute dispatches each action: data setters hand JSON to Data, showTable builds and
 * positions the list (and optionally a search field) on the UI thread, and filter actions change
 * Data's filters and then call refreshList. refreshList builds a fresh SectionComposerAdapter from
 * Data and reveals the views after a delay; both views are added hidden, so a shown table stays
 * invisible until some refreshList runs. lsComposer, adapter and searchBox are shared by the
 * UI-thread runnables and hideTable, which detaches the views and nulls the fields.
 */
package com.lanvadex.heliList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.lanvadex.oncobook.MainActivity;
import com.lanvadex.oncobook.R;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableView extends CordovaPlugin {
	/**
	 * One static thread, shared by all plugin instances, that runs the delayed reveal tasks.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Created by addHeader only when showTable is asked for search; null otherwise and after
	 * hideTable.
	 */
	EditText   searchBox;
	
	/**
	 * Name of the JavaScript function called on a row tap, kept from the last showTable whose
	 * options held it.
	 */
	String selectionCallback;
	
	/**
	 * Search strip height in dp; showTable and addHeader subtract small margins from it before
	 * converting.
	 */
	int SEARCH_HEADER_HEIGHT = 65;
	
	/**
	 * Scales by densityDpi / 160, the baseline density; e.g. 63 dp on a 320 dpi screen gives 63 *
	 * 2 = 126 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}
	
	// Escapes backslashes and apostrophes, so a value stays one single-quoted JavaScript string.
	static String quoteJs(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Errors thrown by Data.setData are only printed, so execute still returns true for this
	 * action.
	 */
	void setTableData(JSONArray books){
		try {
			Data.setData(books);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Malformed JSON is caught and printed here instead of reaching execute, unlike the table
	 * data, which execute parses itself.
	 */
	private void setMoleculeTableData(String molecules){
		try {
			JSONArray moleculesArray = new JSONArray(molecules);
			Data.setMoleculeData(moleculesArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
	
	/**
	 * The list added over the activity content; null until showTable's UI work runs and after
	 * hideTable.
	 */
	AmazingListView lsComposer;
	/**
	 * Replaced on each refreshList; the click handler maps tapped positions through whichever
	 * adapter is current.
	 */
	SectionComposerAdapter adapter;
	
	/**
	 * Filters and mode flags change on the calling thread, before the UI work is posted; molecule
	 * mode turns category headers back on.
	 */
	void showTable(final JSONObject options, Boolean showMolecules){
		Data.removeAllFilters();
		Data.showMolecules = showMolecules;
		if(showMolecules) Data.dontShowCategoryHeaders = false;
		
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MainActivity act =(MainActivity) cordova.getActivity();
				// The defaults 63 and 125 are used as pixels as they stand, while option values
				// are dp and get converted.
				int offsetTop = 63;
				if(options.has("offsetTop")){
					try {
						offsetTop = options.getInt("offsetTop");
						offsetTop = (int)convertDpToPixel(offsetTop, act);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				int listHeight = 125;
				if(options.has("height")){
					try {
						listHeight = options.getInt("height");
						listHeight = (int)convertDpToPixel(listHeight, act);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Boolean addSearch = false;
				if(options.has("search")){
					try {
						// Only the exact string "YES" enables the search field.
						if(options.getString("search").equals("YES")) addSearch = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(options.has("selectionCallback")){
					try {
						selectionCallback = options.getString("selectionCallback");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Display display = act.getWindowManager().getDefaultDisplay();
				Point p = getDisplaySize(display);
				int width = p.x;
								
				LayoutInflater factory = act.getLayoutInflater();
				// Inflated only to obtain the list view; with a null parent nothing is attached
				// yet.
				View listView = factory.inflate(R.layout.activity_section_demo, null);				
												
				int shift = 0;
				// With search on, the list moves down and shrinks by (65 - 12) = 53 dp; on a 160
				// dpi screen the default 125 px list becomes 72 px tall.
				if(addSearch) shift = (int)convertDpToPixel(SEARCH_HEADER_HEIGHT - 12, act);
				
				lsComposer = listView.findViewById(R.id.lsComposer);
				
				lsComposer.setVisibility(View.GONE);
				((ViewGroup) lsComposer.getParent()).removeView(lsComposer);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, listHeight-shift);
				act.addContentView(lsComposer, params);
				
				// Frame params carry the top margin and gravity that place the list below
				// offsetTop plus the search strip.
				android.widget.FrameLayout.LayoutParams params2 = new android.widget.FrameLayout.LayoutParams(width, listHeight-shift);
				params2.topMargin =  offsetTop + shift;
				params2.gravity = Gravity.TOP;
				lsComposer.setLayoutParams(params2);
				
				if(addSearch) addHeader(listView, act, width, offsetTop);
				
				// Inflated against lsComposer for its layout params but not attached; the list
				// draws it as the pinned header that configurePinnedHeader fills.
				View pinnedHeaderView = LayoutInflater.from(act)
						.inflate(R.layout.item_composer_header, lsComposer, false);
				
				lsComposer.setPinnedHeaderView(pinnedHeaderView);
				
				lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView parent, View v, int position, long id) {
						
						// Closes the keyboard the search field may have opened before reporting
						// the tap.
						if (searchBox != null) {
							InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
						}
						
						record_ record = adapter.getItem(position);
						category section = adapter.getSections()[adapter.getSectionForPosition(position)];
						
						// Passes the section's book, the record id and its top category name, each
						// escaped; e.g. callback "pick" gives javascript:pick('b','7', 'Top');
						String jsString = String.format("javascript:%s('%s','%s', '%s');", selectionCallback, quoteJs(section.book), quoteJs(record.id), quoteJs(record.topCategoryName));
						webView.loadUrl(jsString);
					}
				});
			}
		});
	}
	
	/**
	 * Filters clear at once while the views are detached on the UI thread; once the fields are
	 * null, repeated calls remove nothing more.
	 */
	void hideTable(){
		Data.removeAllFilters();
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(lsComposer != null){
					adapter = null;
					((ViewGroup) lsComposer.getParent()).removeView(lsComposer);
					lsComposer = null;
				}	
				
				if(searchBox != null){
					((ViewGroup) searchBox.getParent()).removeView(searchBox);
					searchBox = null;
				}
			}
		});
	}
	
	/**
	 * Needs a prior showTable, since the posted runnable uses lsComposer without a null check.
	 */
	void refreshList(){
		Log.v("PLUGIN", "Refreshing list");
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				MainActivity act =(MainActivity) cordova.getActivity();
				Log.v("Filtered", Data.filtered.toString());
				Log.v("Filtering : ", Data.filtering.toString());
				adapter = new SectionComposerAdapter(act);
				lsComposer.setAdapter(adapter);
			}
		});
		
		// Show the views shortly after the new adapter has been set
		Runnable task = new Runnable(){
			public void run(){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(searchBox != null) searchBox.setVisibility(View.VISIBLE);
						if(lsComposer != null) lsComposer.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		
		// Both views become visible on the UI thread 130 ms after this call, unless hideTable has
		// removed them by then. The single worker runs such tasks one at a time.
		worker.schedule(task, 130, TimeUnit.MILLISECONDS);
	}
	
	void setBookmarks(JSONObject bookmarks){
		try {
			Data.setFavorites(bookmarks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void noFilter(){
		Data.removeAllFilters();
		Data.dontShowCategoryHeaders = false;
		refreshList();
	}
	
	/**
	 * Bookmark filtering keeps category headers on, like noFilter.
	 */
	void setBookmarksFilter(){
		Data.setBookmarksFilter();
		Data.dontShowCategoryHeaders = false;
		refreshList();
	}
	
	/**
	 * Both keys are required: a missing one throws before Data changes, and execute passes the
	 * exception on. Filtering to one category hides top-level headers.
	 */
	void setCategoryFilter(JSONObject options) throws JSONException{
		String bookFilter = options.getString("book");
		String categoryFilter = options.getString("categoryId");
		Data.setCategoryFilter(bookFilter, categoryFilter);
		Data.dontShowCategoryHeaders = true;
		refreshList();
	}
	
	
	/**
	 * Matches actions by exact name; unknown ones return false, known ones return true without
	 * using callbackContext. For showMoleculeIndex, showTable's UI runnable is queued before
	 * refreshList's, so lsComposer exists when the adapter is set.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
			
			Log.v("PLUGIN", action);
			
			if(action.compareTo("setTableData") == 0) {
				Log.v("TableView", "setTableData");
				String booksString= (String) args.get(0);
				JSONArray books = new JSONArray(booksString);
				setTableData(books);
			}				
			else
			if(action.compareTo("setMoleculeData") == 0) {
				Log.v("TableView", "setMoleculeData");
				String moleculeString= (String) args.get(0);
				setMoleculeTableData(moleculeString);
			}
			else
			if(action.compareTo("showTable") == 0) {
				// Options arrive as a JSON object here, whereas table data and bookmarks arrive as
				// strings that are parsed.
				JSONObject options =  (JSONObject) args.get(0);
				showTable(options, false);
			}
			else
			if(action.compareTo("showMoleculeIndex") == 0) {
				JSONObject options =  (JSONObject) args.get(0);
				showTable(options, true);
				refreshList();
			}
			else
			if(action.compareTo("hideTable") == 0 || action.compareTo("hideMoleculeIndex") == 0) {
				hideTable();
			}
			else
			if(action.compareTo("setBookmarks") == 0) {
				String bookmarksString = (String)args.get(0);
				JSONObject bookmarks = new JSONObject(bookmarksString);
				setBookmarks(bookmarks);
			}
			else
			if(action.compareTo("noFilter") == 0) {
				noFilter();
			}
			else
			if(action.compareTo("setBookmarksFilter") == 0){
				setBookmarksFilter();
			}
			else
			if(action.compareTo("setCategoryFilter") == 0){					
				JSONObject options =  (JSONObject) args.get(0);
				setCategoryFilter(options);	
			}
			else return false;
			return true;
		
	}
	
	
	/**
	 * Adapter over a snapshot of (category, records) pairs, flattened so positions count records
	 * through the sections in order.
	 */
	public class SectionComposerAdapter extends AmazingAdapter {
		
		List<Pair<category, List<record_>>> all;
		MainActivity act;
		View emptyCell;
		
		/**
		 * Data is read once here; later changes to Data need a new adapter, which refreshList
		 * creates.
		 */
		public SectionComposerAdapter(MainActivity activity) {
			all = Data.getAllData();
			act = activity;
		}
		
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}
		
		
		@Override
		public record_ getItem(int position) {
			// c is the first position of the current section; e.g. sizes 3 and 2, position 4: the
			// first section covers 0–2, c becomes 3, and 4 falls in [3, 5), giving record 1 of the
			// second section. Past the end it returns null.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		protected void onNextPageRequested(int page) {
		}
		
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = view.findViewById(R.id.header);
				
				category c = getSections()[getSectionForPosition(position)];
				lSectionTitle.setText(c.title);
				lSectionTitle.setTextColor(Color.WHITE);
				lSectionTitle.setBackgroundColor(c.color);
				
				if (c.topCategory) {
					if(Data.dontShowCategoryHeaders) lSectionTitle.setVisibility(View.GONE);
					lSectionTitle.setTextSize(17f);
				}
				else{
					lSectionTitle.setVisibility(View.VISIBLE);
					lSectionTitle.setTextSize(13f);
				}
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}
		
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView lSectionHeader = (TextView)header;
			
			category c = getSections()[getSectionForPosition(position)];
			
			lSectionHeader.setText(c.title);
			lSectionHeader.setTextColor(Color.WHITE);
			lSectionHeader.setBackgroundColor(c.color);
			
			if (c.topCategory) {
				// Tells the list to skip drawing top-level pinned headers while category
				// headers are off, and to draw them again once they are back on.
				lsComposer.dontDrawTopHeaders = Data.dontShowCategoryHeaders;
				lSectionHeader.setVisibility(Data.dontShowCategoryHeaders ? View.GONE : View.VISIBLE);
				lSectionHeader.setTextSize(17f);
			}
			else{
				if(lsComposer != null && lSectionHeader != null){
					lsComposer.dontDrawTopHeaders = false;
					lSectionHeader.setVisibility(View.VISIBLE);
					lSectionHeader.setTextSize(13f);
				}
			}
		}
		
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			
			View res = convertView;
			
			// A recycled view is reused only if it has the title field; otherwise a new row is
			// inflated.
			if (res == null || res.findViewById(R.id.txtTitle) == null){
				res = act.getLayoutInflater().inflate(R.layout.item_composer, null);
			}
			
			TextView lTitle = res.findViewById(R.id.txtTitle);
			TextView lSubtitle = res.findViewById(R.id.txtSubtitle);
			View lColor = res.findViewById(R.id.recordColor);
			final ImageView fav = res.findViewById(R.id.imgFav);
			
			final record_ record = getItem(position);   	
			
			LinearLayout contentView = res.findViewById(R.id.cellContent);
			
			// Empty records keep their row but hide its content.
			if(record.empty){
				
				contentView.setVisibility(View.GONE);
				 
			}
			else{
				if(contentView.getVisibility() == View.GONE){
					contentView.setVisibility(View.VISIBLE);
				}
				
				lTitle.setText(record.title);
				
				// An empty subtitle hides the subtitle line instead of showing blank space.
				if(record.subtitle.equals("")){
					lSubtitle.setVisibility(View.GONE);
				}
				else{
					lSubtitle.setVisibility(View.VISIBLE);
					lSubtitle.setText(record.subtitle);
				}
				
				lColor.setBackgroundColor(record.color);
				
				// A null favorite hides the mark the same way false does.
				if(record.favorite == null){
					fav.setVisibility(View.GONE);
				}
				else fav.setVisibility(record.favorite ? View.VISIBLE : View.GONE);
			}
						
			return res;
		}
		
		@Override
		public int getPositionForSection(int section) {
			if (section < 0) section = 0;
			if (section >= all.size()) section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) { 
				if (section == i) { 
					return c; 
				}
				c += all.get(i).second.size();
			}
			return 0;
		}
		
		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}
		
		@Override
		public category[] getSections() {
			category[] res = new category[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
		
	}
	
	/**
	 * Adds a hidden field at offsetTop, (65 - 8) = 57 dp tall; refreshList reveals it. Each
	 * keystroke sets the keyword filter and calls refreshList, so each one builds a new adapter
	 * and schedules another reveal.
	 */
	int addHeader(View listView, MainActivity act, int width, int offsetTop){
		searchBox = new EditText(act);
		searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
		searchBox.setHint("Recherche...");
		searchBox.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable editable) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Data.setKeywordFilter(s.toString());
				refreshList();
			}
			
			});
		
		int searchHeight = (int)convertDpToPixel(SEARCH_HEADER_HEIGHT - 8, act);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, searchHeight);
		searchBox.setVisibility(View.GONE);
		
		act.addContentView(searchBox, params);
		
		android.widget.FrameLayout.LayoutParams params2 = new android.widget.FrameLayout.LayoutParams(width, searchHeight);
		params2.topMargin = offsetTop;
		params2.gravity = Gravity.TOP;
		searchBox.setLayoutParams(params2);
		return SEARCH_HEADER_HEIGHT;
	}
	
}
