/*
 * ORMLite entity for table favorite_place, with the same shape as the common-address entity: a
 * generated id, an address and coordinates, and no accessors.
 */
package com.symeza.symeza.cn_sy_10125.favoriteplace;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorite_place")
public class FavoritePlaceData {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String address;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
}
