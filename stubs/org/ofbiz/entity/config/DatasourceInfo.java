/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.config;

/** Describes the one datasource: PostgreSQL with ANSI joins. */
public class DatasourceInfo {
    public String name;
    public String joinStyle = "ansi";
    public String url;
    public String user;

    public DatasourceInfo(String name, String url, String user) {
        this.name = name;
        this.url = url;
        this.user = user;
    }
}
