package com.fenvovex.shipping.fedex;

import java.util.ArrayList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

import com.fenvovex.util.MapMaker;

/*
 Track FedEx Shipments

 FedEx's tracking web service is not part of the FedEx client used here, so tracking answers
 from the ShipmentTracking records that shipment processing wrote for the tracking number.
 */
public class Track {

	public static final String module = Track.class.getName();

	/**
	 * Static, like the other FedEx requests: constructing a Track replaces the service for all
	 * instances.
	 */
	private static FedExShippingService fedex;

	public Track(FedExShippingService fedex) {
		Track.fedex = fedex;
	}

	/**
	 * The ShipmentTracking records with this air tracking number; an empty list when there are
	 * none, when the number is blank or when the service has no delegator.
	 */
	public List track(String trackingNumber) {
		List shipments = new ArrayList();
		GenericDelegator delegator = fedex == null ? null : fedex.getDelegator();
		if (delegator == null || trackingNumber == null || trackingNumber.trim().length() == 0) {
			return shipments;
		}
		try {
			shipments.addAll(delegator.findByAnd("ShipmentTracking", MapMaker.get("airTrackingNumber", trackingNumber.trim())));
		} catch (GenericEntityException e) {
			Debug.logError(e, "Problem finding shipments for tracking number " + trackingNumber, module);
		}
		return shipments;
	}
}
