/*
 * Holds a small case with its sections: id, a send flag, a code, timestamps and the
 * SmallCaseDetailItemVo list. The constructor sets UPDATETIME but not CREATETIME, so getCREATETIME
 * returns null for objects built here.
 */
package com.welrinia.cpicprivatedoctor.bean.smallCase;

import java.util.List;

public class SmallCaseVo
{
    private int ID;
    private int ISSEND;
    private String CODE;
    private String CREATETIME;
    private String UPDATETIME;
    private List<SmallCaseDetailItemVo> SMALLCASECONTENT;

    public SmallCaseVo(int id, int isSend,String code, String UPDATETIME, List<SmallCaseDetailItemVo> contentList)
    {
        ID=id;
        ISSEND=isSend;
        CODE=code;
        this.UPDATETIME =UPDATETIME;
        SMALLCASECONTENT=contentList;
    }

    public int getID() {
        return ID;
    }

    public int getISSEND() {
        return ISSEND;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public String getUPDATETIME() {
        return UPDATETIME;
    }

    public List<SmallCaseDetailItemVo> getSMALLCASECONTENT() {
        return SMALLCASECONTENT;
    }
}
