/*
 * Stands in for com.fedex.close.ClosePortType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * The service endpoint interface.
 */
package com.fedex.close;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ClosePortType extends Remote {

    GroundCloseDocumentsReply groundCloseWithDocuments(GroundCloseWithDocumentsRequest groundCloseWithDocumentsRequest)
        throws RemoteException;
}
