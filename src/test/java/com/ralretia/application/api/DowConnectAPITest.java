/*
 * Runs DowConnectAPI against a local DowConnectServer on a port the system picks, created once for
 * all tests with the same number and key the clients pass. Accounts stay on that shared server
 * between tests, so each test works with its own user id. errorOf turns an expected
 * DowConnectException into its error code for comparison.
 */
package com.ralretia.application.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.ralretia.steam.SessionTicket;
import com.ralretia.store.Cart;
import com.ralretia.store.Store;
import com.ralretia.store.pb.PBProducts;
import com.ralretia.stubs.dowconnect.DowConnectServer;

class DowConnectAPITest {
	static DowConnectServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reads back.
		server = new DowConnectServer(0, 12, "key");
		url = "http://127.0.0.1:" + server.getPort() + "/api";
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static int errorOf(Executable call) {
		return assertThrows(DowConnectException.class, call).error;
	}

	@Test
	void createAccountThenReuseAndSetPassword() throws Exception {
		// The same user is created twice, first reported as created and then as reused; setting a
		// password for an unknown user fails with ERR_NOACCOUNT.
		DowConnectAPI api = new DowConnectAPI(url, 12, "key", "u1");
		assertEquals(DowConnectAPI.INFO_ACCOUNT_CREATED, api.createAccount("u1", "alice", "alice@example.org"));
		assertEquals(DowConnectAPI.INFO_ACCOUNT_REUSED, api.createAccount("u1", "alice", "alice@example.org"));
		api.setPassword("u1", "secret");
		assertEquals(DowConnectAPI.ERR_NOACCOUNT, errorOf(() -> api.setPassword("nobody", "secret")));
	}

	@Test
	void partnerSessionOpensOnlyForAKnownTicket() throws Exception {
		DowConnectAPI api = new DowConnectAPI(url, 12, "key", null);
		Map<String, String> ticket = new SessionTicket(new byte[] {1, 2, 3}, 1, 480).getEncodedTicket();
		// A ticket no account holds cannot open a session; once an account is made for it the same
		// ticket opens, and asking again with a null name reports reuse.
		assertEquals(DowConnectAPI.ERR_NOACCOUNT, errorOf(() -> api.openPartnerSession(ticket)));
		DowConnectPB.DowAccount account = api.createAccountForPartnerSession(ticket, "bob");
		assertEquals(DowConnectAPI.INFO_ACCOUNT_CREATED, account.getError());
		assertFalse(account.getPartnerUserId().isEmpty());
		api.openPartnerSession(ticket);
		assertEquals(DowConnectAPI.INFO_ACCOUNT_REUSED, api.createAccountForPartnerSession(ticket, null).getError());
	}

	@Test
	void wrongPartnerKeyIsRefused() {
		// This key differs from the server's, so even account creation is refused.
		DowConnectAPI api = new DowConnectAPI(url, 12, "wrong", "u2");
		assertEquals(DowConnectAPI.ERR_BADKEY, errorOf(() -> api.createAccount("u2", null, "x@example.org")));
	}

	@Test
	void everyPurchaseCallIsRefused() throws Exception {
		DowConnectAPI api = new DowConnectAPI(url, 12, "key", "u3");
		api.createAccount("u3", null, "carol@example.org");
		Cart cart = new Cart(new Store(Store.Currency.EUR));
		cart.addOrder(PBProducts.Product.newBuilder().setId("map.europe").build());
		// The request data is built once and reused; every purchase call must be refused with the
		// server's ERR_UNPAID.
		String data = api.buildInitializePurchaseRequestData("en", cart, "");
		assertEquals(DowConnectServer.ERR_UNPAID, errorOf(() -> api.initializePurchase("", cart, "en")));
		assertEquals(DowConnectServer.ERR_UNPAID, errorOf(() -> api.finalizePurchase(1, data)));
		assertEquals(DowConnectServer.ERR_UNPAID, errorOf(() -> api.synchronizePurchases(data)));
		assertEquals(DowConnectServer.ERR_UNPAID, errorOf(() -> api.grantFeatures("u3", Set.of("map.europe"))));
	}
}
