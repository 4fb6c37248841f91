/*
 * Drives the feedback and reservation screens end to end under Robolectric. Helpers sign in, open
 * a screen from the home menu, fill its form with taps and typed text, and submit it. The tests
 * then read what reached a GreenMail SMTP server and the app's server, along with the confirmation
 * dialog and the cleared form. Tests that start GreenMail check the mail's headers, body and Bcc
 * deliveries, while the others check that the post itself carries the studio's addresses. The rest
 * cover validation toasts, date and time rules, the location lookup for each city, rating-row
 * recycling and a stored number list with a trailing comma.
 */
package ixvetra.android.kingtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Issue 9: feedback and reservation, mailed to the studio (GreenMail on R.string.smtp_port) and posted to its server. */
@Config(qualifiers = "h1500dp")
public class FeedbackReservationTest extends AppTest {
	/**
	 * The ratings for the first five questions, in order, kept as text because the mail body and
	 * the stored JSON are compared with these exact strings; they are parsed to floats only for
	 * touching the bars.
	 */
	private static final String[] RATINGS = { "5.0", "4.0", "3.0", "2.0", "1.0" };
	/**
	 * Stays null unless a test calls mailServer; tests that skip it run with no SMTP server
	 * listening, which is the path where the post must carry the addresses.
	 */
	private GreenMail mail;

	/** The studio's SMTP server, with the senders that the two screens log in as. */
	private void mailServer() {
		// GreenMail's test SMTP setup; the app's mail settings must point at the same port for any
		// message to arrive.
		mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		// Each sender is registered as a user so the app's SMTP login as that address is accepted.
		mail.setUser("feedback@mail.example", "feedback@mail.example", "YOUR_MAIL_PASSWORD");
		mail.setUser("reservation@mailer.example", "reservation@mailer.example", "PASSWORD_PLACEHOLDER");
	}

	/**
	 * Runs after each test, so every test that starts a server also frees its port for the next
	 * one.
	 */
	@After
	public void stopMail() {
		// The null check covers the tests that never call mailServer.
		if (mail != null) mail.stop();
	}

	/** Signed in, on the home screen (which stores the studio's location details), then the menu row. */
	private Activity fromMenu(int row) {
		signIn("200001", "Asha");
		Activity home = AppRun.start(ClientProfile_Ixvetra.class, new Intent(app, ClientProfile_Ixvetra.class));
		// Waits until the home screen has written "contac_no" to the package-named preferences,
		// because the two screens read the studio's details from there; clicking the row earlier
		// would open them with nothing stored.
		AppRun.waitFor("the location details", () -> app.getSharedPreferences(app.getPackageName(), 0).contains("contac_no"));
		home.findViewById(row).performClick();
		return AppRun.startNext();
	}

	/**
	 * Asks the adapter for the view at its last position, which holds the phone and text fields
	 * and the submit button.
	 */
	private static View footer(Activity feedback) {
		ListView list = (ListView) feedback.findViewById(R.id.feedback_dialogue_listView);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Rates each question by touching its stars (RATINGS), types the phone and the text, and submits. */
	private void submitFeedback(Activity feedback, String phone, String text) {
		ListView list = (ListView) feedback.findViewById(R.id.feedback_dialogue_listView);
		// Lays the list out first: before layout getChildAt returns null, and rate needs each
		// bar's real width to aim its touch.
		AppRun.layout(feedback);
		for (int i = 0; i < RATINGS.length; i++) {
			// Child i is question i only because the list starts at the top and the h1500dp screen
			// is tall enough to show all five rows at once.
			rate((RatingBar) list.getChildAt(i).findViewById(R.id.feedback_list_item_ratingBar), Float.parseFloat(RATINGS[i]));
		}
		View footer = footer(feedback);
		((TextView) footer.findViewById(R.id.feedback_phone_editText)).setText(phone);
		((TextView) footer.findViewById(R.id.feedback_text_editText)).setText(text);
		footer.findViewById(R.id.feedback_submit_button).performClick();
	}

	/** Touches the bar at its given star, as a finger does. */
	private static void rate(RatingBar bar, float stars) {
		// Aims at the middle of star number stars across the content width: with 500 px between
		// the paddings and 3 stars, x is 2.5 / 5 × 500 = 250 px past the left padding, the centre
		// of the third star.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same x, 50 ms apart, make a tap, and the bar sets its rating
		// from the touch position.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		// A zero delta means the bar must report exactly the intended number of stars.
		assertEquals(stars, bar.getRating(), 0f);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Picks a date in the date dialog, days from today. */
	private static void pickDate(Activity r, int days) {
		// The dialog is opened through the screen's own button so the screen's listener receives
		// the chosen date.
		r.findViewById(R.id.btnReservation_date).performClick();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, and a negative count gives a past day,
		// which the date check test uses.
		c.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes the zero-based month that Calendar returns, so no adjustment is
		// needed here.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the OK button's callback before the caller asserts on the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(Activity r, int hour, int minute) {
		r.findViewById(R.id.btnReservation_time).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the whole form (tomorrow 18:30, 3 people, Birthday, email and instructions) and taps Reserve. */
	private static void reserve(Activity r) {
		type(r, R.id.editTxtReservation_name, "Asha Rao");
		type(r, R.id.editTxtReservation_tel, "9822012345");
		type(r, R.id.editTxtReservation_email, "asha@mail.example");
		type(r, R.id.editTxtReservation_no_pepole, "3");
		pickDate(r, 1);
		pickTime(r, 18, 30);
		((Spinner) r.findViewById(R.id.spnrReservation_occasion)).setSelection(1);
		// The instructions field is typed only after this tap, which expands the part of the form
		// that holds it.
		r.findViewById(R.id.imgVwReservation_expand).performClick();
		type(r, R.id.editTxtReservation_spl_instn, "Sleeve, black and grey");
		r.findViewById(R.id.btnReservation_reserve).performClick();
	}

	private static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// MONTH is zero-based, hence the +1. No zero padding is added, and the trailing space
		// matches the date button's text, the mail body and the stored date_time.
		return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " ";
	}

	private static String addresses(MimeMessage m, Message.RecipientType type) throws Exception {
		// Joins the addresses with commas and no spaces; each test expects a single To and a
		// single Cc address.
		return Arrays.stream(m.getRecipients(type)).map(Object::toString).collect(Collectors.joining(","));
	}

	/** The one mail that went out: its To and Cc headers, and every delivery (Bcc included). */
	private MimeMessage sentMail(String to, String cc, String... bcc) throws Exception {
		// GreenMail keeps one received copy for each delivery (the To, the Cc and every Bcc), so
		// the count reaches 2 + bcc.length once the mail has gone out.
		AppRun.waitFor("the mail", () -> mail.getReceivedMessages().length == 2 + bcc.length);
		// All copies carry the same headers, so the first copy is enough for checking To and Cc.
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals(to, addresses(m, Message.RecipientType.TO));
		assertEquals(cc, addresses(m, Message.RecipientType.CC));
		// Bcc addresses never appear in the headers, so each one is checked through its own inbox
		// holding exactly one message.
		for (String b : bcc) assertEquals(1, mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail(b)).getMessageCount());
		return m;
	}

	private static void assertConfirmed(String message) {
		// Takes the latest alert that Robolectric's shadow recorded; it must still be showing and
		// carry exactly this text.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(alert.isShowing());
		assertEquals(message, shadowOf(alert).getMessage().toString());
	}

	@Test
	public void feedbackIsMailedToTheStudioAndStored() throws Exception {
		mailServer();
		Activity feedback = fromMenu(R.id.tableRowForFeedback);
		assertTrue(feedback instanceof FeedBackActivity);
		submitFeedback(feedback, "9822012345", "Great work on my sleeve");

		// One mail with one To, one Cc and two Bcc deliveries, so sentMail waits for four received
		// copies.
		MimeMessage m = sentMail("feedback@example.com", "manager@example.com", "person1@mail.example", "person2@mail.example");
		assertEquals("Feedback for Sample Ink via Sampleworks", m.getSubject());
		assertEquals("feedback@mail.example", m.getFrom()[0].toString());
		String body = GreenMailUtil.getBody(m);
		String[] questions = app.getResources().getStringArray(R.array.feedback_questions);
		// Each question must appear as "question : rating" with the rating in RATINGS order; a
		// question array longer than RATINGS would throw here.
		for (int i = 0; i < questions.length; i++) assertTrue(body, body.contains(questions[i] + " : " + RATINGS[i]));
		assertTrue(body, body.contains("Name : Asha") && body.contains("Suggestions : Great work on my sleeve"));

		assertConfirmed("Feedback has been sent to Sample Ink.\nThank You.");
		// After the confirmation the phone field has been emptied.
		assertEquals("", ((TextView) footer(feedback).findViewById(R.id.feedback_phone_editText)).getText().toString());
		AppRun.waitFor("the stored feedback", () -> server.feedbacks().size() == 1);
		Map<String, Object> stored = server.feedbacks().get(0);
		assertEquals("9822012345", stored.get("user_contact"));
		assertEquals("200001", stored.get("user_id"));
		// The stored "text" field is itself a JSON string that maps each question to its rating
		// and "text" to the suggestion.
		JSONObject ratings = new JSONObject((String) stored.get("text"));
		assertEquals(RATINGS[1], ratings.getString(questions[1]));
		assertEquals("Great work on my sleeve", ratings.getString("text"));
		// When the mail has been sent, the post carries no addresses.
		assertFalse(stored.containsKey("to_email"));
	}

	@Test
	public void reservationIsMailedToTheStudioAndStoredAndTheCallRowsCallIt() throws Exception {
		mailServer();
		Activity r = fromMenu(R.id.tableRowForReservation);
		assertTrue(r instanceof ReservationActivity);
		reserve(r);

		// One To, one Cc and one Bcc, so sentMail waits for three received copies.
		MimeMessage m = sentMail("reservations@example.com", "manager@example.com", "owner@example.com");
		assertEquals("Reservation Request for Sample Ink via Sample", m.getSubject());
		String body = GreenMailUtil.getBody(m);
		assertTrue(body, body.contains("from Asha Rao for 3 people on " + tomorrow() + " at 18:30"));
		assertTrue(body, body.contains("9822012345") && body.contains("Enquiry for :  Birthday") && body.contains("Sleeve, black and grey"));
		assertConfirmed("Your reservation request has been sent to Sample Ink.\nWe will contact you shortly to confirm the reservation.\nThank You.");
		assertEquals("", text(r, R.id.editTxtReservation_name));

		AppRun.waitFor("the stored reservation", () -> server.reservations().size() == 1);
		Map<String, Object> stored = server.reservations().get(0);
		assertEquals("Asha Rao", stored.get("name"));
		assertEquals("9822012345", stored.get("tel_no"));
		assertEquals("3", stored.get("no_people"));
		// date_time is the date button's text (with its trailing space), a comma, then the
		// zero-padded time.
		assertEquals(tomorrow() + ",18:30", stored.get("date_time"));
		assertEquals("Birthday", stored.get("occasion"));
		assertEquals("asha@mail.example", stored.get("email"));
		assertEquals("Sleeve, black and grey", stored.get("instruction"));
		assertFalse(stored.containsKey("to_email"));

		// the two call rows (the numbers of the location that home stored last): each asks, calls its number and logs the call
		int[] rows = { R.id.rowReservationClientNumber, R.id.rowReservationClientNumber1 };
		String[] numbers = { "02025500002", "9800000002" };
		for (int i = 0; i < 2; i++) {
			r.findViewById(rows[i]).performClick();
			// Each call row first asks for confirmation; only its positive button dials and logs
			// the call.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Drains the queued work so that both the call intent and the logging post have run.
			AppRun.drain();
			Intent call = nextStarted();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + numbers[i], call.getDataString());
			// Copied into an effectively final local so the lambda can use it.
			int n = i + 1;
			AppRun.waitFor("call.php", () -> server.calls().size() == n);
			// The logged labels are numbered from 1 in row order, so the first row logs "Number_1"
			// and the second "Number_2".
			assertEquals("Number_" + n, server.calls().get(i).get("label"));
		}
	}

	@Test
	public void withoutMailThePostCarriesTheAddressesAndTheServerConfirms() {
		Activity feedback = fromMenu(R.id.tableRowForFeedback);
		submitFeedback(feedback, "9822012345", "Nice studio");
		AppRun.waitFor("the stored feedback", () -> server.feedbacks().size() == 1);
		assertEquals("feedback@example.com", server.feedbacks().get(0).get("to_email"));
		assertEquals("manager@example.com", server.feedbacks().get(0).get("to_cc"));
		// The dialog appears only once the server has answered, so the test waits for it before
		// checking the text.
		AppRun.waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertConfirmed("Feedback has been sent to Sample Ink.\nThank You.");
		assertEquals("", ((TextView) footer(feedback).findViewById(R.id.feedback_text_editText)).getText().toString());

		// The reservation row is reached from the feedback screen's own menu row.
		feedback.findViewById(R.id.tableRowForReservation).performClick();
		Activity r = AppRun.startNext();
		reserve(r);
		assertEquals("Asha Rao", text(r, R.id.editTxtReservation_name)); // not yet confirmed
		AppRun.waitFor("the stored reservation", () -> server.reservations().size() == 1);
		Map<String, Object> stored = server.reservations().get(0);
		assertEquals("reservations@example.com", stored.get("to_email"));
		assertEquals("manager@example.com", stored.get("cc_email_id"));
		assertEquals("owner@example.com", stored.get("bcc_email_id"));
		assertEquals("Asha Rao", stored.get("name"));
		// The form is cleared only after the server's confirmation arrives, so the test polls for
		// the empty name.
		AppRun.waitFor("the form cleared", () -> text(r, R.id.editTxtReservation_name).isEmpty());
		assertConfirmed("Your reservation request has been sent to Sample Ink.\nWe will contact you shortly to confirm the reservation.\nThank You.");
	}

	@Test
	public void feedbackNeedsAUserAllFieldsAndAValidPhone() {
		// Not signed in yet, so submitting opens the sign-in screen instead of sending.
		started();
		Activity feedback = AppRun.start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
		Button submit = (Button) footer(feedback).findViewById(R.id.feedback_submit_button);
		submit.performClick();
		assertEquals(IxvetraFragementActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn("200001", "Asha");
		// Cases in turn: an empty phone, a text of only a space, a five-digit phone and a phone
		// with letters.
		for (String[] form : new String[][] { { "", "text" }, { "9822012345", " " }, { "12345", "text" }, { "98220abc45", "text" } }) {
			((TextView) footer(feedback).findViewById(R.id.feedback_phone_editText)).setText(form[0]);
			((TextView) footer(feedback).findViewById(R.id.feedback_text_editText)).setText(form[1]);
			submit.performClick();
			// The phone message is expected only when the text is "text" and the phone is
			// non-empty: "12345" and "98220abc45" give it, while the empty phone and the blank
			// text both give "Please enter all information."
			assertEquals(form[1].equals("text") && !form[0].isEmpty() ? "Please enter valid phone number." : "Please enter all information.",
					ShadowToast.getTextOfLatestToast());
		}
		// Drains any pending work first, so that a post sent by mistake would be seen before
		// asserting that none was stored.
		AppRun.drain();
		assertTrue(server.feedbacks().isEmpty());
	}

	@Test
	public void reservationNeedsAUserAllFieldsAndAValidPhone() {
		started();
		Activity r = AppRun.start(ReservationActivity.class, new Intent(app, ReservationActivity.class));
		r.findViewById(R.id.btnReservation_reserve).performClick();
		assertEquals(IxvetraFragementActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn("200001", "Asha");
		type(r, R.id.editTxtReservation_name, "Asha Rao");
		type(r, R.id.editTxtReservation_tel, "9822012345");
		type(r, R.id.editTxtReservation_no_pepole, "2");
		// no date and time yet, then no time, then no number of people
		List<Runnable> steps = List.of(() -> {}, () -> pickDate(r, 2), () -> {
			pickTime(r, 11, 0);
			type(r, R.id.editTxtReservation_no_pepole, "");
		});
		for (Runnable step : steps) {
			step.run();
			r.findViewById(R.id.btnReservation_reserve).performClick();
			assertEquals("Please enter all information.", ShadowToast.getTextOfLatestToast());
		}
		// Restores the number of people so the only remaining fault is the five-digit phone.
		type(r, R.id.editTxtReservation_no_pepole, "2");
		type(r, R.id.editTxtReservation_tel, "98220");
		r.findViewById(R.id.btnReservation_reserve).performClick();
		assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast());
		AppRun.drain();
		assertTrue(server.reservations().isEmpty());
	}

	@Test
	public void reservationDateAndTimeChecks() {
		started();
		Activity r = AppRun.start(ReservationActivity.class, new Intent(app, ReservationActivity.class));
		// time only after a date
		r.findViewById(R.id.btnReservation_time).performClick();
		assertEquals("Select Date First.", ShadowToast.getTextOfLatestToast());
		// The time dialog must not open at all while no date is chosen.
		assertNull(ShadowDialog.getLatestDialog());
		// no past date
		pickDate(r, -1);
		assertEquals("Select Valid Date.", ShadowToast.getTextOfLatestToast());
		// A rejected date leaves the button's label unchanged.
		assertEquals("Date", text(r, R.id.btnReservation_date));
		// today: no time before now (00:00 never is after now)
		pickDate(r, 0);
		pickTime(r, 0, 0);
		assertEquals("Select Valid Time.", ShadowToast.getTextOfLatestToast());
		assertEquals("TIME", text(r, R.id.btnReservation_time));
		// a later day: any time
		pickDate(r, 1);
		// An accepted date is shown in the same day-month-year form that tomorrow() builds.
		assertEquals(tomorrow(), text(r, R.id.btnReservation_date));
		pickTime(r, 9, 5);
		// The time is shown zero-padded as HH:mm.
		assertEquals("09:05", text(r, R.id.btnReservation_time));
	}

	/** A fresh backend stand-in whose places are in the given city (the seed's are in PUNE). */
	private void placesIn(String city) throws Exception {
		// Copies the seed into a temporary file with the city swapped; the search text must match
		// the seed's spacing exactly, or the copy keeps the original city.
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, Files.readString(Path.of("stubs/backend/seed.json")).replace("\"city\": \"PUNE\"", "\"city\": \"" + city + "\""));
		// The property is set only around the backend call and cleared in finally, so later
		// backends in the run use the default seed.
		System.setProperty("backend.seed", seed.toString());
		try {
			// Replaces the test's server, so every later server check in the test reads this
			// backend.
			server = AppRun.backend();
		} finally {
			System.clearProperty("backend.seed");
		}
	}

	/** Signed in, no location details stored yet, the feedback screen sent without mail: the post has the studio's addresses. */
	private void firstFeedbackCarriesTheAddresses() {
		signIn("200001", "Asha");
		// Starting the feedback screen directly skips the home screen, so no location details are
		// stored before submitting.
		Activity feedback = AppRun.start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
		submitFeedback(feedback, "9822012345", "Nice studio");
		AppRun.waitFor("the stored feedback", () -> server.feedbacks().size() == 1);
		assertEquals("feedback@example.com", server.feedbacks().get(0).get("to_email"));
		assertEquals("manager@example.com", server.feedbacks().get(0).get("to_cc"));
	}

	@Test
	public void withNothingStoredFeedbackFetchesTheStudiosAddresses() {
		firstFeedbackCarriesTheAddresses();
	}

	@Test
	public void placesInTheSecondCityGiveTheFeedbackCcToo() throws Exception {
		// Only the city in the seed differs from the previous test; the same feedback checks must
		// still pass.
		placesIn("MUMBAI");
		firstFeedbackCarriesTheAddresses();
	}

	@Test
	public void placesInNoKnownCityAreAskedForOnceAndFeedbackStillReachesTheServer() throws Exception {
		placesIn("GOA");
		signIn("200001", "Asha");
		Activity feedback = AppRun.start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
		// Drains several times so that any repeated lookup would have had the chance to run before
		// counting.
		for (int i = 0; i < 5; i++) AppRun.drain();
		// Counts the logged requests for the location details by their prefix; exactly one must
		// have been made.
		assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Request Parameter for Get client location details")).count());
		submitFeedback(feedback, "9822012345", "Nice studio");
		AppRun.waitFor("the stored feedback", () -> server.feedbacks().size() == 1);
		// Without known addresses the post has no to_email, yet the server still stores it and
		// confirms.
		assertFalse(server.feedbacks().get(0).containsKey("to_email"));
		AppRun.waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertConfirmed("Feedback has been sent to Sample Ink.\nThank You.");
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void aRecycledRatingRowShowsItsOwnQuestionsRating() {
		started();
		Activity feedback = AppRun.start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
		ListView list = (ListView) feedback.findViewById(R.id.feedback_dialogue_listView);
		AppRun.layout(feedback);
		// Only the rows visible at first are rated, and their positions are 0 to rated − 1.
		int rated = list.getChildCount();
		for (int i = 0; i < rated; i++) rate((RatingBar) list.getChildAt(i).findViewById(R.id.feedback_list_item_ratingBar), 5f);
		for (int i = 0; i < 8; i++) {
			// Eight scrolls of a quarter of the list's height move it about two screens, so the
			// first rows' views are reused further down.
			list.scrollListBy(list.getHeight() / 4);
			AppRun.layout(feedback);
		}
		int unrated = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			RatingBar bar = (RatingBar) list.getChildAt(i).findViewById(R.id.feedback_list_item_ratingBar);
			// Skips rows without a bar (the footer) and the rated positions; every remaining bar
			// must show zero.
			if (bar == null || list.getPositionForView(bar) < rated) continue;
			assertEquals(0f, bar.getRating(), 0f);
			unrated++;
		}
		// Guards against a vacuous pass in which no unrated row was on screen.
		assertTrue(unrated > 0);
	}

	@Test
	public void oneStoredNumberWithATrailingCommaShowsOneCallRow() {
		started();
		// One number followed by a comma; the screen must show that number and treat the empty
		// part after the comma as no second number.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("contac_no", "02025500001,").commit();
		Activity r = AppRun.start(ReservationActivity.class, new Intent(app, ReservationActivity.class));
		assertEquals("02025500001", text(r, R.id.txtReservClientContactNumber));
		assertEquals(View.GONE, r.findViewById(R.id.rowReservationClientNumber1).getVisibility());
	}
}
