/*
 * Share content carrying plain text, marked with type code 1.
 */
package com.elravo.ifa.app.standard.share;

public class ShareText extends ShareContent {
    public String text;

    public ShareText() {
        super();
        this.type = 1;
    }
}
