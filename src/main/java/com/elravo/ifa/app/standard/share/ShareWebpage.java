/*
 * Share content for a link, type code 3, with default title IFA and an empty thumbnail URL.
 */
package com.elravo.ifa.app.standard.share;

public class ShareWebpage extends ShareContent {
    public String url;
    public String thumbUrl = "";
    public String title = "IFA";
    public String description;

    public ShareWebpage() {
        super();
        type = 3;
    }
}
