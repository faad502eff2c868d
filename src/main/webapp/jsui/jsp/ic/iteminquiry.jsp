<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true" %><%--
  Inventory item inquiry (menu IC): the same job as ic/iteminquiry.jsp (page bean
  ItemInquiryPage), served by that view.
--%><jsp:forward page="/ic/iteminquiry.jsp"/>
