/*
 * Plain record for a map node, with fixed 32-char name and label buffers.
 */
package com.jalbemex.frm.vmap;

public class MapNode {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
    public int id;
    public int flags;
    public int[] indexes = null;
    public int reserved = 0;
    public int reserved2 = 0;
    public char[] nameChars = new char[32];
    public char[] labelChars = new char[32];
    public int typeCode;
    public int styleCode;
    public int[] extent = new int[3];

    @Override
	public String toString() {
		// String.trim drops trailing NUL padding along with spaces, since it removes all chars up
		// to U+0020.
		return String.valueOf(this.nameChars).trim();
    }
}
