/*
 * Drives the gallery screens end to end: from the launcher through the splash and home screens,
 * then the gallery tile, its grid, the pager viewer and the sub-gallery. Tests wait on the stored
 * "gallery" answer and poll layouts until each cell or page has decoded its image, then check the
 * image URL lists kept in Constant. Other tests cover reuse of the kept answer offline, swiping
 * and going back, the confirm-then-dial call that logs the image, and the cases where the home
 * screen has not yet stored the studio's numbers.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ixvetra.android.kingtattoo.constants.Constant;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GalleryTest extends AppTest {

	/** From the launcher to the home screen (which keeps the studio's numbers), then the menu's Gallery row. */
	private GalleryActivity openGallery() {
		// Advancing the clock 5000 ms lets the splash screen move on to the home screen.
		AppRun.start(SplashScreen.class, AppRun.launcherIntent());
		AppRun.advance(5000);
		Activity home = AppRun.startNext();
		// The call-to-reserve tests rely on the numbers the home screen stores under "contac_no".
		AppRun.waitFor("the studio's details", () -> !prefs().getString("contac_no", "").isEmpty());
		// Drains every intent started so far, so that later nextStarted calls see only the ones a
		// test causes.
		while (nextStarted() != null) {}
		home.findViewById(R.id.tableRowForGallery).performClick();
		GalleryActivity gallery = (GalleryActivity) AppRun.startNext();
		// The gallery is ready once its answer has been kept in preferences under "gallery".
		AppRun.waitFor("the gallery's answer", () -> prefs().contains("gallery"));
		return gallery;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Lays the grid out and waits until each of its cells shows its image. */
	private static GridView loadedGrid(Activity a, int gridId, int count) {
		GridView grid = (GridView) a.findViewById(gridId);
		// Layout runs inside each poll because images arrive asynchronously and cells appear only
		// after layout; the grid must show exactly count children, all with drawables.
		AppRun.waitFor(count + " images in the grid", () -> {
			AppRun.layout(a);
			if (grid.getVisibility() != View.VISIBLE || grid.getChildCount() != count) return false;
			for (int i = 0; i < count; i++) {
				if (cell(grid, i).getDrawable() == null) return false;
			}
			return true;
		});
		return grid;
	}

	private static ImageView cell(GridView grid, int i) {
		return (ImageView) grid.getChildAt(i).findViewById(R.id.gallery_image_imageView);
	}

	/** Taps the cell and opens the viewer that it asks for, waiting for the page's image from its URL. */
	private PagerImagesShowActivity openViewer(GridView grid, int i) {
		cell(grid, i).performClick();
		PagerImagesShowActivity viewer = (PagerImagesShowActivity) AppRun.startNext();
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager1);
		// The viewer's page image loads from its URL, so the test polls until the current page
		// shows a bitmap.
		AppRun.waitFor("the viewer's image", () -> pageImage(viewer, pager.getCurrentItem()) != null);
		return viewer;
	}

	/** The picture that the viewer's page shows, or null while it loads. */
	private static Bitmap pageImage(Activity viewer, int item) {
		AppRun.layout(viewer);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side, with page n's left edge at n × width; for example, width 480
			// and page 3 give 1440. This finds the page regardless of the order of the children.
			if (page.getLeft() == item * pager.getWidth()) {
				// The page's first child is taken as the image view; a null drawable means it is
				// still loading.
				Drawable d = ((ImageView) ((ViewGroup) page).getChildAt(0)).getDrawable();
				return d == null ? null : ((BitmapDrawable) d).getBitmap();
			}
		}
		return null;
	}

	private List<String> urls(String... names) {
		// Each expected URL is the app's base url string, then "images/", the name and ".png".
		return Arrays.stream(names).map(n -> app.getString(R.string.url) + "images/" + n + ".png").toList();
	}

	/** A finger's swipe from right to left across the pager. */
	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		// Starts at 90% of the width and moves 8% per step for ten steps, reaching 10% at i = 10;
		// a fast drag across 80% of the page turns to the next one.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Drains so the pager finishes settling before its current item is read.
		AppRun.drain();
	}

	@Test
	public void galleryTileShowsTheServersImagesAndKeepsThemForOffline() {
		GalleryActivity gallery = openGallery();
		assertTrue(AppRun.texts(gallery).containsAll(List.of("Tattoo Gallery", "Designs", "Studio")));
		gallery.galleryImageView.performClick();
		loadedGrid(gallery, R.id.grid_view, 6);
		assertEquals(urls("1", "2", "3", "4", "5", "6"), Constant.galleryImageUrls);

		// the network is off in a new process: the kept answer fills the grid
		AppRun.stopBackend();
		AppRun.offline();
		Constant.galleryImageUrls.clear();
		GalleryActivity offline = AppRun.start(GalleryActivity.class, new Intent(app, GalleryActivity.class));
		offline.galleryImageView.performClick();
		loadedGrid(offline, R.id.grid_view, 6);
		assertEquals(urls("1", "2", "3", "4", "5", "6"), Constant.galleryImageUrls);
	}

	@Test
	public void cellOpensTheViewerAtItsImageSwipeMovesOnBackReturnsToTheGrid() {
		GalleryActivity gallery = openGallery();
		gallery.galleryImageView.performClick();
		GridView grid = loadedGrid(gallery, R.id.grid_view, 6);
		PagerImagesShowActivity viewer = openViewer(grid, 2);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager1);
		// The viewer gets all six gallery images and opens at the tapped cell's index.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Call to Reserve", ((TextView) viewer.findViewById(R.id.show_pager_call_textView)).getText().toString());

		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());
		AppRun.waitFor("the next image", () -> pageImage(viewer, 3) != null);

		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
		// Delivers a cancelled result to the gallery as the finished viewer would, and the grid
		// must still hold its six images.
		shadowOf(gallery).receiveResult(new Intent(gallery, PagerImagesShowActivity.class), Activity.RESULT_CANCELED, null);
		loadedGrid(gallery, R.id.grid_view, 6);
	}

	@Test
	public void callToReserveAsksThenLogsTheImageAndDialsTheFirstNumber() {
		GalleryActivity gallery = openGallery();
		gallery.galleryImageView.performClick();
		PagerImagesShowActivity viewer = openViewer(loadedGrid(gallery, R.id.grid_view, 6), 1);
		viewer.findViewById(R.id.show_pager_call_relative).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to Call Sample Ink ?", shadowOf(ask).getMessage().toString());
		// Nothing is logged until the question is confirmed.
		assertTrue(server.calls().isEmpty());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.drain();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The first of the stored numbers is dialled.
		assertEquals("tel:02025500002", dial.getDataString());
		AppRun.waitFor("the call logged", () -> !server.calls().isEmpty());
		Map<String, Object> call = server.calls().get(0);
		// The label is one or more "Tattoo Gallery" parts joined by underscores, then "_2.png",
		// because page index 1 shows image "2".
		assertTrue(call.toString(), ((String) call.get("label")).matches("Tattoo Gallery(_Tattoo Gallery)*_2\\.png"));
		assertEquals("call_click", call.get("action"));
		assertEquals("2", call.get("page"));
	}

	@Test
	public void subGalleryIsRegisteredAndShowsTheThreeSubAlbumsInTheViewer() throws Exception {
		// getActivityInfo throws when the activity is not in the manifest, which fails the test.
		app.getPackageManager().getActivityInfo(new ComponentName(app, GallerySubActivity.class), 0);
		openGallery();
		GallerySubActivity sub = AppRun.start(GallerySubActivity.class, new Intent(app, GallerySubActivity.class));
		List<String> names = List.of("Tattoos", "Piercings", "Our Studio");
		assertTrue(AppRun.texts(sub).containsAll(names));
		// the tiles show sf2, sf3 and sf1 of the gallery's answer
		ImageView[] tiles = {sub.menuImageView_1, sub.menuImageView_2, sub.menuImageView_3};
		// The expected cell count in each tile's grid, in tile order.
		int[] counts = {2, 2, 3};
		for (int i = 0; i < 3; i++) {
			tiles[i].performClick();
			assertEquals(names.get(i), sub.titleTV.getText().toString());
			loadedGrid(sub, R.id.gallery_sub_grid_view, counts[i]);
			// Goes back to the tiles between sections; the last section stays open for the viewer.
			if (i < 2) sub.onBackPressed();
		}
		// The third tile's list holds images 11 to 13.
		assertEquals(urls("11", "12", "13"), Constant.sf_1);
		PagerImagesShowActivity viewer = openViewer((GridView) sub.findViewById(R.id.gallery_sub_grid_view), 2);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager1);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	/** The gallery started on its own, before the home screen has stored the studio's numbers. */
	private GalleryActivity galleryFirst() {
		// Started without the home screen, so no studio numbers are stored.
		started();
		GalleryActivity gallery = AppRun.start(GalleryActivity.class, new Intent(app, GalleryActivity.class));
		AppRun.waitFor("the gallery's answer", () -> prefs().contains("gallery"));
		while (nextStarted() != null) {}
		return gallery;
	}

	@Test
	public void callToReserveWithoutAStoredNumberDialsNothing() {
		GalleryActivity gallery = galleryFirst();
		gallery.galleryImageView.performClick();
		PagerImagesShowActivity viewer = openViewer(loadedGrid(gallery, R.id.grid_view, 6), 1);
		// Makes Robolectric check that each started intent resolves to an activity.
		shadowOf(app).checkActivities(true);
		viewer.findViewById(R.id.show_pager_call_relative).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.drain();
		// Confirming dials nothing, and the dialog is still closed.
		assertNull(nextStarted());
		assertFalse(ask.isShowing());
	}

	@Test
	public void aSectionTappedBeforeItsAnswerKeepsItsTitleAndImages() {
		GalleryActivity gallery = galleryFirst();
		gallery.menuImageView.performClick();
		AppRun.drain();
		GridView grid = (GridView) gallery.findViewById(R.id.grid_view);
		assertEquals("Designs", gallery.titleTV.getText().toString());
		// the grid shows the section's images (the server sends none for it), not the gallery's
		assertEquals(Constant.menuImageUrls.size(), grid.getAdapter().getCount());
	}
}
