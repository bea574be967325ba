package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Table created with the others; nothing reads or writes it.
 */
public class MyMultimedia {
	private int id;

}
