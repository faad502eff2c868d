/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity;

/** The primary key fields of a row. */
public class GenericPK extends GenericEntity {
    public GenericPK() { }
}
