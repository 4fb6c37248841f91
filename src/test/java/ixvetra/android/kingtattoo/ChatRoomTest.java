/*
 * Tests the chat room of an update through the app's own screens, against the backend that AppTest
 * starts for each test, while a second user (OTHER, named Ravi) talks to the same server directly
 * over HTTP through call(). otherAsks must run first: it signs OTHER in and posts the update, and
 * it stores otherToken and updateId, which otherChats, postAs, serverChats and the Wall check all
 * read. openControllerFromWall opens the Wall, taps the update's join-chat row and builds the
 * ChatRoom from the intent that the tap asked for. It records each controller in rooms, which
 * closeRooms tears down after each test. The row helpers read the chat text of each child of the
 * room's chat layout.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: the chat room of an update, opened from the Wall, and AgreeDialog on one chat. */
public class ChatRoomTest extends AppTest {
	/**
	 * ME is the Facebook id that the app signs in with, and OTHER is the user behind call();
	 * postAs picks between the two by comparing tokens.
	 */
	private static final String ME = "200001", OTHER = "300001";
	/**
	 * Each room built from an intent is added here so that closeRooms can destroy it; a test that
	 * destroys a room early removes it first, so that it is not destroyed twice.
	 */
	private final List<ActivityController<?>> rooms = new ArrayList<>();
	/**
	 * Set by otherAsks from authenticate.php's answer; it stays null in a test that never calls
	 * otherAsks.
	 */
	private String otherToken;
	/**
	 * The insert_id of the latest ask.php; one test overwrites it with ME's own update, so that
	 * later posts and the Wall check target that update.
	 */
	private int updateId;

	/** Closes the rooms, which cancels their poll timers. */
	@After
	public void closeRooms() {
		for (ActivityController<?> room : rooms) {
			// The controller needs the lifecycle steps in this order: pause, then stop, then
			// destroy.
			room.pause().stop().destroy();
		}
	}

	@Test
	public void roomFromTheWallShowsTheUpdateAndItsChatsAndPollsNewAndDeletedChats() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Which colours suit a first tattoo?");
		int first = otherChats("Black and grey is classic");
		// Posts as ME from outside the app, so the room must show this chat as an own bubble even
		// though the app did not send it.
		postAs(meToken(), "chat from my other phone");
		ChatRoom room = openFromWall();
		assertEquals("Ravi", text(room, R.id.txtTitle_ChatRoom));
		assertEquals("Which colours suit a first tattoo?", text(room, R.id.txtUpdateMsg_ChatRoom));
		ImageView picture = (ImageView) room.findViewById(R.id.imgUserProfile_ChatRoom);
		// the server's pictures are 320 x 240; the stub icon shown until then is square
		AppRun.waitFor("the update's picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
		assertEquals(List.of("Black and grey is classic", "chat from my other phone"), chats(room));
		// OTHER's chat is not an own bubble and ME's is, so the expected list is false, then true.
		assertEquals(List.of(false, true), bubbles(room));

		otherChats("Red fades fastest");
		// Deletes the first chat on the server; the next poll must drop it, turning [Black and
		// grey is classic, chat from my other phone] into [chat from my other phone, Red fades
		// fastest].
		call("chat_action.php", "user_id", OTHER, "access_token", otherToken, "chat_id", "" + first, "delete", "1");
		// the room polls every 30 s on its own timer
		waitLong("the next poll", () -> chats(room).contains("Red fades fastest"), 45000);
		assertEquals(List.of("chat from my other phone", "Red fades fastest"), chats(room));
	}

	/** Paused while a load is out, the room sets up no next poll (its timer) until it resumes. */
	@Test
	public void aRoomPausedWhileItLoadsSetsUpNoPollUntilItResumes() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Colour or black and grey?");
		ActivityController<ChatRoom> controller = openControllerFromWall();
		// The load started by the first resume is still out when the room pauses again, and
		// draining lets it finish while paused, so timer must stay null.
		controller.pause().resume().pause();
		AppRun.drain();
		assertNull(ReflectionHelpers.getField(controller.get(), "timer"));
		// Resuming after that load has finished must set up the timer.
		controller.resume();
		AppRun.drain();
		assertNotNull(ReflectionHelpers.getField(controller.get(), "timer"));
	}

	@Test
	public void tappingAStudioUpdateOnTheHomeFeedOpensItsRoom() throws Exception {
		signIn(ME, "Asha");
		ClientProfile_Ixvetra home = AppRun.start(ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		String msg = "Open till 10 pm all weekend. Book your slot today.";
		AppRun.waitFor("the studio's update", () -> AppRun.texts(home).contains(msg));
		View message = null;
		// Keeps the last touchable TextView whose text is the message; if there is none, message
		// stays null and the click throws.
		for (View v : AppRun.layout(home).getTouchables()) message = v instanceof TextView && msg.equals(((TextView) v).getText().toString()) ? v : message;
		message.performClick();
		// nextStartedOf skips the other intents that the home screen started on the way.
		Intent intent = nextStartedOf(ChatRoom.class);
		assertEquals(msg, intent.getStringExtra("updateMessage"));
		// Robolectric does not launch the started intent, so the room is built from it and tracked
		// in rooms.
		ActivityController<ChatRoom> controller = Robolectric.buildActivity(ChatRoom.class, intent).setup();
		rooms.add(controller);
		AppRun.drain();
		assertEquals(msg, text(controller.get(), R.id.txtUpdateMsg_ChatRoom));
	}

	@Test
	public void postedChatShowsAtOnceIsStoredAndIsThereWhenTheRoomOpensAgain() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Any tips for aftercare?");
		ChatRoom room = openFromWall();
		send(room, "Keep it clean and moisturised");
		// The sent chat shows at once, before the server has answered.
		assertEquals(List.of("Keep it clean and moisturised"), chats(room));
		// Draining lets the post reach the server, which then holds the chat.
		AppRun.drain();
		assertEquals(List.of("Keep it clean and moisturised"), serverChats());

		// The room opened above is the only one so far, so it is at index 0.
		rooms.remove(0).pause().stop().destroy();
		ChatRoom again = openFromWall();
		assertEquals(List.of("Keep it clean and moisturised"), chats(again));
		// Reloaded from the server, the chat is rendered as the user's own bubble.
		assertEquals(List.of(true), bubbles(again));
	}

	@Test
	public void blankChatsAreRefusedAndRefusedPostsShowAFailureRowWithRetryAndCancel() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Is numbing cream a good idea?");
		ChatRoom room = openFromWall();
		// A text of spaces only is refused with a toast and no row is added.
		send(room, "   ");
		assertEquals("Please enter text message.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), chats(room));

		// the owner deletes the update while the room is open: the server refuses the next post
		call("delete_update.php", "user_id", OTHER, "access_token", otherToken, "update_id", "" + updateId);
		send(room, "Ask your artist first");
		AppRun.drain();
		// The refused chat stays in the list, shown with the failure text view.
		assertEquals(List.of("Ask your artist first"), chats(room));
		View failure = room.findViewById(R.id.txtChat_ChatViewRowFailure);
		assertNotNull("a failure row", failure);
		((View) failure.getParent()).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.drain();
		// A retry against the deleted update is refused again, so the failure row remains.
		assertNotNull("still failed", room.findViewById(R.id.txtChat_ChatViewRowFailure));

		((View) room.findViewById(R.id.txtChat_ChatViewRowFailure).getParent()).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.drain();
		// Cancel removes the failed row, which leaves the list empty.
		assertEquals(List.of(), chats(room));
	}

	@Test
	public void tappingOwnChatOpensAgreeDialogWhoseDeleteAsksThenRemovesTheChat() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Walk-ins on Sunday?");
		otherChats("Yes, till 6");
		ChatRoom room = openFromWall();
		send(room, "Great, see you then");
		AppRun.drain();
		AgreeDialog agree = openAgreeDialogOn(room, "Great, see you then");
		confirmDelete(agree);
		// Hands the room the AgreeDialog's result, as would happen on return from the dialog; only
		// then does the room drop the deleted chat.
		shadowOf(room).receiveResult(agree.getIntent(), Activity.RESULT_CANCELED, null);
		AppRun.drain();
		assertEquals(List.of("Yes, till 6"), chats(room));
		assertEquals(List.of("Yes, till 6"), serverChats());
	}

	/** A refused post (the token ended), then Log-In and Retry: the chat is posted once and shown as posted. */
	@Test
	public void aRetriedChatAfterANewSignInIsShownOnceAsPosted() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Aftercare tips?");
		ChatRoom room = openFromWall();
		// Logging out on the server ends ME's token, so the app's next post is refused and the
		// room prompts for login.
		call("authenticate.php", "logout", "1", "user_id", ME, "access_token", meToken());
		send(room, "Keep it out of the sun");
		AppRun.drain();
		AlertDialog askLogin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Something went wrong. Please Login again.", shadowOf(askLogin).getMessage().toString());
		askLogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The prompt's Yes asked for the login screen; it is started from that intent.
		IxvetraFragementActivity login = AppRun.start(IxvetraFragementActivity.class, nextStartedOf(IxvetraFragementActivity.class));
		login.findViewById(R.id.authButton).performClick();
		AppRun.waitFor("sign-in", login::isFinishing);

		((View) room.findViewById(R.id.txtChat_ChatViewRowFailure).getParent()).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the new sign-in the retry posts; the assertions that follow require exactly one
		// row and one stored chat, so the retried chat is not doubled.
		AppRun.waitFor("the chat shown as posted", () -> bubbles(room).equals(List.of(true)));
		assertEquals(List.of("Keep it out of the sun"), chats(room));
		assertEquals(List.of("Keep it out of the sun"), serverChats());
	}

	/** Another user's chat opens AgreeDialog: Agree Now reaches the server and stays in the room; Report Abuse asks, then reaches it. */
	@Test
	public void othersChatOpensAgreeDialogWhoseAgreeAndReportAbuseReachTheServer() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Fine line or bold?");
		int chat = otherChats("Bold ages better");
		ChatRoom room = openFromWall();

		AgreeDialog agree = openAgreeDialogOn(room, "Bold ages better");
		// On another user's chat the row reads Report Abuse, not Delete.
		assertEquals("Report Abuse", text(agree, R.id.txtDelete));
		agree.findViewById(R.id.rowAgree).performClick();
		// The count updates in the dialog before the server has it, so the next step waits for the
		// server to record the agreement.
		assertEquals("1 Agreed", text(agree, R.id.txtAgree));
		AppRun.waitFor("the agreement", () -> server.agreements().size() == 1);
		assertEquals(Map.of("chat_id", "" + chat, "user_id", ME), server.agreements().get(0));
		shadowOf(room).receiveResult(agree.getIntent(), Activity.RESULT_CANCELED, null);
		AppRun.drain();
		// A newly opened dialog takes its count from the room, which still shows 1 Agreed.
		agree = openAgreeDialogOn(room, "Bold ages better");
		assertEquals("1 Agreed", text(agree, R.id.txtAgree));

		confirm(agree, "Do you want to report abuse this chat?");
		// Exactly one report, made by ME on that chat.
		assertEquals(List.of(Map.of("chat_id", "" + chat, "user_id", ME)), server.reports());
	}

	/** On one's own update, another user's chat offers Delete: it asks, then deletes the chat, and reports nothing. */
	@Test
	public void theUpdatesOwnerDeletesAnotherUsersChatOnIt() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Anyone free on Friday?");
		// ME posts a newer update, so otherChats targets it, and the id check in
		// openControllerFromWall requires the Wall's first join-chat row to be this update.
		updateId = call("ask.php", "user_id", ME, "access_token", meToken(), "msg", "Is a week enough to heal?").getInt("insert_id");
		otherChats("Give it two");
		ChatRoom room = openFromWall();
		AgreeDialog agree = openAgreeDialogOn(room, "Give it two");
		confirmDelete(agree);
		// The owner's delete leaves the server with no chats and files no report.
		assertEquals(List.of(), serverChats());
		assertEquals(List.of(), server.reports());
	}

	/** The server answers an agreement with one of its retry codes: the agreement is sent once more, not without end. */
	@Test
	public void anAgreementAnsweredWithARetryCodeIsSentOnceMore() throws Exception {
		signIn(ME, "Asha");
		otherAsks("Fine line or bold?");
		otherChats("Bold ages better");
		AgreeDialog agree = openAgreeDialogOn(openFromWall(), "Bold ages better");
		Map<String, Integer> calls = new ConcurrentHashMap<>();
		// The canned server answers agreeAbuseHandler.php with error14 and fills calls with counts
		// per endpoint.
		HttpServer canned = AppRun.cannedServer(Map.of("agreeAbuseHandler.php", "error14"), calls);
		try {
			agree.findViewById(R.id.rowAgree).performClick();
			// Waits for a second send, then drains; the exact count of 2 fails if a third send
			// follows.
			AppRun.waitFor("the agreement sent again", () -> calls.getOrDefault("agreeAbuseHandler.php", 0) >= 2);
			AppRun.drain();
			assertEquals(2, (int) calls.get("agreeAbuseHandler.php"));
		} finally {
			// Stopped in finally so that the canned server does not outlive a failed test.
			canned.stop(0);
		}
	}

	@Test
	public void notSignedInTheRoomSendsTheUserToTheLoginScreen() throws Exception {
		// started() stores no access token, so the room has no signed-in user.
		started();
		otherAsks("Do you do cover-ups?");
		openFromWall();
		// The room's redirect is found among all started intents, whatever else was started first.
		Intent next = nextStartedOf(IxvetraFragementActivity.class);
		assertNotNull("the login screen", next);
	}

	/** The merge rests on the server: polls since last_fetch, deleted_chat, and insert_id equal to the chat's later id. */
	@Test
	public void aPollOverlappingOwnPostKeepsEachChatOnceAndDropsDeletedOnes() throws Exception {
		signIn(ME, "Asha");
		otherAsks("How long does a sleeve take?");
		int first = otherChats("Several sittings");
		ActivityController<ChatRoom> controller = openControllerFromWall();
		ChatRoom room = controller.get();
		otherChats("Plan for months");
		call("chat_action.php", "user_id", OTHER, "access_token", otherToken, "chat_id", "" + first, "delete", "1");
		// the user sends, and the room polls before the post's answer is in: the poll's last_fetch is older than the post
		send(room, "I have time");
		// pause().resume() starts a poll at once, while the post's answer is not yet in; draining
		// lets both land.
		controller.pause().resume();
		AppRun.drain();
		assertEquals(List.of("I have time", "Plan for months"), chats(room));
		assertEquals(List.of("Plan for months", "I have time"), serverChats());
	}

	// The room and its rows

	private ChatRoom openFromWall() {
		return openControllerFromWall().get();
	}

	private ActivityController<ChatRoom> openControllerFromWall() {
		DiscussionActivity wall = AppRun.start(DiscussionActivity.class, new Intent(app, DiscussionActivity.class));
		// The Wall loads its updates asynchronously, so this waits until a join-chat row exists.
		AppRun.waitFor("the Wall's post", () -> AppRun.layout(wall).findViewById(R.id.relativeLayoutForJoinChat_ixvetraListRow) != null);
		AppRun.layout(wall).findViewById(R.id.relativeLayoutForJoinChat_ixvetraListRow).performClick();
		Intent intent = nextStartedOf(ChatRoom.class);
		// The room's id extra must equal the current updateId as a string, so the tapped row is
		// the expected update.
		assertEquals("" + updateId, intent.getStringExtra("id"));
		ActivityController<ChatRoom> controller = Robolectric.buildActivity(ChatRoom.class, intent).setup();
		rooms.add(controller);
		AppRun.drain();
		return controller;
	}

	private Intent nextStartedOf(Class<?> cls) {
		// Takes started intents in order and discards those of other classes; it returns null once
		// none are left.
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
		}
		return null;
	}

	private static void send(ChatRoom room, String text) {
		((EditText) room.findViewById(R.id.etSendComment_ChatRoom)).setText(text);
		room.findViewById(R.id.btnSend_ChatRoom).performClick();
	}

	private AgreeDialog openAgreeDialogOn(ChatRoom room, String chat) {
		rowOf(room, chat).performClick();
		// AgreeDialog is started from the intent that the row's click asked for.
		return AppRun.start(AgreeDialog.class, nextStartedOf(AgreeDialog.class));
	}

	/** The dialog offers Delete; tapping it asks first, and Yes deletes and closes the dialog. */
	private static void confirmDelete(AgreeDialog agree) {
		assertEquals("Delete", text(agree, R.id.txtDelete));
		confirm(agree, "Do you want to delete this chat?");
	}

	/** Taps the dialog's report-abuse/delete row, checks the question it asks, and says Yes; the dialog closes. */
	private static void confirm(AgreeDialog agree, String question) {
		agree.findViewById(R.id.rowReportAbuse_Agreed).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The Yes closes the dialog, which may happen after a server round trip, hence the wait.
		AppRun.waitFor("the dialog to close", agree::isFinishing);
	}

	private static ViewGroup list(ChatRoom room) {
		return (ViewGroup) room.findViewById(R.id.linearLayoutForAddingChat);
	}

	private static List<String> chats(ChatRoom room) {
		List<String> out = new ArrayList<>();
		// Reads each child's chat text through chatText, in the order the rows appear.
		for (int i = 0; i < list(room).getChildCount(); i++) out.add(chatText(list(room).getChildAt(i)).getText().toString());
		return out;
	}

	/** For each row: true when it is the user's own bubble. */
	private static List<Boolean> bubbles(ChatRoom room) {
		List<Boolean> out = new ArrayList<>();
		// A row counts as own only by the id of its text view; failure rows count as false.
		for (int i = 0; i < list(room).getChildCount(); i++) out.add(chatText(list(room).getChildAt(i)).getId() == R.id.txtChat_ChatViewRowMe);
		return out;
	}

	private static TextView chatText(View row) {
		// The ids are tried in this order and the first one present wins; a row with none of them
		// fails the test.
		for (int id : new int[] {R.id.txtChat_ChatViewRowMe, R.id.txtChat_ChatViewRowFailure, R.id.txtChat_ChatViewRow}) {
			if (row.findViewById(id) != null) return (TextView) row.findViewById(id);
		}
		throw new AssertionError("not a chat row");
	}

	private static View rowOf(ChatRoom room, String chat) {
		for (int i = 0; i < list(room).getChildCount(); i++) {
			// Returns the first row whose text matches, so with duplicate texts the earliest row
			// is used.
			if (chatText(list(room).getChildAt(i)).getText().toString().equals(chat)) return list(room).getChildAt(i);
		}
		throw new AssertionError("no row " + chat);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitLong(String what, java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline is wall-clock time; draining before each check lets the condition see the
		// latest state of the main looper.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			AppRun.drain();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(200);
		}
	}

	// Another user's phone, talking to the server as the app does

	private void otherAsks(String question) throws Exception {
		// Logs OTHER in as Ravi, which is why the room's title reads Ravi; the token is
		// data[0].access_token.
		otherToken = call("authenticate.php", "login", "1", "fbuser_id", OTHER, "fbname", "Ravi", "fbemail", "ravi@mail.example")
				.getJSONArray("data").getJSONObject(0).getString("access_token");
		// The new update's id is what the Wall row and every later chat call use.
		updateId = call("ask.php", "user_id", OTHER, "access_token", otherToken, "msg", question).getInt("insert_id");
	}

	private int otherChats(String msg) throws Exception {
		return postAs(otherToken, msg);
	}

	private int postAs(String token, String msg) throws Exception {
		// Only otherToken maps to OTHER; any other token, including ME's stored one, posts as ME.
		String user = token.equals(otherToken) ? OTHER : ME;
		return call("post_chat.php", "user_id", user, "access_token", token, "update_id", "" + updateId, "msg", msg).getInt("insert_id");
	}

	private String meToken() {
		// The token that the app's sign-in stored under IxvetraAccessToken, or null before
		// sign-in.
		return app.getSharedPreferences(app.getPackageName(), 0).getString("IxvetraAccessToken", null);
	}

	/** The chats that the server holds on the update, oldest first. */
	private List<String> serverChats() throws Exception {
		// Fetches as OTHER with fetch_type fetch, so the result does not depend on ME's token.
		JSONArray data = call("fetch_chat.php", "user_id", OTHER, "access_token", otherToken, "update_id", "" + updateId, "fetch_type", "fetch")
				.getJSONArray("data");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) out.add(data.getJSONObject(i).getString("msg"));
		return out;
	}

	private JSONObject call(String endpoint, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments come in key and value pairs: for example ("msg", "Red fades") becomes
		// msg=Red+fades, and pairs are joined with &. An odd count throws at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
		}
		// The endpoint is appended to the app's base URL string.
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.url) + endpoint).openConnection();
		// Enabling output makes the request a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Any answer whose error is not 0 fails the test with the whole JSON as the message, so
		// call() is only for requests that must succeed.
		assertEquals(answer.toString(), 0, answer.getInt("error"));
		return answer;
	}
}
