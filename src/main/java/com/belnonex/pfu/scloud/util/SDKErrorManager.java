/*
 * Turns numeric error codes from the cloud SDK and the device SDK, and string error codes attached
 * to documents, into user-facing text read from the app's string resources. Each getter builds a
 * fresh ArrayList<String> of title/message entries. Most messages are formatted with
 * String.valueOf(mmEnum.id) and the numeric code. getDocumentError also appends a troubleshooting
 * URL from CommonUtils. The boolean checks classify codes without reading resources, and
 * isAuthorizedErrorCode also steers one branch of getDocumentError. The only mutable shared state
 * is the static isRenameUpdateDocument flag, which a caller must set before getSCloudError handles
 * code 66563 for updateDocument.
 */
package com.belnonex.pfu.scloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.ExternalServicesInfo;
import com.belnonex.pfu.scloud.MyApplication;

import java.util.ArrayList;

/**
 * Every member is static, so the class keeps no per-instance state and is used purely through its
 * static methods.
 */
public class SDKErrorManager {
    /**
     * Holds 50 document error codes, all starting with B11, which isAuthorizedErrorCode searches
     * one by one. Order has no effect on the result. Because every entry has the B11 prefix, the
     * list only matters inside getDocumentError's B11 branch. None of B11Fg105, B11Fg102 or
     * B11Fg103 appear here; getDocumentError handles those three before it consults this list.
     */
    private static  String[] authorizedErrorCode= new String[]{"B11Cg001","B11Fg021","B11Fg018","B11Fg032","B11Fg049","B11Fg050","B11Fg084","B11Fg086","B11Fg087","B11Cg042","B11Cg043","B11Cg051","B11Fg015","B11Cg018","B11Cg031","B11Cg059","B11Cg060","B11Fg016","B11Cg072","B11Cg257","B11Cg270","B11Fg004","B11Fg005","B11Fg008","B11Cg091","B11Cg092","B11Cg095","B11Fg017","B11Cg104","B11Cg105","B11Cg117","B11Cg187","B11Cg188","B11Cg191","B11Cg133","B11Cg134","B11Cg140","B11Cg147","B11Fg014","B11Fg075","B11Fg093","B11Fg095","B11Cg206","B11Cg210","B11Cg221","B11Cg222","B11Jd001","B11Fg052","B11Fg055","B11Ja001"};
  /**
   * Read only when getSCloudError sees 66563 for updateDocument. True selects
   * scloud_err_change_filename_message and false selects scloud_err_delegate_entry. Nothing in
   * this class resets it, so a value written for one call stays in force for every later call
   * until a caller writes it again.
   */
  public static boolean isRenameUpdateDocument=false;

  /**
   * Returns true for exactly six codes and false for everything else, including 0 and negative
   * values. Each of the six has its own branch in getSCloudError: 2 (access-token-invalid
   * strings), 70657 (token expired), 78849 (invalid user), 82944 (bad-request token expired),
   * 95233 (client authenticate failed) and 131076 (locale strings). For example, 70657 gives true,
   * while 70656 gives false even though getSCloudError also has a branch for it.
   */
  public static boolean isUnAuthorizedError(int errorCode) {
    switch (errorCode) {
      case 2:
      case 70657:
      case 78849:
      case 82944:
      case 95233:
      case 131076:
        return true;
      default:
        return false;
    }
  }

  /**
   * True only for 66567. For that code getSCloudError returns the txt_proxy_auth title and message
   * without any formatting. Every other value, including 0, returns false.
   */
  public static boolean isProxyAuthenticationRequired(int code){
    if (code == 66567){
      return true;
    }
    return false;
  }

  /**
   * Performs a linear, case-sensitive search using String.equals. So "b11cg001", or a code with
   * surrounding spaces, does not match. A null argument returns false rather than throwing,
   * because each entry's equals(null) is false. getDocumentError calls this only for B11 codes
   * that carry a non-empty sub-code.
   */
  public static boolean isAuthorizedErrorCode(String experimentalCode){

    for (String err : authorizedErrorCode){
      // Stops at the first match; since the result is a plain yes/no, a repeated entry would not
      // change the outcome.
      if (err.equals(experimentalCode)){
        return true;
      }
    }

    // Reached only after all 50 entries were compared without a match.
    return false;
  }

  /**
   * SSCloudSDKのエラーを表現に置き換える.
   * @param mmEnum SDKメソッド
   * @param errCode エラーコード
   */
  public static ArrayList<String> getSCloudError(SCloudSdkManager.MethodEnum mmEnum, int errCode) {
    // The Context comes from the application object, so no Activity is needed. mmEnum must not be
    // null: switch(mmEnum) throws NullPointerException on null, and almost every branch reads
    // mmEnum.id. The result is normally [title, message], and the message template receives two
    // string arguments: String.valueOf(mmEnum.id) first, then the code. For example, 66565 gives
    // [scloud_err_method_not_allowed_title, that message formatted with the text of mmEnum.id and
    // "66565"].
    Context context = MyApplication.getAppContext();
    ArrayList<String> returnParam = new ArrayList<String>();
    String message = "";
    // Dispatches on the numeric code first. Branches whose text depends on which SDK method failed
    // nest a second switch on mmEnum, or on mmEnum.ordinal(). Codes without a case reach default
    // and receive the generic err_unknown pair, so the returned list is never empty.
    switch (errCode) {
      case 1:
        returnParam.add(context.getResources().getString(R.string.scloud_err_param_error_title));
        // String.format ignores extra arguments when a localized template has fewer placeholders
        // than the two supplied here. It throws MissingFormatArgumentException if a template asks
        // for more than two.
        message = String.format(
            context.getResources().getString(R.string.scloud_err_param_error_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      // One of the six codes isUnAuthorizedError reports as true. Here it yields the
      // access-token-invalid pair and does not depend on the method.
      case 2:
        returnParam.add(
            context.getResources().getString(R.string.scloud_err_access_token_invalid_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_access_token_invalid_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 3:
        returnParam.add(context.getResources().getString(R.string.scloud_err_get_image_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_get_image_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      // This pair is the same for every method; only the text of mmEnum.id inside the message
      // varies.
      case 66050:
        returnParam.add(
            context.getResources().getString(R.string.scloud_err_edit_unaccepted_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_edit_unaccepted_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      // Selects a numbered bad_request variant by method. registerAccount and
      // requestProvisionalCode get 1. The two ANT provisional-password methods get 2. addAccount
      // and updateAccount get 4. updateDocument gets 5, setImageProcSetting gets 6, and every
      // other method falls back to 3.
      case 66560:
        // Switching on the enum constant rather than its ordinal keeps this mapping correct even
        // if MethodEnum's constants are reordered, unlike the ordinal switches used for 66564 and
        // 66578.
        switch (mmEnum) {
          case registerAccount:
          case requestProvisionalCode:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_bad_request_title_1));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            // This inner break leaves only the mmEnum switch; the outer break after the block is
            // what stops control from running into the 66561 branch.
            break;

          case requestANTProvisionalPassword:
          case updateANTProvisionalPassword:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_bad_request_title_2));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_message_2),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case addAccount:
          case updateAccount:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_bad_request_title_4));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_message_4),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case updateDocument:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_bad_request_title_5));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_message_5),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case setImageProcSetting:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_bad_request_title_6));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_message_6),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          // Fallback for every method not named above, so a new MethodEnum constant gets variant 3
          // here until it is added to a group.
          default:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_bad_request_title_3));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_message_3),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
        // Without this outer break, control would continue into the 66561 case and append a second
        // title/message pair.
        break;

      case 66561:
        // A single unauthorized pair for every method. This code is not among those
        // isUnAuthorizedError reports.
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_unauthorized_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      // Unlike most branches, both entries are plain resource strings with no String.format, so
      // neither mmEnum.id nor the code appears in the text. All three arms share the
      // change-filename title. updateDocument's message follows isRenameUpdateDocument,
      // setImageProcSetting always gets delegate_entry, and any other method always gets the
      // change-filename message.
      case 66563:
        switch (mmEnum) {
          case updateDocument:
            returnParam.add(context.getResources().getString(R.string.scloud_err_change_filename_title));
            // The flag is read at call time. True yields [change_filename_title,
            // change_filename_message] and false yields [change_filename_title, delegate_entry].
            if (isRenameUpdateDocument) {
              returnParam.add(context.getResources().getString(R.string.scloud_err_change_filename_message));
            } else {
              returnParam.add(context.getResources().getString(R.string.scloud_err_delegate_entry));
            }
            break;

          case setImageProcSetting:
            returnParam.add(context.getResources().getString(R.string.scloud_err_change_filename_title));
            returnParam.add(context.getResources().getString(R.string.scloud_err_delegate_entry));
            break;

          default:
            returnParam.add(context.getResources().getString(R.string.scloud_err_change_filename_title));
            returnParam.add(context.getResources().getString(R.string.scloud_err_change_filename_message));
            break;
        }
        break;

      case 66564:
        // cases are MethodEnum ordinals
        switch (mmEnum.ordinal()) {
          // These numbers are positions in MethodEnum's declaration order. Inserting, removing or
          // reordering constants in that enum silently moves methods between the not_found_1 and
          // not_found_2 strings. Ordinals 4, 5, 7, 8, 41 and 42 get variant 1; every other ordinal
          // gets variant 2.
          case 4:
          case 5:
          case 7:
          case 8:
          case 41:
          case 42:
            returnParam.add(context.getResources().getString(R.string.scloud_err_not_found_title_1));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_not_found_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          default:
            // Every ordinal outside the six listed above, so any new MethodEnum constant lands
            // here by default.
            returnParam.add(context.getResources().getString(R.string.scloud_err_not_found_title_2));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_not_found_message_2),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
        break;

      case 66565:
        // One pair for every method, formatted like the others with the text of mmEnum.id and the
        // code.
        returnParam.add(
            context.getResources().getString(R.string.scloud_err_method_not_allowed_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_method_not_allowed_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      // Four variants. addAccount and updateAccount get not_acceptable 1, getHierarchyInfo gets 4,
      // updateDocument and setImageProcSetting get 3, and every other method gets 2.
      case 66566:
        switch (mmEnum) {
          case addAccount:
          case updateAccount:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_not_acceptable_title_1));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_not_acceptable_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case getHierarchyInfo:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_not_acceptable_title_4));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_not_acceptable_message_4),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case updateDocument:
          case setImageProcSetting:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_not_acceptable_title_3));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_not_acceptable_message_3),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          default:
            returnParam.add(context.getResources()
                .getString(R.string.scloud_err_not_acceptable_title_2));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_not_acceptable_message_2),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
        break;

      case 66567:
        // The code isProxyAuthenticationRequired matches. Both entries are used as stored, with no
        // method or code inserted, so the text is identical for every mmEnum.
        returnParam.add(context.getResources().getString(R.string.txt_proxy_auth_title));
        returnParam.add(context.getResources().getString(R.string.txt_proxy_auth_message));
        break;

      case 66569:
        // updateDocument gets conflict variant 1 and every other method gets variant 2. There is
        // no outer break after this inner switch.
        switch (mmEnum) {
          case updateDocument:
            returnParam
                .add(context.getResources().getString(R.string.scloud_err_conflict_title_1));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_conflict_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          default:
            returnParam
                .add(context.getResources().getString(R.string.scloud_err_conflict_title_2));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_conflict_message_2),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
        // falls through to the Gone handling

      case 66576:
        // Entered directly for 66576, and also, with no break above, right after the 66569 branch.
        // So 66569 produces four entries: the conflict pair followed by a gone pair chosen by the
        // same mmEnum. For example, updateDocument with 66569 gives [conflict_title_1,
        // conflict_message_1, gone_title_4, gone_message_4], with both messages formatted with
        // 66569.
        switch (mmEnum) {
          case addAccount:
            returnParam.add(context.getResources().getString(R.string.scloud_err_gone_title_1));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_gone_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          // Both provisional-password update methods share gone variant 2. addAccount uses 1,
          // updateAccount 6, updateDocument 4, and the rest 3.
          case updateANTProvisionalPassword:
          case updateProvisionalPassword:
            returnParam.add(context.getResources().getString(R.string.scloud_err_gone_title_2));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_gone_message_2),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case updateAccount:
            returnParam.add(context.getResources().getString(R.string.scloud_err_gone_title_6));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_gone_message_6),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case updateDocument:
            returnParam.add(context.getResources().getString(R.string.scloud_err_gone_title_4));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_gone_message_4),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          default:
            returnParam.add(context.getResources().getString(R.string.scloud_err_gone_title_3));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_gone_message_3),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
        // Ends both the 66576 path and the fall-through path from 66569.
        break;

      case 66578:
        // cases are MethodEnum ordinals
        switch (mmEnum.ordinal()) {
          // Ordinals pick the variant. 17 and 20 get preconditional_failed 1, 34 gets 2, 22 gets
          // 3, 23 gets 4 and 35 gets 5. Ordinal 5 gets the edit-precondition strings, and 29 and
          // 55 get the add-user over-limit title. Anything else gets 6. As with 66564, reordering
          // MethodEnum changes which method receives which text.
          case 17:
          case 20:
            returnParam.add(context.getResources().getString(R.string.scloud_err_preconditional_failed_title_1));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case 34:
            returnParam.add(context.getResources().getString(R.string.scloud_err_preconditional_failed_title_2));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_2),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case 22:
            returnParam.add(context.getResources().getString(R.string.scloud_err_preconditional_failed_title_3));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_3),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case 23:
            returnParam.add(context.getResources().getString(R.string.scloud_err_preconditional_failed_title_4));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_4),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case 35:
            returnParam.add(context.getResources().getString(R.string.scloud_err_preconditional_failed_title_5));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_5),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          case 5:
            // Ordinal 5 also belongs to the not_found_1 group of the 66564 switch, so the same
            // method receives specialised text for both codes.
            returnParam.add(context.getResources().getString(R.string.scloud_err_edit_preconditional_failed_title));
            message = String.format(
                    context.getResources().getString(R.string.scloud_err_edit_preconditional_failed_message),
                    String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;


          case 29:
          case 55:
            // Pairs the add-user over-limit title with the generic preconditional_failed_message_1
            // body. Code 132096 below reuses that same body with the mobile-device over-limit
            // title.
            returnParam.add(context.getResources().getString(R.string.err_msg_add_user_over_limit));
            message = String.format(
                    context.getResources().getString(R.string.scloud_err_preconditional_failed_message_1),
                    String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;

          default:
            // Every other ordinal, including any added to MethodEnum later, gets variant 6.
            returnParam.add(context.getResources().getString(R.string.scloud_err_preconditional_failed_title_6));
            message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_6),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
        break;

      case 66816:
        // From here through 66832, each code maps to one fixed pair regardless of which method
        // failed.
        returnParam
            .add(context.getResources().getString(R.string.scloud_err_internal_server_error_title));
        message = String.format(context.getResources()
                .getString(R.string.scloud_err_internal_server_error_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 66818:
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_gateway_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_bad_gateway_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 66819:
        returnParam
            .add(context.getResources().getString(R.string.scloud_err_service_unavailable_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_service_unavailable_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 66820:
        returnParam.add(context.getResources().getString(R.string.scloud_err_gateway_timeout_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_gateway_timeout_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 66832:
        returnParam.add(context.getResources().getString(R.string.scloud_err_external_service_unavailable_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_external_service_unavailable_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 70656:
        // From 70656 through 128001, each code has its own title/message pair and ignores mmEnum
        // except for the text of mmEnum.id inside the formatted message.
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_unsupported_grant_type_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_unsupported_grant_type_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 70657:
        // Listed by isUnAuthorizedError, so callers can treat it as an authorization failure as
        // well as showing this token-expired pair.
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_token_expired_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_token_expired_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 74752:
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_invalid_request_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_invalid_request_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 74753:
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_invalid_client_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_invalid_client_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 78848:
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_unauthorized_client_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_unauthorized_client_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 78849:
        // Listed by isUnAuthorizedError. Code 395296 further down produces exactly the same title
        // and message.
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_invalid_user_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_invalid_user_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 82944:
        // Listed by isUnAuthorizedError, although its strings are the bad-request token-expired
        // ones.
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_token_expired_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_token_expired_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 82945:
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_application_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_application_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 87040:
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_invalid_user_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_invalid_user_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 87041:
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_token_not_include_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_token_not_include_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 91137:
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_access_token_failed_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_access_token_failed_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 95232:
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_unauthorized_application_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_unauthorized_application_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 95233:
        // Listed by isUnAuthorizedError.
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_client_authenticate_failed_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_client_authenticate_failed_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 99328:
        // Code 395312 further down reuses exactly these account-locked strings.
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_account_locked_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_account_locked_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 103424:
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_invalid_grant_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_invalid_grant_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 128000:
        // 128000 and 128001 use the undefined bad-request and unauthorized strings for codes in
        // those groups that have no more specific pair.
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_undefined_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_undefined_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 128001:
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_undefined_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_undefined_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 131073:
        // Codes 131073 to 131076 use strings named after JSON parsing, region lookup,
        // notification-hub posting and locale. 131076 is the last of the six codes
        // isUnAuthorizedError reports.
        returnParam.add(context.getResources().getString(R.string.scloud_err_json_parse_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_json_parse_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 131074:
        returnParam.add(context.getResources().getString(R.string.scloud_err_get_region_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_get_region_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 131075:
        returnParam.add(context.getResources().getString(R.string.scloud_err_post_notification_hub_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_post_notification_hub_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 131076:
        returnParam.add(context.getResources().getString(R.string.scloud_err_locale_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_locale_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 132096:
        // Uses the mobile-device over-limit title with the preconditional_failed_message_1 body
        // shared with ordinals 29 and 55 of the 66578 branch.
        returnParam.add(context.getResources().getString(R.string.err_msg_add_mobile_device_over_limit));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_preconditional_failed_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 196609:
        // 196609 and 196610 get the network and timeout pairs, independent of method.
        returnParam.add(context.getResources().getString(R.string.scloud_err_network_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_network_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 196610:
        returnParam.add(context.getResources().getString(R.string.scloud_err_timeout_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_timeout_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 262145:
        // A single fixed undefined pair for every method, formatted with the text of mmEnum.id and
        // the code.
        returnParam.add(
            context.getResources().getString(R.string.scloud_err_undefined_title));
        message = String.format(
            context.getResources().getString(R.string.scloud_err_undefined_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 395264:
        // No resource is read. The list still has size 2, but both entries are null, so anything
        // that displays or formats them has to check for null first.
        returnParam.add(null);
        returnParam.add(null);
        break;
      case 395280:
        // Pairs the MFA title with the invalid-request message that 74752 also uses.
        returnParam.add(context.getResources().getString(R.string.scloud_err_mfa_error_code_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_invalid_request_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 395296:
        // Identical output to 78849 apart from the code inserted into the message.
        returnParam.add(context.getResources().getString(R.string.scloud_err_unauthorized_invalid_user_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_unauthorized_invalid_user_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 395312:
        // Identical output to 99328 apart from the code inserted into the message.
        returnParam.add(context.getResources().getString(R.string.scloud_err_bad_request_account_locked_title));
        message = String.format(
                context.getResources().getString(R.string.scloud_err_bad_request_account_locked_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      default:
        // The generic err_unknown pair. The formatted message still carries the text of mmEnum.id
        // and the raw code, so an unmapped code such as 999999 remains identifiable in the text.
        returnParam.add(context.getResources().getString(R.string.err_unknown_title));
        message = String.format(context.getResources().getString(R.string.err_unknown_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
    }

    // Always returned non-empty; only 395264 puts nulls in it.
    return returnParam;
  }

  /**
   * SSDeviceSDKのエラーを表現に置き換える.
   * @param mmEnum SDKメソッド
   * @param errCode エラーコード
   */
  public static ArrayList<String> getSSDeviceError(MobileSdkManager.MobileMethodEnum mmEnum, int errCode) {
    // Has the same result shape as getSCloudError, but covers the device SDK's codes with no
    // per-method variants. mmEnum contributes only the text of mmEnum.id to the message and must
    // not be null. Values 40965 to 40967, like any other unlisted code, fall to the
    // ssdevice_err_unknown pair.
    ArrayList<String> returnParam = new ArrayList<String>();

    Context context = MyApplication.getAppContext();
    String message = "";
    // Each case adds exactly one title/message pair and breaks, so the list always has two
    // entries.
    switch (errCode) {
      case 40961:
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_other_device_connected_title));
        message = String.format(
                context.getResources().getString(R.string.ssdevice_err_other_device_connected_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 40962:
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_param_error_title));
        message = String.format(
                context.getResources().getString(R.string.ssdevice_err_param_error_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 40963:
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_device_not_connected_title));
        message = String.format(
                context.getResources().getString(R.string.ssdevice_err_device_not_connected_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 40964:
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_sequence_error_title));
        message = String.format(
                context.getResources().getString(R.string.ssdevice_err_sequence_error_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 40968:
        // Like every case here, the text does not depend on mmEnum beyond the formatted value.
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_invalid_password_title));
        message = String.format(
                context.getResources().getString(R.string.ssdevice_err_invalid_password_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case 40969:
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_search_device_fail_title));
        message = String.format(
                context.getResources().getString(R.string.ssdevice_err_search_device_fail_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      default:
        // Uses the device-specific unknown strings, not the err_unknown pair that getSCloudError
        // and getSSDeviceConnectionError fall back to.
        returnParam.add(context.getResources().getString(R.string.ssdevice_err_unknown_title));
        message = String.format(context.getResources().getString(R.string.ssdevice_err_unknown_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
    }

    return returnParam;
  }

  /**
   * SSDeviceの接続エラーを表現に置き換える.
   * @param mmEnum SDKメソッド
   * @param errCode エラーコード
   */
  public static ArrayList<String> getSSDeviceConnectionError(
      MobileSdkManager.MobileMethodEnum mmEnum, int errCode) {
    // Maps connection failure codes 1, 2, 4 and 5 to ssdevice_connection_err pairs. Code 3, 0 and
    // any other value take the shared err_unknown pair. Codes 1 and 2 also exist in getSCloudError
    // with unrelated strings, so the result depends on choosing the getter that matches the call
    // that failed.
    ArrayList<String> returnParam = new ArrayList<String>();
    Context context = MyApplication.getAppContext();
    String message = "";
    // Each case adds one pair and breaks, so the list always holds exactly two entries.
    switch (errCode) {
      case 1:
        returnParam.add(context.getResources().getString(R.string.ssdevice_connection_err_device_used_title));
        message = String.format(
            context.getResources().getString(R.string.ssdevice_connection_err_device_used_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 2:
        returnParam.add(context.getResources().getString(R.string.ssdevice_connection_err_wrong_password_title));
        message = String.format(
            context.getResources().getString(R.string.ssdevice_connection_err_wrong_password_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 4:
        returnParam.add(context.getResources().getString(R.string.ssdevice_connection_err_bad_network_connection_title));
        message = String.format(
            context.getResources().getString(R.string.ssdevice_connection_err_bad_network_connection_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case 5:
        returnParam.add(context.getResources().getString(R.string.ssdevice_connection_err_unexpected_sw_error_title));
        message = String.format(
            context.getResources().getString(R.string.ssdevice_connection_err_unexpected_sw_error_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      default:
        // Uses the same generic err_unknown strings as getSCloudError's default branch.
        returnParam.add(context.getResources().getString(R.string.err_unknown_title));
        message = String.format(context.getResources().getString(R.string.err_unknown_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
    }

    return returnParam;
  }

  /**
   * ssDeviceSDKのエラーを表現に置き換える.
   * @param mmEnum 実行したAPI
   * @param errCode エラーコード
   */
  public static ArrayList<String> getSSDeviceWifiError(MobileSdkManager.MobileMethodEnum mmEnum, int errCode) {
    // Most cases end without an outer break. A match therefore runs every following case until a
    // break, adding one title/message pair per case passed. Only the default, -1610612724,
    // -1610612732, -1610612723 and -1610612726 cases break out of the outer switch. The pair for
    // the code that matched always comes first.
    ArrayList<String> returnParam = new ArrayList<String>();
    Context context = MyApplication.getAppContext();
    String message = "";
    // several cases fall through and append further title/message pairs
    switch (errCode) {
      // Trace: -268435452 passes through -268435455, -268435454, -268435453, 1, 2, 3, -1 and
      // default before default's break, giving nine pairs (18 entries). In each of these inner
      // switches, only setSSCloudInfo_wizard chooses the _1 strings; setSSCloudInfo_setting,
      // setProfile and every other method get identical text.
      case -268435452:
        // A break inside this inner switch leaves only the inner switch, so control continues into
        // the next outer case.
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_unxepected_title_1));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_unxepected_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_unxepected_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_unxepected_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_unxepected_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_unxepected_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Entered directly, this code yields eight pairs: its own, then those of the next six cases
      // and default.
      case -268435455:
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_param_title_1));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_param_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_param_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_access_token_param_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_param_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_access_token_param_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Entered directly, this code yields seven pairs, ending with default's unexpected_sw pair.
      case -268435454:
        switch (mmEnum) {

          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_auth_title_1));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_access_token_auth_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_auth_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_auth_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_auth_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_auth_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Entered directly, this code yields six pairs: its own, the four set-profile pairs and
      // default's pair.
      case -268435453:
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_communication_title_1));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_communication_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_communication_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_communication_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_access_token_communication_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_access_token_communication_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Codes 1, 2, 3 and -1 use the set_profile title. Their setProfile and default arms produce
      // the same strings, so mmEnum only changes the text of mmEnum.id. Entering at 1 yields five
      // pairs, ending with default's unexpected_sw pair.
      case 1:
        switch (mmEnum) {
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_set_profile_device_not_connect_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_set_profile_device_not_connect_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Entered directly, this code yields four pairs: not-exist-profile-id, over-limit,
      // unknown-error and then default's pair.
      case 2:
        switch (mmEnum) {
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_set_profile_not_exist_profile_id_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_set_profile_not_exist_profile_id_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      case 3:
        // Entered directly, this code yields three pairs. The message template here is
        // err_msg_add_profile_over_limit, shared with the add-user and add-device limit messages
        // only by naming.
        switch (mmEnum) {
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources().getString(R.string.err_msg_add_profile_over_limit),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources().getString(R.string.err_msg_add_profile_over_limit),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Entered directly, this code yields two pairs: the set-profile unknown-error pair and
      // default's pair.
      case -1:
        switch (mmEnum) {
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_set_profile_unknown_err_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_set_profile_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_set_profile_unknown_err_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      // Java picks a case by its label wherever default sits, so the cases below are still matched
      // by value. An unmatched code enters here alone and gets one unexpected_sw pair. Codes 1, 2,
      // 3, -1 and the four negative access-token codes also arrive here through fall-through
      // before this break ends the switch.
      default:
        returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_title));
        message = String.format(context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      // Placed after default, so it never passes through default. It falls into -1610612727 and
      // then -1610612724, whose break ends the switch: three pairs. For setSSCloudInfo_wizard, for
      // example, the result is [api_fail_title_1, api_fail_message_1, low_vwesion_title_1,
      // low_vwesion_message_1, ssid_no_found_title, ssid_no_found_message].
      case 16:
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_api_fail_title_1));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_api_fail_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_api_fail_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_api_fail_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_api_fail_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_api_fail_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      case -1610612727:
        // Entered directly, this code yields two pairs: the low_vwesion pair chosen by mmEnum,
        // then the ssid_no_found pair.
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_low_vwesion_title_1));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_low_vwesion_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_low_vwesion_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_low_vwesion_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_low_vwesion_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_low_vwesion_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      case -1610612724:
        // A single pair that ignores mmEnum. Its break is the stopping point for 16 and
        // -1610612727.
        returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_ssid_no_found_title));
        message = String.format(
            context.getResources().getString(R.string.ssdevice_wifi_err_ssid_no_found_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      // Entered directly, this code yields four pairs: bad network, unexpected software, device
      // not connected and then the parameter-error pair, whose break ends the chain.
      case -1610612729:
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_bad_network_connection_title_1));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_bad_network_connection_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_bad_network_connection_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_bad_network_connection_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_bad_network_connection_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_bad_network_connection_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      case -1610612728:
        // Entered directly, this code yields three pairs, ending with the parameter-error pair.
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_title_1));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_title));
            message = String.format(
                context.getResources().getString(R.string.ssdevice_wifi_err_unexpected_sw_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      case -1610612733:
        // Entered directly, this code yields two pairs: device not connected, then parameter
        // error.
        switch (mmEnum) {
          case setSSCloudInfo_wizard:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_device_not_connect_title_1));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_device_not_connect_message_1),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          case setSSCloudInfo_setting:
          case setProfile:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_device_not_connect_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_device_not_connect_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
          default:
            returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_device_not_connect_title));
            message = String.format(context.getResources()
                    .getString(R.string.ssdevice_wifi_err_device_not_connect_message),
                String.valueOf(mmEnum.id), String.valueOf(errCode));
            returnParam.add(message);
            break;
        }
      case -1610612732:
        // A single pair independent of mmEnum. It also ends the chains started at -1610612729,
        // -1610612728 and -1610612733.
        returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_parameter_error_title));
        message = String.format(
            context.getResources().getString(R.string.ssdevice_wifi_err_parameter_error_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
      case -1610612723:
        // -1610612723 and -1610612726 each add one firmware-update pair and break; nothing falls
        // into them.
        returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_firmupdate_cancel_title));
        message = String.format(context.getResources().getString(R.string.ssdevice_wifi_err_firmupdate_cancel_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;

      case -1610612726:
        returnParam.add(context.getResources().getString(R.string.ssdevice_wifi_err_firmupdate_fail_title));
        message = String.format(context.getResources().getString(R.string.ssdevice_wifi_err_firmupdate_fail_message),
            String.valueOf(mmEnum.id), String.valueOf(errCode));
        returnParam.add(message);
        break;
    }
    // At least one pair is always present, because every code reaches default or a named case that
    // adds one.
    return returnParam;
  }
  /**
   * Builds [title, message, troubleshooting URL], three entries on every path. Exact codes are
   * compared before the B09, B12, B10 and B11 prefix tests, so an exact match always wins.
   * scannerModel is read only for the IX500-suffixed codes and must be non-null there, because
   * equalsIgnoreCase is called on it. Messages receive documentErrorCode, plus the sub-code for
   * B10 and B11 codes that have one.
   */
  public static ArrayList<String> getDocumentError(
          String documentErrorCode, String documentErrorCategory, String documentErrorSubCode, String scannerModel, ExternalServicesInfo info, int flg) {
    ArrayList<String> returnparam = new ArrayList<String>();
    Context context = MyApplication.getAppContext();
    // The literal is on the left of equals, so a null documentErrorCode does not throw here and
    // simply fails each exact comparison.
    if ("A01IX100".equals(documentErrorCode)) {
      // A01IX100
      returnparam.add(context.getResources().getString(R.string.document_err_A01IX100_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A01IX100_message), documentErrorCode));
      // The int passed to getTroubleShootingUrl varies by code group: 2 for IX100 codes, 3 for
      // ix1500, 4 for ix1600, 1 for any other model under the IX500 codes, and 5 for IX1300 codes.
      // The string key differs per error.
      returnparam.add(CommonUtils.getTroubleShootingUrl(2, "msg_document_jam_ix100", false));

    } else if ("A01IX500".equals(documentErrorCode)) {
      // A01IX500

      if (scannerModel.equalsIgnoreCase("ix1500")) {
        // The model comparison ignores case, so "iX1500" and "IX1500" both take this branch. All
        // three model branches use the same title and message and differ only in the URL's first
        // argument.
        returnparam.add(context.getResources().getString(R.string.document_err_A01IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A01IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(3, "msg_document_jam_ix500", false));
      } else if (scannerModel.equalsIgnoreCase("ix1600")) {
        returnparam.add(context.getResources().getString(R.string.document_err_A01IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A01IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(4, "msg_document_jam_ix500", false));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_A01IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A01IX500_message), documentErrorCode));
        // Any other model string, including the ix500 itself, uses 1.
        returnparam.add(CommonUtils.getTroubleShootingUrl(1, "msg_document_jam_ix500", false));
      }

    } else if ("A02IX500".equals(documentErrorCode)) {
      // A02IX500
      if (scannerModel.equalsIgnoreCase("ix1500")) {
        // Follows the same three-way model split as A01IX500, with msg_overlap_document as the
        // key.
        returnparam.add(context.getResources().getString(R.string.document_err_A02IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A02IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(3, "msg_overlap_document", false));
      } else if (scannerModel.equalsIgnoreCase("ix1600")) {
        returnparam.add(context.getResources().getString(R.string.document_err_A02IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A02IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(4, "msg_overlap_document", false));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_A02IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A02IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(1, "msg_overlap_document", false));
      }

    } else if ("A03IX500".equals(documentErrorCode)) {
      // A03IX500
      if (scannerModel.equalsIgnoreCase("ix1500")) {
        // Follows the same model split, with msg_cover_open_ix500 as the key.
        returnparam.add(context.getResources().getString(R.string.document_err_A03IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A03IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(3, "msg_cover_open_ix500", false));
      } else if (scannerModel.equalsIgnoreCase("ix1600")) {
        returnparam.add(context.getResources().getString(R.string.document_err_A03IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A03IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(4, "msg_cover_open_ix500", false));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_A03IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A03IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(1, "msg_cover_open_ix500", false));
      }

    } else if ("A03IX100".equals(documentErrorCode)) {
      // A03IX100
      returnparam.add(context.getResources().getString(R.string.document_err_A03IX100_title));
      // No model check is made: IX100 codes always pass 2, whatever scannerModel holds.
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A03IX100_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(2, "msg_cover_open_ix100", false));

    } else if ("A07IX100".equals(documentErrorCode)) {
      // A07IX100
      returnparam.add(context.getResources().getString(R.string.document_err_A07IX100_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A07IX100_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(2, "msg_optical_subsystem", false));

    } else if ("A07IX500".equals(documentErrorCode)) {
      // A07IX500
      if (scannerModel.equalsIgnoreCase("ix1500")) {
        // Uses the same model split. msg_optical_subsystem is also the key for A07IX100.
        returnparam.add(context.getResources().getString(R.string.document_err_A07IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A07IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(3, "msg_optical_subsystem", false));
      } else if (scannerModel.equalsIgnoreCase("ix1600")) {
        returnparam.add(context.getResources().getString(R.string.document_err_A07IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A07IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(4, "msg_optical_subsystem", false));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_A07IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A07IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(1, "msg_optical_subsystem", false));
      }

    } else if ("A08IX100".equals(documentErrorCode)) {
      // A08IX100
      returnparam.add(context.getResources().getString(R.string.document_err_A08IX100_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A08IX100_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(2, "msg_scansnap", false));

    } else if ("A08IX500".equals(documentErrorCode)) {
      // A08IX500
      if (scannerModel.equalsIgnoreCase("ix1500")) {
        // Uses the same model split, with msg_scansnap as the key.
        returnparam.add(context.getResources().getString(R.string.document_err_A08IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A08IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(3, "msg_scansnap", false));
      } else if (scannerModel.equalsIgnoreCase("ix1600")) {
        returnparam.add(context.getResources().getString(R.string.document_err_A08IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A08IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(4, "msg_scansnap", false));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_A08IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A08IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(1, "msg_scansnap", false));
      }

    } else if ("A09IX100".equals(documentErrorCode)) {
      // A09IX100
      returnparam.add(context.getResources().getString(R.string.document_err_A09IX100_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A09IX100_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(2, "msg_server_accident", false));

    } else if ("A09IX500".equals(documentErrorCode)) {
      // A09IX500
      if (scannerModel.equalsIgnoreCase("ix1500")) {
        // Uses the same model split. msg_server_accident is shared with A09IX100, the B09 and B12
        // prefixes and the unknown fallback.
        returnparam.add(context.getResources().getString(R.string.document_err_A09IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A09IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(3, "msg_server_accident", false));
      } else if (scannerModel.equalsIgnoreCase("ix1600")) {
        returnparam.add(context.getResources().getString(R.string.document_err_A09IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A09IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(4, "msg_server_accident", false));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_A09IX500_title));
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_A09IX500_message), documentErrorCode));
        returnparam.add(CommonUtils.getTroubleShootingUrl(1, "msg_server_accident", false));
      }

    } else if ("A11IX1300".equals(documentErrorCode)) {
      // A11IX1300
      returnparam.add(context.getResources().getString(R.string.document_err_A11IX1300_title));
      // The IX1300 codes skip the model check and always pass 5.
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A11IX1300_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(5, "msg_slant_document", false));

    } else if ("A12IX1300".equals(documentErrorCode)) {
      // A12IX1300
      returnparam.add(context.getResources().getString(R.string.document_err_A12IX1300_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A12IX1300_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(5, "msg_document_set_error", false));

    } else if ("A01IX1300".equals(documentErrorCode)) {
      // A01IX1300
      returnparam.add(context.getResources().getString(R.string.document_err_A01IX1300_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A01IX1300_message), documentErrorCode));
      // Reuses the msg_document_jam_ix500 key from the A01IX500 branch, but with group 5.
      returnparam.add(CommonUtils.getTroubleShootingUrl(5, "msg_document_jam_ix500", false));

    } else if ("A14IX1300".equals(documentErrorCode)) {
      // A14IX1300
      returnparam.add(context.getResources().getString(R.string.document_err_A14IX1300_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_A14IX1300_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl(5, "msg_sensor_dirty", false));

    } else if (TextUtils.indexOf(documentErrorCode, "B09") == 0) {
      // B09xxxxx
      returnparam.add(context.getResources().getString(R.string.document_err_B09xxxxx_title));
      // TextUtils.indexOf(...) == 0 means the code starts with "B09". The prefix branches call the
      // getTroubleShootingUrl overload without an int, so their URL does not depend on the scanner
      // model.
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_B09xxxxx_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl("msg_server_accident", false));

    } else if (TextUtils.indexOf(documentErrorCode, "B12") == 0) {
      // B12xxxxx
      returnparam.add(context.getResources().getString(R.string.document_err_B12xxxxx_title));
      // Same shape as B09: a fixed title, the code in the message, and the msg_server_accident
      // key.
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_B12xxxxx_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl("msg_server_accident", false));

    } else if (TextUtils.indexOf(documentErrorCode, "B10") == 0) {
      // B10xxxxx
      if (!TextUtils.isEmpty(documentErrorCategory) && !"none".equals(documentErrorCategory)) {
        // A category counts as present unless it is null, empty or exactly "none". When present,
        // it is inserted into title_2; otherwise the fixed title_1 is used.
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B10xxxxx_title_2), documentErrorCategory));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_B10xxxxx_title_1));
      }
      if (TextUtils.isEmpty(documentErrorSubCode)) {
        // Without a sub-code, message_1 receives only the code. With one, message_2 receives the
        // code and then the sub-code.
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B10xxxxx_message_1), documentErrorCode));
      } else {
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B10xxxxx_message_2), documentErrorCode, documentErrorSubCode));
      }
      // B10 and B11 share the msg_connect_cloud_service key.
      returnparam.add(CommonUtils.getTroubleShootingUrl("msg_connect_cloud_service", false));

    } else if (TextUtils.indexOf(documentErrorCode, "B11") == 0) {
      // B11xxxxx
      if (!TextUtils.isEmpty(documentErrorCategory) && !"none".equals(documentErrorCategory)) {
        // Applies the same category rule as B10: null, empty or "none" gives title_1.
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11xxxxx_title_2), documentErrorCategory));
      } else {
        returnparam.add(context.getResources().getString(R.string.document_err_B11xxxxx_title_1));
      }

      // Three exact B11 codes get dedicated messages that ignore both the sub-code and the
      // authorization list. None of them is in authorizedErrorCode.
      if ("B11Fg105".equals(documentErrorCode)) {
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11Fg105_message), documentErrorCode));
      } else if ("B11Fg102".equals(documentErrorCode)) {
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11Fg102_message), documentErrorCode));
      } else if ("B11Fg103".equals(documentErrorCode)) {
        returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11Fg103_message), documentErrorCode));
      } else {
        if (TextUtils.isEmpty(documentErrorSubCode)) {
          // An empty or null sub-code takes message_1 even for codes in the authorization list, so
          // info is not consulted on this path.
          returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11xxxxx_message_1), documentErrorCode));
        } else {
          // Reached only with a non-empty sub-code. Codes in the 50-entry list choose between
          // message_3 and message_4 using info.
          if (isAuthorizedErrorCode(documentErrorCode)) {
            // authorization error: the message depends on whether the service is still authorized
            if (info == null || info.isAuthorized()) {
              // A null info counts as authorized and gets message_4. message_3 appears only when
              // info is present and isAuthorized() returns false. For example, B11Cg001 with
              // sub-code "x" for an unauthorized service gives message_3 formatted with "B11Cg001"
              // and "x".
              returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11xxxxx_message_4), documentErrorCode, documentErrorSubCode));
            } else {
              returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11xxxxx_message_3), documentErrorCode, documentErrorSubCode));
            }
          } else {
            // B11 codes outside the list that carry a sub-code get message_2, formatted with the
            // code and the sub-code.
            returnparam.add(String.format(context.getResources().getString(R.string.document_err_B11xxxxx_message_2), documentErrorCode, documentErrorSubCode));
          }
        }
      }
      // Added after whichever B11 title and message were chosen, keeping the three-entry shape.
      returnparam.add(CommonUtils.getTroubleShootingUrl("msg_connect_cloud_service", false));

    }

    else {
      // Any code that matches no exact value and none of the four prefixes ends here. It gets the
      // document_err_unknown strings and the msg_server_accident key also used by B09 and B12.
      returnparam.add(context.getResources().getString(R.string.document_err_unknown_title));
      returnparam.add(String.format(context.getResources().getString(R.string.document_err_unknown_message), documentErrorCode));
      returnparam.add(CommonUtils.getTroubleShootingUrl("msg_server_accident", false));

    }
    // The list holds exactly three entries on every branch: title, message, then URL.
    return returnparam;
  }

}
