/*
 * Defines the string names that report the outcome of each cloud REST operation, and the keys
 * under which result data travel with those reports. Operations come as Success and Failure action
 * pairs whose values share the prefix com.belnonex.pfu.scloud.notify. and end in .msg. Payload
 * keys end in .data, and most of them reuse the text of the matching success action. The class
 * holds no state and no methods, so sender and receiver agree only by referring to the same
 * constant, because the strings are compared exactly, letter case included.
 */
package com.belnonex.pfu.scloud;

/**
 * The SCloudRestNotification class defines the Intent actions and extra data keys used for SCloud REST notifications.
 */
public class SCloudRestNotification {
    /**
     * The value contains no operation name, so this is the only payload key here that is not built
     * from an action string and is not bound to any one operation.
     */
    public static final String EXTRA_DATA_SCLOUD_ERROR = "com.belnonex.pfu.scloud.notify.Error.data";
    /**
     * From here to the upload-status action, each operation has a SUCCESS and a FAILURE constant
     * whose values differ only in the word Success or Failure, for example AddAccountSuccess.msg
     * against AddAccountFailure.msg. The two must stay distinct, or code that tells outcomes apart
     * by action alone could not separate them.
     */
    public static final String ACTION_SCLOUD_ADD_ACCOUNT_SUCCESS = "com.belnonex.pfu.scloud.notify.AddAccountSuccess.msg";
    public static final String ACTION_SCLOUD_ADD_ACCOUNT_FAILURE = "com.belnonex.pfu.scloud.notify.AddAccountFailure.msg";
    public static final String ACTION_SCLOUD_ADD_DEVICE_SUCCESS = "com.belnonex.pfu.scloud.notify.AddDeviceSuccess.msg";
    public static final String ACTION_SCLOUD_ADD_DEVICE_FAILURE = "com.belnonex.pfu.scloud.notify.AddDeviceFailure.msg";
    /**
     * These fields are static final Strings set from literals, so Java treats them as compile-time
     * constants and copies their text into every class that uses them. After a value changes,
     * every dependent class must be recompiled, or it keeps comparing against the old string.
     */
    public static final String ACTION_SCLOUD_ADD_DOCUMENT_SUCCESS = "com.belnonex.pfu.scloud.notify.AddDocumentSuccess.msg";
    public static final String ACTION_SCLOUD_ADD_DOCUMENT_FAILURE = "com.belnonex.pfu.scloud.notify.AddDocumentFailure.msg";
    /**
     * This pair lists FAILURE before SUCCESS, the reverse of its neighbours. Declaration order has
     * no effect on the values, so nothing that reads them depends on it.
     */
    public static final String ACTION_SCLOUD_ADD_MOBILE_DEVICE_FAILURE = "com.belnonex.pfu.scloud.notify.AddMobileDeviceFailure.msg";
    public static final String ACTION_SCLOUD_ADD_MOBILE_DEVICE_SUCCESS = "com.belnonex.pfu.scloud.notify.AddMobileDeviceSuccess.msg";
    public static final String ACTION_SCLOUD_ADD_SCAN_SETTING_SUCCESS = "com.belnonex.pfu.scloud.notify.AddScanSettingSuccess.msg";
    public static final String ACTION_SCLOUD_ADD_SCAN_SETTING_FAILURE = "com.belnonex.pfu.scloud.notify.AddScanSettingFailure.msg";
    /**
     * In these pairs the constant name mirrors the operation part of the value in upper case with
     * underscores, for example CHECK_ACCOUNT for CheckAccount. That mapping is the quickest way to
     * find the pair for a given operation.
     */
    public static final String ACTION_SCLOUD_CHECK_ACCOUNT_SUCCESS = "com.belnonex.pfu.scloud.notify.CheckAccountSuccess.msg";
    public static final String ACTION_SCLOUD_CHECK_ACCOUNT_FAILURE = "com.belnonex.pfu.scloud.notify.CheckAccountFailure.msg";
    public static final String ACTION_SCLOUD_DELETE_ACCOUNT_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteAccountSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_ACCOUNT_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteAccountFailure.msg";
    public static final String ACTION_SCLOUD_DELETE_ACTIVATION_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteActivationSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_ACTIVATION_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteActivationFailure.msg";
    /**
     * Batches are covered by DeleteBatch, GetBatchList, PostBatch and PutBatch. Only GetBatchList
     * and PostBatch have a payload key further down, so the delete and put outcomes are carried by
     * the action alone.
     */
    public static final String ACTION_SCLOUD_DELETE_BATCH_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteBatchSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_BATCH_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteBatchFailure.msg";
    public static final String ACTION_SCLOUD_DELETE_DEVICE_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteDeviceSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_DEVICE_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteDeviceFailure.msg";
    public static final String ACTION_SCLOUD_DELETE_DOCUMENT_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteDocumentSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_DOCUMENT_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteDocumentFailure.msg";
    public static final String ACTION_SCLOUD_DELETE_IMAGE_PROCESSING_SETTING_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_IMAGE_PROCESSING_SETTING_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteImageProcessingSettingFailure.msg";
    public static final String ACTION_SCLOUD_DELETE_MOBILE_DEVICE_SUCCESS = "com.belnonex.pfu.scloud.notify.DeleteMobileDeviceSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_MOBILE_DEVICE_FAILURE = "com.belnonex.pfu.scloud.notify.DeleteMobileDeviceFailure.msg";
    /**
     * Neither this pair nor PostPurchaseLocks further down has an operation-specific payload key.
     */
    public static final String ACTION_SCLOUD_DELETE_PURCHASE_LOCKS_SUCCESS = "com.belnonex.pfu.scloud.notify.DeletePurchaseLocksSuccess.msg";
    public static final String ACTION_SCLOUD_DELETE_PURCHASE_LOCKS_FAILURE = "com.belnonex.pfu.scloud.notify.DeletePurchaseLocksFailure.msg";
    /**
     * Of the two acceptable-use-policy operations, only the Get success has a payload key further
     * down. The Put pair reports through its action alone.
     */
    public static final String ACTION_SCLOUD_GET_ACCEPTABLE_USE_POLICY_SUCCESS = "com.belnonex.pfu.scloud.notify.GetAcceptableUsePolicySuccess.msg";
    public static final String ACTION_SCLOUD_GET_ACCEPTABLE_USE_POLICY_FAILURE = "com.belnonex.pfu.scloud.notify.GetAcceptableUsePolicyFailure.msg";
    /**
     * No plain GetAccountSuccess.data key exists. The account result is split across two keys
     * further down, one with a subscription segment and one with a Setting segment inserted before
     * .data.
     */
    public static final String ACTION_SCLOUD_GET_ACCOUNT_SUCCESS = "com.belnonex.pfu.scloud.notify.GetAccountSuccess.msg";
    public static final String ACTION_SCLOUD_GET_ACCOUNT_FAILURE = "com.belnonex.pfu.scloud.notify.GetAccountFailure.msg";
    public static final String ACTION_SCLOUD_GET_ACTIVATION_SUCCESS = "com.belnonex.pfu.scloud.notify.GetActivationSuccess.msg";
    public static final String ACTION_SCLOUD_GET_ACTIVATION_FAILURE = "com.belnonex.pfu.scloud.notify.GetActivationFailure.msg";
    public static final String ACTION_SCLOUD_GET_AVAILABLE_DEVICE_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetAvailableDeviceListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_AVAILABLE_DEVICE_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetAvailableDeviceListFailure.msg";
    public static final String ACTION_SCLOUD_GET_BATCH_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetBatchListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_BATCH_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetBatchListFailure.msg";
    public static final String ACTION_SCLOUD_GET_CAMERA_SETTINGS_SUCCESS = "com.belnonex.pfu.scloud.notify.GetCameraSettingsSuccess.msg";
    public static final String ACTION_SCLOUD_GET_CAMERA_SETTINGS_FAILURE = "com.belnonex.pfu.scloud.notify.GetCameraSettingsFailure.msg";
    public static final String ACTION_SCLOUD_GET_COUNTRY_INFO_SUCCESS = "com.belnonex.pfu.scloud.notify.GetCountryInfoSuccess.msg";
    public static final String ACTION_SCLOUD_GET_COUNTRY_INFO_FAILURE = "com.belnonex.pfu.scloud.notify.GetCountryInfoFailure.msg";
    public static final String ACTION_SCLOUD_GET_DEVICE_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetDeviceListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_DEVICE_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetDeviceListFailure.msg";
    /**
     * Matching must use the whole string. A comparison on the text up to GetDocumentList would
     * also catch the ByUnitID pair that follows, and the text up to GetDocument would catch both
     * list pairs.
     */
    public static final String ACTION_SCLOUD_GET_DOCUMENT_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetDocumentListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_DOCUMENT_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetDocumentListFailure.msg";
    /**
     * This is a separate pair with its own payload key, so a result fetched by unit ID never
     * arrives under the plain document-list action or key.
     */
    public static final String ACTION_SCLOUD_GET_DOCUMENT_LIST_BY_UNIT_ID_SUCCESS = "com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDSuccess.msg";
    public static final String ACTION_SCLOUD_GET_DOCUMENT_LIST_BY_UNIT_ID_FAILURE = "com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDFailure.msg";
    public static final String ACTION_SCLOUD_GET_DOCUMENT_SUCCESS = "com.belnonex.pfu.scloud.notify.GetDocumentSuccess.msg";
    public static final String ACTION_SCLOUD_GET_DOCUMENT_FAILURE = "com.belnonex.pfu.scloud.notify.GetDocumentFailure.msg";
    public static final String ACTION_SCLOUD_GET_EXTERNAL_SERVICE_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetExternalServiceListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_EXTERNAL_SERVICE_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetExternalServiceListFailure.msg";
    public static final String ACTION_SCLOUD_GET_FIRM_INFO_SUCCESS = "com.belnonex.pfu.scloud.notify.GetFirmInfoSuccess.msg";
    public static final String ACTION_SCLOUD_GET_FIRM_INFO_FAILURE = "com.belnonex.pfu.scloud.notify.GetFirmInfoFailure.msg";
    public static final String ACTION_SCLOUD_GET_HIERARCHY_INFO_SUCCESS = "com.belnonex.pfu.scloud.notify.GetHierarchyInfoSuccess.msg";
    public static final String ACTION_SCLOUD_GET_HIERARCHY_INFO_FAILURE = "com.belnonex.pfu.scloud.notify.GetHierarchyInfoFailure.msg";
    public static final String ACTION_SCLOUD_GET_IMAGE_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetImageListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_IMAGE_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetImageListFailure.msg";
    public static final String ACTION_SCLOUD_GET_IMAGE_PROCESSING_SETTING_SUCCESS = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.msg";
    public static final String ACTION_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FAILURE = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingFailure.msg";
    public static final String ACTION_SCLOUD_GET_LICENSE_DOCUMENT_URL_SUCCESS = "com.belnonex.pfu.scloud.notify.GetLicenseDocumentUrlSuccess.msg";
    public static final String ACTION_SCLOUD_GET_LICENSE_DOCUMENT_URL_FAILURE = "com.belnonex.pfu.scloud.notify.GetLicenseDocumentUrlFailure.msg";
    public static final String ACTION_SCLOUD_GET_MOBILE_DEVICE_SUCCESS = "com.belnonex.pfu.scloud.notify.GetMobileDeviceSuccess.msg";
    public static final String ACTION_SCLOUD_GET_MOBILE_DEVICE_FAILURE = "com.belnonex.pfu.scloud.notify.GetMobileDeviceFailure.msg";
    /**
     * Worked example of how a payload key is derived: the action ends in GetNonceSuccess.msg, and
     * its key further down ends in GetNonceSuccess.data. Only the final suffix changes, and the
     * prefix stays the same.
     */
    public static final String ACTION_SCLOUD_GET_NONCE_SUCCESS = "com.belnonex.pfu.scloud.notify.GetNonceSuccess.msg";
    public static final String ACTION_SCLOUD_GET_NONCE_FAILURE = "com.belnonex.pfu.scloud.notify.GetNonceFailure.msg";
    public static final String ACTION_SCLOUD_GET_PRODUCTS_SUCCESS = "com.belnonex.pfu.scloud.notify.GetProductsSuccess.msg";
    public static final String ACTION_SCLOUD_GET_PRODUCTS_FAILURE = "com.belnonex.pfu.scloud.notify.GetProductsFailure.msg";
    public static final String ACTION_SCLOUD_GET_PROFILES_SUCCESS = "com.belnonex.pfu.scloud.notify.GetProfilesSuccess.msg";
    public static final String ACTION_SCLOUD_GET_PROFILES_FAILURE = "com.belnonex.pfu.scloud.notify.GetProfilesFailure.msg";
    public static final String ACTION_SCLOUD_GET_SCAN_LOG_LIST_SUCCESS = "com.belnonex.pfu.scloud.notify.GetScanLogListSuccess.msg";
    public static final String ACTION_SCLOUD_GET_SCAN_LOG_LIST_FAILURE = "com.belnonex.pfu.scloud.notify.GetScanLogListFailure.msg";
    public static final String ACTION_SCLOUD_GET_SCAN_SETTING_SUCCESS = "com.belnonex.pfu.scloud.notify.GetScanSettingSuccess.msg";
    public static final String ACTION_SCLOUD_GET_SCAN_SETTING_FAILURE = "com.belnonex.pfu.scloud.notify.GetScanSettingFailure.msg";
    public static final String ACTION_SCLOUD_GET_VERSION_CHECK_SUCCESS = "com.belnonex.pfu.scloud.notify.GetVersionCheckSuccess.msg";
    public static final String ACTION_SCLOUD_GET_VERSION_CHECK_FAILURE = "com.belnonex.pfu.scloud.notify.GetVersionCheckFailure.msg";
    /**
     * PostBatch and PostImage share the Post verb but have separate pairs. Only PostBatch has a
     * matching payload key.
     */
    public static final String ACTION_SCLOUD_POST_BATCH_SUCCESS = "com.belnonex.pfu.scloud.notify.PostBatchSuccess.msg";
    public static final String ACTION_SCLOUD_POST_BATCH_FAILURE = "com.belnonex.pfu.scloud.notify.PostBatchFailure.msg";
    public static final String ACTION_SCLOUD_POST_IMAGE_SUCCESS = "com.belnonex.pfu.scloud.notify.PostImageSuccess.msg";
    public static final String ACTION_SCLOUD_POST_IMAGE_FAILURE = "com.belnonex.pfu.scloud.notify.PostImageFailure.msg";
    public static final String ACTION_SCLOUD_POST_PURCHASE_LOCKS_SUCCESS = "com.belnonex.pfu.scloud.notify.PostPurchaseLocksSuccess.msg";
    public static final String ACTION_SCLOUD_POST_PURCHASE_LOCKS_FAILURE = "com.belnonex.pfu.scloud.notify.PostPurchaseLocksFailure.msg";
    public static final String ACTION_SCLOUD_POST_SUBSCRIPTION_USERS_SUCCESS = "com.belnonex.pfu.scloud.notify.PostSubscriptionUsersSuccess.msg";
    public static final String ACTION_SCLOUD_POST_SUBSCRIPTION_USERS_FAILURE = "com.belnonex.pfu.scloud.notify.PostSubscriptionUsersFailure.msg";
    public static final String ACTION_SCLOUD_PUT_ACCEPTABLE_USE_POLICY_SUCCESS = "com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicySuccess.msg";
    public static final String ACTION_SCLOUD_PUT_ACCEPTABLE_USE_POLICY_FAILURE = "com.belnonex.pfu.scloud.notify.PutAcceptableUsePolicyFailure.msg";
    public static final String ACTION_SCLOUD_PUT_BATCH_SUCCESS = "com.belnonex.pfu.scloud.notify.PutBatchSuccess.msg";
    public static final String ACTION_SCLOUD_PUT_BATCH_FAILURE = "com.belnonex.pfu.scloud.notify.PutBatchFailure.msg";
    /**
     * Refreshing and requesting an access token are separate operations with separate pairs and
     * separate payload keys. Code that matches on one action string does not see the other.
     */
    public static final String ACTION_SCLOUD_REFRESHING_ACCESS_TOKEN_SUCCESS = "com.belnonex.pfu.scloud.notify.RefreshingAccessTokenSuccess.msg";
    public static final String ACTION_SCLOUD_REFRESHING_ACCESS_TOKEN_FAILURE = "com.belnonex.pfu.scloud.notify.RefreshingAccessTokenFailure.msg";
    public static final String ACTION_SCLOUD_REGISTER_ACCOUNT_SUCCESS = "com.belnonex.pfu.scloud.notify.RegisterAccountSuccess.msg";
    public static final String ACTION_SCLOUD_REGISTER_ACCOUNT_FAILURE = "com.belnonex.pfu.scloud.notify.RegisterAccountFailure.msg";
    public static final String ACTION_SCLOUD_REQUEST_ACCESS_TOKEN_SUCCESS = "com.belnonex.pfu.scloud.notify.RequestAccessTokenSuccess.msg";
    public static final String ACTION_SCLOUD_REQUEST_ACCESS_TOKEN_FAILURE = "com.belnonex.pfu.scloud.notify.RequestAccessTokenFailure.msg";
    /**
     * The ANT provisional-password pairs differ from the plain provisional-password pairs only by
     * ANT in the value. Request and Update each exist in both forms, four pairs in all.
     */
    public static final String ACTION_SCLOUD_REQUEST_ANT_PROVISIONAL_PASSWORD_SUCCESS = "com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordSuccess.msg";
    public static final String ACTION_SCLOUD_REQUEST_ANT_PROVISIONAL_PASSWORD_FAILURE = "com.belnonex.pfu.scloud.notify.RequestANTProvisionalPasswordFailure.msg";
    public static final String ACTION_SCLOUD_REQUEST_PROVISIONAL_CODE_SUCCESS = "com.belnonex.pfu.scloud.notify.RequestProvisionalCodeSuccess.msg";
    public static final String ACTION_SCLOUD_REQUEST_PROVISIONAL_CODE_FAILURE = "com.belnonex.pfu.scloud.notify.RequestProvisionalCodeFailure.msg";
    public static final String ACTION_SCLOUD_REQUEST_PROVISIONAL_PASSWORD_SUCCESS = "com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordSuccess.msg";
    public static final String ACTION_SCLOUD_REQUEST_PROVISIONAL_PASSWORD_FAILURE = "com.belnonex.pfu.scloud.notify.RequestProvisionalPasswordFailure.msg";
    public static final String ACTION_SCLOUD_SET_ACTIVATION_SUCCESS = "com.belnonex.pfu.scloud.notify.SetActivationSuccess.msg";
    public static final String ACTION_SCLOUD_SET_ACTIVATION_FAILURE = "com.belnonex.pfu.scloud.notify.SetActivationFailure.msg";
    public static final String ACTION_SCLOUD_SET_AUTHENTICATION_CODE_SUCCESS = "com.belnonex.pfu.scloud.notify.SetAuthenticationCodeSuccess.msg";
    public static final String ACTION_SCLOUD_SET_AUTHENTICATION_CODE_FAILURE = "com.belnonex.pfu.scloud.notify.SetAuthenticationCodeFailure.msg";
    public static final String ACTION_SCLOUD_SET_IMAGE_PROCESSING_SETTING_SUCCESS = "com.belnonex.pfu.scloud.notify.SetImageProcessingSettingSuccess.msg";
    public static final String ACTION_SCLOUD_SET_IMAGE_PROCESSING_SETTING_FAILURE = "com.belnonex.pfu.scloud.notify.SetImageProcessingSettingFailure.msg";
    /**
     * This pair has no payload key, so its success action carries no operation-specific data.
     */
    public static final String ACTION_SCLOUD_SET_SERVER_DOMAIN_SUCCESS = "com.belnonex.pfu.scloud.notify.SetServerDomainSuccess.msg";
    public static final String ACTION_SCLOUD_SET_SERVER_DOMAIN_FAILURE = "com.belnonex.pfu.scloud.notify.SetServerDomainFailure.msg";
    /**
     * UpdateAccount is a different operation from the updateAccountSettings pair further down, and
     * the two values do not collide.
     */
    public static final String ACTION_SCLOUD_UPDATE_ACCOUNT_SUCCESS = "com.belnonex.pfu.scloud.notify.UpdateAccountSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_ACCOUNT_FAILURE = "com.belnonex.pfu.scloud.notify.UpdateAccountFailure.msg";
    public static final String ACTION_SCLOUD_UPDATE_ANT_PROVISIONAL_PASSWORD_SUCCESS = "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_ANT_PROVISIONAL_PASSWORD_FAILURE = "com.belnonex.pfu.scloud.notify.UpdateANTProvisionalPasswordFailure.msg";
    public static final String ACTION_SCLOUD_UPDATE_DOCUMENT_SUCCESS = "com.belnonex.pfu.scloud.notify.UpdateDocumentSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_DOCUMENT_FAILURE = "com.belnonex.pfu.scloud.notify.UpdateDocumentFailure.msg";
    public static final String ACTION_SCLOUD_UPDATE_PASSWORD_SUCCESS = "com.belnonex.pfu.scloud.notify.UpdatePasswordSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_PASSWORD_FAILURE = "com.belnonex.pfu.scloud.notify.UpdatePasswordFailure.msg";
    public static final String ACTION_SCLOUD_UPDATE_PROVISIONAL_PASSWORD_SUCCESS = "com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_PROVISIONAL_PASSWORD_FAILURE = "com.belnonex.pfu.scloud.notify.UpdateProvisionalPasswordFailure.msg";
    /**
     * From here on, the operation part of each value starts with a lower-case letter, unlike the
     * capitalised names above. Because matching is case sensitive, retyping the string as
     * UpdateAccountSettings would not match this action.
     */
    public static final String ACTION_SCLOUD_UPDATE_ACCOUNT_SETTINGS_SUCCESS = "com.belnonex.pfu.scloud.notify.updateAccountSettingsSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_ACCOUNT_SETTINGS_FAILURE = "com.belnonex.pfu.scloud.notify.updateAccountSettingsFailure.msg";
    public static final String ACTION_SCLOUD_UPDATE_CAMERA_SETTINGS_SUCCESS = "com.belnonex.pfu.scloud.notify.updateCameraSettingsSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_CAMERA_SETTINGS_FAILURE = "com.belnonex.pfu.scloud.notify.updateCameraSettingsFailure.msg";
    public static final String ACTION_SCLOUD_UPDATE_MAIL_DISTRIBUTION_SUCCESS = "com.belnonex.pfu.scloud.notify.updateMailDistributionSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_MAIL_DISTRIBUTION_FAILURE = "com.belnonex.pfu.scloud.notify.updateMailDistributionFailure.msg";
    /**
     * The wording of the value differs from the constant name. Only the value is compared, so
     * callers should keep using the constant rather than rebuilding the string from the name.
     */
    public static final String ACTION_SCLOUD_UPDATE_USE_SCANSNAPCLOUD_SUCCESS = "com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudSuccess.msg";
    public static final String ACTION_SCLOUD_UPDATE_USE_SCANSNAPCLOUD_FAILURE = "com.belnonex.pfu.scloud.notify.updateUseScnSnapCloudFailure.msg";
    /**
     * This is the only action here with no Success or Failure counterpart. Its payload key, just
     * below, shares the same imageUploadStatus text with .data in place of .msg.
     */
    public static final String ACTION_SCLOUD_IMAGE_UPLOAD_STATUS = "com.belnonex.pfu.scloud.notify.imageUploadStatus.msg";

    /**
     * Payload keys begin here. Each key differs from its action only in the .data suffix, so the
     * two never clash even though all the text before the suffix is shared.
     */
    public static final String EXTRA_DATA_SCLOUD_IMAGE_UPLOAD_STATUS = "com.belnonex.pfu.scloud.notify.imageUploadStatus.data";
    public static final String EXTRA_DATA_SCLOUD_GET_NONCE = "com.belnonex.pfu.scloud.notify.GetNonceSuccess.data";
    /**
     * This key belongs with ACTION_SCLOUD_POST_BATCH_SUCCESS. The failure action of the same
     * operation has no key of its own.
     */
    public static final String EXTRA_DATA_SCLOUD_POST_BATCH = "com.belnonex.pfu.scloud.notify.PostBatchSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_REFRESHING_ACCESS_TOKEN = "com.belnonex.pfu.scloud.notify.RefreshingAccessTokenSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_REQUEST_ACCESS_TOKEN = "com.belnonex.pfu.scloud.notify.RequestAccessTokenSuccess.data";
    /**
     * GetBatchList is the only batch read operation. Its key shares the GetBatchListSuccess text
     * with the action.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_BATCH_LIST = "com.belnonex.pfu.scloud.notify.GetBatchListSuccess.data";
    /**
     * AddDocument is the only Add operation with a payload key. AddAccount, AddDevice,
     * AddMobileDevice and AddScanSetting report through the action alone.
     */
    public static final String EXTRA_DATA_SCLOUD_ADD_DOCUMENT = "com.belnonex.pfu.scloud.notify.AddDocumentSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_VERSION_CHECK = "com.belnonex.pfu.scloud.notify.GetVersionCheckSuccess.data";
    /**
     * This key is for the plain document list. The ByUnitID list uses its own key further down,
     * even though both values start with the same GetDocumentList text.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_DOCUMENT_LIST = "com.belnonex.pfu.scloud.notify.GetDocumentListSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_ACTIVATION = "com.belnonex.pfu.scloud.notify.GetActivationSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_DEVICE_LIST = "com.belnonex.pfu.scloud.notify.GetDeviceListSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_FIRM_INFO = "com.belnonex.pfu.scloud.notify.GetFirmInfoSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_AVALILABLE_DEVICE_LIST = "com.belnonex.pfu.scloud.notify.GetAvailableDeviceListSuccess.data";
    /**
     * Only the Get side of scan settings has a payload key. The AddScanSetting pair carries none.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_SCAN_LOG_LIST = "com.belnonex.pfu.scloud.notify.GetScanLogListSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_SCAN_SETTING = "com.belnonex.pfu.scloud.notify.GetScanSettingSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_DOCUMENT = "com.belnonex.pfu.scloud.notify.GetDocumentSucess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_EXTERNAL_SERVICE_LIST = "com.belnonex.pfu.scloud.notify.GetExternalServiceListSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_HIERARCHY_INFO = "com.belnonex.pfu.scloud.notify.GetHierarchyInfoSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_PRODUCTS = "com.belnonex.pfu.scloud.notify.GetProductsSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_MOBILE_DEVICE = "com.belnonex.pfu.scloud.notify.GetMobileDeviceSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_LICENSE_DOCUMENT_URL = "com.belnonex.pfu.scloud.notify.GetLicenseDocumentUrlSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_ACCEPTABLE_USE_POLICY = "com.belnonex.pfu.scloud.notify.GetAcceptableUsePolicySuccess.data";
    /**
     * The value inserts a lower-case subscription segment between GetAccountSuccess and .data. The
     * next key uses a capitalised Setting segment, so the two must be looked up by constant, not
     * by retyped text.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_ACCOUNT_SUBSCRIPTION = "com.belnonex.pfu.scloud.notify.GetAccountSuccess.subscription.data";
    /**
     * Together with the key above, this makes up the account result. Neither key has the plain
     * GetAccountSuccess.data form.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_ACCOUNT_SETTING = "com.belnonex.pfu.scloud.notify.GetAccountSuccess.Setting.data";
    public static final String EXTRA_DATA_SCLOUD_GET_COUNTRY_INFO = "com.belnonex.pfu.scloud.notify.GetCountryInfoSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_PROFILES = "com.belnonex.pfu.scloud.notify.GetProfilesSuccess.data";
    /**
     * Camera settings are read with this key. The updateCameraSettings pair above has no payload
     * key.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_CAMERA_SETTINGS = "com.belnonex.pfu.scloud.notify.GetCameraSettingsSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_LIST = "com.belnonex.pfu.scloud.notify.GetImageListSuccess.data";
    /**
     * This is the general key for the image-processing setting result. The per-field keys that
     * follow all share its GetImageProcessingSettingSuccess prefix and add one or more
     * dot-separated segments before .data.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.data";
    public static final String EXTRA_DATA_SCLOUD_GET_DOCUMENT_LIST_BY_UNIT_ID = "com.belnonex.pfu.scloud.notify.GetDocumentListByUnitIDSuccess.data";
    /**
     * Worked example of a per-field key: UseDefault inserts one segment, giving
     * GetImageProcessingSettingSuccess.UseDefault.data. The RemoveStreak and ClassificationType
     * keys below follow the same one-segment form.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_USE_DEFAULT = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.UseDefault.data";
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_REMOVE_STREAK = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.RemoveStreak.data";
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_CLASSIFICATION_TYPE = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.ClassificationType.data";
    /**
     * The file-name keys nest under a FileName segment. Fixed and Rules sit directly below it,
     * while Type, Format and Option sit one level deeper under Date, for example
     * FileName.Date.Format.data.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_FIXED = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Fixed.data";
    /**
     * The three Date keys differ only in their last segment before .data, so each has to be read
     * under its own constant.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_DATE_TYPE = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Date.Type.data";
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_DATE_FORMAT = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Date.Format.data";
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_DATE_OPTION = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Date.Option.data";
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_RULES = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.FileName.Rules.data";
    /**
     * Feed and the IsReleaseHold key below return to the single-segment form used by UseDefault.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FEED = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.Feed.data";
    /**
     * This is the last key. The class ends with no methods, so these constants make up all of its
     * content.
     */
    public static final String EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_IS_RELEASE_HOLD = "com.belnonex.pfu.scloud.notify.GetImageProcessingSettingSuccess.IsReleaseHold.data";
    }
