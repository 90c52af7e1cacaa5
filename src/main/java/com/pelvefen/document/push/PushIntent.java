/*
 * Holds a push message's target page name and id; only the page name has a getter, and toString
 * shows both.
 */
package com.pelvefen.document.push;

public class PushIntent {
    private String pageName;
    private String pushId;

    public String getPageName(){
        return pageName;
    }

    @Override
    public String toString() {
        return "FirebasePushIntent{" +
                "pagename='" + pageName + '\'' +
                ", id='" + pushId + '\'' +
                '}';
    }
}
