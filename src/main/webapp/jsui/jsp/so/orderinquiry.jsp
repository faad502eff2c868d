<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true" %><%--
  Order inquiry and order status inquiry (sa5030, sp5030, sbc620): the same job as
  sa/orderinquiry.jsp (page bean sa.OrderInquiryPage), served by that view.
--%><jsp:forward page="/sa/orderinquiry.jsp"/>
