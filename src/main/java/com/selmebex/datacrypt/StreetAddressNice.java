/*
 * Enciphers a street address into a readable form. Leading decimal digits go through a
 * CipherNumeric and the remaining text through a CipherLowerCaseAlpha, both built from the same
 * key context and given the same tweak bytes. A randomly chosen street suffix is then appended
 * after a space. Decrypt drops everything from the last space onward, splits the rest at its first
 * non-digit in the same way, and deciphers each piece. The suffix carries no data, so encrypting
 * the same input twice may give different endings.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.util.Random;

public class StreetAddressNice {
	CipherLowerCaseAlpha alphaCipher;
	/**
	 * Decoy suffixes chosen at random on encrypt. Entries listed more than once, such as "Bend"
	 * and "Ft", are picked proportionally more often.
	 */
	String[] strExts = new String[] { "Alley", "Annex", "Arcade", "Avenue",
			"Bayou", "Beach", "Bend", "Bluff", "Bottom", "Boulevard", "Branch",
			"Bridge", "Brook", "Burg", "Bypass", "Camp", "Canyon", "Cape",
			"Causeway", "Center", "Circle", "Cliff", "Club", "Common",
			"Corner", "Course", "Court", "Cove", "Creek", "Crescent", "Crest",
			"Crossing", "Crossroad", "Curve", "Dale", "Dam", "Divide",
			"Drive", "Estate", "Expressway", "Extension", "Fall", "Ferry",
			"Field", "Flat", "Ford", "Forest", "Forge", "Fork", "Fort",
			"Freeway", "Garden", "Gateway", "Glen", "Green", "Grove",
			"Harbor", "Haven", "Heights", "Highway", "Hill", "Hollow",
			"Inlet", "Island", "Isle", "Junction", "Key", "Knoll", "Lake",
			"Land", "Landing", "Lane", "Light", "Loaf", "Lock", "Lodge",
			"Loop", "Mall", "Manor", "Meadow", "Mews", "Mill", "Mission",
			"Motorway", "Mount", "Mountain", "Neck", "Orchard", "Oval",
			"Overpass", "Park", "Parkway", "Pass", "Passage", "Path", "Pike",
			"Pine", "Place", "Plain", "Plaza", "Point", "Port", "Prairie",
			"Radial", "Ramp", "Ranch", "Rapid", "Rest", "Ridge", "River",
			"Road", "Route", "Row", "Rue", "Run", "Shoal", "Shore", "Skyway",
			"Spring", "Spur", "Square", "Station", "Stravenue", "Stream",
			"Street", "Summit", "Terrace", "Throughway", "Trace", "Track",
			"Trafficway", "Trail", "Trailer", "Tunnel", "Turnpike",
			"Underpass", "Union", "Valley", "Viaduct", "View", "Village",
			"Ville", "Vista", "Walk", "Wall", "Way", "Well", "Wells", "Anx",
			"Ave", "Bch", "Bend", "Bluff", "Btm", "Blvd", "Br", "Cway", "Ctr",
			"Circle", "Cmn", "Cnr", "Crse", "Crt", "Crsng", "CrsRd", "Cve",
			"Dr", "Est", "Expwy", "Ext", "Fry", "Fld", "Ft", "Frst", "Fge",
			"Ft", "Fway", "Grdn", "Gway", "Hbr", "Hvn", "Hhs", "Hway", "Isld",
			"Jnct", "Lndg", "Lane", "Mnr", "Mdw", "Mway", "Mt", "Mtn", "Orch",
			"Opass", "Pk", "Pkway", "Psge", "Pth", "Pl", "Plz", "Pt", "Prt",
			"Rmp", "Rnch", "Rvr", "Rd", "Rte", "Row", "Skway", "Sprg", "Sq",
			"Stn", "Strt", "Smt", "Trce", "Tway", "Trk", "Trfway", "Trl",
			"Trlr", "Tnl", "Tpk", "Upass", "Unn", "Vly", "Vw", "Vlg", "Vst",
			"Wlk" };
	/**
	 * Unseeded, so the chosen suffix cannot be reproduced from the key or the tweak.
	 */
	Random strExtRand;

	CipherNumeric numericCipher;
	byte[] tweak;

	public StreetAddressNice(KeyContext kc) {
		alphaCipher = new CipherLowerCaseAlpha(kc);
		numericCipher = new CipherNumeric(kc);
		strExtRand = new Random();
	}

	public String encrypt(String plainText, String tweak)
			throws InvalidKeyException {
		String strNum = "", strName = "";
		int i = 0;
		// Finds the length of the leading digit run: i stops at the first non-digit or at the end.
		// For "123 Main", i is 3, so the split is "123" and " Main".
		for (i = 0; i < plainText.length() && Character.isDigit(plainText.charAt(i)); i++)
			;
		if (i > 0) { // there are numbers at the beginning of the address
			strNum = plainText.substring(0, i);
			strName = plainText.substring(i);
			// The two cipher outputs are concatenated with nothing between them, followed by a
			// space and the decoy suffix.
			return numericCipher.encrypt(strNum, tweak.getBytes())
					+ alphaCipher.encrypt(strName, tweak.getBytes()) + " "
					+ strExts[strExtRand.nextInt(strExts.length)];
		} else { // no numbers at the beginning of the address
			// Taken when the first character is not a digit, and also for an empty string, where i
			// stays 0.
			return alphaCipher.encrypt(plainText, tweak.getBytes()) + " "
					+ strExts[strExtRand.nextInt(strExts.length)];
		}
	}

	public String decrypt(String cipherText, String tweak)
			throws InvalidKeyException {
		// Cuts at the last space to remove the suffix. A ciphertext without a space gives -1 here,
		// and substring then throws StringIndexOutOfBoundsException.
		String addressPart = cipherText.substring(0,
				cipherText.lastIndexOf(' '));
		String strNum = "", strName = "";
		int i = 0;
		// Same leading-digit scan as in encrypt, applied only to the part before the suffix.
		for (i = 0; i < addressPart.length()
				&& Character.isDigit(addressPart.charAt(i)); i++)
			;
		if (i > 0) { // there are numbers at the beginning of the address
			strNum = addressPart.substring(0, i);
			strName = addressPart.substring(i);
			return numericCipher.decrypt(strNum, tweak.getBytes())
					+ alphaCipher.decrypt(strName, tweak.getBytes());

		} else { // no numbers at the beginning of the address
			return alphaCipher.decrypt(addressPart, tweak.getBytes());
		}
	}
}
