package com.jalbemex.frm.nmap.utils;

import java.math.BigDecimal;

public class RtmMath {

	/**
	 * 判断点是否能打到线段的垂点
	 * 
	 * @param px
	 * @param py
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @return
	 */
	public static boolean getNearlyPoint(double px, double py, double sx,
			double sy, double ex, double ey) {
		// Strict test: p level with an endpoint, or a zero-length segment, returns false.
		double dis_sx = px - sx;
		double dis_ex = px - ex;
		double dis_sy = py - sy;
		double dis_ey = py - ey;
		// 两端点的横纵坐标值是否相等
		if (sx == ex && dis_sy * dis_ey < 0) {
			return true;
		}
		if (sy == ey && dis_sx * dis_ex < 0) {
			return true;
		}
		if (sx != ex && sy != ey && dis_sx * dis_ex < 0 && dis_sy * dis_ey < 0) {
			return true;
		}
		return false;
	}

	/**
	 * 求取某点在一条直线的垂点坐标
	 * 
	 * @param px
	 * @param py
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @return
	 */
	public static float[] getVerticalPoint(float px, float py, float sx,
			float sy, float ex, float ey) {
		float[] result = new float[2];
		// x1,x2,y1,y2(x,y为垂点)
		// (y1-y2)(y-y1)+(x1-x2)(x-x1)=0------@
		// (y1-y2)(py-y)+(x1-x2)(px-x)=0-----@
		// y=kx+b(k,b为常数)---------------#
		// y1=kx1+b--------------------&
		// y2=kx2+b--------------------!
		// 求出垂点后（x,y）
		// (k^2+1)x=k^2x1+k(py-y1)+px
		// y=k(x-x1)+y1----@

		// 如果 y1=y2，即线段与x轴平行，则取X为px
		if (sy == ey) {
			result[0] = px;
			result[1] = sy;
		}
		// 如果 x1=x2，即线段与y轴平行，则取Y为py
		if (sx == ex) {
			result[0] = sx;
			result[1] = py;
		}
		if (sx != ex && sy != ey) {
			// Example: s=(0,0), e=(2,2), p=(2,0) gives k=1 and foot (1,1).
			float k = (sy - ey) / (sx - ex);
			result[0] = (k * k * sx + k * (py - sy) + px) / (k * k + 1);
			result[1] = k * (result[0] - sx) + sy;
		}
		return result;
	}

	/**
	 * 小数位保留
	 * 
	 * @param number
	 * @param scale
	 * @return
	 */
	public static float toScaleNumber(float number, int scale) {
		// Built from the float's exact binary value, so an apparent half such as 2.675f may round
		// down.
		BigDecimal bd = new BigDecimal(number);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

}
