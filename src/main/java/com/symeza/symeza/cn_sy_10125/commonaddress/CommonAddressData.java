/*
 * ORMLite entity for table common_address: a database-generated integer id, an address and its
 * coordinates. It has no accessors, so ORMLite reads and writes the fields directly.
 */
package com.symeza.symeza.cn_sy_10125.commonaddress;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "common_address")
public class CommonAddressData {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String address;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
}
