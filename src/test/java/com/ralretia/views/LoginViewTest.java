/*
 * Logs into a StandInGameServer, on the port it reports, with a one-user file written to a
 * temporary folder: an empty connect is refused with a prompt and no client, a wrong password
 * gives INVALID_LOGIN, and the right one gives LOGIN_OK, stops the view and keeps the user.
 */
package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralretia.applet.GameHelper;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.client.ConnectedUser.LoginResult;
import com.ralretia.game.ProtocolVersion;
import com.ralretia.stubs.server.StandInGameServer;
import com.ralretia.util.Config;
import com.ralretia.util.UIProperties;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginViewTest {

	/** Views get their UI and strings files from the classpath root, as the program ships them. */
	static void useClasspathUIFiles() {
		// A dynamic proxy answers every Delegate method: getUI and getStrings load the resource
		// named by their first argument as UTF-8, afresh on each call, and any other method
		// returns false if it returns boolean and null otherwise.
		GameHelper.setDelegate((GameHelper.Delegate) Proxy.newProxyInstance(LoginViewTest.class.getClassLoader(), new Class<?>[] { GameHelper.Delegate.class },
				(p, m, a) -> {
					if (m.getName().equals("getUI") || m.getName().equals("getStrings")) {
						UIProperties ui = new UIProperties();
						ui.load(LoginViewTest.class.getResourceAsStream("/" + a[0]), "UTF-8");
						return ui;
					}
					return m.getReturnType() == boolean.class ? false : null;
				}));
	}

	@Test
	void theLoginScreenRefusesEmptyFieldsAndWrongPasswordsAndClosesOnceLoggedIn(@TempDir Path dir) throws Exception {
		useClasspathUIFiles();
		// Each line of the users file is a login followed by its password.
		StandInGameServer server = new StandInGameServer(StandInGameServer.readUsers(Files.writeString(dir.resolve("users"), "ann annpw\n").toString()),
				10, ProtocolVersion.getInstance().getProtocolVersion(), 0);
		Config config = new Config();
		// start(0) returns the port the server listens on, and the view reads that port from
		// config under LoginView.PORT.
		config.setProperty(LoginView.PORT, "" + server.start(0));
		config.setProperty(LoginView.USER, "ann");
		LoginView view = new LoginView(config);
		view.setControlFactory(new AppsControlFactory());
		view.installUI();
		view.init();
		StaticTextControl message = (StaticTextControl) view.getControlByName("message");
		try {
			// Config gives only the login and no password, so the connect action stops at the
			// prompt and makes no client.
			view.actionPerformed(null, "login.connect", null);
			assertEquals("Enter your login and your password.", message.getText());
			assertNull(view.getClient());
			assertEquals(LoginResult.INVALID_LOGIN, view.login("ann", "nope"));
			assertEquals("Wrong login or password.", message.getText());
			assertEquals(LoginResult.LOGIN_OK, view.login("ann", "annpw"));
			assertFalse(view.isRunning());
			assertEquals("ann", view.getUser().getLogin());
		} finally {
			server.close();
		}
	}
}
