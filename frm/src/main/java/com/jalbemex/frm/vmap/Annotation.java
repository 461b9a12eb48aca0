/*
 * Holds one map annotation as plain public fields: fixed 32-character name and code buffers, three
 * extra integers, point indices and integer attributes.
 */
package com.jalbemex.frm.vmap;

public class Annotation {
	public char[] nameChars = new char[32];
	public char[] codeChars = new char[32];
	public int[] extra = new int[3];
	public int[] pointIndices = null;
	public int anchorX;
	public int labelId;
	public int mType = 0;
	public int style;
	public int level;
	public int flags = 0;
	public final static int KIND_ZERO = 0;
	public final static int KIND_ONE = 1;
	public final static int KIND_TWO = 2;
	public final static int KIND_THREE = 3;

	/**
	 * String.trim drops every character at or below a space, so unused zero characters at the end
	 * of the name buffer do not appear in the result.
	 */
	@Override
	public String toString() {
		return String.valueOf(nameChars).trim();
	}
}
