/*
 * Round-trips each data type through encrypt and decrypt with one key context and a string tweak,
 * and checks with regular expressions which parts of the format each type keeps. Check-digit types
 * are also checked against their own getCheckDigit or against luhnValid. The numeric types must
 * throw IllegalArgumentException on letters.
 */
package com.selmebex.datacrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DataTypesTest {
	static final String TWEAK = "customer-42";

	static KeyContext kc() throws Exception {
		return new KeyContext("TestRing", "TestKey", "1.0");
	}

	/**
	 * The Luhn check, counting from the rightmost digit: every second digit is doubled, minus 9
	 * when above 9, and the sum must end in 0. For 4111111111111111, the eight undoubled ones give
	 * 8, seven doubled ones give 14 and the leading 4 doubles to 8, so the sum is 30 and the
	 * number passes.
	 */
	static boolean luhnValid(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int n = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1)
				n = n * 2 > 9 ? n * 2 - 9 : n * 2;
			sum += n;
		}
		return sum % 10 == 0;
	}

	@Test
	void creditCardNumberRecomputesTheLuhnDigit() throws Exception {
		CreditCardNumber card = new CreditCardNumber(kc());
		String encrypted = card.encrypt("4111111111111111", TWEAK);
		// The encrypted card number must itself pass the Luhn check, so its last digit has to be a
		// valid check digit.
		assertTrue(encrypted.matches("\\d{16}") && luhnValid(encrypted), encrypted);
		assertNotEquals("4111111111111111", encrypted);
		assertEquals("4111111111111111", card.decrypt(encrypted, TWEAK));
		// getCheckDigit receives an eleven-digit string ending in 0 and must return 3.
		assertEquals(3, card.getCheckDigit("79927398710"));
	}

	@Test
	void upcRecomputesItsCheckDigit() throws Exception {
		UPC upc = new UPC(kc());
		String encrypted = upc.encrypt("036000291452", TWEAK);
		// The twelfth digit of the encrypted UPC must equal the check digit of its first eleven
		// digits.
		assertEquals(upc.getCheckDigit(encrypted.substring(0, 11)), encrypted.charAt(11) - '0');
		assertEquals("036000291452", upc.decrypt(encrypted, TWEAK));
		assertEquals(9, upc.getCheckDigit("036000"));
	}

	@Test
	void ssnKeepsItsDashes() throws Exception {
		SSN ssn = new SSN(kc());
		String encrypted = ssn.encrypt("123-45-6789", TWEAK);
		assertTrue(encrypted.matches("\\d{3}-\\d{2}-\\d{4}"), encrypted);
		assertEquals("123-45-6789", ssn.decrypt(encrypted, TWEAK));
	}

	@Test
	void lettersAreRejectedInCardNumbersSsnsAndUpcs() throws Exception {
		// Letters throw IllegalArgumentException from encrypt and decrypt alike, wherever they sit
		// in the string.
		assertThrows(IllegalArgumentException.class, () -> new CreditCardNumber(kc()).encrypt("4111a11111111111", TWEAK));
		assertThrows(IllegalArgumentException.class, () -> new CreditCardNumber(kc()).decrypt("4111111111111b11", TWEAK));
		assertThrows(IllegalArgumentException.class, () -> new SSN(kc()).encrypt("123-AB-6789", TWEAK));
		assertThrows(IllegalArgumentException.class, () -> new UPC(kc()).decrypt("03600029145x", TWEAK));
	}

	@Test
	void currencyAmounts() throws Exception {
		CurrencyAmount amount = new CurrencyAmount(kc());
		String encrypted = amount.encrypt("0012.50", TWEAK);
		// A four-digit amount comes back with five integer digits and no leading zero, yet decrypt
		// restores the leading zeros of 0012.50.
		assertTrue(encrypted.matches("[1-9]\\d{4}\\.\\d{2}"), encrypted);
		assertEquals("0012.50", amount.decrypt(encrypted, TWEAK));

		CurrencyAmountOld old = new CurrencyAmountOld(kc());
		encrypted = old.encrypt("1234.56", TWEAK);
		// The older type keeps the four-digit, two-decimal shape exactly.
		assertTrue(encrypted.matches("\\d{4}\\.\\d{2}"), encrypted);
		assertEquals("1234.56", old.decrypt(encrypted, TWEAK));
	}

	@Test
	void datesAndTimes() throws Exception {
		Date date = new Date(kc());
		// Date and DateTime are checked only for the round trip; their Nice forms are also checked
		// for keeping the digit and separator layout.
		assertEquals("07/04/1976", date.decrypt(date.encrypt("07/04/1976", TWEAK), TWEAK));

		DateNice dateNice = new DateNice(kc());
		String encrypted = dateNice.encrypt("07/04/1976", TWEAK);
		assertTrue(encrypted.matches("\\d{2}/\\d{2}/\\d{4}"), encrypted);
		assertEquals("07/04/1976", dateNice.decrypt(encrypted, TWEAK));

		DateTime dateTime = new DateTime(kc());
		assertEquals("07/04/1976 10:11:12", dateTime.decrypt(dateTime.encrypt("07/04/1976 10:11:12", TWEAK), TWEAK));

		DateTimeNice dateTimeNice = new DateTimeNice(kc());
		encrypted = dateTimeNice.encrypt("07/04/1976 10:11:12", TWEAK);
		assertTrue(encrypted.matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}"), encrypted);
		assertEquals("07/04/1976 10:11:12", dateTimeNice.decrypt(encrypted, TWEAK));
	}

	@Test
	void timeDecryptsBackToTheDate() throws Exception {
		Time time = new Time(kc());
		// 01/02/2003 enciphers to a count with a leading zero; 07/04/1960 is before the epoch
		for (String date : new String[] {"11/30/2020", "01/02/2003", "07/04/1960"}) {
			// Time takes no tweak. Its output is a timestamp string with a month from 01 to 12 and
			// milliseconds.
			String encrypted = time.encrypt(date);
			assertTrue(encrypted.matches("(0[1-9]|1[0-2])/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"), encrypted);
			assertEquals(date, time.decrypt(encrypted));
		}
	}

	@Test
	void emailAddressKeepsItsLastDotPart() throws Exception {
		EmailAddress email = new EmailAddress(kc());
		String encrypted = email.encrypt("john.doe@example.com", TWEAK);
		// The local part and domain keep their lengths and the dot, and the last dot part, com, is
		// kept as it is.
		assertTrue(encrypted.matches("\\w{4}\\.\\w{3}@\\w{7}\\.com"), encrypted);
		assertEquals("john.doe@example.com", email.decrypt(encrypted, TWEAK));
	}

	@Test
	void gpsCoordinateUnder27DegreesDecryptsBack() throws Exception {
		GPSCoordinate gps = new GPSCoordinate(kc());
		String encrypted = gps.encrypt("25 46 31,80 11 38", TWEAK);
		// Only the layout of six numbers, separated by spaces and one comma, is checked. The small
		// values 1 to 6 must also round-trip.
		assertTrue(encrypted.matches("\\d+ \\d+ \\d+,\\d+ \\d+ \\d+"), encrypted);
		assertEquals("25 46 31,80 11 38", gps.decrypt(encrypted, TWEAK));
		assertEquals("1 2 3,4 5 6", gps.decrypt(gps.encrypt("1 2 3,4 5 6", TWEAK), TWEAK));
	}

	@Test
	void ipAddressGivesPaddedOctets() throws Exception {
		IPAddress ip = new IPAddress(kc());
		String encrypted = ip.encrypt("192.168.1.20", TWEAK);
		assertTrue(encrypted.matches("\\d{3}\\.\\d{3}\\.\\d{3}\\.\\d{3}"), encrypted);
		// Decrypt returns each octet padded to three digits, so the result is not literally the
		// input 192.168.1.20.
		assertEquals("192.168.001.020", ip.decrypt(encrypted, TWEAK));
	}

	@Test
	void streetAddresses() throws Exception {
		StreetAddress address = new StreetAddress(kc());
		String encrypted = address.encrypt("12 Elm St", TWEAK);
		// Spaces and word lengths are kept.
		assertTrue(encrypted.matches("\\w{2} \\w{3} \\w{2}"), encrypted);
		assertEquals("12 Elm St", address.decrypt(encrypted, TWEAK));

		StreetAddressNice nice = new StreetAddressNice(kc());
		encrypted = nice.encrypt("12elm", TWEAK);
		// The Nice form keeps the two digits and three lower-case letters, then appends a space
		// and a word of letters, which decrypt removes. Input with no digits, such as oak, also
		// round-trips.
		assertTrue(encrypted.matches("\\d{2}[a-z]{3} [A-Za-z]+"), encrypted);
		assertEquals("12elm", nice.decrypt(encrypted, TWEAK));
		assertEquals("oak", nice.decrypt(nice.encrypt("oak", TWEAK), TWEAK));
	}
}
