/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both methods build a new key spec and cipher on each call and share no state
 * besides the logger, so text encrypted with one key decrypts only with the same key bytes.
 */
package com.ralretia.applet;

import com.ralretia.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralizes encryption/decryption methods. 
 */
public class PreferencesCipher {

    private final static Logger log = LoggerFactory.getLogger(PreferencesCipher.class);

    /**
     * Decodes the Base64 text, decrypts it with the given key and reads the result as UTF-8. The
     * secret must have a valid AES key length of 16, 24 or 32 bytes.
     */
    public static String decrypt( byte[] secret, String data ) {
        try {
    		SecretKeySpec secretkey = new SecretKeySpec(secret, "AES");
    	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    	    cipher.init(Cipher.DECRYPT_MODE, secretkey);
    	    byte[] original = cipher.doFinal(Base64.decode(data));
      	    // data is overwritten only after doFinal succeeds, so on any caught exception the
      	    // method logs it and returns the input text unchanged.
      	    data=new String(original, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            log.error("Exception caught", e);
        } catch (NoSuchPaddingException e) {
            log.error("Exception caught", e);
        } catch (InvalidKeyException e) {
            log.error("Exception caught", e);
        } catch (IllegalBlockSizeException e) {
            log.error("Exception caught", e);
        } catch (BadPaddingException e) {
            log.error("Exception caught", e);
        } catch (UnsupportedEncodingException e) {
            log.error("Exception caught", e);
        }
    	
    	return data;
    }
    
    /**
     * Encodes the text as UTF-8, encrypts it with the given key and returns the ciphertext as
     * Base64.
     */
    public static String encrypt( byte[] secret, String data ) {
        try {
    		SecretKeySpec secretkey = new SecretKeySpec(secret, "AES");
    	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    	    cipher.init(Cipher.ENCRYPT_MODE, secretkey);
    	    byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
      	    return Base64.encode(encrypted);
    	    
        } catch (NoSuchAlgorithmException e) {
            log.error("Exception caught", e);
        } catch (NoSuchPaddingException e) {
            log.error("Exception caught", e);
        } catch (InvalidKeyException e) {
            log.error("Exception caught", e);
        } catch (IllegalBlockSizeException e) {
            log.error("Exception caught", e);
        } catch (BadPaddingException e) {
            log.error("Exception caught", e);
        } catch (UnsupportedEncodingException e) {
            log.error("Exception caught", e);
        }

        // Reached only after a caught exception was logged, so callers get null instead of
        // ciphertext.
        return null;
    }
    
    
}
