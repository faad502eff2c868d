/*
 * Stands in for com.fedex.ship.CustomerSpecifiedLabelDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class CustomerSpecifiedLabelDetail {
    private DocTabContent docTabContent;
    private ConfigurableLabelReferenceEntry[] configurableReferenceEntries;

    public CustomerSpecifiedLabelDetail() {
    }

    public DocTabContent getDocTabContent() {
        return docTabContent;
    }

    public void setDocTabContent(DocTabContent docTabContent) {
        this.docTabContent = docTabContent;
    }

    public ConfigurableLabelReferenceEntry[] getConfigurableReferenceEntries() {
        return configurableReferenceEntries;
    }

    public void setConfigurableReferenceEntries(ConfigurableLabelReferenceEntry[] configurableReferenceEntries) {
        this.configurableReferenceEntries = configurableReferenceEntries;
    }
}
