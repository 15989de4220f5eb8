/*
 * Cordova plugin that shows a native sectioned list over the web view and reports taps back to
 * JavaScript. On "showTable", showTable reads a JSON array from a file under the app's files
 * directory and loads it into the static Data store. It then overlays a hidden list at the
 * requested offset and height. refreshList, called right after, builds a SectionComposerAdapter
 * from Data and makes the list visible after a short delay. A tap calls the named JavaScript
 * function with the 1-based position and the record's file path, and "hideTable" removes the list.
 * lsComposer, adapter and selectionCallback are shared between these UI-thread runnables.
 */
package com.lanvadex.AnnexeView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.lanvadex.oncobook.MainActivity;
import com.lanvadex.oncobook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AnnexeView extends CordovaPlugin {

	/**
	 * One single-thread scheduler shared by every instance of the plugin, used only by refreshList
	 * to delay showing the list.
	 */
	private static final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * The list added to the activity's content; null before the first showTable UI task runs and
	 * again after hideTable.
	 */
	AmazingListView lsComposer;
	SectionComposerAdapter adapter;
	/**
	 * Name of the JavaScript function called on a tap; it keeps the previous value when options
	 * has no "selectionCallback".
	 */
	String selectionCallback;

	int SEARCH_HEADER_HEIGHT = 65;

	/**
	 * Scales by densityDpi/160, so 63 dp at 320 dpi gives 126 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Reads the file and fills Data on the calling thread before posting the UI work, so a
	 * following refreshList finds the data already loaded.
	 */
	void showTable(final JSONObject options) {
		try {
			File filesDir = this.cordova.getActivity().getFilesDir();
				FileInputStream stream = null;
				try
				{
					Log.v("ShowTable", "Files dir is : " + filesDir.getAbsolutePath());
					Log.v("ShowTable", "File path is : " + options.getString("filePath"));
					// The file is resolved as <filesDir>/files/Onco/<filePath>.
					File f = new File(filesDir, "files/Onco/"+options.getString("filePath"));
					stream = new FileInputStream(f);
				}
				catch(FileNotFoundException e)
				{			
					e.printStackTrace();
				}
				
				String jsonStr = null;
				
				try
				{
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = null;
					try {
						// Maps the whole file read-only, and the bytes are then decoded with the
						// platform default charset.
						bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					} catch (IOException e) {
						e.printStackTrace();
					}
					jsonStr = Charset.defaultCharset().decode(bb).toString();
				}
				finally 
				{
					try 
					{
						stream.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				
				JSONArray jsonArray;
				try 
				{
					jsonArray = new JSONArray(jsonStr);
					// The "color" option is parsed by Data.getColorFromString, which expects the
					// form "rgb(r, g, b)".
					Data.setData(jsonArray, options.getString("color"));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity act = ((MainActivity)cordova.getActivity());
				// The default of 63 is used as pixels as-is; only a supplied offsetTop is
				// converted from dp.
				int offsetTop = 63;
				if (options.has("offsetTop")) {
					try {
						offsetTop = options.getInt("offsetTop");
						offsetTop = (int) AnnexeView.convertDpToPixel(offsetTop, act);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

                int listHeight = 125;
				if (options.has("height")) {
					try {
						listHeight = options.getInt("height");
						listHeight = (int) AnnexeView.convertDpToPixel(listHeight, act);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				if (options.has("selectionCallback")) {
					try {
						selectionCallback = options.getString("selectionCallback");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

                Display display = act.getWindowManager().getDefaultDisplay();
                final Point size = AnnexeView.getDisplaySize(display);
                final int width = size.x;

                final View listView = act.getLayoutInflater().inflate(R.layout.activity_section_demo, null);

				// The list is taken out of its inflated parent so it can be added directly to the
				// activity's content, and it stays GONE until refreshList's delayed task shows it.
				lsComposer = listView.findViewById(
						R.id.lsComposer);
				lsComposer.setVisibility(View.GONE);
                ((ViewGroup)lsComposer.getParent()).removeView(lsComposer);

	           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, listHeight);
				act.addContentView(lsComposer, params);
                // These frame params replace the ones passed to addContentView; topMargin pushes
                // the list down by offsetTop pixels.
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width, listHeight);
                params2.topMargin = offsetTop;
                params2.gravity = Gravity.TOP;
                lsComposer.setLayoutParams(params2);

				lsComposer
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView parent, View v,
									int position, long id) {
								record_ r = adapter.getItem(position);
								category cat = adapter.getSections()[adapter
										.getSectionForPosition(position)];
								Log.v("toto", r.id);
								// Position 0 with callback "onPick" and path "a-android.html"
								// gives javascript:onPick('1','a-android.html');
								final String jsString = String.format(
										"javascript:%s('%d','%s');", selectionCallback,
										position+1, r.filePath);
								webView.loadUrl(jsString);
							}
						});
		}
	});
	}

	/**
	 * Drops the adapter and detaches the list; nulling lsComposer makes a pending visibility task
	 * from refreshList do nothing.
	 */
	void hideTable () {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (lsComposer != null)
				{
					adapter = null;
	                ((ViewGroup) lsComposer.getParent()).removeView(lsComposer);
	                lsComposer = null;
				}
			}
		});
	}

	/**
	 * Posts adapter creation to the UI thread and schedules the visibility change afterwards, so
	 * the list appears only once it has content.
	 */
	void refreshList() {
		
		Log.v("PLUGIN", "Refreshing list");

		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                MainActivity act = ((MainActivity)cordova.getActivity());
                adapter = new SectionComposerAdapter(act);
                lsComposer.setAdapter(adapter);
			}
		});

        final Runnable over = new Runnable() {

			@Override
			public void run() {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (lsComposer != null) lsComposer.setVisibility(View.VISIBLE);
					}
				});
			}
        };
        // Integer division gives 16 ms per frame, so the delay is 16 * 8 + 2 = 130 ms.
        worker.schedule(over, ( (1000 / 60) * 8 + 2), TimeUnit.MILLISECONDS);
	}
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean ret = true;
		Log.v("PLUGIN", action);
		// Returns false for any action other than "showTable" and "hideTable". For "showTable",
		// args[0] must be the options object.
		if (action.compareTo("showTable") ==0) {
			final JSONObject options = (JSONObject)args.get(0);
			showTable(options);
			refreshList();
		} else if (action.compareTo("hideTable") == 0) {
			hideTable();
        } else
            ret = false;
		return ret;
	}

/**
 * Presents Data's sections as one flat list: each section's records follow one another in order,
 * and positions count across sections.
 */
public class SectionComposerAdapter extends AmazingAdapter{
	MainActivity act;
	/**
	 * Taken once when the adapter is built, so later Data changes need a new adapter, which
	 * refreshList creates.
	 */
	List<Pair<category, List<record_>>> all = Data.getAllData();

	public SectionComposerAdapter(MainActivity activity){
		act = activity;
	}

	View emptyCell;
	@Override 
	public int getCount() {
		int res = 0;
		for(int i =0; i < all.size(); i++) {
			res += all.get(i).second.size();
		}
		return res;		
	}
	@Override 
	public record_ getItem(int position) {
		record_ result = null ;
		int c = 0;
		for(int i =0; i < all.size(); i++) {
			if(position >= c && position < c + all.get(i).second.size()){
				result = all.get(i).second.get(position-c);
				break;
			}
			c += all.get(i).second.size();
		}
		return result;		
	}
	@Override 
	public long getItemId(int position) {
		return position;		
	}
	@Override 
	protected void onNextPageRequested(int page) {}
	@Override 
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		if(displaySectionHeader){
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView lSectionTitle = view.findViewById(R.id.header);
			final category c = getSections()[getSectionForPosition(position)];
			if(c.topCategory){
				lSectionTitle.setTextSize(17);
			}else{
				lSectionTitle.setTextSize(13);
			}
			lSectionTitle.setText(c.title);
			lSectionTitle.setTextColor(Color.WHITE);
			lSectionTitle.setBackgroundColor(c.color);
		}else{
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView)header;
		final category c = getSections()[getSectionForPosition(position)];
		if(c.topCategory){
			lSectionHeader.setTextSize(17);
		}else{
			lSectionHeader.setTextSize(13);
		}
		lSectionHeader.setText(c.title);
		lSectionHeader.setTextColor(Color.WHITE);
		lSectionHeader.setBackgroundColor(c.color);
	}
	@Override 
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		// A recycled view is reused only if it holds txtTitle; otherwise a fresh item_composer row
		// is inflated.
		if (res == null || (res.findViewById(R.id.txtTitle)==null))
			res = act.getLayoutInflater().inflate(R.layout.item_composer, null);
		TextView lTitle = res.findViewById(R.id.txtTitle);
		TextView lSubtitle = res.findViewById(R.id.txtSubtitle);
		View lColor = res.findViewById(R.id.recordColor);
		ImageView fav = res.findViewById(R.id.imgFav);
		record_ record = getItem(position);
		LinearLayout contentView = res.findViewById(R.id.cellContent);
		// Placeholder records (from the no-arg record_ constructor) hide the whole cell content.
		if(record.empty){
			contentView.setVisibility(View.GONE);
		}else{
			if(contentView.getVisibility()==View.GONE){
				contentView.setVisibility(View.VISIBLE);
			}
			lTitle.setText(record.title);
			if(record.subtitle.equals("")){
				lSubtitle.setVisibility(View.GONE);
			}else{
				lSubtitle.setVisibility(View.VISIBLE);
				lSubtitle.setText(record.subtitle);
			}
			lColor.setBackgroundColor(record.color);
			// A null favorite hides the star, the same as false.
			if(record.favorite == null){
				fav.setVisibility(View.GONE);
			}
			else{
				fav.setVisibility((record.favorite)?View.VISIBLE:View.GONE);
			}
		}
		return res;
	}
	@Override 
	public int getPositionForSection(int section) {
		if (section < 0) section = 0;
		if (section >= all.size()) section = all.size() - 1;
		int c = 0;
		for(int i =0; i < all.size(); i++) { 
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
		for(int i =0; i < all.size(); i++) {
			if(position >= c && position < c + all.get(i).second.size()){
				return i;
			}
			c += all.get(i).second.size();
		}
		return -1;
	}
	@Override 
	public category[] getSections() {
		category[] res = new category[all.size()];
		for(int i =0; i < all.size(); i++) {
			res[i] = all.get(i).first;
		}
		return res;
	}
}



}
