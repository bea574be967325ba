package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * An element of UnelectiveBean; no member is read.
 */
public class Unelective {

}
