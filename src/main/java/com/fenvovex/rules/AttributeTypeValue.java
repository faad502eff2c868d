/*
 * Describes a user-defined attribute type and reads the Attribute record holding its value for a
 * given referenceId. The value is rendered as text or JSON according to typeFlag. setReferenceId
 * must be called before getAttributeAsJSON, which uses the stored id. getAttribute and toString
 * take the id as an argument instead.
 */
package com.fenvovex.rules;

import com.fenvovex.util.LocalizationUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.entity.GenericEntityException;

public class AttributeTypeValue  extends BaseValue {

  /**
   * These are the typeFlag codes. Only STRING and DATE produce text in toString; the other codes
   * render as "".
   */
  public static final String OPTION = "0";
  public static final String STRING = "1";
  public static final String DATE = "2";
  public static final String DECIMAL = "3";
  public static final String INTEGER = "4";

  Long referenceId = null;

  public void setReferenceId(Long referenceId) {
    this.referenceId = referenceId;
  }

  /**
   * Returns the Attribute for this type and referenceId only when exactly one match exists. No
   * match, several matches or a null id all give null.
   */
  public AttributeValue getAttribute(Long referenceId) throws GenericEntityException {
    if (referenceId == null) return null;
    Map m = new HashMap();
    m.put("attributeTypeId", getLong("attributeTypeId"));
    m.put("referenceId",referenceId);
    List l = getDelegator().findByAnd("Attribute", m);
    if (l.size() == 1) {
      AttributeValue attribute = (AttributeValue) l.get(0);
       return attribute;
    }
    return null;
  }

  public JSONObject getAttributeAsJSON()
      throws GenericEntityException, JSONException {
    AttributeValue attribute = getAttribute(referenceId);
    if (attribute != null) return attribute.getJSONObject();
    return new JSONObject();
  }


  /**
   * Appends the name attributeAsJSON to the element list built by BaseValue.
   */
  public List getJSONElementList() throws GenericEntityException {
    List l = super.getJSONElementList();
    l.add("attributeAsJSON");
    return l;
  }


  public String toString(Long referenceId) throws GenericEntityException {
    AttributeValue attribute = getAttribute(referenceId);
    String typeFlag = getString("typeFlag");
    // A missing typeFlag is treated as STRING. The DATE case formats with the date format from
    // LocalizationUtils.
    if (typeFlag == null) typeFlag = STRING;
    if (attribute == null) return "";
    if (typeFlag.equals(STRING)) {
      return attribute.getString("characterData");
    }
    if (typeFlag.equals(DATE)) {
      java.sql.Date date = attribute.getDate("dateData");
      if (date != null) {
        LocalizationUtils loc = LocalizationUtils.getLocalizationUtils(getDelegator());
        DateFormat dateFormat = loc.getDateFormat();
        return dateFormat.format(date);
      }
      return "";
    }
    return "";
  }

}
