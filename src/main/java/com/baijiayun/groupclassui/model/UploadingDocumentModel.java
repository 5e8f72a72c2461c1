package com.baijiayun.groupclassui.model;

/** A local document being uploaded as courseware, static or animated. */
public class UploadingDocumentModel {
    private final String filePath;
    /**
     * False, meaning static, until setAnimPPT(true) is called.
     */
    private boolean animPPT;

    public UploadingDocumentModel(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isAnimPPT() {
        return animPPT;
    }

    public void setAnimPPT(boolean animPPT) {
        this.animPPT = animPPT;
    }
}
