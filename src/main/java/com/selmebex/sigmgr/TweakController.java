package com.selmebex.sigmgr;

import com.selmebex.cwcommon.Logger;
import com.selmebex.keymgr.CwKeyGenerator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Date;
import java.util.Random;

/**
 * TweakController - External interface presented by SignatureManager
 */
public class TweakController {
	
	TweakDao dao;
	Tweak tweak;
	CwKeyGenerator keyGen;
	Logger logger = new Logger(this.getClass());
	Random random;

	public TweakController () {
		logger.log("TweakController::TweakController() begins");
		this.dao = new TweakDao();
		this.tweak = new Tweak();
		this.dao.initialize();
		this.random = new SecureRandom();
		logger.log("TweakController::TweakController() ends");
	}
	
	/**
	 * Create a new tweak and return it to the caller.
	 * 
	 * @param sigId Signature for which a new tweak is created
	 * @return a newly generated tweak, a simple long in decimal form
	 * @throws NoSuchAlgorithmException
	 */
	public String putTweak(String sigId) throws NoSuchAlgorithmException {
	
		// a fresh tweak, so no key context of an earlier call is stored with it
		this.tweak = new Tweak();
		this.tweak.setSigId(sigId);
		String num = String.valueOf(random.nextLong());

		logger.log("TweakController::putTweak " + num);
		this.tweak.setTweak(num);
		dao.create(tweak);

		return num;
	}
	
	/**
	 * Retrieve tweak for the presented signature id.
	 * 
	 * @param sigId Signature id that was presented
	 * @return the tweak corresponding to the sigId or "" (empty string) if one does not exist
	 * or is expired
	 */
	public String getTweak(String sigId) {
		Tweak tweak = dao.getTweakBySigId(sigId);
		
		if (tweak == null)
			return "";
		
		return tweak.getStatus() == 0 ? "" : tweak.getTweak();
	}
	
	/**
	 * If the entry for the sigId exists, return its tweak else create a new tweak,
	 * create an entry in the database and return the newly generated tweak.
	 * 
	 * @param sigId - signature Id for which tweak is being requested
	 * @param keyContext - key ring context to include key ring, key version and key alias
	 * @return - a valid non-expired tweak or a newly created tweak
	 */
	public String getIfExistsElsePut(String sigId, String keyContext) {
		
		this.tweak.setSigId(sigId);
		String num = String.valueOf(random.nextLong());

		logger.log("TweakController::putTweak " + num);
		this.tweak.setTweak(num);
		this.tweak = dao.getIfExistsElsePut(sigId, num, keyContext);
		
		if (tweak.getStatus() == 0)
			return "";
		
		return tweak.getTweak();
	}

	public int forgetTweak(String sigId, String comment) {
		
		return dao.expire(sigId, comment);
	}
	
	/**
	 * Add a comment to the tweak
	 * 
	 * @param sigId identified with the Signature
	 * @param comment Free formed comment provided by the caller
	 */
	public int addComment(String sigId, String comment) {
		return dao.addComment(sigId, comment);
	}
	
	/**
	 * TODO: Caller needs to be authorized before using this method <-- pending
	 * 
	 * Bulk read will provide a snapshot of the signatures as per the caller needs. That
	 * is it could be complied for a date/time range, or getting specific signature metadata
	 * or alternately want to see "everything"; depends on the parameters presented.
	 * 
	 * @param minId min numeric id expected to be returned
	 * @param recordCount row count of the records needed
	 * @param sigId Key ring signature id (UUID) for which you want to generate the audit report
	 * @param status Status of the key e.g Active tweak, Expired tweak
	 * @param keyContext - key ring context to include key ring, key version and key alias 
	 * @param createTimeBegin create time span being requested - start value
	 * @param createTimeEnd create time span being requested - end value
	 * @param updateTimeBegin update time span being requested - start value
	 * @param updateTimeEnd update time span being requested - end value
	 * @param expirationTimeBegin time span being requested - start value
	 * @param expirationTimeEnd time span being requested - end value
	 * 
	 * @return bulk set of tweaks that were filtered; get back an empty array if results do not exist
	 * @throws SQLException
	 */
	public Tweak[] bulkRead(int minId, int recordCount, String sigId, Integer status, String keyContext,
			Date createTimeBegin, Date createTimeEnd, Date updateTimeBegin, Date updateTimeEnd, 
			Date expirationTimeBegin, Date expirationTimeEnd) throws SQLException {
		
		return dao.bulkRead(minId, recordCount, sigId, status, keyContext, createTimeBegin, 
				createTimeEnd, updateTimeBegin, updateTimeEnd, expirationTimeBegin, expirationTimeEnd);
	}
	
	/**
	 * Crude test driver
	 * @param args arguments not needed 
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {

		try {

			TweakController tc = new TweakController();
			for (int i=0; i<500; i++) {
				tc.getIfExistsElsePut("Sig" + i, "KeyRing"+ (i%10) + "-Key" + (i%10) + "-1.0");
			}
			tc.getTweak("abc2");
			tc.forgetTweak("abc2", "Unit Test");
			tc.getIfExistsElsePut("abc4", "TestKeyRing-TextKeyId-TestV");

		} 
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
