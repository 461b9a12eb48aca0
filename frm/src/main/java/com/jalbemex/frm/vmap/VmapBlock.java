/*
 * A plain record holding a shape id, three integer attributes, a three-integer buffer, a value
 * array and a count.
 */
package com.jalbemex.frm.vmap;

public class VmapBlock {
	public int shapeId;
	public int attrA;
	public int attrB;
	public int attrC;
	public int[] buffer = new int[3];
	public int[] values;
	public int count = 0;
}
