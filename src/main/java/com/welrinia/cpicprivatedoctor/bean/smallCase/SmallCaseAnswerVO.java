/*
 * Immutable holder for one reply to a small case: the replying doctor's name, head-image URL,
 * reply text and time string, all set once in the constructor and only read back through getters.
 */
package com.welrinia.cpicprivatedoctor.bean.smallCase;

public class SmallCaseAnswerVO
{
    private String DOCTORNAME;
    private String DOCTORHEADURL;
    private String CONTENT;
    private String CREATETIME;

    public SmallCaseAnswerVO(String docName, String docHeadUrl, String answerDetail,String time)
    {
        DOCTORNAME = docName;
        DOCTORHEADURL = docHeadUrl;
        CONTENT = answerDetail;
        CREATETIME = time;
    }

    public String getDocName()
    {
        return DOCTORNAME;
    }

    public String getDocHeadUrl()
    {
        return DOCTORHEADURL;
    }

    public String getAnswerDetail()
    {
        return CONTENT;
    }

    public String getTime()
    {
        return CREATETIME;
    }
}
