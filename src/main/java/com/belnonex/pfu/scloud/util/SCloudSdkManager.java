/*
 * SCloudRest is built lazily as a single static instance from the server preference, the locale
 * and the saved access token. On that first build, a process-wide receiver is added that saves
 * each new or refreshed token. Each asynchronous public method builds an anonymous CallReceiver
 * that registers itself and turns the success intent's extras into typed callback arguments; the
 * method then starts the SCloudRest call and hands the returned SCloudError to started. getImage
 * and downloadImage instead block, and store the fetched stream through ImageCacheDisk.
 * addMobileDevice and setNotificationLevelInfo share one private helper, which picks the push
 * certificate by region.
 */
package com.belnonex.pfu.scloud.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnonex.pfu.scloud.AccessTokenInfo;
import com.belnonex.pfu.scloud.AccountInfo;
import com.belnonex.pfu.scloud.ActivationInfo;
import com.belnonex.pfu.scloud.CountryInfo;
import com.belnonex.pfu.scloud.DocumentInfo;
import com.belnonex.pfu.scloud.EditedInfo;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.FirmInfo;
import com.belnonex.pfu.scloud.HierarchyInfo;
import com.belnonex.pfu.scloud.ImageInfo;
import com.belnonex.pfu.scloud.ImageUploadInfo;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.NotificationLevelInfo;
import com.belnonex.pfu.scloud.PostBatchInfo;
import com.belnonex.pfu.scloud.ProcessingSettingInfo;
import com.belnonex.pfu.scloud.ProductFlavor;
import com.belnonex.pfu.scloud.ProfilesInfo;
import com.belnonex.pfu.scloud.SCloudError;
import com.belnonex.pfu.scloud.SCloudException;
import com.belnonex.pfu.scloud.SCloudRest;
import com.belnonex.pfu.scloud.SCloudRestNotification;
import com.belnonex.pfu.scloud.ScanSettingInfo;
import com.belnonex.pfu.scloud.ScannerDeviceInfo;
import com.belnonex.pfu.scloud.SubscriptionInfo;
import com.belnonex.pfu.scloud.UsePolicyInfo;
import com.belnonex.pfu.scloud.activity.ScanSnapDefine;
import com.belnonex.pfu.scloud.entity.EntityManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's one way into SCloudRest. Every call registers a receiver for its own Success and
 * Failure actions, starts the SCloudRest method and answers the callbacks on the main thread when
 * the task broadcasts; the receiver is unregistered with the answer. A non-zero SCloudError
 * returned at once goes to onFailure directly. The message list handed to onFailure is
 * SDKErrorManager's [title, message] for the call's MethodEnum.
 */
public class SCloudSdkManager {
    private static final String TAG = "SCloudSdkManager";

    /**
     * SDKErrorManager switches on these names and, for 404 and 412, on the ordinals, so the order
     * is fixed. 404 of 4, 5, 7, 8, 41 and 42 means the document is gone. For 412: 5 is the edit of
     * updateDocument, 17 and 20 hit a limit, 22 and 23 find the document not ready, 29 and 55 add
     * a user over the limit, 34 names a scanner that is not registered and 35 a wrong password.
     * id is the ordinal plus one and is what the error messages show.
     */
    public static enum MethodEnum {
        /**
         * Each id equals its ordinal plus one, starting at 1.
         */
        setServerDomain(1),
        getDocumentList(2),
        getExtServicesList(3),
        refreshAccessToken(4),
        getDocument(5),
        updateDocument(6),
        getImageProcSetting(7),
        deleteDocument(8),
        getImageList(9),
        setImageProcSetting(10),
        getHierarchyInfo(11),
        getNonce(12),
        getScanSetting(13),
        addScanSetting(14),
        getDeviceList(15),
        deleteDevice(16),
        getFirmInfo(17),
        requestAccessToken(18),
        getAccount(19),
        getCountryInfo(20),
        addMobileDevice(21),
        setNotificationLevelInfo(22),
        postImage(23),
        putBatch(24),
        getFirmInfoiX100(25),
        getActivation(26),
        getProfiles(27),
        putAcceptableUsePolicy(28),
        getAcceptableUsePolicy(29),
        registerAccount(30),
        addAccount(31),
        updateMailDistribution(32),
        updateUseScanSnapCloud(33),
        updateAccountSettings(34),
        setActivation(35),
        checkAccount(36),
        updatePassword(37),
        deleteAccount(38),
        requestProvisionalCode(39),
        updateAccount(40),
        requestProvisionalPassword(41),
        downloadImage(42),
        getDocumentListByUnitID(43),
        updateProvisionalPassword(44),
        requestANTProvisionalPassword(45),
        updateANTProvisionalPassword(46),
        getNotificationLevelInfo(47),
        deleteMobileDevice(48),
        postBatch(49),
        getImage(50),
        getAvailableDeviceList(51),
        getScanLogList(52),
        getProducts(53),
        postSubscriptionUsers(54),
        deleteActivation(55),
        /**
         * A new constant goes after this one with id 57. Anything inserted earlier would shift the
         * ordinals that SDKErrorManager relies on.
         */
        addDevice(56);

        public final int id;

        MethodEnum(int id) {
            this.id = id;
        }
    }

    /**
     * The one SCloudRest. Its state is static, so it is made once, on first use.
     */
    private static SCloudRest sRest;

    /**
     * Synchronized so that two threads using it for the first time build one instance and register
     * one token receiver, not two.
     */
    private static synchronized SCloudRest getSCloudRest() {
        // Only the first call builds the instance. A later change to the "scloud_server_url"
        // preference does not rebuild it; setServerDomain passes the current value to the existing
        // instance.
        if (sRest == null) {
            Context context = MyApplication.getAppContext();
            // An unset preference uses ScanSnapDefine.CLOUD_SERVER.
            String server = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("scloud_server_url", ScanSnapDefine.CLOUD_SERVER);
            String locale = getLocale();
            // The token last saved through EntityManager is handed to the new instance.
            AccessTokenInfo token = EntityManager.loadAccessToken();
            try {
                sRest = new SCloudRest(server, ProductFlavor.CLIENT_ID, ProductFlavor.CLIENT_SECRET, locale, token, context);
            } catch (SCloudException e) {
                // A server URL that SCloudRest refuses falls back to the default server.
                MyLog.e(TAG, "SCloudRest: " + e.getErrDesription());
                // Retries with the default server and the same locale, token and client
                // credentials.
                try {
                    sRest = new SCloudRest(ScanSnapDefine.CLOUD_SERVER, ProductFlavor.CLIENT_ID, ProductFlavor.CLIENT_SECRET,
                            locale, token, context);
                } catch (SCloudException e2) {
                    // If the default server is also refused, sRest stays null. The exception
                    // reaches the caller, and the next call tries the whole build again.
                    throw new IllegalStateException(e2.getErrDesription());
                }
            }
            // A token that a request, or a refresh inside any call, brings is saved at once.
            IntentFilter filter = new IntentFilter();
            // Both actions are listened for because a token can arrive from a login or from a
            // refresh made inside any call.
            filter.addAction(SCloudRestNotification.ACTION_SCLOUD_REQUEST_ACCESS_TOKEN_SUCCESS);
            filter.addAction(SCloudRestNotification.ACTION_SCLOUD_REFRESHING_ACCESS_TOKEN_SUCCESS);
            // Registered once, on the application context, and never unregistered, so it keeps
            // saving tokens for the life of the process and independently of each call's own
            // receiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each action carries its token under its own extra key. Example: a refresh
                    // broadcast is read from EXTRA_DATA_SCLOUD_REFRESHING_ACCESS_TOKEN.
                    String key = SCloudRestNotification.ACTION_SCLOUD_REQUEST_ACCESS_TOKEN_SUCCESS.equals(intent.getAction())
                            ? SCloudRestNotification.EXTRA_DATA_SCLOUD_REQUEST_ACCESS_TOKEN
                            : SCloudRestNotification.EXTRA_DATA_SCLOUD_REFRESHING_ACCESS_TOKEN;
                    AccessTokenInfo info = (AccessTokenInfo) intent.getSerializableExtra(key);
                    // A broadcast without a token leaves the saved one unchanged.
                    if (info != null) {
                        EntityManager.saveAccessToken(info);
                    }
                }
            }, filter);
        }
        return sRest;
    }

    /**
     * The saved account locale, else the device's.
     */
    private static String getLocale() {
        // Used both when building SCloudRest and for setServerDomain and the push region. Example:
        // with no saved locale on a device set to Japanese in Japan, Locale.toString gives
        // "ja_JP".
        String locale = EntityManager.loadLocale();
        if (TextUtils.isEmpty(locale)) {
            locale = Locale.getDefault().toString();
        }
        // Locale.toString is empty for the root locale, so that case falls back to
        // SCloudRest.LOCALE_TYPE_EN_US.
        if (TextUtils.isEmpty(locale)) {
            locale = SCloudRest.LOCALE_TYPE_EN_US;
        }
        return locale;
    }

    /**
     * What every callback class has: the failure with SDKErrorManager's texts.
     */
    static abstract class Callbacks {
        /**
         * errorMessage comes from SDKErrorManager for the call's MethodEnum and error code.
         * getNotificationLevelInfo wraps this to turn a 404 into a success.
         */
        protected abstract void onFailure(SCloudError error, ArrayList<String> errorMessage);
    }

    /**
     * Receives one call's answer. It registers itself when made, before the call starts, so a task
     * that ends at once cannot be missed.
     */
    private static abstract class CallReceiver extends BroadcastReceiver {
        /**
         * Picks the error texts in failed and labels the log line in started.
         */
        private final MethodEnum mMethod;
        private final Callbacks mCallbacks;
        private final String mSuccessAction;
        private final String mFailureAction;

        /**
         * otherActions are added to the same filter and sent to onOther. postImage uses this for
         * upload progress.
         */
        CallReceiver(MethodEnum method, Callbacks callbacks, String successAction, String failureAction, String... otherActions) {
            mMethod = method;
            mCallbacks = callbacks;
            mSuccessAction = successAction;
            mFailureAction = failureAction;
            IntentFilter filter = new IntentFilter();
            filter.addAction(successAction);
            filter.addAction(failureAction);
            for (String action : otherActions) {
                filter.addAction(action);
            }
            // Builds SCloudRest before the call's own receiver is registered, so the token
            // receiver is already in place when any token broadcast can arrive.
            getSCloudRest();
            // Registered on the application context, so the call's answer still arrives after the
            // activity that made it has gone.
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(this, filter);
        }

        /**
         * Called after the receiver has already unregistered. A callback can therefore start a new
         * call that registers a fresh receiver.
         */
        abstract void onSuccess(Intent intent);

        /**
         * By default other actions are ignored, and the receiver stays registered.
         */
        void onOther(Intent intent) {
        }

        /**
         * An error returned at once ends the call here.
         */
        void started(SCloudError error) {
            // An error code of 0 means the task started and the answer will come by broadcast. Any
            // other code ends the call at once: onFailure runs synchronously, inside the public
            // method and before it returns.
            if (error.getErrCode() != 0) {
                MyLog.e(TAG, mMethod + ": " + error.getErrCode() + " " + error.getErrMessage());
                // Unregistered before the callback, so no late broadcast can answer the same call
                // a second time.
                unregister();
                failed(error);
            }
        }

        private void failed(SCloudError error) {
            // Both ways of failing end here: the immediate error from started and the broadcast
            // failure from onReceive.
            mCallbacks.onFailure(error, SDKErrorManager.getSCloudError(mMethod, error.getErrCode()));
        }

        private void unregister() {
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success and failure each remove the receiver first, so each call gets exactly one
            // final answer.
            if (mSuccessAction.equals(action)) {
                unregister();
                onSuccess(intent);
            } else if (mFailureAction.equals(action)) {
                unregister();
                // The error comes from EXTRA_DATA_SCLOUD_ERROR of the failure broadcast.
                failed((SCloudError) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_ERROR));
            } else {
                // Any other action leaves the receiver registered, so this branch can run many
                // times before the final answer.
                onOther(intent);
            }
        }
    }

    public static abstract class SetServerDomainCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void setServerDomain(final SetServerDomainCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.setServerDomain, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_SET_SERVER_DOMAIN_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_SET_SERVER_DOMAIN_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Reads the preference at call time with the same key and default that getSCloudRest uses.
        // A changed URL therefore reaches the existing instance here, together with the current
        // locale.
        String server = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
                .getString("scloud_server_url", ScanSnapDefine.CLOUD_SERVER);
        // As in every asynchronous method: the receiver is built and registered first, then the
        // call starts, and its immediate error is checked.
        receiver.started(getSCloudRest().setServerDomain(server, getLocale()));
    }

    public static abstract class RequestAccessTokenCallbacks extends Callbacks {
        protected abstract void onSuccess(AccessTokenInfo info);
    }

    /**
     * withMobileId sends this device's id, hashed, as mobile_uuid, so the server counts the device.
     */
    public static void requestAccessToken(final RequestAccessTokenCallbacks callbacks, String account, String password,
                                          String mfaCode, boolean withMobileId) {
        CallReceiver receiver = new CallReceiver(MethodEnum.requestAccessToken, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_ACCESS_TOKEN_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_ACCESS_TOKEN_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The same token is also saved by the receiver set up in getSCloudRest, which
                // listens for this action too.
                callbacks.onSuccess((AccessTokenInfo) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_REQUEST_ACCESS_TOKEN));
            }
        };
        // When withMobileId is false, null is sent and no device id is read.
        String mobileUUID = withMobileId ? CommonUtils.getUuidHash(EntityManager.loadMobileDeviceId()) : null;
        receiver.started(getSCloudRest().requestAccessToken(account, password, mfaCode, mobileUUID));
    }

    public static abstract class RefreshAccessTokenCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    /**
     * onSuccess carries no token. The refreshed one is saved by the receiver from getSCloudRest,
     * which listens for the same success action.
     */
    public static void refreshAccessToken(final RefreshAccessTokenCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.refreshAccessToken, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_REFRESHING_ACCESS_TOKEN_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_REFRESHING_ACCESS_TOKEN_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        receiver.started(getSCloudRest().refreshAccessToken());
    }

    public static abstract class GetAccountCallbacks extends Callbacks {
        protected abstract void onSuccess(AccountInfo accountInfo, SubscriptionInfo subscriptionInfo);
    }

    public static void getAccount(final GetAccountCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getAccount, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_ACCOUNT_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_ACCOUNT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The account settings and the subscription come from two separate extras of one
                // broadcast.
                callbacks.onSuccess((AccountInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_ACCOUNT_SETTING),
                        (SubscriptionInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_ACCOUNT_SUBSCRIPTION));
            }
        };
        receiver.started(getSCloudRest().getAccount());
    }

    public static abstract class RegisterAccountCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void registerAccount(final RegisterAccountCallbacks callbacks, String account, String password) {
        CallReceiver receiver = new CallReceiver(MethodEnum.registerAccount, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_REGISTER_ACCOUNT_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_REGISTER_ACCOUNT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Sends the device's time zone id, for example "Asia/Tokyo", along with the account and
        // password.
        receiver.started(getSCloudRest().registerAccount(account, password, TimeZone.getDefault().getID()));
    }

    public static abstract class AddAccountCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void addAccount(final AddAccountCallbacks callbacks, String account, String code) {
        CallReceiver receiver = new CallReceiver(MethodEnum.addAccount, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_ADD_ACCOUNT_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_ADD_ACCOUNT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The code is passed through to SCloudRest as given.
        receiver.started(getSCloudRest().addAccount(account, code));
    }

    public static abstract class RequestANTProvisionalPasswordCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void requestANTProvisionalPassword(final RequestANTProvisionalPasswordCallbacks callbacks, String account) {
        CallReceiver receiver = new CallReceiver(MethodEnum.requestANTProvisionalPassword, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_ANT_PROVISIONAL_PASSWORD_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_ANT_PROVISIONAL_PASSWORD_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        receiver.started(getSCloudRest().requestANTProvisionalPassword(account));
    }

    public static abstract class UpdateANTProvisionalPasswordCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updateANTProvisionalPassword(final UpdateANTProvisionalPasswordCallbacks callbacks, String account,
                                                    String provisionalPassword, String newPassword) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateANTProvisionalPassword, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_ANT_PROVISIONAL_PASSWORD_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_ANT_PROVISIONAL_PASSWORD_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Account, provisional password and new password are passed in that order.
        receiver.started(getSCloudRest().updateANTProvisionalPassword(account, provisionalPassword, newPassword));
    }

    public static abstract class GetCountryInfoCallbacks extends Callbacks {
        protected abstract void onSuccess(CountryInfo countryInfo);
    }

    public static void getCountryInfo(final GetCountryInfoCallbacks callbacks, String locale) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getCountryInfo, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_COUNTRY_INFO_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_COUNTRY_INFO_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((CountryInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_COUNTRY_INFO));
            }
        };
        // Uses the locale given by the caller, not getLocale.
        receiver.started(getSCloudRest().getCountryInfo(locale));
    }

    public static abstract class UpdateMailDistributionCallback extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updateMailDistribution(final UpdateMailDistributionCallback callbacks, boolean isMailDistribution) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateMailDistribution, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_MAIL_DISTRIBUTION_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_MAIL_DISTRIBUTION_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The flag is passed through unchanged.
        receiver.started(getSCloudRest().updateMailDistribution(isMailDistribution));
    }

    public static abstract class UpdateUseScanSnapCloudCallback extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updateUseScanSnapCloud(final UpdateUseScanSnapCloudCallback callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateUseScanSnapCloud, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_USE_SCANSNAPCLOUD_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_USE_SCANSNAPCLOUD_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        receiver.started(getSCloudRest().updateUseScanSnapCloud());
    }

    public static abstract class PutAcceptableUsePolicyCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void putAcceptableUsePolicy(final PutAcceptableUsePolicyCallbacks callbacks, int type) {
        CallReceiver receiver = new CallReceiver(MethodEnum.putAcceptableUsePolicy, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_PUT_ACCEPTABLE_USE_POLICY_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_PUT_ACCEPTABLE_USE_POLICY_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // type is passed through unchanged to SCloudRest.
        receiver.started(getSCloudRest().putAcceptableUsePolicy(type));
    }

    public static abstract class GetAcceptableUsePolicyCallbacks extends Callbacks {
        protected abstract void onSuccess(UsePolicyInfo info);
    }

    public static void getAcceptableUsePolicy(final GetAcceptableUsePolicyCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getAcceptableUsePolicy, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_ACCEPTABLE_USE_POLICY_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_ACCEPTABLE_USE_POLICY_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((UsePolicyInfo) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_ACCEPTABLE_USE_POLICY));
            }
        };
        receiver.started(getSCloudRest().getAcceptableUsePolicy());
    }

    public static abstract class GetActivationCallbacks extends Callbacks {
        protected abstract void onSuccess(ActivationInfo info);
    }

    public static void getActivation(final GetActivationCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getActivation, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_ACTIVATION_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_ACTIVATION_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The ActivationInfo comes from EXTRA_DATA_SCLOUD_GET_ACTIVATION and is handed on
                // unchanged.
                callbacks.onSuccess((ActivationInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_ACTIVATION));
            }
        };
        receiver.started(getSCloudRest().getActivation());
    }

    public static abstract class GetProfilesCallbacks extends Callbacks {
        protected abstract void onSuccess(ArrayList<ProfilesInfo> profileList);
    }

    /**
     * All profiles without their configuration: the callers need only the profile ids.
     */
    public static void getProfiles(final GetProfilesCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getProfiles, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_PROFILES_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_PROFILES_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                // The cast is unchecked: the extra is a Serializable that is expected to be an
                // ArrayList of ProfilesInfo.
                callbacks.onSuccess((ArrayList<ProfilesInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_PROFILES));
            }
        };
        receiver.started(getSCloudRest().getProfiles(true, false));
    }

    public static abstract class GetDocumentCallbacks extends Callbacks {
        protected abstract void onSuccess(DocumentInfo document);
    }

    public static void getDocument(final GetDocumentCallbacks callbacks, String documentId) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getDocument, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_DOCUMENT_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_DOCUMENT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((DocumentInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_DOCUMENT));
            }
        };
        receiver.started(getSCloudRest().getDocument(documentId));
    }

    public static abstract class GetDocumentListByUnitIDCallbacks extends Callbacks {
        protected abstract void onSuccess(ArrayList<DocumentInfo> documentList);
    }

    /**
     * Takes the same paging arguments as getDocumentList: count, documentType, status, a start id
     * and a direction. Only the first argument (a unit id) and the broadcast actions differ.
     */
    public static void getDocumentListByUnitID(final GetDocumentListByUnitIDCallbacks callbacks, String pdfUnitId, int count,
                                               int documentType, int status, String startId, int direction) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getDocumentListByUnitID, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_DOCUMENT_LIST_BY_UNIT_ID_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_DOCUMENT_LIST_BY_UNIT_ID_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((ArrayList<DocumentInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_DOCUMENT_LIST_BY_UNIT_ID));
            }
        };
        receiver.started(getSCloudRest().getDocumentListByUnitID(pdfUnitId, count, documentType, status, startId, direction));
    }

    public static abstract class GetDocumentListCallbacks extends Callbacks {
        protected abstract void onSuccess(ArrayList<DocumentInfo> documentList);
    }

    /**
     * documentId and the paging arguments go to SCloudRest unchanged. The list arrives in
     * EXTRA_DATA_SCLOUD_GET_DOCUMENT_LIST.
     */
    public static void getDocumentList(final GetDocumentListCallbacks callbacks, String documentId, int count,
                                       int documentType, int status, String startId, int direction) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getDocumentList, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_DOCUMENT_LIST_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_DOCUMENT_LIST_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((ArrayList<DocumentInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_DOCUMENT_LIST));
            }
        };
        receiver.started(getSCloudRest().getDocumentList(documentId, count, documentType, status, startId, direction));
    }

    public static abstract class DeleteDocumentCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void deleteDocument(final DeleteDocumentCallbacks callbacks, String documentId, boolean isPdfUnitId) {
        CallReceiver receiver = new CallReceiver(MethodEnum.deleteDocument, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_DELETE_DOCUMENT_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_DELETE_DOCUMENT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // isPdfUnitId tells SCloudRest whether documentId is a unit id.
        receiver.started(getSCloudRest().deleteDocument(documentId, isPdfUnitId));
    }

    public static abstract class UpdateDocumentCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updateDocument(final UpdateDocumentCallbacks callbacks, String documentId, int documentType, String title,
                                      String batchDate, String fileName, boolean isPdfUnitId, boolean isEdit,
                                      String updateDate, ArrayList<EditedInfo> editInfo) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateDocument, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_DOCUMENT_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_DOCUMENT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Every argument goes through unchanged, in the same order as in this method's signature.
        receiver.started(getSCloudRest().updateDocument(documentId, documentType, title, batchDate, fileName, isPdfUnitId, isEdit,
                updateDate, editInfo));
    }

    public static abstract class GetImageListCallbacks extends Callbacks {
        protected abstract void onSuccess(ArrayList<ImageInfo> imageList);
    }

    public static void getImageList(final GetImageListCallbacks callbacks, String id, boolean isPdfUnitId) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getImageList, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_IMAGE_LIST_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_IMAGE_LIST_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((ArrayList<ImageInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_LIST));
            }
        };
        // id is read as a unit id when isPdfUnitId is true, as in deleteDocument.
        receiver.started(getSCloudRest().getImageList(id, isPdfUnitId));
    }

    /**
     * Blocks: call it off the main thread. The image is written to ImageCacheDisk under its id
     * (type 2 is TIFF) and read back; null when it could not be had.
     */
    public static Bitmap getImage(String imageId, int fileType) {
        // Starts as null so that finally can close it even when getImage throws before returning a
        // stream.
        InputStream is = null;
        try {
            is = getSCloudRest().getImage(imageId);
            // The two-argument-plus-type put both stores the file and returns the decoded bitmap.
            return ImageCacheDisk.getInstance().put(imageId, fileType, is);
        } catch (SCloudException e) {
            MyLog.e(TAG, "getImage: " + e.getErrCode() + " " + e.getErrDesription());
        } catch (SocketTimeoutException e) {
            MyLog.e(TAG, "getImage: timeout");
        } finally {
            close(is);
        }
        // Reached only after one of the two caught exceptions.
        return null;
    }

    /**
     * Blocks like getImage, and only stores the file. Null on success, else the error's
     * [title, message].
     */
    public static ArrayList<String> downloadImage(String imageId) {
        InputStream is = null;
        try {
            is = getSCloudRest().getImage(imageId);
            // This overload only stores the stream and returns nothing to decode.
            ImageCacheDisk.getInstance().put(imageId, is);
            return null;
        } catch (SCloudException e) {
            MyLog.e(TAG, "downloadImage: " + e.getErrCode() + " " + e.getErrDesription());
            // The SCloudException's code selects the [title, message] for
            // MethodEnum.downloadImage.
            return SDKErrorManager.getSCloudError(MethodEnum.downloadImage, e.getErrCode());
        } catch (SocketTimeoutException e) {
            MyLog.e(TAG, "downloadImage: timeout");
            // A timeout carries no SCloud code, so SCLOUD_ERROR_TIMEOUT is used for the lookup.
            return SDKErrorManager.getSCloudError(MethodEnum.downloadImage, SCloudError.SCLOUD_ERROR_TIMEOUT);
        } finally {
            close(is);
        }
    }

    /**
     * A failure to close is only logged, so it never replaces the result or the error already
     * chosen.
     */
    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                MyLog.e(TAG, "close: " + e.getMessage());
            }
        }
    }

    public static abstract class GetExtServicesListCallbacks extends Callbacks {
        protected abstract void onSuccess(ArrayList<ExternalServicesInfo> servicesList);
    }

    public static void getExtServicesList(final GetExtServicesListCallbacks callbacks, int type) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getExtServicesList, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_EXTERNAL_SERVICE_LIST_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_EXTERNAL_SERVICE_LIST_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((ArrayList<ExternalServicesInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_EXTERNAL_SERVICE_LIST));
            }
        };
        // The SCloudRest method is named getExternalServicesList; type is passed through
        // unchanged.
        receiver.started(getSCloudRest().getExternalServicesList(type));
    }

    public static abstract class GetImageProcSettingCallbacks extends Callbacks {
        protected abstract void onSuccess(HashMap<String, ProcessingSettingInfo> settingMap, boolean bUseDefault, int nFileNameRules,
                                          int nFileNameDateFormat, boolean bFileNameDateOption, String fileNameFixed,
                                          int nFileNameDateType, int nFeed, boolean bIsReleaseHold, boolean bRemoveStreak,
                                          int nClassificationType);
    }

    /**
     * Without a profile id the result is the account's setting, which is kept for the camera.
     */
    public static void getImageProcSetting(final GetImageProcSettingCallbacks callbacks, final String... profileId) {
        // profileId is a varargs array, so the callers pass either no id or one or more ids.
        CallReceiver receiver = new CallReceiver(MethodEnum.getImageProcSetting, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_IMAGE_PROCESSING_SETTING_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                HashMap<String, ProcessingSettingInfo> map = (HashMap<String, ProcessingSettingInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING);
                // Only the account's own setting is saved, so fetching a profile's setting never
                // overwrites what the camera uses.
                if (profileId.length == 0) {
                    EntityManager.saveProcessingSettingInfo(map);
                }
                // A missing extra reaches the callback as its default: 0, false or null.
                callbacks.onSuccess(map,
                        intent.getBooleanExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_USE_DEFAULT, false),
                        intent.getIntExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_RULES, 0),
                        intent.getIntExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_DATE_FORMAT, 0),
                        intent.getBooleanExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_DATE_OPTION, false),
                        intent.getStringExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_FIXED),
                        intent.getIntExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FILENAME_DATE_TYPE, 0),
                        intent.getIntExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_FEED, 0),
                        intent.getBooleanExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_IS_RELEASE_HOLD, false),
                        intent.getBooleanExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_REMOVE_STREAK, false),
                        intent.getIntExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_IMAGE_PROCESSING_SETTING_CLASSIFICATION_TYPE, 0));
            }
        };
        // The varargs array is passed on as it is. With no ids it is empty, not null.
        receiver.started(getSCloudRest().getImageProcessingSetting(profileId));
    }

    public static abstract class SetImageProcSettingCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void setImageProcSetting(final SetImageProcSettingCallbacks callbacks,
                                           final HashMap<String, ProcessingSettingInfo> settingMap,
                                           boolean bUseDefault, int nFileNameRules, int nFileNameDateFormat,
                                           boolean bFileNameDateOption, String fileNameFixed, int nFileNameDateType, int nFeed,
                                           boolean bIsReleaseHold, boolean bRemoveStreak) {
        CallReceiver receiver = new CallReceiver(MethodEnum.setImageProcSetting, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_SET_IMAGE_PROCESSING_SETTING_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_SET_IMAGE_PROCESSING_SETTING_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // Saved only after the server accepts it. The map is saved by reference, so
                // changes the caller makes to it before the answer arrives are what gets stored.
                EntityManager.saveProcessingSettingInfo(settingMap);
                callbacks.onSuccess();
            }
        };
        receiver.started(getSCloudRest().setImageProcessingSetting(settingMap, bUseDefault, nFileNameRules, nFileNameDateFormat,
                bFileNameDateOption, fileNameFixed, nFileNameDateType, nFeed, bIsReleaseHold, bRemoveStreak));
    }

    public static abstract class GetHierarchyInfoCallbacks extends Callbacks {
        protected abstract void onSuccess(HierarchyInfo hierarchyInfo);
    }

    public static void getHierarchyInfo(final GetHierarchyInfoCallbacks callbacks, String folderId, String folderPath,
                                        String externalService, boolean forBusinessMode) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getHierarchyInfo, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_HIERARCHY_INFO_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_HIERARCHY_INFO_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((HierarchyInfo) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_HIERARCHY_INFO));
            }
        };
        // All four arguments go through unchanged, including forBusinessMode.
        receiver.started(getSCloudRest().getHierarchyInfo(folderId, folderPath, externalService, forBusinessMode));
    }

    public static abstract class GetNonceCallbacks extends Callbacks {
        protected abstract void onSuccess(String nonce);
    }

    public static void getNonce(final GetNonceCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getNonce, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_NONCE_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_NONCE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The nonce is a plain string extra, not a Serializable.
                callbacks.onSuccess(intent.getStringExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_NONCE));
            }
        };
        receiver.started(getSCloudRest().getNonce());
    }

    public static abstract class GetScanSettingCallbacks extends Callbacks {
        protected abstract void onSuccess(ScanSettingInfo scanSettingInfo);
    }

    public static void getScanSetting(final GetScanSettingCallbacks callbacks, int mode) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getScanSetting, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_SCAN_SETTING_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_SCAN_SETTING_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((ScanSettingInfo) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_SCAN_SETTING));
            }
        };
        // mode is passed through unchanged.
        receiver.started(getSCloudRest().getScanSetting(mode));
    }

    public static abstract class AddScanSettingCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void addScanSetting(final AddScanSettingCallbacks callbacks, ScanSettingInfo scanSettingInfo) {
        CallReceiver receiver = new CallReceiver(MethodEnum.addScanSetting, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_ADD_SCAN_SETTING_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_ADD_SCAN_SETTING_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The ScanSettingInfo is sent as given, and the success broadcast carries nothing back.
        receiver.started(getSCloudRest().addScanSetting(scanSettingInfo));
    }

    public static abstract class GetDeviceListCallbacks extends Callbacks {
        protected abstract void onSuccess(ArrayList<ScannerDeviceInfo> deviceList);
    }

    public static void getDeviceList(final GetDeviceListCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.getDeviceList, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_DEVICE_LIST_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_GET_DEVICE_LIST_FAILURE) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((ArrayList<ScannerDeviceInfo>) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_DEVICE_LIST));
            }
        };
        receiver.started(getSCloudRest().getDeviceList());
    }

    public static abstract class DeleteDeviceCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void deleteDevice(final DeleteDeviceCallbacks callbacks, String serialNo) {
        CallReceiver receiver = new CallReceiver(MethodEnum.deleteDevice, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_DELETE_DEVICE_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_DELETE_DEVICE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The device is named by its serial number.
        receiver.started(getSCloudRest().deleteDevice(serialNo));
    }

    public static abstract class GetFirmInfoCallbacks extends Callbacks {
        protected abstract void onSuccess(FirmInfo firmInfo);
    }

    public static void getFirmInfo(final GetFirmInfoCallbacks callbacks, int scannerType, String firmVersion, String language) {
        // The two firmware lookups share one receiver builder.
        CallReceiver receiver = firmInfoReceiver(MethodEnum.getFirmInfo, callbacks);
        receiver.started(getSCloudRest().getFirmInfo(scannerType, firmVersion, language));
    }

    /**
     * The iX100 asks with its firmware category; 2 is its scanner type.
     */
    public static void getFirmInfoiX100(final GetFirmInfoCallbacks callbacks, String firmVersion, String language, String firmCategory) {
        CallReceiver receiver = firmInfoReceiver(MethodEnum.getFirmInfoiX100, callbacks);
        receiver.started(getSCloudRest().getFirmInfoiX100(2, firmVersion, language, firmCategory));
    }

    /**
     * Both firmware calls listen for the same GET_FIRM_INFO actions. Only the MethodEnum differs,
     * and it chooses the error texts.
     */
    private static CallReceiver firmInfoReceiver(MethodEnum method, final GetFirmInfoCallbacks callbacks) {
        return new CallReceiver(method, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_GET_FIRM_INFO_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_FIRM_INFO_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((FirmInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_FIRM_INFO));
            }
        };
    }

    public static abstract class CheckAccountCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void checkAccount(final CheckAccountCallbacks callbacks, String password) {
        CallReceiver receiver = new CallReceiver(MethodEnum.checkAccount, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_CHECK_ACCOUNT_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_CHECK_ACCOUNT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Sends the password to SCloudRest.checkAccount.
        receiver.started(getSCloudRest().checkAccount(password));
    }

    public static abstract class DeleteAccountCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void deleteAccount(final DeleteAccountCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.deleteAccount, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_DELETE_ACCOUNT_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_DELETE_ACCOUNT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Takes no arguments; the call acts on whatever account the current SCloudRest serves.
        receiver.started(getSCloudRest().deleteAccount());
    }

    public static abstract class RequestProvisionalCodeCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void requestProvisionalCode(final RequestProvisionalCodeCallbacks callbacks, String account) {
        CallReceiver receiver = new CallReceiver(MethodEnum.requestProvisionalCode, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_PROVISIONAL_CODE_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_PROVISIONAL_CODE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The account is passed through to requestProvisionalCode.
        receiver.started(getSCloudRest().requestProvisionalCode(account));
    }

    public static abstract class UpdateAccountCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updateAccount(final UpdateAccountCallbacks callbacks, String account, String code) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateAccount, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_ACCOUNT_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_UPDATE_ACCOUNT_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Account and code are passed through in that order.
        receiver.started(getSCloudRest().updateAccount(account, code));
    }

    /**
     * Reuses UpdateAccountCallbacks but has its own MethodEnum and its own actions, so its errors
     * get updateAccountSettings texts.
     */
    public static void updateAccountSettings(final UpdateAccountCallbacks callbacks, boolean useScanSnapCloud) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateAccountSettings, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_ACCOUNT_SETTINGS_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_ACCOUNT_SETTINGS_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        receiver.started(getSCloudRest().updateAccountSettings(useScanSnapCloud));
    }

    public static abstract class RequestProvisionalPasswordCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void requestProvisionalPassword(final RequestProvisionalPasswordCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.requestProvisionalPassword, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_PROVISIONAL_PASSWORD_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_REQUEST_PROVISIONAL_PASSWORD_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // Takes no account, unlike requestProvisionalCode.
        receiver.started(getSCloudRest().requestProvisionalPassword());
    }

    public static abstract class UpdateProvisionalPasswordCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updateProvisionalPassword(final UpdateProvisionalPasswordCallbacks callbacks, String newPassword,
                                                 String provisionalPassword) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updateProvisionalPassword, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_PROVISIONAL_PASSWORD_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_PROVISIONAL_PASSWORD_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The new password comes before the provisional one, in the same order as the parameters.
        receiver.started(getSCloudRest().updateProvisionalPassword(newPassword, provisionalPassword));
    }

    public static abstract class UpdatePasswordCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void updatePassword(final UpdatePasswordCallbacks callbacks, String newPassword, String oldPassword) {
        CallReceiver receiver = new CallReceiver(MethodEnum.updatePassword, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_PASSWORD_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_UPDATE_PASSWORD_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // The new password comes before the old one.
        receiver.started(getSCloudRest().updatePassword(newPassword, oldPassword));
    }

    public static abstract class AddMobileDeviceCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    /**
     * Registers this device for push with its token ("" for none) and the saved notification
     * levels, every level on when none are saved. No saved token means the first registration
     * since the login. The token is saved once the server has it.
     */
    public static void addMobileDevice(final AddMobileDeviceCallbacks callbacks, final String notificationToken) {
        CallReceiver receiver = new CallReceiver(MethodEnum.addMobileDevice, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_ADD_MOBILE_DEVICE_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_ADD_MOBILE_DEVICE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The token is saved only after the server accepts it. After a failure the saved
                // token is unchanged, so with none saved the next attempt is still sent as a
                // first-time registration.
                EntityManager.saveNotificationToken(notificationToken);
                callbacks.onSuccess();
            }
        };
        NotificationLevelInfo levels = EntityManager.loadNotificationLevelInfo();
        // Example: with no saved levels, allOn is true and all four flags are sent as true.
        boolean allOn = (levels == null);
        // No saved token selects CALL_TIMING_FIRST_TIME_LOGIN; any saved token selects
        // CALL_TIMING_NOT_FIRST_TIME_LOGIN.
        int callTiming = (EntityManager.loadNotificationToken() == null)
                ? SCloudRest.CALL_TIMING_FIRST_TIME_LOGIN : SCloudRest.CALL_TIMING_NOT_FIRST_TIME_LOGIN;
        // Each "allOn ||" short-circuits, so levels is never dereferenced when it is null.
        receiver.started(addMobileDevice(notificationToken, allOn || levels.isLevelSuccess(), allOn || levels.isLevelError(),
                allOn || levels.isLevelInfomation(), allOn || levels.isLevelAccept(), callTiming));
    }

    public static abstract class SetNotificationLevelInfoCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    /**
     * Sends the four levels with the saved token, and saves them for the next registration once
     * the server has them.
     */
    public static void setNotificationLevelInfo(final SetNotificationLevelInfoCallbacks callbacks, boolean levelSuccess,
                                                boolean levelError, boolean levelInfomation, boolean levelAccept) {
        // Listens for the ADD_MOBILE_DEVICE actions because the levels are sent through
        // addMobileDevice. The setNotificationLevelInfo MethodEnum still chooses the error texts.
        CallReceiver receiver = new CallReceiver(MethodEnum.setNotificationLevelInfo, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_ADD_MOBILE_DEVICE_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_ADD_MOBILE_DEVICE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The levels are saved only after the server accepts them. addMobileDevice then
                // reads these instead of turning every level on.
                EntityManager.saveNotificationLevelInfo(new NotificationLevelInfo(levelSuccess, levelError, levelInfomation, levelAccept));
                callbacks.onSuccess();
            }
        };
        // Reuses the saved token and always sends CALL_TIMING_NOT_FIRST_TIME_LOGIN.
        receiver.started(addMobileDevice(EntityManager.loadNotificationToken(), levelSuccess, levelError, levelInfomation, levelAccept,
                SCloudRest.CALL_TIMING_NOT_FIRST_TIME_LOGIN));
    }

    private static SCloudError addMobileDevice(String notificationToken, boolean levelSuccess, boolean levelError,
                                               boolean levelInfomation, boolean levelAccept, int callTiming) {
        // The region comes from the same locale that SCloudRest was built with.
        String region = CommonUtils.getRegion(getLocale());
        int certificate;
        // "JP".equals also handles a null region, which falls through to the US certificate.
        // Example: region "EU" gives CERTIFICATE_OVERSEAS_EU; any other value gives
        // CERTIFICATE_OVERSEAS_US.
        if ("JP".equals(region)) {
            certificate = SCloudRest.CERTIFICATE_DOMESTIC;
        } else if ("EU".equals(region)) {
            certificate = SCloudRest.CERTIFICATE_OVERSEAS_EU;
        } else {
            certificate = SCloudRest.CERTIFICATE_OVERSEAS_US;
        }
        // Also sends the Android OS type, the release string from Build.VERSION.RELEASE and the
        // app's version. The leading true is passed to SCloudRest as is.
        return getSCloudRest().addMobileDevice(true, notificationToken, levelSuccess, levelError, levelInfomation, levelAccept,
                SCloudRest.OS_TYPE_ANDROID, Build.VERSION.RELEASE, CommonUtils.getAppVersion(), certificate, callTiming);
    }

    public static abstract class GetNotificationLevelInfoCallbacks extends Callbacks {
        protected abstract void onSuccess(NotificationLevelInfo notificationLevelInfo);
    }

    /**
     * A device the server does not know (404) answers onSuccess(null).
     */
    public static void getNotificationLevelInfo(final GetNotificationLevelInfoCallbacks callbacks) {
        // The wrapper catches 404 from both failure paths, immediate and broadcast, because both
        // go through failed. For 404 the looked-up messages are dropped.
        CallReceiver receiver = new CallReceiver(MethodEnum.getNotificationLevelInfo, new Callbacks() {
            @Override
            protected void onFailure(SCloudError error, ArrayList<String> errorMessage) {
                if (error.getErrCode() == SCloudError.SCLOUD_ERROR_NOT_FOUND) {
                    callbacks.onSuccess(null);
                } else {
                    // Every other error is passed through unchanged, with its messages.
                    callbacks.onFailure(error, errorMessage);
                }
            }
        }, SCloudRestNotification.ACTION_SCLOUD_GET_MOBILE_DEVICE_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_GET_MOBILE_DEVICE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess((NotificationLevelInfo) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_GET_MOBILE_DEVICE));
            }
        };
        // The SCloudRest method is getMobileDevice; its answer arrives on the GET_MOBILE_DEVICE
        // actions.
        receiver.started(getSCloudRest().getMobileDevice());
    }

    public static abstract class DeleteMobileDeviceCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void deleteMobileDevice(final DeleteMobileDeviceCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.deleteMobileDevice, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_DELETE_MOBILE_DEVICE_SUCCESS,
                SCloudRestNotification.ACTION_SCLOUD_DELETE_MOBILE_DEVICE_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        receiver.started(getSCloudRest().deleteMobileDevice());
    }

    public static abstract class PostBatchCallbacks extends Callbacks {
        protected abstract void onSuccess(PostBatchInfo info);
    }

    public static void postBatch(final PostBatchCallbacks callbacks) {
        CallReceiver receiver = new CallReceiver(MethodEnum.postBatch, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_POST_BATCH_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_POST_BATCH_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                // The PostBatchInfo comes from EXTRA_DATA_SCLOUD_POST_BATCH.
                callbacks.onSuccess((PostBatchInfo) intent.getSerializableExtra(SCloudRestNotification.EXTRA_DATA_SCLOUD_POST_BATCH));
            }
        };
        receiver.started(getSCloudRest().postBatch());
    }

    public static abstract class PostImageCallbacks extends Callbacks {
        protected abstract void onSuccess();

        /**
         * Does nothing by default. Override it to follow the upload; it can be called many times
         * before onSuccess.
         */
        protected void onProgressUpdate(ImageUploadInfo info) {
        }
    }

    public static void postImage(final PostImageCallbacks callbacks, String batchId, int requestOrder, int face, int documentType,
                                 String imagePath, boolean pairingBack) {
        // The third action brings upload status and goes to onOther while the receiver stays
        // registered.
        CallReceiver receiver = new CallReceiver(MethodEnum.postImage, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_POST_IMAGE_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_POST_IMAGE_FAILURE,
                SCloudRestNotification.ACTION_SCLOUD_IMAGE_UPLOAD_STATUS) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }

            @Override
            void onOther(Intent intent) {
                callbacks.onProgressUpdate((ImageUploadInfo) intent.getSerializableExtra(
                        SCloudRestNotification.EXTRA_DATA_SCLOUD_IMAGE_UPLOAD_STATUS));
            }
        };
        // All six arguments go through unchanged, including the image file path.
        receiver.started(getSCloudRest().postImage(batchId, requestOrder, face, documentType, imagePath, pairingBack));
    }

    public static abstract class PutBatchCallbacks extends Callbacks {
        protected abstract void onSuccess();
    }

    public static void putBatch(final PutBatchCallbacks callbacks, String batchId, int pages) {
        CallReceiver receiver = new CallReceiver(MethodEnum.putBatch, callbacks,
                SCloudRestNotification.ACTION_SCLOUD_PUT_BATCH_SUCCESS, SCloudRestNotification.ACTION_SCLOUD_PUT_BATCH_FAILURE) {
            @Override
            void onSuccess(Intent intent) {
                callbacks.onSuccess();
            }
        };
        // pages is passed with the batch id unchanged.
        receiver.started(getSCloudRest().putBatch(batchId, pages));
    }
}
