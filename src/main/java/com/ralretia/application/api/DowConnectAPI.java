/*
 * Client for a partner HTTP API. Each action method builds a parameter map with json=1, the
 * partner ID and key, and sub set to the action name, plus its own fields. It sends the map to
 * fServerUrl through the inherited postRequest, casts the result to the expected protobuf reply
 * type and turns failing error codes into a DowConnectException. fPartnerUserID comes from the
 * constructor, is replaced by createAccountForPartnerSession, and is sent as uid by the purchase
 * calls. initializePurchase returns the purchase ID that finalizePurchase takes.
 */
package com.ralretia.application.api;

import com.ralretia.store.Cart;
import com.ralretia.store.pb.PBProducts;
import com.ralretia.util.ApiHelper;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;
import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DowConnectAPI extends ApiHelper {
	private static final Logger log = LoggerFactory.getLogger(DowConnectAPI.class);

	/**
	 * Values of each reply's error field: 1 to 4 are failures, while 10 and 11 are informational
	 * results of account creation.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERR_CONNECTION = 1;
	public static final int ERR_BADDATA = 2;
	public static final int ERR_BADKEY = 3;
	public static final int ERR_NOACCOUNT = 4;
	public static final int INFO_ACCOUNT_CREATED = 10;
	public static final int INFO_ACCOUNT_REUSED = 11;
	
	public static final long OPEN_SESSION_PACE = 100;
	public static final int OPEN_SESSION_TRIES = 20;
	
	/**
	 * Each constant's string is sent as the sub parameter to select the server action.
	 */
	public enum Actions {
		OPEN_SESSION("open_session"),
		CREATE_ACCOUNT_FOR_SESSION("create_account_for_session"),
		CREATE_ACCOUNT("create_account"),
		LINK("link"),
		GET_CONNECTION_KEY("connection_key"),
		SET_PASSWORD("pass_set"),
		GRANT_FEATURES("grant_features"),
		INITIALIZE_PURCHASE("initialize_purchase"),
		FINALIZE_PURCHASE("finalize_purchase"),
		SYNCHRONIZE_PURCHASE("sync_purchases");
		
		private String fAction;
		
		Actions(final String action) {
			fAction = action;
		}
		
		public String value() {
			return fAction;
		}
	}
	
	/**
	 * Static and shared by every instance and every request; a new registry holds no extensions
	 * until some are added.
	 */
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();

	private int fPartnerID;
	private String fPartnerKey;	
	private String fServerUrl;
	/**
	 * Sent as uid by the purchase methods and replaced when createAccountForPartnerSession
	 * succeeds.
	 */
	private String fPartnerUserID;
	
	public DowConnectAPI(final String serverUrl, final int partnerID, final String partnerKey, final String partnerUserID) {
		fPartnerID = partnerID;
		fPartnerKey = partnerKey;		
		fServerUrl = serverUrl;
		fPartnerUserID = partnerUserID;
	}

	/**
	 * Builds a GET URL: the partner ID is formatted as a decimal number, the user ID and action
	 * name are URL-encoded as UTF-8, and the key is inserted as given.
	 */
	public String buildRequest(final Actions action, final String serverUrl, final String partnerUserID, final Object...  args ) throws UnsupportedEncodingException {
		final String request = String.format("%s?json=1&pid=%d&pkey=%s&uid=%s&sub=%s", serverUrl, fPartnerID, fPartnerKey, URLEncoder.encode(partnerUserID, "UTF-8"), URLEncoder.encode(action.value(), "UTF-8"));
		return request;
    }

	/**
	 * Sends a GET through sendRequest rather than a post. Codes 1 to 4 throw DowConnectException;
	 * any other code returns the sdow field.
	 */
	@Deprecated
	public String getConnectionKey(final String partnerUserID) throws IOException, Exception {
		final String url = buildRequest(Actions.GET_CONNECTION_KEY, fServerUrl, partnerUserID);		
		final DowConnectPB.LoginConnectionKey sessionKey = (DowConnectPB.LoginConnectionKey) sendRequest(url, DowConnectPB.LoginConnectionKey.getDefaultInstance(), registry);
		
		switch ( sessionKey.getError() ){
			case ERR_CONNECTION:
			case ERR_BADDATA:
			case ERR_BADKEY:
			case ERR_NOACCOUNT:				
				throw new DowConnectException(sessionKey.getError(),sessionKey.getErrorMessage());
		}
		return sessionKey.getSdow();
	}

	/**
	 * Defaults avatar to null, which the full overload then leaves out of the request.
	 */
	public int createAccount(final String partnerUserID, final String login, final String email) throws IOException, Exception {
		return createAccount(partnerUserID, login,  email, null);
	}	

	/**
	 * Defaults both the signup-email and newsletter flags to false, which are sent as "0".
	 */
	public int createAccount(final String partnerUserID, final String login, final String email, final String avatar) throws IOException, Exception {
		final boolean	send_signup_email = false;
		final boolean	newsletter = false;
		return createAccount(partnerUserID, login, email, avatar, send_signup_email, newsletter);
	}
	
	/**
	 * Returns the reply's error code instead of throwing unless it is 1 to 4, so callers can tell
	 * INFO_ACCOUNT_CREATED from INFO_ACCOUNT_REUSED or NO_ERROR. email and partnerUserID must not
	 * be null, because Guava's ImmutableMap.Builder rejects null values; that is why login and
	 * avatar are added only when present.
	 */
	public int createAccount(final String partnerUserID, final String login, final String email, final String avatar, final boolean	send_signup_email, final boolean newsletter) throws IOException, Exception {
	
		final ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("email", email).put("send_signup_email", (send_signup_email?"1":"0")).put("newsletter", (newsletter?"1":"0"))
		.put("uid",partnerUserID).put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.CREATE_ACCOUNT.value());
		
		if ( login != null )
			params.put("login", login);
		if ( avatar != null )
			params.put("avatar", avatar);
		
		final DowConnectPB.DowAccount response = (DowConnectPB.DowAccount) postRequest(fServerUrl, DowConnectPB.DowAccount.getDefaultInstance(), registry, params.build());
	
		switch ( response.getError() ){
			case ERR_CONNECTION:
			case ERR_BADDATA:
			case ERR_BADKEY:
			case ERR_NOACCOUNT:
				throw new DowConnectException(response.getError(),response.getErrorMessage());
			case INFO_ACCOUNT_CREATED:
				{
					final String generatedPassword = response.getPassword();
				};
		}
		return response.getError();
	}
	
	/**
	 * sessionParams are merged into the fixed parameters. A key that repeats json, pid, pkey or
	 * sub makes build throw IllegalArgumentException for the duplicate. Only codes 1 to 4 raise an
	 * exception, and nothing from the reply is returned.
	 */
	public void openPartnerSession(final Map<String, String> sessionParams) throws IOException, Exception {

		final ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
			
		params.put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.OPEN_SESSION.value())
		.putAll(sessionParams);
	
		final DowConnectPB.OpenSessionResponse response = (DowConnectPB.OpenSessionResponse) postRequest(fServerUrl, DowConnectPB.OpenSessionResponse.getDefaultInstance(), registry, params.build());
	
		switch ( response.getError() ){
			case ERR_CONNECTION:
			case ERR_BADDATA:
			case ERR_BADKEY:
			case ERR_NOACCOUNT:				
				throw new DowConnectException(response.getError(),response.getErrorMessage());
		}
	}

	/**
	 * Follows the same merge and duplicate-key rule as openPartnerSession, with login added only
	 * when non-null, and returns the whole account reply.
	 */
	public DowConnectPB.DowAccount createAccountForPartnerSession(final Map<String, String> sessionParams, final String login) throws IOException, Exception {

		final ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		
		params.put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.CREATE_ACCOUNT_FOR_SESSION.value())
		.putAll(sessionParams);
		
		if ( login != null )
			params.put("login", login);

		final DowConnectPB.DowAccount response = (DowConnectPB.DowAccount) postRequest(fServerUrl, DowConnectPB.DowAccount.getDefaultInstance(), registry, params.build());
	
		switch ( response.getError() ){
			case ERR_CONNECTION:
			case ERR_BADDATA:
			case ERR_BADKEY:
			case ERR_NOACCOUNT:
				throw new DowConnectException(response.getError(),response.getErrorMessage());
		}
		// Later purchase calls send this ID as uid.
		fPartnerUserID = response.getPartnerUserId();
		return response;
	}
	
	/**
	 * Unlike the account calls, any non-zero code throws here.
	 */
	public void setPassword(final String partnerUserID, final String password) throws IOException, Exception {
		final ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		
		params.put("uid",partnerUserID).put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.SET_PASSWORD.value()).put("password", password);
	
		final DowConnectPB.DowConnectResponse dowConnectResponse = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl, DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, params.build());
	
		switch ( dowConnectResponse.getError() ){
			case NO_ERROR:
				break;
			default:
				throw new DowConnectException(dowConnectResponse.getError(),dowConnectResponse.getErrorMessage());
		}
	}

	/**
	 * Joins the set with commas in its iteration order, so {"a","b"} becomes "a,b," and then
	 * "a,b". The set must be non-empty: an empty set leaves "", and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public void grantFeatures(String partnerUserID, Set<String>featuresList) throws IOException, Exception {

		String featuresString;
	    featuresString = new String();
		    	
    	for (String feature: featuresList) {
    		featuresString = featuresString + feature + ",";
    	}
    	
    	// Remove last comma
    	featuresString = featuresString.substring(0, featuresString.length()-1);

    	grantFeatures(partnerUserID, featuresString);
	}   
    
	/**
	 * Sends the comma-separated list for partnerUserID; any non-zero code throws.
	 */
	public void grantFeatures(String partnerUserID, String featuresList) throws IOException, Exception {
		final ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		
		params.put("features",featuresList).put("uid",partnerUserID).put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.GRANT_FEATURES.value());
	
		final DowConnectPB.DowConnectResponse response = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl, DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, params.build());
	
		switch ( response.getError() ){
			case NO_ERROR:
				break;
			default:
				throw new DowConnectException(response.getError(),response.getErrorMessage());
		}
	}

	/** This method initializes a purchase.
	 *  @return The purchase transaction ID
	 */
	public long initializePurchase(final String partnerData, final Cart cart, final String language) throws IOException, Exception {
		log.debug("Initializing purchase for user {} using language {}", fPartnerUserID, language);
		log.debug("Initializing purchase details : partnerData {}, cart {}", partnerData, cart);
		
		final ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		parameters.put("uid",fPartnerUserID).put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.INITIALIZE_PURCHASE.value());
		
		// The cart is encoded as JSON and sent in purchase_data; on NO_ERROR the returned purchase
		// ID is the value finalizePurchase expects.
		final String jsonData = buildInitializePurchaseRequestData(language, cart, partnerData);
		parameters.put("purchase_data", jsonData);

		final DowConnectPB.InitializePurchaseResponse dowConnectResponse = (DowConnectPB.InitializePurchaseResponse) postRequest(fServerUrl, DowConnectPB.InitializePurchaseResponse.getDefaultInstance(), registry, parameters.build());
    
        switch ( dowConnectResponse.getError() ){
        	case NO_ERROR:
        		return dowConnectResponse.getPurchaseId();
        	default:
        		throw new DowConnectException(dowConnectResponse.getError(),dowConnectResponse.getErrorMessage());
		}
	}
	
	/**
	 * Each product in the cart's orders becomes its own entry with quantity 1, so a product listed
	 * twice is sent as two entries, not as quantity 2. The currency is the enum constant's name.
	 */
	public String buildInitializePurchaseRequestData(final String language, final Cart cart, final String partnerData) throws IOException, PBJSONException {
        final DowConnectPB.PurchaseData.Builder purchase = DowConnectPB.PurchaseData.newBuilder();
        purchase.setLanguage(language);
        purchase.setCurrency(cart.getStore().getCurrency().name());
        purchase.setPartnerData(partnerData);
        
        for(final PBProducts.Product product : cart.getOrders()) 
			purchase.addProducts(DowConnectPB.PurchasedProduct.newBuilder().setSku(product.getId()).setQuantity(1).build());

        // PB2JSON writes the message into a StringWriter, whose text becomes the returned JSON.
        final Writer writer = new StringWriter();
        PB2JSON.protobufToJson(purchase.build(), writer, false);
        final String purchaseJson = writer.toString();
        
        return purchaseJson;
	}
	
	/**
	 * Returns true on NO_ERROR and throws for any other code, so it never returns false.
	 */
	public boolean finalizePurchase(final long transactionID, final String transactionData) throws IOException, Exception {
		final ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		parameters.put("uid",fPartnerUserID).put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.FINALIZE_PURCHASE.value())
		.put("purchase_id", Long.toString(transactionID))
		.put("purchase_data", transactionData);
    
        final DowConnectPB.DowConnectResponse dowConnectResponse = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl, DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build());
        
        switch ( dowConnectResponse.getError() ){
        	case NO_ERROR:
        		return true;
        	default:
        		throw new DowConnectException(dowConnectResponse.getError(),dowConnectResponse.getErrorMessage());
		}
	}

	public void openSession(final byte [] steamSessionTicket, final String name) {
		
	}

	/**
	 * purchaseData is passed through as given; any non-zero code throws.
	 */
	public void synchronizePurchases(final String purchaseData) throws IOException, Exception {
		final ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		parameters.put("uid",fPartnerUserID).put("json","1")
		.put("pid",Integer.toString(fPartnerID)).put("pkey",fPartnerKey).put("sub", Actions.SYNCHRONIZE_PURCHASE.value())
		.put("purchase_data", purchaseData);
    
        final DowConnectPB.DowConnectResponse dowConnectResponse = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl, DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build());
        
        switch ( dowConnectResponse.getError() ){
        	case NO_ERROR:
        		break;
        	default:
        		throw new DowConnectException(dowConnectResponse.getError(),dowConnectResponse.getErrorMessage());
		}
	}

}
