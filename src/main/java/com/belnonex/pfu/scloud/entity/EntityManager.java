/*
 * Static entry point over file-backed entity objects: each load, save or delete call gets an
 * entity from that class's newInstance with a fixed or unit-based key, reads or changes one field,
 * then calls save() or delete() on it. Document lists and per-unit image lists are linked by unit
 * id, and the removal methods also evict the matching image ids from ImageCacheDisk and the
 * in-memory ImageCache. One fair read-write lock serializes the add, save and remove methods on
 * the camera scan list, and loadCameraScanList takes its read side. The camera scan temp entity
 * and all the other entities are used without that lock. The device id is read once and then kept
 * in a static field for the rest of the process.
 */
package com.belnonex.pfu.scloud.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.DocumentInfo;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.ImageInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.NotificationLevelInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.camera.CameraScanInfo;
import com.belnonex.pfu.scloud.camera.CapturedItem;
import com.belnonex.pfu.scloud.util.FileUtils;
import com.belnonex.pfu.scloud.util.ImageCache;
import com.belnonex.pfu.scloud.util.ImageCacheDisk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EntityManager {
	/**
	 * Suffixes appended to each entity's key name; most entities share .obj, so their key names
	 * alone keep their stores apart.
	 */
	public static String ENTITY_SUFFIX_DOC_LIST = ".doclist";
	public static String ENTITY_SUFFIX_IMG_LIST = ".imglist";
	public static String ENTITY_SUFFIX_ACCESS_TOKEN = ".obj";
	public static String ENTITY_SUFFIX_LOCALE = ".obj";
	public static String ENTITY_SUFFIX_DISTRIBUTOR = ".obj";
	public static String ENTITY_SUFFIX_PROC_SETTING = ".obj";
	public static String ENTITY_SUFFIX_SCANNER_DEVICE = ".obj";
	public static String ENTITY_SUFFIX_USER_ACTIVATION = ".obj";
	public static String ENTITY_SUFFIX_PROFILE_ID_INFO = ".obj";
	public static String ENTITY_SUFFIX_USER_ID_INFO = ".obj";
	public static String ENTITY_SUFFIX_NOTIFICATION_STACK = ".obj";
	public static String ENTITY_SUFFIX_MOBILE_DEVICE = ".obj";

	/**
	 * Filled by loadMobileDeviceId; once it is non-null it is returned without reading
	 * MobileDeviceEntity again.
	 */
	private static String mobileDeviceId;
	public static ArrayList<ExternalServicesInfo> servicesList;
	/**
	 * The true argument makes the lock fair; it guards only the camera scan list methods, with the
	 * read side for loading and the write side for add, save and remove.
	 */
	private static final ReadWriteLock sLock = new ReentrantReadWriteLock(true);
	private static final Lock sReadLock = sLock.readLock();
	private static final Lock sWriteLock = sLock.writeLock();

	// READ SYSTEM
	public static ArrayList<DocumentInfo> loadDocument() {
		// Each load method builds its entity from newInstance with a fixed key and returns one
		// field directly; nothing is cached here apart from the device id.
		DocumentEntity entity = DocumentEntity.newInstance();
		return entity.documentList;
	}
	public static ArrayList<DocumentInfo> loadOldDocument() {
		// Reads the backup list that saveDocument(ArrayList) writes just before each overwrite.
		DocumentEntity entity = DocumentEntity.newInstance("old_documentlist");
		return entity.documentList;
	}

	public static ArrayList<ImageInfo> loadImageInfo(String unitId) {
		// Image lists are stored per unit: the key is the unit id plus .imglist.
		ImageEntity entity = ImageEntity.newInstance(unitId);
		return entity.imageList;
	}
	
	public static AccessTokenInfo loadAccessToken() {
		AccessTokenEntity entity = AccessTokenEntity.newInstance();
		return entity.accessToken;
	}

	public static String loadLocale() {
		LocaleEntity entity = LocaleEntity.newInstance();
		return entity.locale;
	}

	public static String loadDistributor() {
		DistributorEntity entity = DistributorEntity.newInstance();
		return entity.distributor;
	}

	public static Map<String, Date> loadScannerDevice() {
		ScannerDeviceEntity entity = ScannerDeviceEntity.newInstance();
		return entity.serialNumberList;
	}

	public static Date[] loadActivationTrialDate() {
		UserActivationEntity entity = UserActivationEntity.newInstance();
		return entity.activationTrial;
	}

	public static String loadProfileIdInfo() {
		ProfileIdInfoEntity entity = ProfileIdInfoEntity.newInstance();
		return entity.profileId;
	}

	public static String loadUserIdInfo() {
		UserIdInfoEntity entity = UserIdInfoEntity.newInstance();
		return entity.userId;
	}

	public static String loadMobileDeviceId() {
		if (mobileDeviceId == null) {
			MobileDeviceEntity entity = MobileDeviceEntity.newInstance();
			// フィールドに値がなかった場合（未保存またはクリア直後の初回取得）
			synchronized (entity) {
				// When no id is stored yet, one is built from ANDROID_ID joined to itself with a
				// hyphen (abc becomes abc-abc) and saved, so later processes read the same value.
				if (entity.deviceId == null) {
					// デバイスのIDを取得
					Context context = MyApplication.getAppContext();
					String oldIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

					// フィールドに設定＆保存
					mobileDeviceId = oldIdentifier + "-" + oldIdentifier;
					entity.deviceId = mobileDeviceId;
					entity.save();

				} else {
					// フィールドに設定
					mobileDeviceId = entity.deviceId;
				}
			}
		}
		return mobileDeviceId;
	}
	/**
	 * 通知用トークンを返却
	 */
	public static String loadNotificationToken() {
		// The token lives in the same MobileDeviceEntity as the device id and the notification
		// level.
		MobileDeviceEntity mobileDevice = MobileDeviceEntity.newInstance();
		return mobileDevice.notificationToken;
	}
	/**
	 * 通知レベルを返却
	 */
	public static NotificationLevelInfo loadNotificationLevelInfo() {
		MobileDeviceEntity mobileDevice = MobileDeviceEntity.newInstance();
		return mobileDevice.notificationLevelInfo;
	}

	public static HashMap<String, ProcessingSettingInfo> loadProcessingSettingInfo() {
		ProcessingSettingInfoEntity entity = ProcessingSettingInfoEntity.newInstance();
		return entity.processingSettingInfo;
	}

	/**
	 * スキャナデータ保存
	 * 
	 * @param documentList
	 */
	public static void saveDocument(ArrayList<DocumentInfo> documentList) {
		// Order matters: the current list is copied into old_documentlist before it is replaced,
		// so loadOldDocument returns the list as it stood before this call.
		DocumentEntity entity = DocumentEntity.newInstance();

		// old_documentlistへ保存
		DocumentEntity bakEntity = DocumentEntity.newInstance("old_documentlist");
		bakEntity.documentList = entity.documentList;
		bakEntity.save();

		// documentlistへ保存
		entity.documentList = documentList;
		entity.save();
	}

	public static void saveDocument(DocumentInfo document) {
		// A null document is ignored and nothing is saved.
		if (document == null) {
			return;
		}
		DocumentEntity entity = DocumentEntity.newInstance();
		if (entity.documentList != null) {
			boolean hit = false;
			for (int i = 0; i < entity.documentList.size(); ++i) {
				// Matching is by document id; an existing entry is replaced in place, and the list
				// order is left unchanged.
				if (entity.documentList.get(i).getDocumentId().equals(document.getDocumentId())) {
					entity.documentList.set(i, document);
					hit = true;
					break;
				}
			}
			// A new document is appended and the whole list is re-sorted newest scan date first;
			// for example, scan dates 3 and 1 plus a new 2 give 3, 2, 1.
			if (hit == false) {
				entity.documentList.add(document);
				if (entity.documentList != null) {
					Collections.sort(entity.documentList, new Comparator<DocumentInfo>() {
						@Override
						public int compare(DocumentInfo previous, DocumentInfo next) {
							return next.getScanDate().compareTo(previous.getScanDate()); // 降順
						}
					});
				}
			}
		}
		else {
			// With no stored list, a new one holding only this document is started.
			entity.documentList = new ArrayList<DocumentInfo>();
			entity.documentList.add(document);
		}
		entity.save();
		return;
	}

	public static void saveDocumentByUnitId(ArrayList<DocumentInfo> documentList) {
		// Applies the same merge as saveDocument(DocumentInfo) to each element in turn; a null
		// list is ignored.
		if (documentList == null) {
			return;
		}
		DocumentEntity entity = DocumentEntity.newInstance();
		if (entity.documentList != null) {
			for (DocumentInfo document : documentList) {
				boolean hit = false;
				for (int i = 0; i < entity.documentList.size(); ++i) {
					if (entity.documentList.get(i).getDocumentId().equals(document.getDocumentId())) {
						entity.documentList.set(i, document);
						hit = true;
						break;
					}
				}
				if (hit == false) {
					entity.documentList.add(document);
					if (entity.documentList != null) {
						Collections.sort(entity.documentList, new Comparator<DocumentInfo>() {
							@Override
							public int compare(DocumentInfo previous, DocumentInfo next) {
								return next.getScanDate().compareTo(previous.getScanDate()); // 降順
							}
						});
					}
				}
			}
		}
		else {
			// With no stored list, the given elements are added in their given order without
			// sorting.
			entity.documentList = new ArrayList<DocumentInfo>();
			entity.documentList.addAll(documentList);
		}
		entity.save();
		return;
	}

	/**
	 * 画像データ保存
	 * 
	 * @param unitId
	 * @param imageList
	 */
	public static void saveImageInfo(String unitId, ArrayList<ImageInfo> imageList) {
		ImageEntity entity = ImageEntity.newInstance(unitId);
		// Replaces the unit's whole image list with the given one.
		entity.imageList = imageList;
		entity.save();
	}
	/**
	 * アクセストークン保存
	 * @param accessToken
	 */
	public static void saveAccessToken(AccessTokenInfo accessToken) {
		AccessTokenEntity entity = AccessTokenEntity.newInstance();
		entity.accessToken = accessToken;
		entity.save();
	}
	/**
	 * ロケール保存
	 * @param locale
	 */
	public static void saveLocale(String locale) {
		LocaleEntity entity = LocaleEntity.newInstance();
		entity.locale = locale;
		entity.save();
	}
	/**
	 * ディストリビュータコード保存
	 * @param distributor
	 */
	public static void saveDistributor(String distributor) {
		DistributorEntity entity = DistributorEntity.newInstance();
		entity.distributor = distributor;
		entity.save();
	}
	/**
	 * ScannerDevice登録
	 * @param serialNumber
	 */
	public static void saveScannerDevice(String serialNumber) {
		ScannerDeviceEntity entity = ScannerDeviceEntity.newInstance();
		// Registers a serial number with the current time; a serial that is already present just
		// has its date overwritten.
		entity.serialNumberList.put(serialNumber, Calendar.getInstance().getTime());
		entity.save();
	}

	/**
	 * Activation/Trial期限日付保存
	 * @param activationDate
	 * @param trialDate
	 */
	public static void saveActivationTrialDate(Date activationDate, Date trialDate) {
		UserActivationEntity entity = UserActivationEntity.newInstance();
		// Index 0 holds the activation date and index 1 the trial date; loadActivationTrialDate
		// returns the array in this order.
		entity.activationTrial = new Date[] { activationDate, trialDate };
		entity.save();
	}

	/**
	 * ProfileID保存
	 * @param profileId
	 */
	public static void saveProfileIdInfo(String profileId) {
		ProfileIdInfoEntity entity = ProfileIdInfoEntity.newInstance();
		entity.profileId = profileId;
		entity.save();
	}

	/**
	 * UserID保存（ハイフンは除去する）
	 * @param userId
	 */
	public static void saveUserIdInfo(String userId) {
		UserIdInfoEntity entity = UserIdInfoEntity.newInstance();
		// Hyphens are stripped before storing, so 12-34 is stored as 1234; a null userId throws
		// NullPointerException here.
		entity.userId = userId.replaceAll("-", "");
		entity.save();
	}
	/**
	 * 通知用トークンを保存
	 * @param notificationToken
	 */
	public static void saveNotificationToken(String notificationToken) {
		MobileDeviceEntity mobiledevice = MobileDeviceEntity.newInstance();
		mobiledevice.notificationToken = notificationToken;
		mobiledevice.save();
	}
	/**
	 * 通知レベルを保存
	 * @param notificationLevelInfo
	 */
	public static void saveNotificationLevelInfo(NotificationLevelInfo notificationLevelInfo) {
		MobileDeviceEntity mobiledevice = MobileDeviceEntity.newInstance();
		mobiledevice.notificationLevelInfo = notificationLevelInfo;
		mobiledevice.save();
	}

	public static void saveProcessingSettingInfo(HashMap<String, ProcessingSettingInfo> info) {
		ProcessingSettingInfoEntity entity = ProcessingSettingInfoEntity.newInstance();
		entity.processingSettingInfo = info;
		entity.save();
	}

	// REMOVE SYSTEM
	/**
	 * スキャンデータ削除
	 * 
	 * @param unitId
	 */
	public static void remove(String unitId) {
		// A null or empty unit id does nothing.
		if (TextUtils.isEmpty(unitId)) {
			return;
		}

		// documentlistから削除
		DocumentEntity entity = DocumentEntity.newInstance();
		if (entity.documentList != null) {
			// Only the first entry whose document id equals the unit id is removed, after its
			// image id has been evicted from both caches.
			for (int i = 0; i < entity.documentList.size(); i++) {
				if (entity.documentList.get(i).getDocumentId().equals(unitId)) {
					String imageID = entity.documentList.get(i).getImageID();
					ImageCacheDisk.getInstance().remove(imageID);
					ImageCache.remove(imageID);
					entity.documentList.remove(i);
					break;
				}
			}
		}
		// The list is saved whether or not an entry was found.
		entity.save();

		// imagelistから削除
		ImageEntity imageEntity = ImageEntity.newInstance(unitId);
		// Next, every image listed for the unit is evicted from both caches, the unit's image
		// entity is deleted, and its update-time file is removed through FileUtils.
		if (imageEntity.imageList != null) {
			for (ImageInfo info : imageEntity.imageList) {
				String imageID = info.getImageID();
				ImageCacheDisk.getInstance().remove(info.getImageID());
				ImageCache.remove(imageID);
			}
		}
		imageEntity.delete();
		FileUtils.removeUpdateTimeTxt(unitId);
	}

	/**
	 * documentListからPDFユニットIDが一致するデータを削除する
	 */
	public static void removePdfByUnitId(String unitId, String pdfUnitId) {
		if (TextUtils.isEmpty(unitId)) {
			return;
		}

		if (TextUtils.isEmpty(pdfUnitId)) {
			return;
		}

		// documentlistから削除
		DocumentEntity entity = DocumentEntity.newInstance();
		if (entity.documentList != null) {
			// The iterator's remove lets entries be dropped during the loop; every entry whose PDF
			// unit id equals unitId is removed, not just the first.
			for (Iterator<DocumentInfo> it = entity.documentList.iterator(); it.hasNext();) {
				DocumentInfo info = it.next();
				if (info.getPdfUnitID().equals(unitId)) {
					// Cache eviction happens only for an entry whose image id equals pdfUnitId;
					// other matching entries leave the list without touching the caches.
					if (info.getImageID().equals(pdfUnitId)) {
						ImageCacheDisk.getInstance().remove(pdfUnitId);
						ImageCache.remove(pdfUnitId);
					}
					it.remove();
				}
			}
		}
		entity.save();

		// imagelistから削除
		ImageEntity imageEntity = ImageEntity.newInstance(unitId);
		// Unlike remove, this does not remove the unit's update-time file.
		if (imageEntity.imageList != null) {
			for (ImageInfo info : imageEntity.imageList) {
				String imageID = info.getImageID();
				ImageCacheDisk.getInstance().remove(info.getImageID());
				ImageCache.remove(imageID);
			}
		}
		imageEntity.delete();
	}

	/**
	 * アクセストークン、ユーザー情報、通知設定削除
	 */
	public static void deleteAccessToken() {
		// Besides the token, this clears the notification fields, locale, distributor, profile id
		// and activation/trial dates; the user id entity is left in place.
		AccessTokenEntity entity = AccessTokenEntity.newInstance();
		entity.delete();

		// 通知設定
		deleteNotificationToken();
		deleteNotificationLevelInfo();
		// ScanSnapUserInfo情報をクリア
		deleteLocale();
		deleteDistributor();
		deleteScanSnapProfileId();
		deleteScanSnapTrialDate();

		// アクティベーションコード検証情報をクリア
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		// Also drops the activation-check key from the default shared preferences.
		sharedPreferences.edit().remove("scloud_already_activation_check_info").apply();
	}

	private static void deleteLocale() {
		LocaleEntity entity = LocaleEntity.newInstance();
		entity.delete();
	}

	public static void deleteDistributor() {
		DistributorEntity entity = DistributorEntity.newInstance();
		entity.delete();
	}

	public static void deleteScannerDevice(String serialNumber) {
		ScannerDeviceEntity entity = ScannerDeviceEntity.newInstance();
		entity.serialNumberList.remove(serialNumber);
		entity.save();
	}

	public static void deleteScanSnapTrialDate() {
		UserActivationEntity entity = UserActivationEntity.newInstance();
		entity.delete();
	}

	public static void deleteScanSnapProfileId() {
		ProfileIdInfoEntity entity = ProfileIdInfoEntity.newInstance();
		entity.delete();
	}

	public static void deleteScanSnapUserId() {
		UserIdInfoEntity entity = UserIdInfoEntity.newInstance();
		entity.delete();
	}

	public static void deleteNotificationToken() {
		// Nulls the field and saves instead of deleting, because the same entity also holds the
		// device id and the notification level, which stay stored.
		MobileDeviceEntity entity = MobileDeviceEntity.newInstance();
		entity.notificationToken = null;
		entity.save();
	}

	public static void deleteNotificationLevelInfo() {
		MobileDeviceEntity entity = MobileDeviceEntity.newInstance();
		entity.notificationLevelInfo = null;
		entity.save();
	}

	public static void updateScannerDeviceCountingDate() {
		ScannerDeviceEntity entity = ScannerDeviceEntity.newInstance();
		// Putting values for existing keys while iterating keySet changes no structure, so the
		// loop is allowed; every serial number gets the current time.
		Set<String> keys = entity.serialNumberList.keySet();
		for (String key : keys) {
			entity.serialNumberList.put(key, Calendar.getInstance().getTime());
		}
		entity.save();
	}

	public static void clearScannerDeviceCountingDate() {
		ScannerDeviceEntity entity = ScannerDeviceEntity.newInstance();
		Set<String> keys = entity.serialNumberList.keySet();
		for (String key : keys) {
			// Keeps every serial number but sets its date to null; clearScannerDevice is the
			// method that removes the serial numbers themselves.
			entity.serialNumberList.put(key, null);
		}
		entity.save();
	}

	/**
	 * スキャンデバイスの情報をクリアー
	 */
	public static void clearScannerDevice() {
		ScannerDeviceEntity entity = ScannerDeviceEntity.newInstance();
		entity.serialNumberList.clear();
		entity.save();
	}

	public static void clearScanTrace() {
		// スキャンデータ削除
		DocumentEntity documntEntity = DocumentEntity.newInstance();
		// For each document, only the unit's image entity is deleted; cache entries are not
		// evicted one by one because both caches are cleared in full at the end.
		if (documntEntity.documentList != null) {
			for (DocumentInfo documnt : documntEntity.documentList) {
				String unitId = documnt.getDocumentId();
				removeData(unitId);
			}
		}
		documntEntity.delete();

		// カメラスキャンデータ削除
		CameraScanEntity cameraScanEntity = CameraScanEntity.newInstance();
		// The camera scan list entity is deleted here without taking sWriteLock.
		cameraScanEntity.delete();

		// 画像キャッシュを全削除
		ImageCacheDisk.getInstance().clear();
		ImageCache.clear();
	}

	/**
	 * スキャンで保存した画像ファイル削除
	 * 
	 * @param unitId
	 */
	public static void removeImageFile(String unitId) {
		// Runs the same image clean-up as the end of remove: each listed image is evicted from
		// both caches and the unit's image entity is deleted, while the document list stays
		// untouched.
		ImageEntity imageEntity = ImageEntity.newInstance(unitId);
		if (imageEntity.imageList != null) {
			for (ImageInfo info : imageEntity.imageList) {
				ImageCacheDisk.getInstance().remove(info.getImageID());
				ImageCache.remove(info.getImageID());
			}
		}
		imageEntity.delete();
	}

	private static void removeData(String unitId) {
		// Deletes only the unit's image entity; the caller handles cache eviction.
		ImageEntity imageEntity = ImageEntity.newInstance(unitId);
		imageEntity.delete();
	}

	public static void clearProcessingSettingInfo() {
		ProcessingSettingInfoEntity entity = ProcessingSettingInfoEntity.newInstance();
		entity.delete();
	}

	/* カメラスキャン */

	/** CameraScanTemp */
	public static CameraScanInfo loadCameraScanTemp() {
		// The temp entity is read and written without sLock.
		return CameraScanTempEntity.newInstance().cameraScanInfo;
	}

	public static void saveCameraScanTemp(CameraScanInfo cameraScan) { // 同期処理を行わない
		CameraScanTempEntity entity = CameraScanTempEntity.newInstance();
		entity.cameraScanInfo = cameraScan;
		entity.save();
	}

	/**
	 * 一時情報とファイル保存の全削除
	 */
	public static void removeCameraScanTempAll() {
		CameraScanTempEntity entity = CameraScanTempEntity.newInstance();
		// The temp scan's images are deleted unconditionally, even if the saved camera scan list
		// holds an entry with the same id.
		removeCameraScanImage(entity.cameraScanInfo);
		entity.delete();
	}

	/**
	 * 一時情報の削除
	 * 
	 * @param deleteImages
	 *            trueの場合、ファイル保存された画像も削除する
	 */
	public static void removeCameraScanTemp(boolean deleteImages) { // 同期処理を行わない
		CameraScanTempEntity entity = CameraScanTempEntity.newInstance();

		// Images are deleted only when deleteImages is true, a temp scan exists and no saved
		// camera scan has the same id; the temp entity itself is deleted in every case.
		if (deleteImages && entity.cameraScanInfo != null) {
			boolean deletable = true;
			String cameraScanId = entity.cameraScanInfo.cameraScanId;

			// loadCameraScanList takes the read lock for this lookup.
			for (CameraScanInfo cameraScan : loadCameraScanList()) {
				if (TextUtils.equals(cameraScan.cameraScanId, cameraScanId)) {
					deletable = false;
					break;
				}
			}

			if (deletable) {
				removeCameraScanImage(entity.cameraScanInfo);
			}
		}

		entity.delete();
	}

	/** ファイル保存された画像も削除する */
	private static void removeCameraScanImage(CameraScanInfo cameraScan) {
		// A null scan does nothing; otherwise the images of each captured item are removed.
		if (cameraScan != null) {
			for (CapturedItem item : cameraScan.items) {
				removeCameraScanImage(item);
			}
		}
	}

	/** キャプチャファイル保存された画像を削除する */
	public static void removeCameraScanImage(CapturedItem item) {
		// The original, cropped and thumbnail ids are evicted from the disk cache first, then from
		// the memory cache.
		ImageCacheDisk.getInstance().remove(item.orgImageId);
		ImageCacheDisk.getInstance().remove(item.cropImageId);
		ImageCacheDisk.getInstance().remove(item.thumbnailId);
		ImageCache.remove(item.orgImageId);
		ImageCache.remove(item.cropImageId);
		ImageCache.remove(item.thumbnailId);
	}

	/** CameraScanList */
	public static ArrayList<CameraScanInfo> loadCameraScanList() { // getterなので参照のコピーまで
		// The read lock covers only fetching the list; the caller gets the entity's list field
		// itself and uses it after the lock is released.
		sReadLock.lock();
		try {
			return CameraScanEntity.newInstance().cameraScanList;
		} finally {
			sReadLock.unlock();
		}
	}

	/** 同じIDのカメラスキャンデータを置き換える */
	public static void saveCameraScan(CameraScanInfo cameraScan) {
		// A null scan is ignored.
		if (cameraScan == null) {
			return;
		}

		sWriteLock.lock();// setterなので同期処理対象

		try {
			CameraScanEntity entity = CameraScanEntity.newInstance();
			// Only an entry with the same id is replaced; when none exists nothing is saved, so
			// new scans must go through addCameraScanList.
			int size = entity.cameraScanList.size();
			for (int i = 0; i < size; i++) {
				if (TextUtils.equals(entity.cameraScanList.get(i).cameraScanId, cameraScan.cameraScanId)) {
					entity.cameraScanList.set(i, cameraScan);
					entity.save();
					break;
				}
			}
		} finally {
			sWriteLock.unlock();
		}
	}

	/** リストにカメラスキャンデータを追加 */
	public static void addCameraScanList(CameraScanInfo cameraScan) {
		sWriteLock.lock();// setterなので同期処理対象

		try {
			CameraScanEntity entity = CameraScanEntity.newInstance();

			entity.cameraScanList.add(cameraScan);

			// Sorts newest first by comparing ids as strings in descending order; for example, b
			// and a plus a new c give c, b, a; a single entry needs no sort.
			if (entity.cameraScanList.size() > 1) {
				Collections.sort(entity.cameraScanList, new Comparator<CameraScanInfo>() {
					@Override
					public int compare(CameraScanInfo previous, CameraScanInfo next) {
						return next.cameraScanId.compareTo(previous.cameraScanId); // 降順
					}
				});
			}

			entity.save();
		} finally {
			sWriteLock.unlock();
		}
	}

	/** カメラスキャンデータを削除 */
	public static void removeCameraScan(String cameraScanId) {
		sWriteLock.lock();// setterなので同期処理対象

		try {
			CameraScanEntity entity = CameraScanEntity.newInstance();

			// Breaking right after remove stops the for-each from advancing over the modified
			// list, which would throw ConcurrentModificationException; only the first matching
			// entry is removed.
			for (CameraScanInfo cameraScan : entity.cameraScanList) {
				if (TextUtils.equals(cameraScan.cameraScanId, cameraScanId)) {
					entity.cameraScanList.remove(cameraScan);
					entity.save();
					// The list is saved before the removed scan's images are evicted, all while
					// the write lock is held.
					removeCameraScanImage(cameraScan);
					break;
				}
			}
		} finally {
			sWriteLock.unlock();
		}
	}

	/**
	 * ローカル画像とimagelistを削除する
	 */
	public static void removeDocumentLocalImage(String unitId, String imageId) {
		// A null or empty id of either kind does nothing.
		if (TextUtils.isEmpty(unitId)) {
			return;
		}

		if (TextUtils.isEmpty(imageId)) {
			return;
		}

		// disk imageの削除
		ImageCacheDisk.getInstance().remove(imageId);
		ImageCache.remove(imageId);

		// imagelistから削除
		ImageEntity imageEntity = ImageEntity.newInstance(unitId);
		// Beyond the given id, every image in the unit's list is evicted and the unit's whole
		// image entity is deleted, not just this one image.
		if (imageEntity.imageList != null) {
			for (ImageInfo info : imageEntity.imageList) {
				String imageID = info.getImageID();
				ImageCacheDisk.getInstance().remove(info.getImageID());
				ImageCache.remove(imageID);
			}
		}
		imageEntity.delete();
	}
}
