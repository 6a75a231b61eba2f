/*
 * Writes pipe-delimited console lines prefixed with epoch milliseconds: log, debug and info go to
 * standard output, while error, exception and instrument go to standard error. After setSilent,
 * debug and info print nothing, and no method clears the flag.
 */
package com.selmebex.cwcommon;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
	private boolean silent = false;
	
	SimpleDateFormat dateFormat;
	Calendar calendar;
	
	public Logger(Class<?> loggedClass) {
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	}
	
	public void setSilent() {
		this.silent = true;
	}
	
	public void log(String msg) {
		System.out.println("|"+System.currentTimeMillis() +"|" + msg);
	}
	public void debug(String msg) {
		if (!silent) {
			System.out.println("|"+System.currentTimeMillis()+"|DEBUG|" + msg);
		}
	}
	public void info(String msg) {
		if (!silent) {
			System.out.println("|"+System.currentTimeMillis()+"|INFO|" + msg);
		}
	}

	public void error(String msg) {
		System.err.println("|"+System.currentTimeMillis()+"|ERROR|" + msg);
	}

	public void exception(Exception ex) {
		System.err.println("|"+System.currentTimeMillis() +"|EXCEPTION|" +ex);
		// The stack trace follows the summary line, which carries the exception's toString text.
		ex.printStackTrace();
	}
	
	public void instrument(String msg) {
		System.err.println("|" + System.currentTimeMillis() + "|INSTRUMENT|" + msg);
	}
}
