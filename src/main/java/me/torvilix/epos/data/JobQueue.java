/*
 * Persists queued requests in the "jobqueue" table, each with its result text, result code,
 * status, retry count and two timestamps. jobType and status are indexed, which fits lookups by
 * kind and state. The type and status constants are non-final statics, so any code can reassign
 * them and every later caller sees the new value. New rows start with status STATUS_START, and
 * both times are set to the moment of construction.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "jobqueue")
public class JobQueue {

	@DatabaseField(id = true)
	public Long id;
	
	@DatabaseField
	public String request;
	
	@DatabaseField
	public String requestID;
	
	@DatabaseField
	public int requestType = 0;
	
	
	@DatabaseField
	public String result = "";
	
	@DatabaseField
	public String resultCode = "";
	
	
	@DatabaseField(index = true)
	public int jobType = 0;
	/**
	 * setTypeJobFtIt reassigns this shared static, so the value changes for every caller in the
	 * process and not just for one instance.
	 */
	public static int TYPE_JOB_FT_IT = 1;
	
	public static int getTypeJobFtIt() {
		return TYPE_JOB_FT_IT;
	}

	public static void setTypeJobFtIt(int typeJobFtIt) {
		TYPE_JOB_FT_IT = typeJobFtIt;
	}

	public static int TYPE_JOB_COMO_SUBMIT = 2;
	
	
	@DatabaseField(index = true)
	public long status = JobQueue.STATUS_START;
	//0 start
	//101 failed done
	//100 ok done
	//-1 failed: need to re-send
	
	public static int STATUS_START = 0;
	public static int STATUS_FAILED = -1;
	public static int STATUS_DONE_FAILED = 101;
	public static int STATUS_DONE_OK = 100;
	
	@DatabaseField
	public long retry = 0;
	
	@DatabaseField
	public Date submitTime = new Date();
	
	@DatabaseField
	public Date lastTime = new Date();
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getRequestID() {
		return requestID;
	}
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public int getJobType() {
		return jobType;
	}
	public void setJobType(int jobType) {
		this.jobType = jobType;
	}
	public long getStatus() {
		return status;
	}
	public void setStatus(long status) {
		this.status = status;
	}
	public long getRetry() {
		return retry;
	}
	public void setRetry(long retry) {
		this.retry = retry;
	}
	public Date getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}
	
	

}
