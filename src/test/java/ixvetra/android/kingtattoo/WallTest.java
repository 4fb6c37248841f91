package ixvetra.android.kingtattoo;

import static ixvetra.android.kingtattoo.FeedTest.clickYes;
import static ixvetra.android.kingtattoo.FeedTest.drag;
import static ixvetra.android.kingtattoo.FeedTest.list;
import static ixvetra.android.kingtattoo.FeedTest.loadMore;
import static ixvetra.android.kingtattoo.FeedTest.messages;
import static ixvetra.android.kingtattoo.FeedTest.open;
import static ixvetra.android.kingtattoo.FeedTest.popupPicture;
import static ixvetra.android.kingtattoo.FeedTest.pull;
import static ixvetra.android.kingtattoo.FeedTest.row;
import static ixvetra.android.kingtattoo.FeedTest.shared;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.facebook.LocalUser;

/** The Wall (DiscussionActivity) and Ask (AskQuestionActivity). */
public class WallTest extends AppTest {

	/** A call to the server from outside this app (another phone); its answer. */
	private JSONObject call(String name, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.url) + name).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(UTF_8));
			return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Signs a user in on another phone; the access token. */
	private String login(String id, String name) {
		return call("authenticate.php", "login=1&fbuser_id=" + id + "&fbname=" + name).optJSONArray("data").optJSONObject(0).optString("access_token");
	}

	/** The Wall as the server answers it now, newest first: "user id: message". */
	private List<String> serverWall() {
		JSONArray data = call("getUpdates.php", "profile=0").optJSONArray("data");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) out.add(data.optJSONObject(i).optString("user_id") + ": " + data.optJSONObject(i).optString("msg"));
		return out;
	}

	/** Opens the screen that the menu row starts from the given screen. */
	private <T extends android.app.Activity> T fromMenu(android.app.Activity from, int rowId, Class<T> cls) {
		from.findViewById(rowId).performClick();
		Intent next = nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return cls == DiscussionActivity.class ? open(this, cls, next) : AppRun.start(cls, next);
	}

	private DiscussionActivity wallFromHome() {
		ClientProfile_Ixvetra home = open(this, ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		return fromMenu(home, R.id.tableRowForDiscussion, DiscussionActivity.class);
	}

	/** A short drag up on the Wall's list, as a finger that goes on scrolling. */
	private static void nudge(DiscussionActivity wall) {
		drag(list(wall), list(wall).getHeight() / 2, list(wall).getHeight() / 2 - 40);
	}

	private static View deleteArea(DiscussionActivity wall, String message) {
		return row(wall, message).findViewById(R.id.relativeLayoutFor_Favourite);
	}

	@Test
	public void wallShowsUsersUpdatesWithTabsShareDeletePictureAndChat() {
		signIn("200001", "Asha");
		LocalUser.set("200001", "Asha", "200001@mail.example", "100002");
		login("100002", "Ben");
		login("300003", "Cara");
		int cara = server.post("300003", "Any walk-ins today?", "");
		int ben = server.post("100002", "Fresh ink, healed at last", "201");
		server.post("200001", "First tattoo tomorrow!", "");
		DiscussionActivity wall = wallFromHome();
		assertEquals(List.of("First tattoo tomorrow!", "Fresh ink, healed at last", "Any walk-ins today?"), messages(wall));
		assertFalse(AppRun.texts(wall).toString(), AppRun.texts(wall).toString().contains("null"));
		// only one's own posts offer a delete
		assertEquals(View.VISIBLE, deleteArea(wall, "First tattoo tomorrow!").getVisibility());
		assertEquals(View.GONE, deleteArea(wall, "Any walk-ins today?").getVisibility());

		// Friends: the posts of the Facebook friends only, after a drag too; a share there shares that post
		wall.findViewById(R.id.btnFavouriteDiscussion).performClick();
		nudge(wall);
		assertEquals(List.of("Fresh ink, healed at last"), messages(wall));
		row(wall, "Fresh ink, healed at last").findViewById(R.id.relativeLayoutForShare_ixvetraListRow).performClick();
		assertEquals("http://app.example/updates/" + ben, shared(nextStarted()));
		wall.findViewById(R.id.btnAllDiscussion).performClick();
		// a drag at once, before the screen's next frame: the list was told of its new rows
		nudge(wall);
		assertEquals(3, messages(wall).size());

		// the picture popup loads the post's picture from the server
		row(wall, "Fresh ink, healed at last").findViewById(R.id.imgUploaded_ixvetraListRow).performClick();
		Bitmap picture = popupPicture();
		assertEquals(320, picture.getWidth());

		// tapping a post opens its chat room with the post's extras
		row(wall, "Any walk-ins today?").findViewById(R.id.relativeLayoutFor_IxvetraListRow).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatRoom.class.getName(), chat.getComponent().getClassName());
		assertEquals("" + cara, chat.getStringExtra("id"));
		assertEquals("300003", chat.getStringExtra("clientId"));
		assertEquals("Any walk-ins today?", chat.getStringExtra("updateMessage"));
		ChatRoom room = AppRun.start(ChatRoom.class, chat);
		assertTrue(AppRun.texts(room).contains("Any walk-ins today?"));

		// deleting one's own post, after a yes: gone from the server and the list
		deleteArea(wall, "First tattoo tomorrow!").performClick();
		clickYes();
		AppRun.waitFor("the deletion", () -> messages(wall).size() == 2);
		assertEquals(List.of("100002: Fresh ink, healed at last", "300003: Any walk-ins today?"), serverWall());
	}

	@Test
	public void askPostsTheQuestionToTheWallAndRefusesAnEmptyOne() {
		signIn("200001", "Asha");
		server.post("300003", "Any walk-ins today?", "");
		DiscussionActivity wall = wallFromHome();
		AskQuestionActivity ask = fromMenu(wall, R.id.tableRowForAsk, AskQuestionActivity.class);
		ask.findViewById(R.id.ask_question_button).performClick();
		AppRun.drain();
		assertTrue(ShadowToast.showedToast("Please enter your question."));
		assertNull(nextStarted());
		((EditText) ask.findViewById(R.id.ask_question_editText)).setText("Which aftercare cream do you recommend?");
		ask.findViewById(R.id.ask_question_button).performClick();
		AppRun.waitFor("the Wall", ask::isFinishing);
		assertEquals(List.of("200001: Which aftercare cream do you recommend?", "300003: Any walk-ins today?"), serverWall());
		Intent next = nextStarted();
		assertTrue(next.getBooleanExtra("FROM_ASK_QUESTION", false));
		DiscussionActivity after = open(this, DiscussionActivity.class, next);
		AppRun.waitFor("the question on the Wall", () -> messages(after).size() == 2);
		assertEquals("Which aftercare cream do you recommend?", messages(after).get(0));
		assertEquals(View.VISIBLE, deleteArea(after, "Which aftercare cream do you recommend?").getVisibility());
	}

	@Test
	public void withoutAUserShareAndAskOpenTheLoginScreenAndFriendsOffersAnInvite() {
		started();
		server.post("300003", "Any walk-ins today?", "");
		DiscussionActivity wall = wallFromHome();
		row(wall, "Any walk-ins today?").findViewById(R.id.relativeLayoutForShare_ixvetraListRow).performClick();
		assertEquals(IxvetraFragementActivity.class.getName(), nextStarted().getComponent().getClassName());
		wall.findViewById(R.id.btnFavouriteDiscussion).performClick();
		assertTrue(AppRun.texts(wall).contains("Invite Friends"));
		assertEquals(View.GONE, list(wall).getVisibility());
		AskQuestionActivity ask = fromMenu(wall, R.id.tableRowForAsk, AskQuestionActivity.class);
		((EditText) ask.findViewById(R.id.ask_question_editText)).setText("Do you do cover-ups?");
		ask.findViewById(R.id.ask_question_button).performClick();
		AppRun.drain();
		assertEquals(IxvetraFragementActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(List.of("300003: Any walk-ins today?"), serverWall());
	}

	@Test
	public void friendsTabWithNoFriendsPostsInvitesTheFriendsThroughItsButton() {
		signIn("200001", "Asha");
		LocalUser.set("200001", "Asha", "200001@mail.example", "300001,300002");
		server.post("300003", "Any walk-ins today?", "");
		DiscussionActivity wall = wallFromHome();
		wall.findViewById(R.id.btnFavouriteDiscussion).performClick();
		AppRun.drain();
		Button invite = inviteButton(AppRun.layout(wall));
		invite.performClick();
		AppRun.waitFor("the invites", () -> server.invites().size() == 2);
		assertEquals("300001", server.invites().get(0).get("friend_id"));
		assertEquals("300002", server.invites().get(1).get("friend_id"));
	}

	private static Button inviteButton(View v) {
		if (v instanceof Button && "Invite Friends".contentEquals(((Button) v).getText())) return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = inviteButton(((ViewGroup) v).getChildAt(i));
			if (b != null) return b;
		}
		return null;
	}

	/** A refresh brings two newer posts, newest first: they top the list in that order, and the next refresh brings neither again. */
	@Test
	public void refreshPutsNewerPostsOnTopNewestFirstAndOnce() {
		started();
		server.post("300003", "Any walk-ins today?", "");
		DiscussionActivity wall = wallFromHome();
		server.post("300003", "Booked for Monday", "");
		server.post("300003", "Booked for Tuesday", "");
		pull(wall);
		AppRun.waitFor("the refresh", () -> messages(wall).size() == 3);
		assertEquals(List.of("Booked for Tuesday", "Booked for Monday", "Any walk-ins today?"), messages(wall));
		pull(wall);
		AppRun.drain();
		assertEquals(List.of("Booked for Tuesday", "Booked for Monday", "Any walk-ins today?"), messages(wall));
	}

	/** Friends, tapped as the Wall opens: the friends' posts once their ids are in, on a tap again too, after a refresh and on a resume offline. */
	@Test
	public void friendsTabShowsFriendsPostsOnceTheirIdsAreInAndAfterARefresh() {
		signIn("200001", "Asha");
		LocalUser.set("200001", "Asha", "200001@mail.example", "100002");
		login("100002", "Ben");
		server.post("300003", "Any walk-ins today?", "");
		server.post("100002", "Fresh ink, healed at last", "");
		// the Wall's loads (posts, friends' ids) held back until the tap
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		ActivityController<DiscussionActivity> c = Robolectric.buildActivity(DiscussionActivity.class, new Intent(app, DiscussionActivity.class)).setup();
		AppRun.started.add(c);
		DiscussionActivity wall = c.get();
		wall.findViewById(R.id.btnFavouriteDiscussion).performClick();
		assertEquals(View.GONE, list(wall).getVisibility());
		held.countDown();
		AppRun.drain();
		assertEquals(List.of("Fresh ink, healed at last"), messages(wall));
		wall.findViewById(R.id.btnFavouriteDiscussion).performClick();
		AppRun.drain();
		assertEquals(View.VISIBLE, list(wall).getVisibility());
		assertEquals(List.of("Fresh ink, healed at last"), messages(wall));
		server.post("100002", "Second session booked", "");
		pull(wall);
		AppRun.waitFor("the refresh", () -> messages(wall).size() >= 2);
		assertEquals(List.of("Second session booked", "Fresh ink, healed at last"), messages(wall));
		// back on the Wall without a network: still the friends' posts
		AppRun.offline();
		c.pause().resume();
		assertEquals(List.of("Second session booked", "Fresh ink, healed at last"), messages(wall));
	}

	@Test
	public void wallFollowsTheServersDeletionsAndPagesFromWhatItShows() {
		signIn("200001", "Asha");
		String ben = login("100002", "Ben");
		List<Integer> bens = new ArrayList<>();
		for (int i = 1; i <= 10; i++) bens.add(server.post("100002", "Ben " + i, ""));
		int mine = server.post("200001", "My question", "");
		DiscussionActivity wall = wallFromHome();
		assertEquals(List.of("My question", "Ben 10", "Ben 9", "Ben 8", "Ben 7", "Ben 6", "Ben 5", "Ben 4", "Ben 3", "Ben 2"), messages(wall));

		// Asha's post, deleted on her other phone: here the server refuses, and the row stays until the next answer
		call("delete_update.php", "user_id=200001&access_token=" + login("200001", "Asha") + "&update_id=" + mine);
		deleteArea(wall, "My question").performClick();
		clickYes();
		AppRun.waitFor("the answer", () -> ShadowToast.showedToast("Unable to delete this post"));
		assertEquals(10, messages(wall).size());

		// and Ben deletes a post on his phone: the refresh drops both, from the answer's "deleted"
		call("delete_update.php", "user_id=100002&access_token=" + ben + "&update_id=" + bens.get(4));
		pull(wall);
		AppRun.waitFor("the refresh", () -> messages(wall).size() == 8);
		assertEquals(List.of("Ben 10", "Ben 9", "Ben 8", "Ben 7", "Ben 6", "Ben 4", "Ben 3", "Ben 2"), messages(wall));
		// 8 shown: the next page brings the rest, none twice and none skipped
		loadMore(wall, 9);
		assertEquals("Ben 1", messages(wall).get(8));
	}
}
