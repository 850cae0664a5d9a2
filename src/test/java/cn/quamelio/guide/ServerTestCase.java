/*
 * Base class for tests that run against a local GuideServer. Before each test it builds a
 * GuideServer with port 0, starts it and points the JVM's HTTP proxy properties at whatever port
 * it reports. After each test it lets pending replies run and then stops the server. Screens post
 * server replies from worker threads to the Robolectric main looper, so subclasses call settle or
 * await to run them. smsCode reads codes back from the server's log, and signIn logs in through
 * AppContext without any screen.
 */
package cn.quamelio.guide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import guideserver.GuideServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh replacement server: the JVM's proxy settings point the app's URLs at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected GuideServer server;

	@Before
	public void startServer() throws Exception {
		server = new GuideServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Lets the replies of calls still under way reach their screens in this test, then stops the server. */
	@After
	public void stopServer() throws Exception {
		settle();
		server.stop();
	}

	/** Idles the main looper until no call is under way: screens that ask twice have both replies shown. */
	protected void settle() throws Exception {
		// Ends after three idles in a row with server.busy() false, or after 100 rounds (about two
		// seconds of 20 ms sleeps) whatever the server reports; any busy round resets the quiet
		// count to zero.
		for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = server.busy() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Idles the main looper until the condition holds: the screens post their replies from worker threads. */
	protected void await(Callable<Boolean> condition) throws Exception {
		// The condition gets ten seconds; after that the assertion fails the test with "timed out"
		// instead of looping for ever.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The SMS code that the server last wrote to its log for this phone. */
	protected String smsCode(String mobile) {
		List<String> log = server.log();
		// Searches from the newest log line backwards, so a phone that asked twice gets its latest
		// code.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("SMS to " + mobile)) {
				// Takes the last six characters of the matching line, so the code must be what
				// ends that line; if no line is for this phone the method returns null.
				return log.get(i).substring(log.get(i).length() - 6);
			}
		}
		return null;
	}

	/** Signs a seeded guide in through AppContext, as the login screen does, and keeps the account. */
	protected String signIn(String mobile, String password) throws Exception {
		AppContext app = AppContext.getInstance();
		// The token sits at data.items.token of the login_pwd reply.
		String token = app.login_pwd(mobile, password).getJSONObject("data").getJSONObject("items").getString("token");
		// Saving the phone, password and token lets later screens and AppContext calls run as they
		// would after a real login.
		app.saveAccountInfo(mobile, password, token);
		return token;
	}
}
