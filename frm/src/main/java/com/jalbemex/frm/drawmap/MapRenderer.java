/*
 * Draws one floor of a vector indoor map onto an Android Canvas: filled and outlined polygons
 * first, then logos and text labels on top. loadMap reads the map file and keeps its points,
 * blocks and two orderings of the same polygon objects, one by style and one by a label priority
 * code. setViewport fixes a window in map units around a center. Drawing turns map coordinates
 * into screen pixels through that window, the scale and the view's rotation angle. collectLabelIds
 * picks labels that do not overlap, and that index set is reused by later draws until a caller
 * asks for it again.
 */
package com.jalbemex.frm.drawmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.jalbemex.common.utils.Constants;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.POI;
import com.jalbemex.frm.model.PointInfo;
import com.jalbemex.frm.utils.Utils;
import com.jalbemex.frm.vmap.MapData;
import com.jalbemex.frm.vmap.Point;
import com.jalbemex.frm.vmap.Polygon;
import com.jalbemex.frm.vmap.VectorMap;
import com.jalbemex.frm.vmap.VmapBlock;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

public class MapRenderer {
	/**
	 * Visible window in map units (thousandths of the center units passed in), recomputed by
	 * setViewport.
	 */
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;
	private float mCenterX;
	private float mCenterY;
	/**
	 * Map units per screen pixel, stored as scale times 1000 to match the thousandth units of the
	 * window.
	 */
	private float mScale = 0;
	private Paint mPaint = null;
	private Paint mBitmapPaint = null;
	/**
	 * Polygons ordered by ascending styleId; drawShapes walks it from the end.
	 */
	public Polygon[] shapes;
	/**
	 * Indices into sortedShapes whose labels were accepted; drawLabelsInRect iterates it, so it
	 * must be set before labels are drawn.
	 */
	private HashSet<Integer> labelIds;
	/**
	 * The same polygon objects ordered by ascending code, so lower codes get label space first.
	 */
	private Polygon[] sortedShapes;
	private Point[] coords;
	private VmapBlock[] edges;
	private MapData layer;
	private DrawStyle currentStyle;
	private MapView mMapView;

	private float viewWidth;
	private float viewHeight;
	private float mBuildWidth;
	private float mBuildHeight;

	private float angle;

	int radius = 0;

	/**
	 * Applied to every bitmap, background rectangle and text drawn for labels.
	 */
	private int alpha = 255;

	/**
	 * Divides pixel offsets in label placement, so it must be set through setDensity before labels
	 * are drawn.
	 */
	private float mDensity;

	private POI mSelectPoi;

	public void setLabelIds(HashSet<Integer> DrawLabelsId) {
		labelIds = DrawLabelsId;
	}

	public MapRenderer(MapView mMapview) {
		mMapView = mMapview;
		mPaint = new Paint();
		mPaint.setTextSize(MapView.MAPTEXT.getTextsize());

		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setDither(true);
	}

	/**
	 * Example: center (12.5, 8.0), scale 0.02 and a 1000x800 view give mCenterX 12500 and a
	 * half-width of 1000 * 0.02 * 500 = 10000, so mLeft is 2500 and mRight 22500, with mScale 20.
	 * The selected POI is stored before the early return, so it updates even when nothing else
	 * changes.
	 */
	public void setViewport(float centerX, float centerY, float scale, int width, int height, POI SelectPoi) {
		setSelectPoi(SelectPoi);
		if ((mCenterX == (int) (1000 * centerX)) && (mCenterY == (int) (1000 * centerY)) // if
																							// the
																							// center
																							// point
																							// hasn't
																							// changed.
				&& (mScale == scale * 1000) && (viewWidth == width) && (viewHeight == height)) { // if the zoom level
			// and the view size haven't changed.
			return;
		}

		mCenterX = (int) (1000 * centerX);
		mCenterY = (int) (1000 * centerY);
		viewWidth = width * 1;
		viewHeight = height * 1;
		mLeft = (int) (mCenterX - viewWidth * scale * 500);
		mTop = (int) (mCenterY - viewHeight * scale * 500);
		mRight = (int) (mCenterX + viewWidth * scale * 500);
		mBottom = (int) (mCenterY + viewHeight * scale * 500);

		// Every path that reaches here leaves mScale equal to scale * 1000.
		if (mScale == 0 || mScale != scale * 1000) {
			this.mScale = scale * 1000;
		}
	}

	public void drawMap(Canvas canvas) {

		// Rect takes left, top, right, bottom, so mBottom fills the top slot here; drawShapes
		// passes r.bottom and r.top on to intersectsRect in that order.
		Rect mRect = new Rect(mLeft, mBottom, mRight, mTop);

		drawRegion(canvas, mRect);

	}

	/**
	 * Follows the j-th point index of shape i in the style-ordered array into the shared
	 * coordinate table.
	 */
	public int getPointX(int i, int j) {
		return this.getCoords()[this.getShapes()[i].pointIndices[j]].posX;
	}

	public int getPointY(int i, int j) {
		return this.getCoords()[this.getShapes()[i].pointIndices[j]].posY;
	}

	/**
	 * Unrotated screen pixel from a map coordinate: with mLeft 2500 and mScale 20, x 12500 maps to
	 * 500, the middle of a 1000-pixel view.
	 */
	private float toMapX(float CoordX) {
		return (CoordX - mLeft) / mScale;
	}

	private float toMapY(float CoordY) {
		return (CoordY - mTop) / mScale;
	}

	private PointInfo fromLocation(Location mLocation) {
		PointInfo mPosition = new PointInfo(toMapX(mLocation.getX()), toMapY(mLocation.getY()));
		float x = mPosition.getX();
		float y = mPosition.getY();
		// Rotates the pixel about the view center by mapangle radians; at pi/2, a point 100 px
		// right of center moves to 100 px below it.
		if (mMapView.mapangle != 0) {
			// 此处是自动旋转地图
			x = (float) ((mPosition.getX() - viewWidth / 2) * Math.cos(mMapView.mapangle) - (mPosition.getY() - viewHeight / 2) * Math.sin(mMapView.mapangle))
					+ viewWidth / 2;
			y = (float) ((mPosition.getX() - viewWidth / 2) * Math.sin(mMapView.mapangle) + (mPosition.getY() - viewHeight / 2) * Math.cos(mMapView.mapangle))
					+ viewHeight / 2;
		}
		return new PointInfo(x, y);
	}

	/**
	 * Build width and height come from sums of the envelope bounds, with height negated, and later
	 * scale the background drawing. Any exception is printed; fields set before the failing step
	 * keep their new values, and the rest keep their old ones.
	 */
	public void loadMap(String mapfilePath, String mapId, String flr) {
		VectorMap mMap = new VectorMap();
		try {
			mMap.open(mapfilePath, mapId, flr);
			this.setBuildWidth(mMap.getEnvelope().maxX + mMap.getEnvelope().minX);
			this.setBuildHeight(0 - mMap.getEnvelope().maxY - mMap.getEnvelope().minY);
			this.setLayer(mMap.getMapData());
			this.setCoords(getLayer().points);
			this.setEdges(getLayer().blocks);
			// Both calls recompute codes and label sizes on the same Polygon objects. Each call
			// builds its own array, and the second call's array ends up as sortedShapes.
			this.setShapes(prepareShapes(getLayer().shapes, 1)); 
			this.setSortedShapes(prepareShapes(getLayer().shapes, 2)); 
			// The map file's angle is in degrees; it is stored in radians.
			this.setAngle((float) Math.toRadians(mMap.getAngle()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * First gives each polygon a label priority code from its logo and name, then bubble-sorts a
	 * new array: attr 1 by styleId, attr 2 by code, and any other value keeps input order. Swaps
	 * happen only when the key is strictly greater, so equal keys keep their relative order.
	 */
	public Polygon[] prepareShapes(Polygon[] Shapes, int attr) { 
		Polygon temp = null;
		this.setSortedShapes(new Polygon[Shapes.length]);
		for (int i = 0; i < Shapes.length; i++) {
			this.getSortedShapes()[i] = Shapes[i];
			this.getSortedShapes()[i].resolveIcon();
			if (!Utils.isEmpty(this.getSortedShapes()[i].logoFile)) {
				this.getSortedShapes()[i].code = 2;
			}
			// The length checks keep substring from starting below index 0 for short names.
			if (this.getSortedShapes()[i].mName.length() > 2&&this.getSortedShapes()[i].mName.substring(Shapes[i].mName.length() - 3).equalsIgnoreCase("出入口")) {
				this.getSortedShapes()[i].code = 1;
			}
			if (this.getSortedShapes()[i].mName.length() > 2&&this.getSortedShapes()[i].mName.substring(Shapes[i].mName.length() - 3).equalsIgnoreCase("登机口")) {
				this.getSortedShapes()[i].code = 1;
			}
			if (this.getSortedShapes()[i].mName.equalsIgnoreCase("安全检查")|| 
					this.getSortedShapes()[i].mName.equalsIgnoreCase("国内出发安全检查")||
					this.getSortedShapes()[i].mName.equalsIgnoreCase("国外出发安全检查")) {
				this.getSortedShapes()[i].code = 1;
			}
			if (this.getSortedShapes()[i].mName.length() > 3&&this.getSortedShapes()[i].mName.substring(Shapes[i].mName.length() - 4).equalsIgnoreCase("值机柜台")) {
				this.getSortedShapes()[i].code = 1;
			}
			if (this.getSortedShapes()[i].mName.length() > 2&&this.getSortedShapes()[i].mName.substring(Shapes[i].mName.length() - 3).equalsIgnoreCase("显示屏")) {
				// Integer.MAX_VALUE sorts these shapes last, so they get label space only after
				// all others.
				this.getSortedShapes()[i].code = Integer.MAX_VALUE;
			}
			// A code still 0 or -1 here, including a -1 left by an earlier call, becomes
			// Integer.MAX_VALUE. The LOGO_MAP check below then sets listed names back to -1, the
			// lowest. Resulting order: -1, then 1, then 2, then the rest.
			if (this.getSortedShapes()[i].mName.equalsIgnoreCase("休息区")||
					this.getSortedShapes()[i].mName.equalsIgnoreCase("电话机")|| 
					this.getSortedShapes()[i].code == 0 || this.getSortedShapes()[i].code == -1) {
				this.getSortedShapes()[i].code = Integer.MAX_VALUE;
			}
			if (Constants.LOGO_MAP.containsKey(this.getSortedShapes()[i].mName)) {
				this.getSortedShapes()[i].code = -1;
			}
			// Measured with mPaint, whose text size comes from MAPTEXT.
			this.getSortedShapes()[i].computeLabelSize(mPaint);
		}
		for (int i = 0; i < this.getSortedShapes().length - 1; i++) {
			for (int j = 0; j < this.getSortedShapes().length - 1 - i; j++) {
				if (attr == 1) { 
					if (this.getSortedShapes()[j].styleId > this.getSortedShapes()[j + 1].styleId) {
						temp = this.getSortedShapes()[j];
						this.getSortedShapes()[j] = this.getSortedShapes()[j + 1];
						this.getSortedShapes()[j + 1] = temp;
					}
				} else if (attr == 2) {
					if (this.getSortedShapes()[j].code > this.getSortedShapes()[j + 1].code) {
						temp = this.getSortedShapes()[j];
						this.getSortedShapes()[j] = this.getSortedShapes()[j + 1];
						this.getSortedShapes()[j + 1] = temp;
					}
				}
			}
		}

		return this.getSortedShapes();
	}

	/**
	 * Greedy pass in code order. A shape qualifies if it has a label point and either style 13 or
	 * a non-empty name. It is kept only if its label overlaps none already kept, so lower codes
	 * win space. While the view reports a fling, the pass stops and returns what it has gathered
	 * so far.
	 */
	public HashSet<Integer> collectLabelIds() {
		HashSet<Integer> DrawLabelsId = new HashSet<Integer>(); 
		for (int i = 0; i < this.getSortedShapes().length; i++) {
			if (mMapView.Isfling()) {
				break;
			}
			if (this.getSortedShapes()[i].labelPoint != null && (this.getSortedShapes()[i].styleId == 13 ||
					(this.getSortedShapes()[i].mName != null && this.getSortedShapes()[i].mName.length() != 0))) {
				mPaint.setTextSize(MapView.MAPTEXT.getTextsize());
				int mx;
				// Text-only labels too wide for the shape at this scale (other than styles 11, 15
				// and 20 and up) are moved along the rotated x-axis. They are marked visible so a
				// point marker is drawn at the original spot. With mScale 20 and text 60 px wide,
				// mx = 200 + 600 = 800 map units.
				if (Utils.isEmpty(this.getSortedShapes()[i].logoFile) && this.getSortedShapes()[i].labelExceedsWidth(mScale)
						&& this.getSortedShapes()[i].styleId != 11 && this.getSortedShapes()[i].styleId != 15
						&& this.getSortedShapes()[i].styleId < 20) {
					mPaint.setTextSize(MapView.MAPTEXT.getTextsize());
					mx = (int) (10 * mScale + mPaint.measureText(this.getSortedShapes()[i].mName) / 2 * mScale);
					this.getSortedShapes()[i].centroid = new Point((int) (this.getSortedShapes()[i].labelPoint.posX + Math.cos(-mMapView.mapangle) * mx),
							(int) (this.getSortedShapes()[i].labelPoint.posY + Math.sin(-mMapView.mapangle) * mx)); 
					this.getSortedShapes()[i].visible = true;
				} else {
					// A label that fits stays on its label point.
					this.getSortedShapes()[i].centroid = new Point(this.getSortedShapes()[i].labelPoint); 
					this.getSortedShapes()[i].visible = false;
				}
				// The first kept label that overlaps rejects this one; an empty set accepts it
				// directly.
				if (DrawLabelsId.size() != 0) {
					Iterator j = DrawLabelsId.iterator();
					boolean needtoadd = true;
					while (j.hasNext()) {
						int Iteratorid = (Integer) j.next();
						if (this.getSortedShapes()[Iteratorid].isLabelOverlapping(this.getSortedShapes()[i],
								mScale, mScale, mMapView.mapangle)) {
							needtoadd = false;
							break;
						}
					}
					if (needtoadd) {
						DrawLabelsId.add(i);
					}
				} else {
					DrawLabelsId.add(i);
				}
			}
		}
		return DrawLabelsId;
	}

	/**
	 * Returns before touching labels when no map is loaded; otherwise it recollects labels when
	 * asked or when none exist yet, then draws them across the whole viewport.
	 */
	public void drawMapView(Canvas canvas, Context context,boolean getlabelid,MapView mMapView) {
		if (this.getSortedShapes() == null)
			return;
		if (getlabelid || (this.getLabelIds() == null)) {
			this.setLabelIds(collectLabelIds());
		}
		drawLabels(canvas, context);
	}

	/**
	 * Same as drawMapView, but only labels whose anchor lies inside DirtyRect, in map units, are
	 * drawn.
	 */
	public void drawMapDirty(Canvas canvas, Context context, boolean getlabelid, Rect DirtyRect) {
		if (this.getSortedShapes() == null)
			return;
		if (getlabelid || (this.getLabelIds() == null)) {
			this.setLabelIds(collectLabelIds());
		}
		drawLabelsInRect(canvas, context,DirtyRect);
	}

	private void drawLabels(Canvas canvas, Context context) {
		Rect dirty = new Rect(mLeft, mTop, mRight, mBottom);
		drawLabelsInRect(canvas, context,dirty);
	}

	/**
	 * For each accepted index whose centroid lies strictly inside dirty, draws a logo bitmap sized
	 * to the shape's label box, or else outlined text. Style 13 always gets the fixed luggage logo
	 * file.
	 */
	private void drawLabelsInRect(Canvas canvas, Context context, Rect dirty) {
		Iterator i = labelIds.iterator();
		while (i.hasNext()) {
			int Iteratorid = (Integer) i.next();
			if (this.getSortedShapes()[Iteratorid].styleId == 13) {
				this.getSortedShapes()[Iteratorid].logoFile = "xinglitiqu.png";
			}
			if (this.getSortedShapes()[Iteratorid].styleId == 13
					|| (this.getSortedShapes()[Iteratorid].mName != null && this.getSortedShapes()[Iteratorid].mName.length() != 0)) {
				Point coord = this.getSortedShapes()[Iteratorid].centroid;
				if (coord != null && coord.posX < dirty.right && coord.posX > dirty.left && coord.posY > dirty.top && coord.posY < dirty.bottom) {
					if (!Utils.isEmpty(this.getSortedShapes()[Iteratorid].logoFile)) {
						Bitmap bmp = null;
						if (this.getSortedShapes()[Iteratorid].logoFile.equals(101)) {
							try (InputStream in = XunluMap.getContext().getAssets().open(this.getSortedShapes()[Iteratorid].logoFile)) {
								bmp = BitmapFactory.decodeStream(in);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							Rect iconrect = new Rect();
							PointInfo mPoint = fromLocation(new Location(coord.posX, coord.posY));
							iconrect.left = (int) (mPoint.getX() - this.getSortedShapes()[Iteratorid].labelWidth
									/ 2);
							iconrect.top = (int) (mPoint.getY() - this.getSortedShapes()[Iteratorid].labelHeight
									/ 2);
							iconrect.right = (int) (mPoint.getX() + this.getSortedShapes()[Iteratorid].labelWidth
									/ 2);
							iconrect.bottom = (int) (mPoint.getY() + this.getSortedShapes()[Iteratorid].labelHeight
									/ 2);
							mBitmapPaint.setAlpha(alpha);
							canvas.drawBitmap(bmp, null, iconrect, mBitmapPaint);
						} else {
							try {
								if (Constants.LOGO_MAP.containsKey(this.getSortedShapes()[Iteratorid].mName)) {
								}
								try (InputStream in = XunluMap.getContext().getAssets().open(this.getSortedShapes()[Iteratorid].logoFile)) {
									bmp = BitmapFactory.decodeStream(in);
								}
								Rect iconrect = new Rect();
								PointInfo mPoint = fromLocation(new Location(coord.posX, coord.posY));
								iconrect.left = (int) (mPoint.getX() - this.getSortedShapes()[Iteratorid].labelWidth
										/ 2);
								iconrect.top = (int) (mPoint.getY() - this.getSortedShapes()[Iteratorid].labelHeight
										/ 2);
								iconrect.right = (int) (mPoint.getX() + this.getSortedShapes()[Iteratorid].labelWidth
										/ 2);
								iconrect.bottom = (int) (mPoint.getY() + this.getSortedShapes()[Iteratorid].labelHeight
										/ 2);
								mBitmapPaint.setAlpha(alpha);
								canvas.drawBitmap(bmp, null, iconrect, mBitmapPaint);
							} catch (Exception e) {
								// a logo that cannot be drawn falls back to the text label
								this.getSortedShapes()[Iteratorid].logoFile = "";
							}
						}
					}
					// text is drawn only for shapes without a logo that are not the selected POI
					if (!Utils.isEmpty(this.getSortedShapes()[Iteratorid].logoFile)
							|| (this.getSelectPoi() != null && this.getSortedShapes()[Iteratorid].shapeId == this.getSelectPoi().getPoiNo())) {
						continue;
					}
					mBitmapPaint.setTextSize(MapView.MAPTEXT.getTextsize());
					// For labels that were moved aside, the centroid is recomputed with the
					// current angle. point.png is drawn at the original label point, shifted up
					// and left by 10 / (2 * mDensity) px.
					if (this.getSortedShapes()[Iteratorid].visible) {
						int mx = (int) (10 * mScale + mPaint.measureText(this.getSortedShapes()[Iteratorid].mName) / 2 * mScale);
						this.getSortedShapes()[Iteratorid].centroid = new Point(
								(int) (this.getSortedShapes()[Iteratorid].labelPoint.posX + Math.cos(-mMapView.mapangle) * mx),
								(int) (this.getSortedShapes()[Iteratorid].labelPoint.posY + Math.sin(-mMapView.mapangle) * mx)); 
						Bitmap bmp = null;
						try (InputStream in = XunluMap.getContext().getAssets().open("point.png")) {
							bmp = BitmapFactory.decodeStream(in);
						} catch (IOException e) {
							e.printStackTrace();
						}
						PointInfo mPoint = toPointInfo(new Point(this.getSortedShapes()[Iteratorid].labelPoint.posX,
								this.getSortedShapes()[Iteratorid].labelPoint.posY));
						int x = (int) ((mPoint.getX() - 10 / (2 * mDensity)));
						int y = (int) (mPoint.getY() - 10 / (2 * mDensity));
						mBitmapPaint.setAlpha(alpha);
						canvas.drawBitmap(bmp, x, y, mBitmapPaint);
						mBitmapPaint.setTextSize(MapView.MAPTEXT.getTextsize());
					}
					PointInfo mPoint = fromLocation(new Location(coord.posX, coord.posY));
					int x = (int) mPoint.getX();
					// The baseline is lowered by half the text size divided by density.
					int y = (int) (mPoint.getY() + MapView.MAPTEXT.getTextsize() / (2 * mDensity));

					mBitmapPaint.setColor(MapView.MAPTEXT.getTextcolor());
					mBitmapPaint.setAntiAlias(true);
					mBitmapPaint.setTextAlign(Paint.Align.CENTER);
					// Style 11 names lose their last three characters, which requires names of at
					// least three characters. They are drawn over a filled box padded 5 px
					// sideways and 2 px vertically around the measured text.
					if (this.getSortedShapes()[Iteratorid].styleId == 11) {
						Rect textRect = new Rect();
						mBitmapPaint.getTextBounds(this.getSortedShapes()[Iteratorid].mName.substring(0,
								this.getSortedShapes()[Iteratorid].mName.length() - 3), 0,
								this.getSortedShapes()[Iteratorid].mName.length() - 3, textRect);

						Rect groundRect = new Rect();
						groundRect.left = x - textRect.width() / 2 - 5;
						groundRect.right = x + textRect.width() / 2 + 5;
						groundRect.top = y - textRect.height() - 2;
						groundRect.bottom = y + 2;

						Paint groundPaint = new Paint();
						groundPaint.setColor(0xFFFECF65); 
						groundPaint.setAlpha(alpha);

						canvas.drawRect(groundRect, groundPaint);

						mBitmapPaint.setAlpha(alpha);
						drawOutlinedText(canvas, this.getSortedShapes()[Iteratorid].mName.substring(0, this.getSortedShapes()[Iteratorid].mName.length() - 3), x, y,
								mBitmapPaint, MapView.MAPTEXT.getTextcolor());
					} else {
						mBitmapPaint.setAlpha(alpha);
						drawOutlinedText(canvas, this.getSortedShapes()[Iteratorid].mName, x, y, mBitmapPaint, MapView.MAPTEXT.getTextcolor());
					}

				}
			}
		}
	}


	/**
	 * Map point to screen pixel through the viewport and rotation in fromLocation.
	 */
	private PointInfo toPointInfo(Point mCenter) {
		PointInfo mPosition = new PointInfo(mCenter.posX, mCenter.posY);
		return fromLocation(new Location(mPosition.getX(), mPosition.getY()));
	}

	/**
	 * Draws the text at the eight one-pixel neighbours in color -2 to form a halo, then once in
	 * the given color on top; the passed paint keeps that color afterwards.
	 */
	public void drawOutlinedText(Canvas canvas, String name, int x, int y, Paint mPaint, int color) {
		mPaint.setColor(-2);
		mPaint.setAlpha(alpha);
		canvas.drawText(name, x - 1, y, mPaint);
		canvas.drawText(name, x + 1, y, mPaint);
		canvas.drawText(name, x - 1, y - 1, mPaint);
		canvas.drawText(name, x + 1, y + 1, mPaint);
		canvas.drawText(name, x, y + 1, mPaint);
		canvas.drawText(name, x + 1, y - 1, mPaint);
		canvas.drawText(name, x, y - 1, mPaint);
		canvas.drawText(name, x - 1, y + 1, mPaint);
		mPaint.setColor(color);
		mPaint.setAlpha(alpha);
		canvas.drawText(name, x, y, mPaint);
	}

	public void drawRegion(Canvas canvas, Rect r) {
		drawShapes(canvas, r, false);
	}

	/**
	 * Clears to the background color, then walks the style-ordered shapes from the end, so lower
	 * style ids are painted last and on top. With isbackguard, vertices are divided by toJpgScale
	 * and passed through skewCoord instead of the viewport transform, and the small-shape skip
	 * does not apply.
	 */
	public void drawShapes(Canvas canvas, Rect r, boolean isbackguard) {
		if (canvas == null || getShapes() == null)
			return;
		float toJpgScale;
		PointInfo theMaxPoint = mMapView.skewCoord(new PointInfo(this.getBuildWidth(), this.getBuildHeight()));

		// Example: a skewed build extent of (800, 1200) in a 1080x1920 view gives max(1200 / 1920,
		// 800 / 1080) * 1000, about 740.7.
		toJpgScale = Math.max(theMaxPoint.getY() / Math.max(mMapView.getViewHeight(), mMapView.getViewWidth()), theMaxPoint.getX()
				/ Math.min(mMapView.getViewHeight(), mMapView.getViewWidth()))
				* 1000;
		canvas.drawColor(Constants.MAP_BACKGROUND_COLOR);
		mPaint.setAntiAlias(true);
		Polygon[] shapes = getShapes();
		for (int i = 0; i < shapes.length; i++) {
			Polygon mshape = shapes[shapes.length - i - 1];
			// skip shapes outside the region and, outside the background, named shapes of style 5-7 that are too small on screen
			if (!mshape.intersectsRect(r.left, r.right, r.bottom, r.top)
					|| (mshape.mName != null

							&& !isbackguard && (mshape.styleId == 5 || mshape.styleId == 6 || mshape.styleId == 7)
									&& ((mshape.maxX - mshape.minX) / mScale < 20) && ((mshape.maxY - mshape.minY) / mScale < 20))) {
				continue;
			}
			PointInfo mPoint = null;
			Path path1 = new Path();
			if (isbackguard) {
				// The path starts at the first vertex, lines through every vertex including the
				// first again, and is then closed.
				mPoint = new PointInfo(this.getCoords()[mshape.pointIndices[0]].posX / toJpgScale, this.getCoords()[mshape.pointIndices[0]].posY / toJpgScale);
				mPoint = mMapView.skewCoord(mPoint);
			} else {
				mPoint = toPointInfo(this.getCoords()[mshape.pointIndices[0]]);
			}
			path1.moveTo(mPoint.getX(), mPoint.getY());
			for (int j : mshape.pointIndices) {
				PointInfo mPoint1;
				if (isbackguard) {
					mPoint1 = new PointInfo(this.getCoords()[j].posX / toJpgScale, this.getCoords()[j].posY / toJpgScale);
					mPoint1 = mMapView.skewCoord(mPoint1);
				} else {
					mPoint1 = toPointInfo(this.getCoords()[j]);
				}
				path1.lineTo(mPoint1.getX(), mPoint1.getY());
			}
			path1.close();
			currentStyle = mshape.drawStyle; 
			if (currentStyle != null) {

				// -1 marks a style with no fill; the border check below uses -1 the same way.
				if (currentStyle.getColorfill() != -1) {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(currentStyle.getColorfill());
					// The selected POI's shape gets a fixed highlight fill instead of its style
					// color.
					if (this.getSelectPoi() != null && mshape.shapeId == this.getSelectPoi().getPoiNo()) {
						mPaint.setColor(0xFFFFB185); 
					}
					canvas.drawPath(path1, mPaint);
				}

				if (currentStyle.getColorborder() != -1) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(currentStyle.getColorborder());
					mPaint.setStrokeWidth(currentStyle.getWidthborder());
					canvas.drawPath(path1, mPaint);
				}
			}
		}
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public Polygon[] getSortedShapes() {
		return sortedShapes;
	}

	public void setSortedShapes(Polygon[] mShapesSort) {
		this.sortedShapes = mShapesSort;
	}

	public MapData getLayer() {
		return layer;
	}

	public void setLayer(MapData mlayer) {
		this.layer = mlayer;
	}

	public float getBuildWidth() {
		return mBuildWidth;
	}

	public void setBuildWidth(float mbuildwidth) {
		this.mBuildWidth = mbuildwidth;
	}

	public float getDensity() {
		return mDensity;
	}

	public void setDensity(float mDensity) {
		this.mDensity = mDensity;
	}

	public float getBuildHeight() {
		return mBuildHeight;
	}

	public void setBuildHeight(float mbuildheight) {
		this.mBuildHeight = mbuildheight;
	}

	public POI getSelectPoi() {
		return mSelectPoi;
	}

	public void setSelectPoi(POI mSelectPoi) {
		this.mSelectPoi = mSelectPoi;
	}

	public VmapBlock[] getEdges() {
		return edges;
	}

	public void setEdges(VmapBlock[] mEdges) {
		this.edges = mEdges;
	}

	public Point[] getCoords() {
		return coords;
	}

	public void setCoords(Point[] mCoords) {
		this.coords = mCoords;
	}

	public Polygon[] getShapes() {
		return shapes;
	}

	public void setShapes(Polygon[] mShapes) {
		this.shapes = mShapes;
	}

	public HashSet<Integer> getLabelIds() {
		return labelIds;
	}
}
