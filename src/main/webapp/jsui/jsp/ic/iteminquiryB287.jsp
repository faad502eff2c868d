<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true" %><%--
  Alternate item inquiry (sbc326): ItemInquiryPage has no branch of its own for this
  installation, so the job is that of ic/iteminquiry.jsp (sbc325), served by that view.
--%><jsp:forward page="/ic/iteminquiry.jsp"/>
