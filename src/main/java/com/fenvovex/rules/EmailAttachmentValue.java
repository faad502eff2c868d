/*
 * Resolves an email attachment's report details. Each method re-reads this attachment by
 * emailAttachmentId instead of using the fields already loaded. It then either follows referenceId
 * to the ReportInfo row with a matching reportInfoCode, or takes the last path segment of
 * attachmentFile.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

 public class EmailAttachmentValue extends BaseValue {
    
    /**
     * Returns null when the attachment, its referenceId or the ReportInfo row is missing.
     */
    public Long getAttachmentReportSequenceNumber(){
         DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
         EmailAttachmentValue attachment = (EmailAttachmentValue) dbUtil.getJustOne("EmailAttachment", "emailAttachmentId", this.getAsLong("emailAttachmentId"));
         if(attachment!=null && attachment.get("referenceId")!=null){
             ReportInfoValue info = (ReportInfoValue)dbUtil.getJustOne("ReportInfo", "reportInfoCode", attachment.getAsLong("referenceId"));
             if(info!=null){
                 return info.getAsLong("reportSequence");
             }
         }
        return null;
     }
     /**
      * Splits on "/" and keeps the last part, so out/reports/summary.pdf gives summary.pdf. A
      * value made only of slashes splits into no parts, and the index error is caught and gives
      * null.
      */
     public String getAttachmentFileReportName(){
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        EmailAttachmentValue attachment = (EmailAttachmentValue) dbUtil.getJustOne("EmailAttachment", "emailAttachmentId", this.getAsLong("emailAttachmentId"));
        
                  
        if(attachment!=null && attachment.get("attachmentFile")!=null){
            try{
            String attachmentFile = attachment.getString("attachmentFile");
            
            
            
            String[] fileArray = attachmentFile.split("/");
            String fileName = fileArray[((fileArray.length)-1)].toString();
            return fileName;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
             
        }
        return null;
     }
      /**
       * Follows the same lookup chain as getAttachmentReportSequenceNumber but returns the whole
       * ReportInfo row.
       */
      public ReportInfoValue getReportInfo(){
         DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
         EmailAttachmentValue attachment = (EmailAttachmentValue) dbUtil.getJustOne("EmailAttachment", "emailAttachmentId", this.getAsLong("emailAttachmentId"));
         if(attachment!=null && attachment.get("referenceId")!=null){
             ReportInfoValue info = (ReportInfoValue)dbUtil.getJustOne("ReportInfo", "reportInfoCode", attachment.getAsLong("referenceId"));
             if(info!=null){
                 return info;
             }
         }
        return null;
     }
     
}
