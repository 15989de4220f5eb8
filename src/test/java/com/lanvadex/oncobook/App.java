package com.lanvadex.oncobook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.foound.widget.AmazingListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;

/**
 * Starts MainActivity, plays the web page's calls and a finger's taps, and tells what the screen
 * shows. Used by MainActivityRun and the tests.
 */
class App {
	/** Two top categories: Chimio with records only, Radio with the subcategories ORL and Sein only. */
	static final String BOOKS = "[{\"book\":\"onco\",\"categories\":["
			+ "{\"name\":\"Chimio\",\"colorHex\":\"#FF3F51B5\",\"id\":\"c1\",\"subcategories\":[],\"records\":["
			+ "{\"name\":\"Cisplatine\",\"subtitle\":\"J1 J8\",\"id\":\"r1\",\"keywords\":\"cisplatine poumon\"},"
			+ "{\"name\":\"Carboplatine\",\"subtitle\":\"\",\"id\":\"r2\",\"keywords\":\"carboplatine ovaire\"}]},"
			+ "{\"name\":\"Radio\",\"colorHex\":\"#FF009688\",\"id\":\"c2\",\"records\":[],\"subcategories\":["
			+ "{\"name\":\"ORL\",\"id\":\"s1\",\"records\":[{\"name\":\"IMRT\",\"subtitle\":\"70 Gy\",\"id\":\"r3\",\"keywords\":\"orl radio\"}]},"
			+ "{\"name\":\"Sein\",\"id\":\"s2\",\"records\":[{\"name\":\"Boost\",\"subtitle\":\"16 Gy\",\"id\":\"r4\",\"keywords\":\"sein radio\"}]}]}]}]";

	final MainActivity activity;
	final PluginManager plugins;
	final WebView webView;
	private int calls;
	private String seenUrl;

	App() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		CordovaWebView cordovaView = (CordovaWebView) appView.get(activity);
		plugins = cordovaView.getPluginManager();
		webView = (WebView) cordovaView.getView();
		// The page has loaded, as a real WebView would report it.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		seenUrl = shadowOf(webView).getLastLoadedUrl();
		client.onPageStarted(webView, seenUrl, null);
		client.onPageFinished(webView, seenUrl);
	}

	/** The web page's cordova.exec(…, service, action, args). */
	void exec(String service, String action, String jsonArgs) throws InterruptedException {
		plugins.exec(service, action, service + ++calls, jsonArgs);
		settle();
	}

	/** Lets the list's delayed reveal pass, then runs what the main thread has been handed. */
	void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void play(String step) throws Exception {
		String[] words = step.trim().split("\\s+", 3);
		if (words[0].equals("tap")) {
			int row = Integer.parseInt(words[1]);
			AmazingListView list = list();
			list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		} else if (words[0].equals("type")) {
			searchBox().setText(step.trim().substring(4).trim());
		} else if (words[0].equals("scroll")) {
			list().setSelection(Integer.parseInt(words[1]));
		} else {
			exec(words[0], words[1], words.length > 2 ? words[2] : "[]");
			return;
		}
		settle();
	}

	ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/** The list laid over the page last, or null. */
	AmazingListView list() {
		AmazingListView res = null;
		for (int i = 0; i < content().getChildCount(); i++) {
			if (content().getChildAt(i) instanceof AmazingListView) res = (AmazingListView) content().getChildAt(i);
		}
		return res;
	}

	EditText searchBox() {
		for (int i = 0; i < content().getChildCount(); i++) {
			if (content().getChildAt(i) instanceof EditText) return (EditText) content().getChildAt(i);
		}
		return null;
	}

	/** The javascript: URL loaded since the last call, or null. */
	String newUrl() {
		String url = shadowOf(webView).getLastLoadedUrl();
		if (url == null || url.equals(seenUrl)) return null;
		seenUrl = url;
		return url;
	}

	/** Draws the list, as the screen would, and gives the pinned header's text if it was drawn. */
	static String pinnedHeader(AmazingListView list) throws Exception {
		list.draw(new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888)));
		Field field = AmazingListView.class.getDeclaredField("pinnedHeader");
		field.setAccessible(true);
		TextView header = (TextView) field.get(list);
		if (header == null || list.getCount() == 0 || list.dontDrawTopHeaders) return null;
		return header.getText().toString();
	}

	static String color(View view) {
		return view.getBackground() == null ? "none" : String.format("#%08X", ((ColorDrawable) view.getBackground()).getColor());
	}

	/** A row as the screen shows it: [header colour size] title / subtitle * {bar colour}. */
	static String row(View row) {
		StringBuilder res = new StringBuilder();
		TextView header = row.findViewById(R.id.header);
		if (header.getVisibility() == View.VISIBLE) {
			res.append(String.format("[%s %s %.0f] ", header.getText(), color(header), header.getTextSize()));
		}
		if (row.findViewById(R.id.cellContent).getVisibility() != View.VISIBLE) return res.append("(placeholder)").toString();
		res.append(((TextView) row.findViewById(R.id.txtTitle)).getText());
		TextView subtitle = row.findViewById(R.id.txtSubtitle);
		if (subtitle.getVisibility() == View.VISIBLE) res.append(" / ").append(subtitle.getText());
		if (row.findViewById(R.id.imgFav).getVisibility() == View.VISIBLE) res.append(" *");
		return res.append(" {").append(color(row.findViewById(R.id.recordColor))).append("}").toString();
	}

	/** What the screen shows, a line each: lists, pinned headers, search box, page calls. */
	String screen() throws Exception {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < content().getChildCount(); i++) {
			View child = content().getChildAt(i);
			if (child instanceof AmazingListView) {
				AmazingListView list = (AmazingListView) child;
				if (list.getVisibility() != View.VISIBLE) {
					res.append("list: hidden\n");
					continue;
				}
				res.append("list:\n");
				for (int r = 0; r < list.getChildCount(); r++) {
					res.append("  ").append(list.getFirstVisiblePosition() + r).append(' ').append(row(list.getChildAt(r))).append('\n');
				}
				String pinned = pinnedHeader(list);
				if (pinned != null) res.append("pinned: ").append(pinned).append('\n');
			} else if (child instanceof EditText && child.getVisibility() == View.VISIBLE) {
				EditText box = (EditText) child;
				res.append("search: \"").append(box.getText()).append("\" (").append(box.getHint()).append(")\n");
			}
		}
		if (list() == null) res.append("list: none\n");
		String url = newUrl();
		if (url != null && url.startsWith("javascript:")) res.append("page: ").append(url).append('\n');
		return res.toString();
	}
}
