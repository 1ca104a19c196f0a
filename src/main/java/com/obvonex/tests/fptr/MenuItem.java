/*
 * Pairs a menu label with an integer page id, and defines those ids as constants.
 */
package com.obvonex.tests.fptr;

public class MenuItem {
	/**
	 * Negative ids sit outside the range used by menu entries.
	 */
	public static final int ID_NOTFOUND = -1;
	public static final int ID_DRIVERNOTFOUND = -2;

	/**
	 * Marks a section header in MenuFragment's list; MenuFragment maps a click on such an item to
	 * ID_NOTFOUND.
	 */
	public static final int ID_GROUP = 0;
	
	public static final int ID_DEVICE = 1;
	public static final int ID_PRINT_STRING = 2;
	public static final int ID_PRINT_BARCODE = 3;
	public static final int ID_MODE = 4;
	public static final int ID_SESSION = 5;
	public static final int ID_DATETIME = 6;
	public static final int ID_PERIPHERY = 7;
	public static final int ID_CLICHE = 8;
	public static final int ID_CASHIN_CASHOUT = 9;
	public static final int ID_REPORTS = 10;
	public static final int ID_ABOUT = 11;
	public static final int ID_REGISTRATION = 12;
	public static final int ID_REGISTRY = 13;
	public static final int ID_LOW_LEVEL = 14;
	
	private String text;
	private int id;
	
	public MenuItem(String text, int id){
		this.text = text;
		this.id = id;
	}
	
	public String text(){ return text; }
	public int id(){ return id; }
}
