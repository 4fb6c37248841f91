/*
 * Sends authenticated SMTP mail with the user and password given to the constructor. sendMail
 * builds the properties on the calling thread, then runs message building and Transport.send on a
 * one-thread executor. It blocks on get() for the outcome, so the caller still waits. Any
 * exception, from address parsing or from sending, is logged and turned into false.
 */
package ixvetra.android.kingtattoo;

import android.util.Log;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class GMailSender {

	private static final String TAG = "GMailSender";
	/**
	 * The Authenticator reads the user and password whenever the session asks for credentials.
	 */
	private String user;
	private String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Sends a plain text mail through the SMTP server that R.string.smtp_host and
	 * R.string.smtp_port name. recipients, cc and bcc are comma-separated lists. The SMTP work
	 * runs on its own thread; the caller waits for it. Returns whether the mail went out.
	 */
	public boolean sendMail(final String subject, final String body, final String sender,
			final String recipients, final String cc, final String bcc) {
		final Properties props = new Properties();
		// Ixvetra.getContext() is only set after the Application's onCreate, so sendMail needs
		// that to have run.
		props.put("mail.smtp.host", Ixvetra.getContext().getString(R.string.smtp_host));
		props.put("mail.smtp.port", Ixvetra.getContext().getString(R.string.smtp_port));
		props.put("mail.smtp.auth", "true");

		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// get() rethrows a failure inside call() wrapped in an ExecutionException, which the
			// catch below handles.
			return executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					Session session = Session.getInstance(props, new Authenticator() {
						@Override
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(user, password);
						}
					});
					MimeMessage message = new MimeMessage(session);
					message.setFrom(new InternetAddress(sender));
					message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
					message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
					message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
					message.setSubject(subject);
					message.setText(body);
					Transport.send(message);
					return true;
				}
			}).get();
		} catch (Exception e) {
			Log.e(TAG, "Mail not sent", e);
			return false;
		} finally {
			// Each call makes its own executor, and shutting it down in finally ends the thread on
			// success and on failure.
			executor.shutdown();
		}
	}
}
