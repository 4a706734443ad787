/*
 * Share content for a local image file, marked with type code 2.
 */
package com.elravo.ifa.app.standard.share;

public class ShareImage extends ShareContent {
    public String imagePath = "";

    public ShareImage() {
        super();
        this.type = 2;
    }
}
