/*
 * Holds the fields of one ad server answer after Gson has read them. ImproveDigitalAdsParser
 * checks adm and then passes the whole object to AdData. A key missing from the JSON leaves its
 * string field null, its number field 0 and withVideoCloseButton false.
 */
package io.pelradex.sdk.ads.providers.improvedigital;

/**
 * The ad server's answer, read by Gson from a flat JSON object whose keys are these fields.
 */
public class ImproveDigitalResponse {

    private String type;
    private String clickUrl;
    /**
     * The creative itself: the parser rejects the answer as no fill when this is null or empty.
     */
    private String adm;
    private int imageHeight;
    private int imageWidth;
    private int height;
    private int width;
    private String burl;
    private float price;
    private String currency;
    private String cid;
    private String crid;
    /**
     * Stays false when the key is missing.
     */
    private boolean withVideoCloseButton;

    public String getType() {
        return type;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getAdm() {
        return adm;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getBurl() {
        return burl;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCid() {
        return cid;
    }

    public String getCrid() {
        return crid;
    }

    public boolean isWithVideoCloseButton() {
        return withVideoCloseButton;
    }
}
