/*
 * Carries one document's metadata as a serializable value object, with two ways to build it. The
 * package-private constructor fills every field from listed document data and leaves the
 * camera-scan ID empty, progress at zero and the camera-scan info null. The public constructor
 * describes a camera-scan document: it sets only type, scan date, image count, status, image ID,
 * camera-scan ID, progress and camera-scan info, and forces camera mode on. Only status and
 * progress can change after construction, through their setters; every other getter returns what
 * the constructor stored.
 */
package com.belnonex.pfu.scloud;

import com.belnonex.pfu.scloud.camera.CameraScanInfo;

import java.io.Serializable;

/**
 * ドキュメント情報
 */

public class MyDocumentInfo implements Serializable {
	private static final long serialVersionUID = 6294058197084535636L;
	
	private String documentId;
	private int documentType;
	private String title;
	private String titleCandidate1;
	private String titleCandidate2;
	private String titleCandidate3;
	private String extractedDate;
	private String releaseExternalService;
	private String releaseDisplayServiceName;
	private String releaseDate;
	private String scanDate;
	private int imageCount;
	private int status;
	private String errorCode;
	private boolean deleted;
	private String message;
	private String imageID;	
	private String fileName;
	private boolean EDocumentMode;
	private int fileSize;
	private boolean pdfUnitID;
	private int searchableMode;	
	private String pdfFileID;
	private boolean cameraMode; // カメラScan対応
	private String cameraScanId; // カメラScanID文字列
	private int progress; // プログレス
	/**
	 * Serialized with the rest of the object, so when it is non-null its class must implement
	 * Serializable, or writing this object fails with NotSerializableException.
	 */
	private CameraScanInfo cameraScanInfo; // カメラScanの内部情報一式
	/**
	 * Filled from the documentPageCount constructor argument; stays zero for camera-scan
	 * documents.
	 */
	private int processedPageCount; // 処理済みページ数
    private String profId; // プロファイルID
    private String scannerType; // Scannerタイプ
    private String updateDate;  // 明細情報更新時刻

	/**
	 * Argument order must match the field list exactly. Many neighbouring parameters share a type
	 * (titles, dates, ints, booleans), so swapped arguments still compile but land in the wrong
	 * fields. Nothing is validated here, and the camera-related values that are not passed get
	 * fixed defaults below.
	 */
	MyDocumentInfo(String documentId,
			int documentType,
			String title,
			String titleCandidate1,
			String titleCandidate2,
			String titleCandidate3,
			String extractedDate,
			String releaseExternalService,
			String releaseDisplayServiceName,
			String releaseDate,
			String scanDate,
			int imageCount,
			int status,
			String errorCode,
			boolean deleted,
			String message,
			String imageID,
			String fileName,
			boolean EDocumentMode,
			int fileSize,
			boolean pdfUnitID,
			int searchableMode,
			String pdfFileID,
			boolean cameraModeFlag, int documentPageCount, String profId, String scannerType, String updateDate) {

		this.documentId = documentId;
		this.documentType = documentType;
		this.title = title;
		this.titleCandidate1 = titleCandidate1;
		this.titleCandidate2 = titleCandidate2;
		this.titleCandidate3 = titleCandidate3;
		this.extractedDate = extractedDate;
		this.releaseExternalService = releaseExternalService;
		this.releaseDisplayServiceName = releaseDisplayServiceName;
		this.releaseDate = releaseDate;
		this.scanDate = scanDate;
		this.imageCount = imageCount;
		this.status = status;
		this.errorCode = errorCode;
		this.deleted = deleted;
		this.message = message;
		this.imageID = imageID;	
		this.fileName = fileName;
		this.EDocumentMode = EDocumentMode;
		this.fileSize = fileSize;
		this.pdfUnitID = pdfUnitID;
		this.searchableMode = searchableMode;
		this.pdfFileID = pdfFileID;
		// cameraModeFlag lets a document built from listed data still be marked as a camera scan,
		// while cameraScanInfo stays null for it.
		this.cameraMode = cameraModeFlag;
		// カメラScanID文字列
		this.cameraScanId = "";
		// プログレス
		this.progress = 0;
		this.processedPageCount = documentPageCount;
        this.profId = profId;
        this.scannerType = scannerType;
        this.updateDate = updateDate;

	}
	
	// カメラScan対応
	// カメラScan用コンストラクタ
	public MyDocumentInfo(int documentType,
			String scanDate,
			int imageCount,
			int status,
			String imageID,
			String cameraScanID,
			int progress,
			CameraScanInfo cameraScanInfo) {

		// Fields not set here keep Java defaults: documentId, the titles, every date except
		// scanDate, fileName, pdfFileID and the other strings are null, and fileSize,
		// searchableMode and processedPageCount are 0.
		this.documentType = documentType;
		this.scanDate = scanDate;
		this.imageCount = imageCount;
		this.status = status;
		this.deleted = false;
		this.imageID = imageID;	
		this.EDocumentMode = false;
		this.pdfUnitID = false;
		// カメラScanID文字列
		this.cameraScanId = cameraScanID ;
		// プログレス
		this.progress = progress;
		// カメラScanの内部情報一式
		this.cameraScanInfo = cameraScanInfo;
		// Always true here; isCameraMode is also true for the other constructor only when it was
		// given cameraModeFlag true.
		this.cameraMode = true;

	}	
	
	/**
	 * ドキュメントIDを取得
	 * @return
	 */
	public String getDocumentId() {
		// Null for documents built with the camera-scan constructor.
		return documentId;
	}
	
	/**
	 * ドキュメントタイプを取得する
	 * @return
	 */
	public int getDocumentType() {
		return documentType;
	}
	
	/**
	 * ドキュメントタイトルを取得
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * ドキュメントタイトル候補1を取得
	 * @return
	 */
	public String getTitleCandidate1() {
		return titleCandidate1;
	}
	
	/**
	 * ドキュメントタイトル候補2を取得
	 * @return
	 */
	public String getTitleCandidate2() {
		return titleCandidate2;
	}
	
	/**
	 * ドキュメントタイトル候補3を取得
	 * @return
	 */
	public String getTitleCandidate3() {
		return titleCandidate3;
	}
	
	/**
	 * 自動抽出日を取得
	 * @return
	 */
	public String getExtractedDate() {
		return extractedDate;
	}
	
	/**
	 * release処理において登録された外部サービス名称を取得
	 * @return
	 */
	public String getReleaseExternalService() {
		return releaseExternalService;
	}
	
	/**
	 * release処理において登録された外部サービス表示名称を取得
	 * @return
	 */
	public String getReleaseDisplayServiceName() {
		return releaseDisplayServiceName;
	}
	
	/**
	 * release処理を実行した日時を取得
	 * @return
	 */
	public String getReleaseDate() {
		return releaseDate;
	}
	
	/**
	 * スキャン日を取得
	 * @return
	 */
	public String getScanDate() {
		return scanDate;
	}

	/**
	 * イメージ数を取得
	 * @return
	 */
	public int getImageCount() {
		return imageCount;
	}

	/**
	 * ドキュメントの処理ステータスを取得
	 * @return
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * ドキュメントの処理ステータスを設定
	 * @param newStatus
	 */
	public void setStatus(int newStatus) {
		// No range check; any int is stored and later returned by getStatus.
		status = newStatus;
	}	
	
	/**
	 * スクロール文書処理エラー時のエラーコードを取得
	 * @return
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * 削除されたドキュメントか否かを示すフラグを取得
	 * @return
	 */
	public boolean isDeleted() {
		return deleted;
	}
	
	/**
	 * メッセージを取得
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	
	/**
	 * イメージIDを取得
	 * @return
	 */
	public String getImageID() {
		return imageID;
	}
	
	/**
	 * ファイル名を取得
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * EDocumentモードフラグの取得<br>
	 * @return
	 */
	public boolean isEDocumentMode() {
		return EDocumentMode;
	}
	
	/**
	 * ファイルサイズを取得
	 * @return
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * pdfUnitIDを取得
	 * @return
	 */
	public boolean isPdfUnitID() {
		return pdfUnitID;
	}
	/**
	 * searchableModeを取得
	 * @return
	 */
	public int getSearchableMode() {
		return searchableMode;
	}
	
	// カメラScan対応
	/**
	 * カメラScanモードフラグの取得
	 * @return
	 */
	public boolean isCameraMode() {
		return cameraMode;
	}

	// カメラScan対応
	/**
	 * カメラScanIDの文字列の取得
	 * @return
	 */
	public String getCameraScanId() {
		// Empty string for documents built from listed data; null only if the camera constructor
		// received null.
		return cameraScanId;
	}
	
	// カメラScan対応
	/**
	 * プログレスの取得
	 * @return
	 */
	public int getProgress() {
		return progress;
	}

	// カメラScan対応
	/**
	 * プログレスの設定
	 * @param newProgress
	 */
	public void setProgress(int newProgress) {
		// Stored without clamping to any range.
		progress = newProgress;
	}
	
	// カメラScan対応
	/**
	 * カメラScanInfoの取得
	 * @return
	 */
	public CameraScanInfo getCameraScanInfo() {
		// Null for objects made by the package-private constructor.
		return cameraScanInfo;
	}

	/**
	 * pdfFileIDを取得
	 * @return
	 */
	public String getPdfFileID() {
		return pdfFileID;
	}
	/**
	 * Get the processed page count
	 * @return
	 */
	public int getProcessedPageCount() {
		return processedPageCount;
	}
	/**
	 * Get the Profile Id
	 * @return
	 */
	public String getProfileID() {
	    return profId;
	}
	/**
	 * Get the scanner type
	 * @return
	 */
	public String getScannerType() {
	    return scannerType;
	}
	/**
     * Get the updateDate
     * @return
     */
	public String getUpdateDate() {
	    return updateDate;
	}
}
