/*
 * Holds one section of a small case: its own id, the owning case id, a numeric type code, text
 * content and attached images. getCaseTypeName turns the type code into a display label, and
 * SmallCaseItemVO scans a list of these sections by type code to pick out a case's question text.
 */
package com.welrinia.cpicprivatedoctor.bean.smallCase;

import java.util.List;

public class SmallCaseDetailItemVo
{
    private int ID;
    private int SMALLCASEID;
    private int TYPE;
    private String CONTENT= "";
    private String SMALLCASETYPENAME;
    private List<SmallCaseImageVO> SMALLCASEIMAGE;

    public SmallCaseDetailItemVo(int id, int caseID,int type, String content, List<SmallCaseImageVO> imgList)
    {
        ID=id;
        SMALLCASEID=caseID;
        TYPE=type;
        CONTENT=content;
        SMALLCASEIMAGE=imgList;
    }

    /**
     * Maps type codes 83 through 88 to fixed labels. Any other code, including 0, matches no case
     * and yields the empty string, so callers never get null here.
     */
    public String getCaseTypeName()
    {
        String contentName="";
        switch (TYPE){
            case 83:
                contentName="基本信息";
                break;
            case 84:
                contentName="患者主述";
                break;
            case 85:
                contentName="诊断";
                break;
            case 86:
                contentName="用药";
                break;
            case 87:
                contentName="检查报告";
                break;
            case 88:
                contentName="患者问题";
                break;
        }
        return contentName;
    }

    public int getID() {
        return ID;
    }

    public int getSMALLCASEID() {
        return SMALLCASEID;
    }

    public int getTYPE() {
        return TYPE;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public List<SmallCaseImageVO> getSMALLCASEIMAGE() {
        return SMALLCASEIMAGE;
    }
}
