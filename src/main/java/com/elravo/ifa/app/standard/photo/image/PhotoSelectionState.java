/*
 * Process-wide static state shared by the photo and attachment screens: the selected paths and
 * attachment models, upload and cancel flags, the current selection, edit mode and a video view.
 * Nothing here synchronizes access, so writers and readers must agree on which thread they use.
 */
package com.elravo.ifa.app.standard.photo.image;

import com.elravo.ifa.app.standard.model.AttachmentUploadModel;
import com.elravo.ifa.app.standard.videouse.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectionState {
    public static List<String> selectedPaths = new ArrayList<>();
    public static List<AttachmentUploadModel> attachments = new ArrayList<>();
    public static boolean isUploading = false;
    public static boolean isCancelled = false;
    public static String selectedName;
    public static String selectedPath;
    /**
     * Starts at -1, which no list index can equal.
     */
    public static int selectedIndex = -1;
    public static boolean isEditMode = false;
    public static IjkVideoView videoView;
}
