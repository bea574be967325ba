/*
 * Tag strings for loading and error fragments, each equal to its own constant name.
 */
package com.callerix.cloudclassroom_hubeizzb;

/**
 * 说明 :Fragment的TAG标签
 */
public class FragmentTag {
    public static final String LOADINGTAG="LOADINGTAG";
    public static final String ERRTAG="ERRTAG";
}
