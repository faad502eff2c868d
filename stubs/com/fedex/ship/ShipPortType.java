/*
 * Stands in for com.fedex.ship.ShipPortType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * The service endpoint interface.
 */
package com.fedex.ship;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ShipPortType extends Remote {

    ProcessShipmentReply processShipment(ProcessShipmentRequest processShipmentRequest) throws RemoteException;

    ShipmentReply deleteShipment(DeleteShipmentRequest deleteShipmentRequest) throws RemoteException;

    ShipmentReply validateShipment(ValidateShipmentRequest validateShipmentRequest) throws RemoteException;

    CreatePendingShipmentReply createPendingShipment(CreatePendingShipmentRequest createPendingShipmentRequest) throws RemoteException;

    ProcessTagReply processTag(ProcessTagRequest processTagRequest) throws RemoteException;

    ShipmentReply deleteTag(DeleteTagRequest deleteTagRequest) throws RemoteException;
}
