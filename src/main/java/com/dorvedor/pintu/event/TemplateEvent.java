package com.dorvedor.pintu.event;

/**
 * One template: its layout, its preview image, how many photos it takes and whether it is VIP.
 */
public class TemplateEvent {

    private final int layoutID;
    private final int imageID;
    private final int imageCount;
    private final boolean vip;

    public TemplateEvent(int layoutID, int imageID, int imageCount, boolean vip) {
        this.layoutID = layoutID;
        this.imageID = imageID;
        this.imageCount = imageCount;
        this.vip = vip;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public int getImageID() {
        return imageID;
    }

    public int getImageCount() {
        return imageCount;
    }

    public boolean isVip() {
        return vip;
    }
}
