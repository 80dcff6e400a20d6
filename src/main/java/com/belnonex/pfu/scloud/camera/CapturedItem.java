/*
 * Holds one captured page: the IDs of its original, cropped and thumbnail images, its crop corner
 * points, the side that was scanned, its scan date and its background removal setting. As a
 * BaseItem it returns R.id.content_type from getType, which sets it apart from the section and
 * dummy items of CapturedList.
 */
package com.belnonex.pfu.scloud.camera;

import com.belnonex.pfu.mobilemodule.imaging.ImagingModule;
import com.belnonex.pfu.scansnapcloud.R;

import java.io.Serializable;

public class CapturedItem extends CapturedList.BaseItem implements Serializable {

    private static final long serialVersionUID = 5336776485930579715L;

    public final String capturedId;    // 撮影ID
    public final String orgImageId;    // 原画像ID
    public final String cropImageId;   // クロップ画像ID
    /**
     * Unlike the ID fields, this field is not final, and neither are scanningSide and
     * bgRemoveMode, so all three can be changed after the item is built.
     */
    public double[] cornerPoints; // クロップ四隅座標
    public final String thumbnailId;   // サムネイル画像ID
    public ScanningSide scanningSide; // 読み取り面
    public final String scanDate;      // 読み取り日時
    public ImagingModule.BgRemoveMode bgRemoveMode; // 背景色消去設定

    public CapturedItem(String capturedId, String orgImageId, String cropImageId,
                        double[] cornerPoints, String thumbnailId, ScanningSide scanningSide,
                        String scanDate, ImagingModule.BgRemoveMode bgRemoveMode) {
        this.capturedId = capturedId;
        this.orgImageId = orgImageId;
        this.cropImageId = cropImageId;
        this.cornerPoints = cornerPoints;
        this.thumbnailId = thumbnailId;
        this.scanningSide = scanningSide;
        this.scanDate = scanDate;
        this.bgRemoveMode = bgRemoveMode;
    }

    @Override
    public int getType() {
        return R.id.content_type;
    }
}
