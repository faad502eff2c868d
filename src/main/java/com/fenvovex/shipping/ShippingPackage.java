/*
 * Describes one box to be rated: its weight, dimensions, insured value, hazardous and
 * special-handling flags, signature option and the order detail lines it holds. Constructors fill
 * these from different sources: an item, an item with an overriding weight, order details, a box
 * type, or a stored tracking record. The dimension getters substitute 1.0 for zero.
 * addItemToPackage needs a box type, so it works only on packages built from a BoxTypeValue or
 * given one through setBoxType.
 */
package com.fenvovex.shipping;

import com.fenvovex.rules.BoxTypeValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipmentTrackingValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class ShippingPackage {
	private BoxTypeValue boxType;

	private double boxWeight = 0.0;

	// box dimensions
	private double boxLength = 0.0, boxWidth = 0.0, boxDepth = 0.0;

	private double insuredValue = 0.0;

	private List<Long> detailLineNumbers = new ArrayList<Long>();

	private BigInteger sequenceNumber = null;

	/**
	 * Package-private. The item and order-detail constructors set it true; the box-type and
	 * tracking constructors set it false.
	 */
	boolean isShipReadyBox = false;

	private boolean isHazardous = false;
	
	boolean isSpecialHandlingNeeded = false;
	
	/**
	 * Defaults to "N". The tracking constructor replaces it only with a non-blank stored value.
	 */
	private String signatureOption="N";

	public ShippingPackage() {
	}

	public ShippingPackage(ItemValue item) {
		boxWeight = item.getAsDouble("shippingWeight");
		// The item's height becomes the box length and the item's depth the box depth.
		boxLength = item.getAsDouble("height");
		boxWidth = item.getAsDouble("width");
		boxDepth = item.getAsDouble("depth");
		isShipReadyBox = true;
		isSpecialHandlingNeeded |= item.getIsSpecialHandling();
		isHazardous = item.getIsHazardousItem();
	}
	
	/**
	 * Weight comes only from the map's "shippingWeight" entry, parsed from its string form. With a
	 * null map or no entry, boxWeight is 0.0, and the item's own shipping weight is not consulted.
	 * A value that does not parse throws NumberFormatException.
	 */
	public ShippingPackage(ItemValue item, Map overridingValues) {
		double weight = 0.0;
		if(overridingValues != null) {
			if(overridingValues.get("shippingWeight") != null) {
				weight = new Double(overridingValues.get("shippingWeight").toString());
			}
		}
		boxWeight = weight;
		boxLength = item.getAsDouble("height");
		boxWidth = item.getAsDouble("width");
		boxDepth = item.getAsDouble("depth");
		isShipReadyBox = true;
		isSpecialHandlingNeeded |= item.getIsSpecialHandling();
		isHazardous = item.getIsHazardousItem();
	}

	/**
	 * Delegates to the list constructor with the header's detail lines.
	 */
	public ShippingPackage(SalesOrderHeaderValue orderHeader) throws GenericEntityException {
		this(orderHeader.getDetail());
	}
	
	public ShippingPackage(SalesOrderDetailValue orderDetail) throws GenericEntityException {
		double shippingWeight=0.0;
		ItemValue item =  orderDetail.getItem();
		System.out.println("\nIn Detail Shipping Weight : "+orderDetail.getAsDouble("shippingWeight"));
		shippingWeight = orderDetail.getAsDouble("shippingWeight");
		// Per-unit shipping weight times the displayed shipped quantity, e.g. 2.5 × 4 = 10.0.
		// Dimensions and the hazardous flag stay at their defaults.
		boxWeight += shippingWeight*orderDetail.getQuantityShippedDisplay();
			
			if (item != null) {
				isSpecialHandlingNeeded |= item.getIsSpecialHandling();
			}
		
		isShipReadyBox = true;
	}

	public ShippingPackage(List<SalesOrderDetailValue> detailList) throws GenericEntityException {
		for (SalesOrderDetailValue detail: detailList) {
			double shippingWeight=0.0;

			ItemValue item =  detail.getItem();
			System.out.println("\nIn Detail Shipping Weight : "+detail.getAsDouble("shippingWeight"));
			// Total weight is the sum of each detail's freight weight, not the shippingWeight
			// printed above. An empty list gives 0.0.
			boxWeight += detail.getWeightForFreight();

			if (item != null) {
				isSpecialHandlingNeeded |= item.getIsSpecialHandling();
			}

		}
		isShipReadyBox = true;
	}
	
	public ShippingPackage(BoxTypeValue boxType) {
		this.boxType = boxType;
		isShipReadyBox = false;
		// Starts from the empty box's own weight; addItemToPackage adds to it later.
		boxWeight += boxType.getBoxWeight();

		boxLength = boxType.getAsDouble("length");
		boxWidth = boxType.getAsDouble("width");
		// The box type's height becomes the package depth.
		boxDepth = boxType.getAsDouble("height");

	}

	public ShippingPackage(ShipmentTrackingValue tracking) {
		isShipReadyBox = false;
		// The stored sequence number must be present and made of digits. A null value throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		sequenceNumber = new BigInteger(tracking.get("sequenceNumber").toString());
		// add to current weight
		boxWeight += tracking.getAsDouble("weight");
		boxLength = tracking.getAsDouble("length");
		boxWidth = tracking.getAsDouble("width");
		boxDepth = tracking.getAsDouble("height");
		// Only "Y", in any case, marks the package hazardous; a blank or missing value means not
		// hazardous.
		isHazardous = tracking.getStringBlankIfNull("hazardous").equalsIgnoreCase("Y");
		insuredValue = tracking.getAsDouble("insuredValue");
		
		String signatureOption = tracking.getStringBlankIfNull("signatureOption");
		if(!signatureOption.isEmpty()) {
			this.signatureOption = signatureOption;
		}
	}

	/**
	 * Records the item id and quantity in the box type's pair list and adds weight × quantity,
	 * e.g. 1.5 × 3 = 4.5. Throws NullPointerException when boxType is null. The special-handling
	 * flag can turn on here but is not cleared.
	 */
	public void addItemToPackage(ItemValue item, double quantity) {
		Map m = new HashMap();
		m.put("itemId", item.getLong("itemId"));
		m.put("quantityInBox", new Double(quantity));
		boxType.getItemQuantityPairs().add(m);
		boxWeight += item.getAsDouble("shippingWeight") * quantity;
		isSpecialHandlingNeeded |= item.getIsSpecialHandling();
	}

	public double getBoxDepth() {
		// A depth of 0.0 reads back as 1.0, so setBoxDepth(0.0) followed by getBoxDepth() returns
		// 1.0.
		if (boxDepth == 0.0) {
			return 1.0;
		} else {
			return boxDepth;
		}
	}

	public void setBoxDepth(double boxDepth) {
		this.boxDepth = boxDepth;
	}

	public double getBoxLength() {
		if (boxLength == 0.0) {
			return 1.0;
		} else {
			return boxLength;
		}
	}

	public void setBoxLength(double boxLength) {
		this.boxLength = boxLength;
	}

	public BoxTypeValue getBoxType() {
		return boxType;
	}

	public void setBoxType(BoxTypeValue boxType) {
		this.boxType = boxType;
	}

	/**
	 * Unlike the dimensions, the weight has no substitute and can be 0.0.
	 */
	public double getBoxWeight() {
		return boxWeight;
	}

	public void setBoxWeight(double boxWeight) {
		this.boxWeight = boxWeight;
	}

	public double getBoxWidth() {
		if (boxWidth == 0.0) {
			return 1.0;
		} else {
			return boxWidth;
		}
	}

	public void setBoxWidth(double boxWidth) {
		this.boxWidth = boxWidth;
	}

	public boolean getIsShipReadyBox() {
		return isShipReadyBox;
	}

	public void setIsShipReadyBox(boolean isShipReadyBox) {
		this.isShipReadyBox = isShipReadyBox;
	}

	/**
	 * @return the isSpecialHandlingNeeded
	 */
	public boolean getIsSpecialHandlingNeeded() {
		return isSpecialHandlingNeeded;
	}

	/**
	 * @param isSpecialHandlingNeeded
	 *            the isSpecialHandlingNeeded to set
	 */
	public void setIsSpecialHandlingNeeded(boolean isSpecialHandlingNeeded) {
		this.isSpecialHandlingNeeded = isSpecialHandlingNeeded;
	}

	/**
	 * @return the detailLineNumbers
	 */
	public List<Long> getDetailLineNumbers() {
		return detailLineNumbers;
	}

	/**
	 * @param detailLineNumbers
	 *            the detailLineNumbers to set
	 */
	public void setDetailLineNumbers(List<Long> detailLineNumbers) {
		this.detailLineNumbers = detailLineNumbers;
	}

	public void addDetailLine(Long lineNumber) {
		this.detailLineNumbers.add(lineNumber);
	}

	/**
	 * @return the sequenceNumber
	 */
	public BigInteger getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * @param sequenceNumber
	 *            the sequenceNumber to set
	 */
	public void setSequenceNumber(BigInteger sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * @return the insuredValue
	 */
	public double getInsuredValue() {
		return insuredValue;
	}

	/**
	 * @param insuredValue
	 *            the insuredValue to set
	 */
	public void setInsuredValue(double insuredValue) {
		this.insuredValue = insuredValue;
	}

	/**
	 * @return the isHazardous
	 */
	public boolean getIsHazardous() {
		return isHazardous;
	}

	/**
	 * @param isHazardous
	 *            the isHazardous to set
	 */
	public void setIsHazardous(boolean isHazardous) {
		this.isHazardous = isHazardous;
	}

	/**
	 * @return the signatureOption
	 */
	public String getSignatureOption() {
		return signatureOption;
	}

	/**
	 * @param signatureOption the signatureOption to set
	 */
	public void setSignatureOption(String signatureOption) {
		this.signatureOption = signatureOption;
	}
}
