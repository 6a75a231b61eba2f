/*
 * Lazily creates one shared instance that loads the "MessagesBundle" resource bundle for the en_US
 * locale and looks up message text by key.
 */
package com.selmebex.datacrypt;

import java.util.Locale;
import java.util.ResourceBundle;

public class LogMessageManager {

    private static LogMessageManager msgMgr = null;

    private String language;
    private String country;
    Locale currentLocale;
    ResourceBundle  messages;

    private LogMessageManager(){
        language = "en";
        country = "US";
        initBundle();
    }

    public void initBundle() {
        currentLocale = new Locale(language, country);
        // getBundle throws MissingResourceException if no such bundle exists.
        messages = ResourceBundle.getBundle("MessagesBundle", currentLocale);
    }

    // Singleton Pattern
    public static LogMessageManager getInsance(){
        if (msgMgr == null)
            msgMgr = new LogMessageManager();
        return msgMgr;
    }

    public String getMessage(String msg){
        // getString throws MissingResourceException for an absent key.
        return messages.getString(msg);
    }

}
