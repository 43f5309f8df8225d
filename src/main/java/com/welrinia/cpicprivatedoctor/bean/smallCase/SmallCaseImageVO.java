/*
 * Holds one image attached to a case section: its own id, an image id, the id of the content
 * section it belongs to, and the image URL. The constructor never sets BIGURL, so getBIGURL
 * returns null for objects built here.
 */
package com.welrinia.cpicprivatedoctor.bean.smallCase;

public class SmallCaseImageVO
{
    private int ID;
    private int IMAGEID;
    private int CONTENTID;
    private String IMAGEURL;
    private String BIGURL;

    public SmallCaseImageVO(int id, int imageId, int contentID,String imgUrl)
    {
        ID=id;
        IMAGEID=imageId;
        CONTENTID=contentID;
        IMAGEURL=imgUrl;
    }

    public int getID() {
        return ID;
    }

    public int getIMAGEID() {
        return IMAGEID;
    }

    public int getCONTENTID() {
        return CONTENTID;
    }

    public String getIMAGEURL() {
        return IMAGEURL;
    }

    public String getBIGURL()
    {
        return BIGURL;
    }
}
