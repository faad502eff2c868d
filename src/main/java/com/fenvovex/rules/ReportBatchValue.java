/*
 * Wraps a report batch record with the same accessor names as report info records, so both can be
 * listed together. Its state comes from its own fields and from related ReportType and ReportInfo
 * rows. Deletion recurses through child batches first, then this batch's reports, then the batch
 * itself.
 */
package com.fenvovex.rules;

import com.fenvovex.service.ReportServices;
import com.fenvovex.util.MapMaker;

import java.sql.Timestamp;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

public class ReportBatchValue extends BaseValue {
	
	public ReportBatchValue() {
	}

	public boolean getIsBatch() { return true; }
	public boolean getIsParentBatch() {
		long parentBatchCode = getAsLong("parentBatchCode");
		// A parentBatchCode of zero marks a top-level batch.
		return parentBatchCode == 0;
	}
	public boolean getIsPermanent() {
		String permanent = getString("permanent");
		// matches needs the whole string to be Y or P, so lowercase or longer values are not
		// permanent.
		if(permanent!=null && permanent.matches("[YP]")) return true;
		return false;
	}
    public String getReportTypeDescription() {
		getString("batchType");
		Long reportTypeCode = getLong("reportTypeCode");
		if(reportTypeCode != null) {
			ReportTypeValue reportTypeValue = null;
			// Lookup errors are printed, not thrown, and a missing code or record yields null.
			try {
				reportTypeValue = (ReportTypeValue) this.getDatabaseUtil().getDelegator().findByPrimaryKeyCache("ReportType", MapMaker.get("reportTypeCode", reportTypeCode));
			} catch (GenericEntityException e) {
				e.printStackTrace();
			}
			if(reportTypeValue != null)
				return reportTypeValue.getString("reportType") + "BATCH";
		} 
		return null;
    }
	public boolean getCanDelete() throws GenericEntityException {
		boolean canDelete = true;
		
		List reports = getRelated("ReportInfo");
		for(int i = 0; i < reports.size(); i++) {
			ReportInfoValue reportInfo = (ReportInfoValue)reports.get(i);
			// One report that refuses deletion makes the whole batch undeletable.
			if(!reportInfo.getCanDelete())
				canDelete = false;
		}
		return canDelete;
	}
	public void deleteBatch() throws GenericEntityException {
		System.out.println("ReportBatchValue.deleteBatch() batch: " + get("batchCode") + "  parent: "+get("parentBatchCode"));
		List<ReportBatchValue> subBatches = getRelated("ChildReportBatch");
		System.out.println("ReportBatchValue.deleteBatch() number of sub batches: " + subBatches.size());
		// Children are deleted depth-first, before this batch's own reports.
		for (ReportBatchValue subBatch : subBatches){
			subBatch.deleteBatch();
		}
		List reports = getRelated("ReportInfo");
		System.out.println("ReportBatchValue.deleteBatch() number of reports: " + reports.size());
		ReportInfoValue reportInfo;
		for(int i = 0; i < reports.size(); i++) {
			reportInfo = (ReportInfoValue)reports.get(i);
			ReportServices.deleteReport(reportInfo);
		}
		// Runs last, so a failure in any child or report deletion leaves this record in place.
		remove();
	}
	
	// Same accessors as ReportInfo, so batches and reports can be listed together
	public String getReferenceOne() { return ""; }
	public String getReferenceTwo() { return ""; }
	public String getReportInfoCode() { return getString("batchCode"); }
	public boolean getIsSensitive() { return false; }
	
	/**
	 * Sorting uses the stored expireTime, while display uses the value computed from creation
	 * time.
	 */
	public Timestamp getSortExpireTime() {
		return getTimestamp("expireTime");
	}
	
	public Object getDisplayExpireTime(){
		return getCalcExpireTime();
	}
	public Object getCalcExpireTime(){
		Timestamp expireTime = null;
		try{
			Timestamp createTime = getTimestamp("createTime");
			expireTime = new Timestamp(createTime.getTime());
			// Adds the report type's expire milliseconds to the creation time; for example,
			// 1,000,000 plus 86,400,000 gives 87,400,000. Failures are logged, not thrown.
			expireTime.setTime(expireTime.getTime() + (this.getReportTypeObj().getExpireMilliseconds()));
		} catch (Exception e){
			Debug.logError(e, "Error getting calcExpireTime()", module);
		}
		return expireTime;
	}
public ReportTypeValue getReportTypeObj() throws GenericEntityException {
	return (ReportTypeValue)getRelatedOneCache("ReportType");
}


}
