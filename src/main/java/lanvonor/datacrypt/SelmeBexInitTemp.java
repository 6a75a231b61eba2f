/*
 * Defines a program entry point whose main method takes command-line arguments and runs no
 * statements.
 */
package lanvonor.datacrypt;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SelmeBexInitTemp {
	public static void main(String[] args) throws IOException, GeneralSecurityException {
	}
}
