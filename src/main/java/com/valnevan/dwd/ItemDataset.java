/*
 * Plain holder for one list entry's id, kuerzel, name, subtitle and url, with no logic.
 */
package com.valnevan.dwd;

class ItemDataset {

	public int id;
	public String kuerzel;
	public String name;
	public String subtitle;
	public String url;

}
