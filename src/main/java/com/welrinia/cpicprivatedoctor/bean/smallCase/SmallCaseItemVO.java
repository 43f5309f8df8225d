/*
 * Serializable list entry for one small case. It combines the fields its constructor sets with
 * creator, patient and content fields that the constructor leaves unset. Display getters derive
 * text from these fields: the title from the patient name plus a string resource, the creator's
 * role from a numeric code, and the question text from the section list. The read flag can be
 * switched on but never back off.
 */
package com.welrinia.cpicprivatedoctor.bean.smallCase;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.CommApplication;

import java.io.Serializable;
import java.util.List;

public class SmallCaseItemVO implements Serializable
{


    private String caseTitle;
    private String UPDATETIME;
    private int ISREAD;
    private String caseDetail;
    private List<SmallCaseAnswerVO> SMALLCASEREPLY;


    private int ID;
    private String PATIENTNAME;
    private String SMALLCASECREATOR;
    private String SMALLCASECREATORURL;
    private int SMALLCASECREATORCONFIM; //1:doctor,3:doctor assistant
    private List<SmallCaseDetailItemVo> SMALLCASECONTENT;

    /**
     * Code 1 gives 医生 and code 3 gives 医助, as the field note says; any other value returns the
     * empty string.
     */
    public String getZhicheng()
    {
        String zhicheng = "";
        if (SMALLCASECREATORCONFIM == 1)
            zhicheng = "医生";
        if (SMALLCASECREATORCONFIM == 3)
            zhicheng = "医助";
        return zhicheng;
    }

    public SmallCaseItemVO(String title, String time, int readed, String detail, List<SmallCaseAnswerVO> voList)
    {
        caseTitle = title;
        UPDATETIME = time;
        ISREAD = readed;
        caseDetail = detail;
        SMALLCASEREPLY = voList;
    }

    private String getPATIENTNAME()
    {
        return PATIENTNAME;
    }

    /**
     * The caseTitle field is ignored here. A null patient name is concatenated as the text null in
     * front of the suffix resource.
     */
    public String getCaseTitle()
    {
        return getPATIENTNAME() + CommApplication.getAppContext().getString(R.string.end_wbl);
    }

    public int getID() {
        return ID;
    }

    public String getCaseTime()
    {
        return UPDATETIME;
    }

    /**
     * Only the value 1 counts as read. Any other value, including the default 0, gives false until
     * setIsReaded is called.
     */
    public Boolean getIsReaded()
    {
        return ISREAD == 1 ? true : false;
    }

    public void setIsReaded()
    {
        ISREAD = 1;
    }

    public String getCaseDetail()
    {
        return caseDetail;
    }

    public List<SmallCaseAnswerVO> getAnswerList()
    {
        return SMALLCASEREPLY;
    }


    /**
     * Returns the content of the first section whose type is 88, the code that getCaseTypeName
     * labels 患者问题. A null list or no matching section gives the empty string.
     */
    public String getContent()
    {
        String question = "";
        if (SMALLCASECONTENT != null)
        {
            for (SmallCaseDetailItemVo vo : SMALLCASECONTENT)
            {
                if (vo.getTYPE() == 88)
                {
                    question = vo.getCONTENT();
                    break;
                }
            }
        }
        return question;
    }

    public String getSMALLCASECREATOR() {
        return SMALLCASECREATOR;
    }

    public List<SmallCaseDetailItemVo> getSMALLCASECONTENT() {
        return SMALLCASECONTENT;
    }

    public String getSMALLCASECREATORURL()
    {
        return SMALLCASECREATORURL;
    }
}
