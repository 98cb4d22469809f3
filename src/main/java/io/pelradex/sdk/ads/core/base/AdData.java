/*
 * Holds one ad's creative and bid details as plain mutable fields, filled in once from an
 * ImproveDigitalResponse. The type string decides which banner presenter and view are built, with
 * "image" and "html" being the values the factories recognise. The image presenter loads adm and
 * opens clickUrl on a click. AdWebViewClient sends burl as a tracking request when an interstitial
 * page finishes. The other fields are copied as given, and every setter lets a field be replaced
 * afterwards.
 */
package io.pelradex.sdk.ads.core.base;

import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalResponse;

public class AdData {

    /**
     * Matched against "image" and "html" by both banner factories; a null value makes their switch
     * throw NullPointerException.
     */
    private String type;

    /**
     * Opened through the external-app handler when an image banner is clicked.
     */
    private String clickUrl;

    /**
     * Passed as is to ImageAdView.loadImage by the image presenter.
     */
    private String adm;

    /**
     * Optional: AdWebViewClient sends a tracking request to it only when it is not null.
     */
    private String burl;

    private String cid;

    private String crid;

    private int imageHeight;

    private int imageWidth;

    private int width;

    private int height;

    private float price;

    private String currency;

    private boolean withVideoCloseButton;

    /**
     * Copies all thirteen fields through their setters with no checks, so null strings and zero
     * sizes in the response are kept as they are. A null response throws NullPointerException.
     */
    public AdData(ImproveDigitalResponse improveDigitalResponse) {

        this.setType(improveDigitalResponse.getType());
        this.setClickUrl(improveDigitalResponse.getClickUrl());
        this.setAdm(improveDigitalResponse.getAdm());
        this.setImageHeight(improveDigitalResponse.getImageHeight());
        this.setImageWidth(improveDigitalResponse.getImageWidth());
        this.setHeight(improveDigitalResponse.getHeight());
        this.setWidth(improveDigitalResponse.getWidth());
        this.setBurl(improveDigitalResponse.getBurl());
        this.setPrice(improveDigitalResponse.getPrice());
        this.setCurrency(improveDigitalResponse.getCurrency());
        this.setCid(improveDigitalResponse.getCid());
        this.setCrid(improveDigitalResponse.getCrid());
        this.setWithVideoCloseButton(improveDigitalResponse.isWithVideoCloseButton());
    }

    public String getAdm() {
        return adm;
    }

    public String getBurl() {
        return burl;
    }

    public String getCid() {
        return cid;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCrid() {
        return this.crid;
    }

    public String getCurrency() {
        return this.currency;
    }

    public int getHeight() {
        return height;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public float getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isWithVideoCloseButton() {
        return withVideoCloseButton;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public void setBurl(String burl) {
        this.burl = burl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWithVideoCloseButton(boolean withVideoCloseButton) {
        this.withVideoCloseButton = withVideoCloseButton;
    }
}
