/*
 * Hosts a native map engine inside a FrameLayout and draws it through one child view, either an
 * RTMSurface or an RTMTexture, chosen once at construction. The chosen child's renderer supplies
 * the RTMapJni object. Nearly every public method forwards to a native call that takes
 * getMapInstance() as its first argument. Camera changes (rotate, pitch, zoom, move, overall view)
 * are each followed by requestMapRender. Overlay labels, lines and enclosures keep the native
 * pointer returned when they are added, where zero means not added. Engine progress, render state
 * and pickups are passed on to an optional OnBrigdeCallBack, touches go to
 * RTMapGuestureRecognizer, and the engine is destroyed when the view leaves its window.
 */
package com.solrotro.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solrotro.core.bridge.OnBrigdeCallBack;
import com.solrotro.core.callback.RTMapAdpterCallBack;
import com.solrotro.core.define.RTMapColor;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;
import com.solrotro.core.guesture.RTMapGuestureRecognizer;
import com.solrotro.core.surface.RTMSurface;
import com.solrotro.core.texture.RTMTexture;
import com.solrotro.core.utils.RTFontCreator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTMapView extends FrameLayout {
    public RTFontCreator mFontCreator = new RTFontCreator();
    /**
     * Set in initMapView from the renderer of the drawing child. Every native call reads the
     * instance handle from it, so it is non-null once either constructor has finished.
     */
    private RTMapJni mapJni = null;  //实体
    private RTMSurface surfaceView; // Surface绘制
    private RTMTexture textureView; // Texture绘制
    /**
     * May be null; each method that forwards to it checks for null first, so events without a
     * listener are dropped.
     */
    private OnBrigdeCallBack mapStatusCallback;

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnMapStatusChange(OnBrigdeCallBack brigde) {
        this.mapStatusCallback = brigde;
    }

    /**
     * Built with this view before the drawing child exists; onTouchEvent hands it every touch
     * event.
     */
    private RTMapGuestureRecognizer gestureRecognizer = null;  // 手势识别器

    static {
        // 初始化引擎库
        System.loadLibrary("rtmap-lib");

    }

    /**
     * Selects which of surfaceView or textureView exists. The other stays null, so methods that
     * apply to only one kind of child do nothing in the other mode.
     */
    private boolean useSurface = false;

    /**
     * Programmatic constructor: it builds the chosen child but loads no scene, so the caller must
     * load one through loadScene or loadSceneFromJsonFile.
     */
    public RTMapView(Context context, boolean useSurface) {
        super(context);
        initMapView(context, useSurface);
    }

    /**
     * Constructor used for layout inflation: it always takes the texture path and then loads the
     * default scene from external storage.
     */
    public RTMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMapView(context, false);
        loadDefaultScene();
    }

    private void loadDefaultScene() {

        // The path is the external storage root followed by a fixed relative path; loadScene's
        // boolean result is ignored here, so a missing file leaves an empty map without any error.
        String storageDir = Environment.getExternalStorageDirectory().getPath();
        String sceneFilePath = "/rtmap/mdata/3657917b88a0afa72c4cdeb02ad5a98a";
        sceneFilePath = storageDir + sceneFilePath;
        loadScene(sceneFilePath);
    }

    /**
     * The adapter callback wraps this view and is handed to the drawing child.
     */
    private void initMapView(Context context, boolean useSurface) {
        gestureRecognizer = new RTMapGuestureRecognizer(this);

        RTMapAdpterCallBack adapterCallback = new RTMapAdpterCallBack(this);

        this.useSurface = useSurface;
        // Both branches follow the same steps: create the child, make it fill this layout, take
        // its renderer as mapJni, then add it as the only child view.
        if (useSurface) {
            surfaceView = new RTMSurface(context, adapterCallback);
            // 包裹父窗体
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(lp);
            // mapJni must be assigned here because all later calls go through it; the renderer is
            // the object that holds the engine instance.
            this.mapJni = surfaceView.getRenderer();    // Renderer 是包含了地图JNI实体
            addView(surfaceView);

        } else {

            textureView = new RTMTexture(context, adapterCallback);
            // 包裹父窗体
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textureView.setLayoutParams(lp);
            this.mapJni = textureView.getRenderer();
            addView(textureView);
        }

    }

    /**
     * 设置地图窗口在最顶部
     */
    public void setZOrderOnTop(boolean onTop) {
        // Only meaningful in surface mode; in texture mode the call is silently ignored.
        if (useSurface) {
            if (surfaceView != null)
                surfaceView.setZOrderOnTop(onTop);
        }
    }

    /**
     * 设置地图窗口在中间显示
     */
    public void setZOrderMediaOverlay(boolean onTop) {
        if (useSurface) {
            if (surfaceView != null)
                surfaceView.setZOrderMediaOverlay(onTop);
        }
    }

    /**
     * TextureView是否透明
     */
    public void setOpaque(boolean opaque) {
        // Only applies in texture mode.
        if (!useSurface) {
            if (textureView != null)
                textureView.setOpaque(opaque);
        }
    }

    /**
     * TextureView的透明度
     *
     * @param alpha 取值范围【0，1】，1完全不透明，0完全透明
     */
    public void setAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        // This override does not call the superclass, so in surface mode it leaves this layout's
        // own alpha unchanged.
        if (!useSurface) {
            if (textureView != null)
                textureView.setAlpha(alpha);
        }
    }

    /**
     * 请求引擎重新渲染
     */
    public void requestMapRender() {
        // Forwards to whichever child was created, so callers need not know the drawing mode.
        if (useSurface) {
            if (surfaceView != null)
                surfaceView.requestRender();
        } else {
            if (textureView != null)
                textureView.requestRender();
        }
    }

    /**
     * 得到地图实体地址
     */
    public long getMapInstance() {
        // Native handle held as a long; every native method below receives it as its first
        // argument.
        return mapJni.getMapInstance();
    }

    private float lastTouchX = 0;
    private float lastTouchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Records the position at ACTION_DOWN; the switch never changes the return value.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (lastTouchX == x && lastTouchY == y) {
                    break;
                }
                break;
        }

        // Whether the event is consumed depends only on the gesture recognizer's result.
        return gestureRecognizer.onTouchEvent(event);
    }

    /**
     * 根据资源类型与文件名，得到资源内容.
     *
     * @param fileNamePath      索引文件名
     * @param resType           资源类型
     * @param assetsOrExternals 文件存储类型
     * @return 资源内容数组
     */
    public byte[] loadResByName(String fileNamePath, int resType, boolean assetsOrExternals) {
        // 文件名不能为空
        if (fileNamePath == null) {
            return null;
        }
        // Used only when assetsOrExternals is true; otherwise fileNamePath is opened as a
        // file-system path.
        AssetManager assetManager = getContext().getAssets();
        InputStream is = null;

        try {
            String tempFileNamePath = fileNamePath;
            // For resType 0 (image) without a dot in the name, ".png" is appended, e.g. "icon"
            // becomes "icon.png". A name such as "icon.jpg" is kept as it is.
            if (0 == resType && tempFileNamePath.indexOf(".") == -1) {
                tempFileNamePath += ".png";
            }
            if (assetsOrExternals) {
                is = assetManager.open(tempFileNamePath);
            } else {
                is = new FileInputStream(tempFileNamePath);
            }

            // available() is taken as the whole size of the resource. A zero-length resource
            // returns null rather than an empty array.
            int count = is.available();
            if (count == 0) {
                return null;
            }

            byte[] bufferByte = null;
            // Image branch: the returned array is an 8-byte header holding width and height as
            // ints in native byte order, followed by the raw bitmap pixels.
            if (0 == resType) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    return null;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Bytes per pixel are derived from the row stride, e.g. a 100-pixel-wide row of
                // 400 bytes gives n = 4. A 100x50 image then has 20000 pixel bytes and a
                // 20008-byte result.
                int n = bitmap.getRowBytes() / w;
                byte[] pixels = new byte[w * h * n];
                byte[] retArry = new byte[w * h * n + 8];
                ByteBuffer pixelsBuffer = ByteBuffer.wrap(pixels);
                ByteBuffer retBuffer = ByteBuffer.wrap(retArry);
                pixelsBuffer.order(ByteOrder.nativeOrder());
                retBuffer.order(ByteOrder.nativeOrder());
                // Pixels are copied into the separate array first, so the header space is not
                // overwritten.
                bitmap.copyPixelsToBuffer(pixelsBuffer);

                // Pixels start at offset 8, right after the two header ints.
                System.arraycopy(pixels, 0, retArry, 8, pixels.length);

                // Rewinding to 0 places width in bytes 0-3 and height in bytes 4-7.
                retBuffer.position(0);
                retBuffer.putInt(w);
                retBuffer.putInt(h);

                return retArry;
            }

            // Non-image resources are returned as their raw bytes, count long.
            bufferByte = new byte[count];

            int readCount = 0;//每循环一次、累加一次已读的总字节数
            // read may return fewer bytes than asked for, so the offset advances by each return
            // value until count bytes are filled.
            while (readCount < count) {
                //返回字节数可能小于count，所以用返回字节数累加的方法避免出现逻辑缺陷
                readCount += is.read(bufferByte, readCount, count - readCount);
            }

            return bufferByte;

        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            // The finally block closes the stream on every exit path, early returns included; a
            // failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Logs the progress value and passes it to the listener's onMapLoaded.
     */
    public void onMapLoading(float process) {
        Log.d("RTMap", "onMapLoading map loading:" + process);
        if (mapStatusCallback != null) {
            mapStatusCallback.onMapLoaded(process);
        }
    }

    /**
     * Only logs. It dereferences mapState, so a null state would throw.
     */
    public void onBeforeRender(RTMapState mapState) {
        Log.d("RTMap", "onBeforeRender mapState: " + "rotate:" + mapState.mRotatAngle + ", zoomScale: " +
                mapState.mZoomScale + ", mPitchAngle: " + mapState.mPitchAngle + ", mRenderTime: " + mapState.mRenderTime);
    }

    /**
     * Logs the state and then passes it to the listener's onMapStatusChanged, so listeners see the
     * state after each render.
     */
    public void onAfterRender(RTMapState mapState) {
        Log.d("RTMap", "onAfterRender mapState: " + "rotate:" + mapState.mRotatAngle + ", zoomScale: " +
                mapState.mZoomScale + ", mPitchAngle: " + mapState.mPitchAngle + ", mRenderTime: " + mapState.mRenderTime);
        if (mapStatusCallback != null) {
            mapStatusCallback.onMapStatusChanged(mapState);
        }
    }

    /**
     * Passes the engine's pickup result to the listener unchanged.
     */
    public void onPickup(RTMapModel rtMapModel) {
        if (mapStatusCallback != null) {
            mapStatusCallback.onPickUp(rtMapModel);
        }
    }

    /**
     * 点选地图，指定屏幕坐标
     *
     * @param screenPointX 屏幕坐标
     * @param screenPointY 屏幕坐标
     * @return 点选结果
     */
    public RTMapModel pickup(float screenPointX, float screenPointY) {
        // Queries the engine directly for the object at a screen point; this does not go through
        // the onPickup callback path.
        return mapJni.nativePickup(mapJni.getMapInstance(), screenPointX, screenPointY);
    }

    /**
     * @param _dir   飞行方向
     * @param _speed 速度
     */
    public void translationFly(float[] _dir, float _speed) {

        // _dir is read as x, y and z, so it must hold at least three elements, or an
        // ArrayIndexOutOfBoundsException is thrown.
        mapJni.nativeTranslationFly(mapJni.getMapInstance(), _dir[0], _dir[1], _dir[2], _speed);

    }

    public void stopTranslationFly() {

        mapJni.nativeStopTranslationFly(mapJni.getMapInstance());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ties the engine's lifetime to window attachment. initMapView runs only from the
        // constructors, so this class creates no new engine when the view is attached again.
        destoryMapEngine();
    }

    /**
     * 销毁引擎实例
     */
    public void destoryMapEngine() {
        // Public as well, so it can also be called outside onDetachedFromWindow.
        mapJni.nativeDestoryMapEngine(mapJni.getMapInstance());

    }

    /****************场景相关*****************/

    public boolean loadScene(String sceneFilePath) {
        // Returns the engine's success flag for loading the scene file.
        return mapJni.nativeLoadScene(mapJni.getMapInstance(), sceneFilePath);

    }

    public boolean loadSceneFromJsonFile(String sceneJsonFilePath) {
        // Same as loadScene, but the scene is described by a JSON file.
        return mapJni.nativeLoadSceneFromJson(mapJni.getMapInstance(), sceneJsonFilePath);

    }

    public boolean setStyleConfigFile(String styleConfigFilePath) {
        // Loads a style configuration file into the engine and returns its success flag.
        return mapJni.nativeLoadStyle(mapJni.getMapInstance(), styleConfigFilePath);

    }

    public int getSceneDataVersion(String sceneFilePath) {

        // Reads the data version of a scene file through the engine.
        return mapJni.nativeGetSceneDataVersion(mapJni.getMapInstance(), sceneFilePath);

    }

    /**
     * 添加新Label
     */
    public void addOverlayLabel(RTMapLabel label) {

        // A null label, or one without image pixels, is ignored and its inner pointer keeps its
        // previous value.
        if (null == label || null == label.mImagePixels)
            return;

        // Sends both the normal and the selected image with their sizes, plus the position and
        // both anchor points.
        long innerPtr = mapJni.nativeAddOverlayLabel(mapJni.getMapInstance(), label.mImageKey,
                label.mImagePixels, label.mWidth, label.mHeight,
                label.mSelectImagePixels, label.mSelect_Width, label.mSelect_Height, label.mPosition,
                label.mAnchorPoint, label.mSelectAnchorPoint);

        // The stored pointer is what all later label updates and removals check against zero.
        label.setInnerPtr(innerPtr);
    }

    /**
     * 移除Label
     *
     * @param label 为空时，移除所有Label
     */
    public void removeOverlayLabel(RTMapLabel label) {
        // Only an added label is removed. Resetting its pointer to 0 makes a second remove a
        // no-op.
        if (null != label) {
            if (label.getInnerPtr() != 0) {
                mapJni.nativeRemoveOverlayLabel(mapJni.getMapInstance(), label.getInnerPtr());
                label.setInnerPtr(0);
            }

        } else {
            // A null label sends pointer 0, which per the method's doc removes all labels.
            mapJni.nativeRemoveOverlayLabel(mapJni.getMapInstance(), 0);
        }
    }

    public void setOverlayLabelImage(RTMapLabel label, Bitmap imagePixels, String imageKey, RTMapPointF anchorPoint, int duration_milliSecond) {
        // Does nothing for a null label or one that has not been added.
        if (null != label && label.getInnerPtr() != 0) {
            try {
                // A null bitmap or a config other than ARGB_8888 is rejected through a thrown and
                // caught exception, which logs and returns before any native call.
                if (imagePixels == null || imagePixels.getConfig() != Bitmap.Config.ARGB_8888) {
                    throw new Exception();
                }


            } catch (Exception e) {
                Log.e("RTMap", "Exception: Error: label bitmap is not ARGB_8888 or null!", e);
                return;
            }
            // anchorPoint is dereferenced without a check, so it must be non-null.
            float anchorPointX = anchorPoint.x;
            float anchorPointY = anchorPoint.y;
            int width;
            int height;
            int bytesPerPixel;

            width = imagePixels.getWidth();
            height = imagePixels.getHeight();
            // For ARGB_8888, e.g. width 64 with 256 row bytes gives 4, so a 64x32 image yields
            // 8192 bytes. Unlike loadResByName, no width/height header is added.
            bytesPerPixel = imagePixels.getRowBytes() / width;
            byte[] pixels = new byte[width * height * bytesPerPixel];

            ByteBuffer pixelsBuffer = ByteBuffer.wrap(pixels);
            pixelsBuffer.order(ByteOrder.nativeOrder());
            imagePixels.copyPixelsToBuffer(pixelsBuffer);

            mapJni.nativeSetOverlayLabelImage(mapJni.getMapInstance(), label.getInnerPtr(), imageKey, pixels, width, height,
                    anchorPointX, anchorPointY, duration_milliSecond);
        }
    }

    public void setOverlayLabelPosition(RTMapLabel label, RTMapPointF mapPoint, int duration_milliSecond) {
        if (null != label && label.getInnerPtr() != 0) {
            // The label's stored position is updated before the native call, so the Java object
            // matches what was sent.
            label.mPosition = mapPoint;
            mapJni.nativeSetOverlayLabelPosition(mapJni.getMapInstance(), label.getInnerPtr(), mapPoint.x, mapPoint.y, mapPoint.z, duration_milliSecond);
        }
    }

    public void setOverlayLabelRotate(RTMapLabel label, float rotateZAngle, int duration_milliSecond) {
        if (null != label && label.getInnerPtr() != 0) {

            // Rotates an added label about Z, animated over the given duration.
            mapJni.nativeSetOverlayLabelRotate(mapJni.getMapInstance(), label.getInnerPtr(), rotateZAngle, duration_milliSecond);
        }
    }

    public void setOverlayLabelScale(RTMapLabel label, float scale, int duration_milliSecond) {
        if (null != label && label.getInnerPtr() != 0) {
            // Scales an added label, animated over the given duration.
            mapJni.nativeSetOverlayLabelScale(mapJni.getMapInstance(), label.getInnerPtr(), scale, duration_milliSecond);
        }
    }

    /**
     * 添加线
     */
    public void addOverlayLine(RTMapPolyLine lineData) {
        // Requires coordinates. getLineColor is read as red, green, blue and alpha, so it must
        // hold at least four values.
        if (null != lineData && null != lineData.lineCoords()) {
            int type = lineData.getType();
            float lineWidth = lineData.getLineWidth();
            float lineColors[] = lineData.getLineColor();
            long innerPtr = mapJni.nativeAddOverlayLine(mapJni.getMapInstance(), lineData.lineCoords(), type,
                    lineWidth, lineColors[0], lineColors[1], lineColors[2], lineColors[3]);

            // Stores the pointer that removal, color and segment-style calls check against zero.
            lineData.setInnerPtr(innerPtr);
        }

    }

    /**
     * 删除线
     *
     * @param lineData 为空时，删除所有线
     */
    public void removeOverlayLine(RTMapPolyLine lineData) {
        if (null != lineData) {
            if (lineData.getInnerPtr() != 0) {
                int type = lineData.getType();
                // The line type is sent along with the pointer when a line is removed.
                mapJni.nativeRemoveOverlayLine(mapJni.getMapInstance(), lineData.getInnerPtr(), type);
                lineData.setInnerPtr(0);
            }

        } else {
            // Pointer 0 and type 0 remove all lines, as the method's doc states.
            mapJni.nativeRemoveOverlayLine(mapJni.getMapInstance(), 0, 0);
        }
    }

    /**
     * 设置线的颜色
     */
    public void setOverlayLineColor(RTMapPolyLine lineData, float red, float green, float blue, float alpha) {
        if (null != lineData) {
            // The color is recorded on the Java object even if the line has not been added; the
            // native update runs only for an added line.
            lineData.setLineColor(red, green, blue, alpha);
            if (0 != lineData.getInnerPtr()) {
                int type = lineData.getType();
                mapJni.nativeSetOverlayLineColor(mapJni.getMapInstance(), lineData.getInnerPtr(), type,
                        red, green, blue, alpha);
            }

        }
    }

    /**
     * 设置线段的样式，线尚未添加时先添加
     *
     * @param newType    类型，同添加叠加线时的type参数
     * @param indexFrom: lineData的线段索引起始值
     * @param indexTo:   lineData的线段索引的结束值
     */
    public void setOverlayLineSegmentStyle(RTMapPolyLine lineData, int newType, int indexFrom, int indexTo) {
        if (null != lineData) {
            // Adds a line that has not been added yet, so getInnerPtr() below returns the new
            // pointer. The line's current type is sent together with newType and the index range.
            if (lineData.getInnerPtr() == 0) {
                addOverlayLine(lineData);
            }
            mapJni.nativeSetOverlayLineSegmentStyle(mapJni.getMapInstance(), lineData.getInnerPtr(), lineData.getType(), newType, indexFrom, indexTo);
        }
    }

    /**
     * 添加多边形或圆形
     *
     * @param enclosure 多边形或圆形
     */
    public void addOverlayEnclosure(RTMapEnclosure enclosure) {

        // Only null is checked; getColor and getBorderColor must return non-null colors, as their
        // fields are read directly.
        if (null != enclosure) {
            float borderWidth = enclosure.getBorderWidth();
            RTMapColor innerColor = enclosure.getColor();
            RTMapColor borderColor = enclosure.getBorderColor();

            // The type, center, radius and coordinate list are all sent, so one call covers both
            // polygons and circles.
            long innerPtr = mapJni.nativeAddOverlayEnclosure(mapJni.getMapInstance(), enclosure.getType(), enclosure.getCenter(),
                    enclosure.getRadius(), enclosure.getCoords(),
                    //RTMapColor
                    innerColor.r, innerColor.g, innerColor.b, innerColor.a, borderColor.r, borderColor.g, borderColor.b,
                    borderColor.a,
                    borderWidth);

            enclosure.setInnerPtr(innerPtr);
        }

    }

    /**
     * 删除多边形或圆形
     *
     * @param enclosure 为空，删除所有，不为空，删除指定
     */
    public void removeOverlayEnclosure(RTMapEnclosure enclosure) {
        // Same pattern as labels: remove only if added, then reset the pointer to 0.
        if (null != enclosure) {
            if (enclosure.getInnerPtr() != 0) {
                mapJni.nativeRemoveOverlayEnclosure(mapJni.getMapInstance(), enclosure.getInnerPtr());
                enclosure.setInnerPtr(0);
            }

        } else {
            // Pointer 0 removes all enclosures.
            mapJni.nativeRemoveOverlayEnclosure(mapJni.getMapInstance(), 0);
        }
    }

    public void setOverlayEnclosureColor(RTMapEnclosure enclosure, RTMapColor innerColor, RTMapColor borderColor) {
        if (null != enclosure) {
            // Both colors are stored on the object first; the native update runs only if the
            // enclosure has been added.
            enclosure.setColor(innerColor);
            enclosure.setBorderColor(borderColor);
            if (0 != enclosure.getInnerPtr()) {
                mapJni.nativeSetOverlayEnclosureColor(mapJni.getMapInstance(), enclosure.getInnerPtr(),
                        innerColor.r, innerColor.g, innerColor.b, innerColor.a,
                        borderColor.r, borderColor.g, borderColor.b, borderColor.a);
            }
        }
    }

    /**
     * 判断点是否在多边形或圆形内
     */
    public boolean isPointInEnclosure(RTMapPointF mapPoint, RTMapEnclosure enclosure) {
        // Returns false for a null or not-added enclosure; mapPoint must be non-null when the
        // enclosure is added.
        if (null != enclosure && enclosure.getInnerPtr() != 0) {
            return mapJni.nativeIsPointInEnclosure(mapJni.getMapInstance(), mapPoint.x, mapPoint.y, enclosure.getInnerPtr());
        }
        return false;
    }

    /**
     * 判断是否在多边形内
     */
    public boolean isPointInPolygon(RTMapPointF mapPoint, RTMapPointF points[]) {
        // Only a null array is rejected; the point array is passed to the engine with no length
        // check.
        if (null == points) {
            return false;
        }
        return mapJni.nativeIsPointInPolygon(mapJni.getMapInstance(), mapPoint.x, mapPoint.y, points);


    }

    /**
     * 是否允许显示引擎默认标签(包括图标标签与文字标签)
     *
     * @param isAllow 是否允许
     */
    public void showLabelsAllow(boolean isAllow) {
        // Switches the engine's default icon and text labels on or off.
        mapJni.nativeShowLabelsAllow(mapJni.getMapInstance(), isAllow);

    }

    /**
     * 默认标签设置显示优先级
     *
     * @param iconFirst 是否为图标优先，如果为图标优先则先显示图标标签，再显示文字标签；否则相反
     */
    public void showLabelsIconFirst(boolean iconFirst) {
        // Sets whether icon labels or text labels are shown first.
        mapJni.nativeShowLabelsIconFirst(mapJni.getMapInstance(), iconFirst);
    }

    /**
     * 地图UI更新锁定
     */
    public void mapLock() {
        // Forwards a lock request to the engine; mapUnlock sends the matching unlock.
        mapJni.nativeMapLock(mapJni.getMapInstance());
    }

    /**
     * 地图UI更新解锁
     */
    public void mapUnlock() {
        mapJni.nativeMapUnlock(mapJni.getMapInstance());
    }

    /**
     * 获取手势可用性.
     *
     * @param type 手势类型
     * @return true表示可用; false表示不可用
     */
    public boolean getGestureEnable(int type) {
        // Gesture type values are passed through to the engine unchecked.
        return mapJni.nativeGetGestureEnable(mapJni.getMapInstance(), type);
    }

    /**
     * 设置手势可用性.
     *
     * @param type   手势类型
     * @param enable true表示可用; false表示不可用
     */
    public void setGestureEnable(int type, boolean enable) {
        mapJni.nativeSetGestureEnable(mapJni.getMapInstance(), type, enable);
    }

    /**
     * 设置点选
     *
     * @param pickupEnable    是否可点选，true表示可点选
     * @param animationEnable 是否启用点选动画
     */
    public void setPickupEnable(boolean pickupEnable, boolean animationEnable) {
        // Sets both pickup and its animation in one native call.
        mapJni.nativeSetPickupEnable(mapJni.getMapInstance(), pickupEnable, animationEnable);
    }

    /**
     * 设置地图旋转手势.
     *
     * @param enable 是否可用; enabled为true，表示可用; enabled为false，表示不可用.
     */
    public void setRotateEnable(boolean enable) {
        mapJni.nativeSetRotateEnable(mapJni.getMapInstance(), enable);
    }

    /**
     * 地图以屏幕中心为旋转点，按照旋转角度进行旋转.
     *
     * @param rotateAngleOffset 旋转角度
     */
    public void rotate(float rotateAngleOffset) {
        // Offsets 0,0 rotate about the screen center; a duration of 0 applies the change at once.
        // The render request makes the change show.
        mapJni.nativeRotate(mapJni.getMapInstance(), 0.0f, 0.0f, rotateAngleOffset, 0);
        requestMapRender();
    }

    /**
     * 地图以屏幕中心为旋转点，按照旋转角度进行旋转.
     *
     * @param rotateAngleOffset    旋转角度
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void rotate(float rotateAngleOffset, int duration_milliSecond) {
        mapJni.nativeRotate(mapJni.getMapInstance(), 0.0f, 0.0f, rotateAngleOffset, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 地图切角设置为angle.
     *
     * @param rotateAngle 旋转角度
     */
    public void rotateTo(float rotateAngle) {
        // Sets an absolute angle, while rotate adds an offset to the current angle.
        mapJni.nativeRotateTo(mapJni.getMapInstance(), 0.0f, 0.0f, rotateAngle, 0);
        requestMapRender();
    }

    /**
     * 地图切角设置为angle.
     *
     * @param rotateAngle          旋转角度
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void rotateTo(float rotateAngle, int duration_milliSecond) {
        mapJni.nativeRotateTo(mapJni.getMapInstance(), 0.0f, 0.0f, rotateAngle, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 设置地图倾斜手势
     *
     * @param enable 是否可用;enabled为true，表示可用;enabled为false，表示不可用
     */
    public void setPitchEnable(boolean enable) {
        mapJni.nativeSetPitchEnable(mapJni.getMapInstance(), enable);

    }

    /**
     * 地图以当前倾斜角为基础，再倾斜给定的角度
     *
     * @param pitchAngle 倾斜角偏移量
     */
    public void pitch(float pitchAngle) {
        // Adds to the current pitch; pitchTo sets an absolute pitch.
        mapJni.nativePitch(mapJni.getMapInstance(), pitchAngle, 0);
        requestMapRender();
    }

    /**
     * 地图以当前倾斜角为基础，再倾斜给定的角度
     *
     * @param pitchAngle           倾斜角偏移量
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void pitch(float pitchAngle, int duration_milliSecond) {
        mapJni.nativePitch(mapJni.getMapInstance(), pitchAngle, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 地图倾斜角设置为angle
     *
     * @param pitchAngle 倾斜角
     */
    public void pitchTo(float pitchAngle) {
        mapJni.nativePitchTo(mapJni.getMapInstance(), pitchAngle, 0);
        requestMapRender();
    }

    /**
     * 地图倾斜角设置为angle
     *
     * @param pitchAngle           倾斜角
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void pitchTo(float pitchAngle, int duration_milliSecond) {
        mapJni.nativePitchTo(mapJni.getMapInstance(), pitchAngle, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 设置地图缩放手势
     *
     * @param enable 是否可用; enabled为true表示可用; enabled为false，表示不可用
     */
    public void setZoomEnable(boolean enable) {
        mapJni.nativeSetZoomEnable(mapJni.getMapInstance(), enable);
    }

    /**
     * 地图按照给定的缩放倍数进行地图缩放
     *
     * @param zoomScale 缩放系数
     */
    public void zoom(float zoomScale) {
        // Multiplies the current zoom by zoomScale; setZoomLevel sets an absolute level.
        mapJni.nativeZoom(mapJni.getMapInstance(), zoomScale, 0);
        requestMapRender();
    }

    /**
     * 地图缩放至给定值
     *
     * @param zoomLevelValue 缩放层级
     */
    public void setZoomLevel(float zoomLevelValue) {
        mapJni.nativeSetZoomLevel(mapJni.getMapInstance(), zoomLevelValue, 0);
        requestMapRender();
    }

    /**
     * 获取缩放层级
     *
     * @return 缩放层级
     */
    public float zoomLevel() {
        // Reads the level from the engine; no render is requested.
        return mapJni.nativeZoomLevel(mapJni.getMapInstance());
    }

    /**
     * 地图按照给定的缩放倍数进行地图缩放
     *
     * @param zoomScale            缩放系数
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void zoom(float zoomScale, int duration_milliSecond) {
        mapJni.nativeZoom(mapJni.getMapInstance(), zoomScale, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 地图缩放至给定值
     *
     * @param zoomLevelValue       缩放层级
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void setZoomLevel(float zoomLevelValue, int duration_milliSecond) {
        mapJni.nativeSetZoomLevel(mapJni.getMapInstance(), zoomLevelValue, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 设置平移手势
     *
     * @param enable 是否可用，true为可用，false为不可用
     */
    public void setMoveEnable(boolean enable) {
        mapJni.nativeSetMoveEnable(mapJni.getMapInstance(), enable);
    }

    /**
     * 地图以给定的偏移量进行地图平移
     *
     * @param mapOffset_x 地图x偏移量
     * @param mapOffset_y 地图y偏移量
     * @param mapOffset_z 地图z偏移量
     */
    public void move(float mapOffset_x, float mapOffset_y, float mapOffset_z) {
        // Offsets are relative to the current position; moveTo takes absolute map coordinates.
        mapJni.nativeMove(mapJni.getMapInstance(), mapOffset_x, mapOffset_y, mapOffset_z, 0);
        requestMapRender();
    }

    /**
     * 地图以给定的XY值进行地图平移
     *
     * @param mapX 地图x值
     * @param mapY 地图y值
     */
    public void moveTo(float mapX, float mapY) {
        mapJni.nativeMoveToXY(mapJni.getMapInstance(), mapX, mapY, 0);
        requestMapRender();
    }

    /**
     * 地图以给定的XYZ值进行地图平移
     *
     * @param mapX 地图x值
     * @param mapY 地图y值
     * @param mapZ 地图z值
     */
    public void moveTo(float mapX, float mapY, float mapZ) {
        mapJni.nativeMoveToXYZ(mapJni.getMapInstance(), mapX, mapY, mapZ, 0);
        requestMapRender();
    }

    /**
     * 地图以给定的偏移量进行地图平移
     *
     * @param mapOffset_x          地图x偏移量
     * @param mapOffset_y          地图y偏移量
     * @param mapOffset_z          地图z偏移量
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void move(float mapOffset_x, float mapOffset_y, float mapOffset_z, int duration_milliSecond) {
        mapJni.nativeMove(mapJni.getMapInstance(), mapOffset_x, mapOffset_y, mapOffset_z, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 地图以给定的XY值进行地图平移
     *
     * @param mapX                 地图x值
     * @param mapY                 地图y值
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void moveTo(float mapX, float mapY, int duration_milliSecond) {
        mapJni.nativeMoveToXY(mapJni.getMapInstance(), mapX, mapY, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 地图以给定的XYZ值进行地图平移
     *
     * @param mapX                 地图x值
     * @param mapY                 地图y值
     * @param mapZ                 地图z值
     * @param duration_milliSecond 时长,单位为毫秒(ms),如果为0表示没有动画
     */
    public void moveTo(float mapX, float mapY, float mapZ, int duration_milliSecond) {
        mapJni.nativeMoveToXYZ(mapJni.getMapInstance(), mapX, mapY, mapZ, duration_milliSecond);
        requestMapRender();
    }

    /**
     * 地图全览
     */
    public void overallView() {
        // Asks the engine for its full view of the map, then requests a render.
        mapJni.nativeOverallView(mapJni.getMapInstance());

        requestMapRender();

    }

    /**
     * 将地图点完全显示在指定屏幕矩形
     *
     * @param mapPoints 地图点
     * @param rect      屏幕矩形
     */
    public void overallViewMapPointsInScreenRect(RTMapPointF mapPoints[], RTMapRectF rect, int duration_milliSecond) {
        // Needs at least two points and a rectangle; otherwise it returns without any effect.
        if ((null == mapPoints) || (null == rect) || (mapPoints.length < 2)) {
            return;
        }

        // Corners are turned into origin plus size, e.g. leftTop (10,20) and rightBottom (310,620)
        // give origin (10,20), width 300 and height 600.
        float originX = rect.leftTop.x;
        float originY = rect.leftTop.y;
        float width = rect.rightBottom.x - originX;
        float height = rect.rightBottom.y - originY;
        mapJni.nativeOverallViewMapPointsInScreenRect(mapJni.getMapInstance(), mapPoints, originX, originY, width,
                height, duration_milliSecond);

        requestMapRender();
    }

    /**
     * 获取地图状态信息
     *
     * @return 返回地图状态信息
     */
    public RTMapState mapState() {
        // Returns the engine's current rotation, zoom and pitch state as an RTMapState.
        return mapJni.nativeMapState(mapJni.getMapInstance());
    }

    /**
     * 获取楼层范围
     *
     * @return 楼层范围
     */
    public RTMapRectF floorBound() {
        // Returns the current floor bounds as computed by the engine.
        return mapJni.nativeFloorBound(mapJni.getMapInstance());
    }

    /**
     * 建筑朝向角度
     */
    public float buildingTowardsAngle() {

        // Returns the building's orientation angle as reported by the engine.
        return mapJni.nativeBuildingTowardsAngle(mapJni.getMapInstance());
    }

    /**
     * 获取楼层内所有对象
     *
     * @return 楼层内所有对象
     */
    public RTMapModel[] getModels() {
        // Returns the engine's model array for the current floor.
        return mapJni.nativeGetModels(mapJni.getMapInstance());
    }

    /**
     * 获取屏幕坐标对应的地图点坐标
     *
     * @param xScreen 屏幕X坐标
     * @param yScreen 屏幕Y坐标
     */
    public RTMapPointF convertScreenToMap(float xScreen, float yScreen) {
        // Converts a screen point to a map point through the engine.
        return mapJni.nativeConvertScreenToMap(mapJni.getMapInstance(), xScreen, yScreen);
    }

    /**
     * 获取地图点对应的屏幕坐标
     *
     * @param mapPoint 地图点坐标
     */
    public RTMapPointF convertMapToScreen(RTMapPointF mapPoint) {

        // mapPoint must be non-null; its x, y and z are all sent to the engine.
        return mapJni.nativeConvertMapToScreen(mapJni.getMapInstance(), mapPoint.x, mapPoint.y, mapPoint.z);

    }

}
