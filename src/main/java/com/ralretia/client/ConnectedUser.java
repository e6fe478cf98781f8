/*
 * Logs one user into the server through an OnlineClient and keeps what the server sends back. Each
 * login variant builds a ClientAuthRequest from plain, prehashed, session or bot credentials. All
 * of them end in login(ClientAuthRequest), which writes the request and blocks until the reply
 * with the same id arrives. An OK reply with a matching protocol version stores the player, the
 * resumable flag and the trial game limit; getLogin and getWebsiteID read that player, so they
 * need a successful login first.
 */
package com.ralretia.client;

import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.game.pb.PBGame;
import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.SessionCredentials;
import com.ralretia.login.UserCredentials;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.OK;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedUser {
	
    private static final Logger log = LoggerFactory.getLogger(ConnectedUser.class);

    private boolean        resumable;
    private boolean        lurker;

    private PBGame.Player  user;
    private OnlineClient   client;
    /**
     * Holds the password as it was sent: the encoded digest for plain logins and the given value
     * for hashed ones; session logins leave it unchanged.
     */
    private String 		   password;
    private int			   maxTrialGames;

    public enum LoginResult
    {
        PROTOCOL_MISMATCH,
        LOGIN_OK,
        SERVERFULL,
        INVALID_LOGIN
    }

    public ConnectedUser(OnlineClient client)
    {
        this.client = client;
    }
    
    public LoginResult login(String login, String password, UserAgent ua, String fullUA)
    {
    	// cas o√π password est sous forme clair
    	this.password = encode(password);
    	return login(new ClientAuthRequest(login, this.password, ua, fullUA));
    }
    
    public LoginResult login(String login, String password, String nonce, String hmac, UserAgent ua, String fullUA)
    {
    	// password is sent as is (already hashedmd5)
    	this.password = password;
    	return login(new ClientAuthRequest(login, this.password, nonce, hmac, ua, fullUA));
    }

    /**
     * Returns the MD5 digest of the password's ISO8859-15 bytes, in the text form made by
     * Utilities.dumpRawBytes; a null password or an unsupported charset gives an empty string.
     */
    private String encode(String password) { // mots de pass encrypt?
        if (password == null)
            return "";
        try {
			byte[] b = password.getBytes("ISO8859-15");
			TBMD5MessageDigest md5 = new TBMD5MessageDigest();
			byte[] c = md5.digest(b);
			return Utilities.dumpRawBytes(c); // encode MD5
		} catch (UnsupportedEncodingException e) { // should not occur
		}
		return "";
    }

    public LoginResult login(ClientAuthRequest auth)
    {
        client.write(auth);
        GameRequest response = client.waitFor(auth.id());
        if (response instanceof OK)
        {
            OK ok = (OK) response; 
            // A version mismatch returns before any reply data is stored, so the player stays as
            // it was.
            if (ok.getProtocolVersion() != ProtocolVersion.getInstance().getProtocolVersion())
            {
                return LoginResult.PROTOCOL_MISMATCH;
            }
            setResumable(ok.getResumableGame());
            user = ((OK) response).getPlayer();
            setMaxTralGames(((OK)response).getMaxTrialGames());
            return LoginResult.LOGIN_OK;
        }
        else if (response instanceof ServerErrorRequest)
        {
            ServerErrorRequest err = (ServerErrorRequest) response;
            // Error id 10 maps to SERVERFULL; any other error, or any other reply type, falls
            // through to INVALID_LOGIN.
            if (err.getErrorID() == 10)
            {
                return LoginResult.SERVERFULL;
            }
        }
        return LoginResult.INVALID_LOGIN;
    }

    
    public LoginResult botLogin(String login, String password, String bot) {
		this.password = encode(password);
		// Bot logins encode the password the same way as plain logins, but send it in the bot form
		// of ClientAuthRequest.
		return login(new ClientAuthRequest(login, this.password, true, bot));
	}

    public String getLogin()
    {
        return user.getName();
    }
    
    public int getWebsiteID()
    {
    	return user.getWWWId();
    }

    public boolean isResumable()
    {
        return resumable;
    }

    public void setResumable(boolean resumable)
    {
        this.resumable = resumable;
    }

    public boolean isLurker()
    {
        return lurker;
    }

    public void setLurker(boolean v)
    {
        lurker = v;
    }
    
    protected void setUser(PBGame.Player user)
    {
    	this.user = user;
    }
    /**
     * Allows table creation whatever the user's state.
     */
    public boolean canCreateTable()
    {
    	return true;
    }
    
    public String getPassword()
    {
    	return password;
    }
    
	public LoginResult login(Credentials credentials,
			UserAgent uaType,
			String userAgent) {
		// Get bets suited credentials instance 
		if(credentials instanceof SessionCredentials) {
			return login(new ClientAuthRequest((SessionCredentials)credentials, uaType, userAgent));
		} else if(credentials instanceof HashedCredentials) {
			HashedCredentials hashedCredentials = ((HashedCredentials)credentials);
			return login(hashedCredentials.getLogin(), hashedCredentials.getPassword(), hashedCredentials.getNonce(), hashedCredentials.getHmac(), uaType, userAgent);
		} else {
			UserCredentials userCredentials = (UserCredentials)credentials;
			return login(userCredentials.getLogin(), userCredentials.getPassword(), uaType, userAgent);
		}
	}
	
	public LoginResult botLogin(Credentials credentials, String bot) {
		// Unlike login, there is no HashedCredentials branch: everything that is not
		// SessionCredentials is cast to UserCredentials.
		if(credentials instanceof SessionCredentials) {
			return botLogin((SessionCredentials)credentials, bot);
		} else {
			UserCredentials userCredentials = (UserCredentials)credentials;
			return botLogin(userCredentials.getLogin(), userCredentials.getPassword(), bot);
		}
	}
	
	/**
	 * Session bot logins leave the stored password untouched.
	 */
	public LoginResult botLogin(SessionCredentials sessionCredentials, String bot) {
		return login(new ClientAuthRequest(sessionCredentials, bot));
	}
	
	public PBGame.Player getPlayer() {
		return user;
	}

	public int getMaxTrialGames() {
		return maxTrialGames;
	}

	private void setMaxTralGames(int maxTrialGames) {
		this.maxTrialGames = maxTrialGames;
	}
    

}
