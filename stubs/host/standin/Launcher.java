/*
 * The start, a device's launcher under Robolectric: it brings up the stand-in servers and starts an
 * activity as the launcher would (-Dstart=<activity class>; by default the app's launcher entry,
 * AppActivity). Then it plays the user's steps, -Dtaps=<step>,<step>,...: a view's id name or text
 * (tap it), "key:<label>" (a key of the keyboard), "back", "link:<url>" (a tap on a link in the top web
 * page) or "install:<package>" (the user installs that app from the store and comes back). It starts
 * the activities the app starts, hands results back, and acts as the WebView engine (each page
 * "finishes loading"). After the start and each step it prints what the screen shows, the toasts, the
 * intents that leave the app and the engine's calls, and writes a PNG of the screen under
 * target/screens/.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sybeza.projectg.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Deque<Intent> startIntents = new ArrayDeque<Intent>();
	private final Set<WebView> loaded = new HashSet<WebView>();
	private int screens = 0;
	private int toasts = 0;
	private int engineCalls = 0;
	private int errors = 0;

	@Test
	public void start() throws Exception {
		Device.prepare();
		String start = System.getProperty("start", "com.sybeza.projectg.AppActivity");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (!intent.getComponent().getClassName().equals(start)) {
			intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), start);
		}
		open(intent);
		follow();
		show("start " + start);
		for (String step : System.getProperty("taps", "").split(",")) {
			if (step.trim().isEmpty() || stack.isEmpty()) {
				continue;
			}
			play(step.trim());
			Device.settle();
			follow();
			show(step.trim());
		}
	}

	private void open(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Unlike Android, which applies an intent's flags and the target's launch mode (for
		// example clearing the activities above it), open always pushes a new instance onto the
		// stack.
		stack.push(Robolectric.buildActivity(activity, intent).setup());
		startIntents.push(intent);
		Device.settle();
	}

	/** Starts what the top activity started, and closes what finished, handing its result back. */
	private void follow() throws Exception {
		while (!stack.isEmpty()) {
			Activity top = stack.peek().get();
			Intent started = shadowOf(top).getNextStartedActivity();
			if (started != null) {
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(top.getPackageName())) {
					System.out.println("-> starts " + started.getComponent().getShortClassName());
					open(started);
				} else {
					// An intent for another package is only printed and dropped. On a device,
					// Android would start that app's activity.
					System.out.println("-> leaves the app: " + started);
				}
			} else if (top.isFinishing()) {
				ActivityController<? extends Activity> finished = stack.pop();
				Intent finishedIntent = startIntents.pop();
				int resultCode = shadowOf(finished.get()).getResultCode();
				Intent resultData = shadowOf(finished.get()).getResultIntent();
				finished.pause().stop().destroy();
				System.out.println("-> " + finished.get().getClass().getSimpleName() + " finished, result " + resultCode + (resultData == null ? "" : " " + resultData.getExtras()));
				if (stack.isEmpty()) {
					System.out.println("-> the app is closed");
					return;
				}
				shadowOf(stack.peek().get()).receiveResult(finishedIntent, resultCode, resultData);
				stack.peek().resume();
				Device.settle();
			} else {
				return;
			}
		}
	}

	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		windows.add(stack.peek().get().getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				windows.add(dialog.getWindow().getDecorView());
			}
		}
		return windows;
	}

	private static void collect(View view, List<View> views, boolean hidden) {
		if (view.getVisibility() != View.VISIBLE && !hidden) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup) {
			// the last child is drawn on top, so it comes first
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				collect(((ViewGroup) view).getChildAt(i), views, hidden);
			}
		}
	}

	/** The views of the top window first, so a tap goes to the dialog over the activity. */
	private List<View> views(boolean hidden) {
		List<View> views = new ArrayList<View>();
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			collect(windows.get(i), views, hidden);
		}
		return views;
	}

	private void play(String step) throws Exception {
		Activity top = stack.peek().get();
		List<View> views = views(false);
		if (step.equals("back")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				top.onBackPressed();
			}
		} else if (step.startsWith("engine:")) {
			engine(step.substring("engine:".length()).split(":", -1));
		} else if (step.startsWith("install:")) {
			Device.install(step.substring("install:".length()));
			stack.peek().pause().resume();
		} else if (step.startsWith("link:")) {
			for (View view : views) {
				if (view instanceof WebView) {
					// The return value of shouldOverrideUrlLoading is ignored and nothing is
					// loaded. A real WebView loads the URL itself when the client returns false.
					shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, step.substring("link:".length()));
					return;
				}
			}
			System.out.println("no web page to tap a link in");
		} else if (step.startsWith("key:")) {
			for (View view : views) {
				if (view instanceof KeyboardView) {
					for (Keyboard.Key key : ((KeyboardView) view).getKeyboard().getKeys()) {
						if (step.substring("key:".length()).equals(String.valueOf(key.label))) {
							listener((KeyboardView) view).onKey(key.codes[0], key.codes);
							return;
						}
					}
				}
			}
			System.out.println("no key " + step);
		} else {
			int id = top.getResources().getIdentifier(step, "id", top.getPackageName());
			for (View view : views) {
				if ((id != 0 && view.getId() == id) || (view instanceof TextView && step.equals(((TextView) view).getText().toString()))) {
					view.performClick();
					return;
				}
			}
			System.out.println("nothing to tap: " + step);
		}
	}

	/** The engine calls Natives.<name> with the given arguments (text, or a number where it takes an int). */
	private static void engine(String[] call) throws Exception {
		for (java.lang.reflect.Method method : Natives.class.getMethods()) {
			if (method.getName().equals(call[0]) && method.getParameterCount() == call.length - 1) {
				Object[] args = new Object[call.length - 1];
				for (int i = 0; i < args.length; i++) {
					args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(call[i + 1]) : call[i + 1];
				}
				try {
					System.out.println("-> Natives." + call[0] + java.util.Arrays.toString(args) + " = " + method.invoke(null, args));
				} catch (java.lang.reflect.InvocationTargetException e) {
					System.out.println("-> Natives." + call[0] + java.util.Arrays.toString(args) + " threw " + e.getCause());
				}
				return;
			}
		}
		System.out.println("no Natives." + call[0] + " taking " + (call.length - 1) + " arguments");
	}

	/** The engine's calls and the errors the app logged since the last step. */
	private void engineCalls() {
		for (; engineCalls < Engine.calls.size(); engineCalls++) {
			System.out.println("[engine] " + Engine.calls.get(engineCalls));
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; errors < logs.size(); errors++) {
			if (logs.get(errors).type == android.util.Log.ERROR) {
				System.out.println("[log] E/" + logs.get(errors).tag + ": " + logs.get(errors).msg);
			}
		}
	}

	/** What the keyboard tells of a tapped key (KeyboardView keeps its listener to itself). */
	private static KeyboardView.OnKeyboardActionListener listener(KeyboardView keyboard) throws Exception {
		java.lang.reflect.Method method = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		method.setAccessible(true);
		return (KeyboardView.OnKeyboardActionListener) method.invoke(keyboard);
	}

	private void show(String step) throws Exception {
		System.out.println();
		if (stack.isEmpty()) {
			System.out.println("== " + step + " ==");
			engineCalls();
			return;
		}
		Activity top = stack.peek().get();
		for (View view : views(true)) {
			// The loaded set gives each WebView onPageFinished only once, for the URL last loaded
			// when it is first seen. A real WebView calls it after every page it finishes loading.
			if (view instanceof WebView && loaded.add((WebView) view) && shadowOf((WebView) view).getWebViewClient() != null) {
				shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, shadowOf((WebView) view).getLastLoadedUrl());
			}
		}
		Device.settle();
		System.out.println("== " + step + ": " + top.getClass().getSimpleName() + " ==");
		for (View view : views(false)) {
			if (view instanceof EditText) {
				System.out.println("[" + view.getClass().getSimpleName() + "] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
			} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
			} else if (view instanceof WebView) {
				System.out.println("[WebView] " + shadowOf((WebView) view).getLastLoadedUrl().replaceAll(".*/files/", ""));
			} else if (view instanceof KeyboardView) {
				StringBuilder keys = new StringBuilder();
				for (Keyboard.Key key : ((KeyboardView) view).getKeyboard().getKeys()) {
					keys.append(key.label).append(' ');
				}
				System.out.println("[" + view.getClass().getSimpleName() + "] " + keys.toString().trim());
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast() + (ShadowToast.shownToastCount() - toasts > 1 ? " (the last of " + (ShadowToast.shownToastCount() - toasts) + ")" : ""));
			toasts = ShadowToast.shownToastCount();
		}
		engineCalls();

		View decor = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows()) {
			canvas.save();
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++screens, step.replaceAll("[^A-Za-z0-9_.-]", "_")));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getPath());
	}
}
