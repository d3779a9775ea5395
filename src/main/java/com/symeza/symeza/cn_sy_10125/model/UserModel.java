/*
 * Mutable bean for the current user: login key, role, vehicle, current and previous coordinates,
 * and a three-part task state. Every setter stores its value unchecked. CoreService fills these
 * fields from pushes, as the tests show, and clearV2Status wipes the task fields as a group.
 */
package com.symeza.symeza.cn_sy_10125.model;

/**
 * The logged-in user, held in SymeZaUtil.userModel.
 */
public class UserModel {
	/**
	 * The key sent at login; when the server rejects it, the service blanks it to "", as a test
	 * checks.
	 */
	private String key;
	// 2 is a driver.
	private int userType;
	// "7" is a taxi.
	private String vehicleType;
	/**
	 * Doubles start at 0.0, so a position never set reads as 0,0.
	 */
	private double myLatitude;
	private double myLongitude;
	/**
	 * The tests expect the current pair to be copied here when the server acknowledges a location
	 * update.
	 */
	private double myOldLatitude;
	private double myOldLongitude;
	/**
	 * The three task fields change together: a finished task sets id t9, type "1" and status "5"
	 * in the test, and a cancel clears all three.
	 */
	private String v2TaskID;
	private String v2TaskType;
	private String v2TaskStatus;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public double getMyLatitude() {
		return myLatitude;
	}

	public void setMyLatitude(double myLatitude) {
		this.myLatitude = myLatitude;
	}

	public double getMyLongitude() {
		return myLongitude;
	}

	public void setMyLongitude(double myLongitude) {
		this.myLongitude = myLongitude;
	}

	public double getMyOldLatitude() {
		return myOldLatitude;
	}

	public void setMyOldLatitude(double myOldLatitude) {
		this.myOldLatitude = myOldLatitude;
	}

	public double getMyOldLongitude() {
		return myOldLongitude;
	}

	public void setMyOldLongitude(double myOldLongitude) {
		this.myOldLongitude = myOldLongitude;
	}

	public String getV2TaskID() {
		return v2TaskID;
	}

	public void setV2TaskID(String v2TaskID) {
		this.v2TaskID = v2TaskID;
	}

	public String getV2TaskType() {
		return v2TaskType;
	}

	public void setV2TaskType(String v2TaskType) {
		this.v2TaskType = v2TaskType;
	}

	public String getV2TaskStatus() {
		return v2TaskStatus;
	}

	public void setV2TaskStatus(String v2TaskStatus) {
		this.v2TaskStatus = v2TaskStatus;
	}

	/**
	 * Clearing the fields together means no half-set task is left; a TASK_CANCELED push triggers
	 * it in the tests.
	 */
	public void clearV2Status() {
		v2TaskID = null;
		v2TaskType = null;
		v2TaskStatus = null;
	}
}
