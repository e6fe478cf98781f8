/*
 * Runs LoginView's platform sign-in against a StandInGameServer that checks sessions with a
 * DowConnectServer sharing partner id 12 and key "key". With the wrong partner key in config,
 * platformLogin returns null, shows the refusal message and makes no client. With the right key it
 * returns LOGIN_OK and leaves a client.
 */
package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.*;

import com.ralretia.applet.StaticTextControl;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.application.api.DowConnectAPI;
import com.ralretia.client.ConnectedUser.LoginResult;
import com.ralretia.game.ProtocolVersion;
import com.ralretia.stubs.dowconnect.DowConnectServer;
import com.ralretia.stubs.server.StandInGameServer;
import com.ralretia.stubs.steam.FakeSteamClient;
import com.ralretia.util.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformLoginTest {

	@Test
	void platformSignInOpensAPartnerSessionThenLogsInWithIt(@TempDir Path dir) throws Exception {
		LoginViewTest.useClasspathUIFiles();
		StandInGameServer server = new StandInGameServer(StandInGameServer.readUsers(Files.writeString(dir.resolve("users"), "ann annpw\n").toString()),
				10, ProtocolVersion.getInstance().getProtocolVersion(), 0);
		DowConnectServer api = new DowConnectServer(0, 12, "key");
		Config config = new Config();
		config.setProperty(LoginView.PORT, "" + server.start(0));
		config.setProperty(LoginView.API_URL, "http://127.0.0.1:" + api.getPort() + "/api");
		server.setAccountService(config.getProperty(LoginView.API_URL), 12, "key");
		// Set wrong first, so the first sign-in is refused by the account service.
		config.setProperty(LoginView.PARTNER_KEY, "wrong");
		// A platform user id and app id; the fake platform client below builds its ticket from the
		// same pair.
		config.setProperty(LoginView.STEAM_ID, "76561");
		config.setProperty(LoginView.APP_ID, "480");
		LoginView view = new LoginView(config);
		view.setControlFactory(new AppsControlFactory());
		view.installUI();
		view.init();
		try {
			assertNull(view.platformLogin());
			assertEquals("The account service refused the sign-in or cannot be reached.", ((StaticTextControl) view.getControlByName("message")).getText());
			assertNull(view.getClient());

			config.setProperty(LoginView.PARTNER_KEY, "key");
			assertEquals(LoginResult.LOGIN_OK, view.platformLogin());
			// the account was made for this platform user's ticket, so its session now opens
			new DowConnectAPI(config.getProperty(LoginView.API_URL), 12, "key", null).openPartnerSession(new FakeSteamClient(76561, "x").getAuthSessionTicket(480).getEncodedTicket());
			assertNotNull(view.getClient());
		} finally {
			server.close();
			// Both servers are shut down even when an assertion fails.
			api.stop();
		}
	}
}
