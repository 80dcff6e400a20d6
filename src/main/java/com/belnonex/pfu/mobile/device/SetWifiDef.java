package com.belnonex.pfu.mobile.device;

/**
 * ScanSnap Setting wifi config define クラス
 *
 */
class SetWifiDef{
    public static final int APP_SFC_SIZE_AP_AUTH           =  6;       /* 本体で開設するアクセスポイントの動作タイプの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_AP_CIPHERS        =  4;       /* 暗号化タイプの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_AP_PROTO          = 16;       /* ネットワークタイプの最大文字数(ASCII 7bit) */
    /**
     * Here 32 matches the 802.11 SSID limit of 32 octets.
     */
    public static final int APP_SFC_SIZE_AP_ESSID          = 32;       /* 本体で開設するアクセスポイントのSSID名の最大文字数(UTF-8 8bit) */
    public static final int APP_SFC_SIZE_AP_QUALITY        = 6+1;      /* 無線品質の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_AP_SECKEY         = 64;       /* 本体で開設するアクセスポイントの暗号化鍵の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_CLRT_LST_NUM      = 10;       /* クライアント端末のリスト数の最大文字数(ASCII 7bit) */
    /**
     * A size written as N+1 is one above the stated character count, for example
     * APP_SFC_SIZE_SERIAL_NO is 10 for 9 characters. Sizes written without +1 equal the count
     * itself.
     */
    public static final int APP_SFC_SIZE_FUNCTIONAL_VL     = 4+1;      /* Functional版数情報の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_SOFTWARE_VL       = 31+1;     /* Software版数情報の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_SCANNER_VL        = 31+1;     /* Scanner版数情報の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_SERIAL_NO         = 9+1;      /* シリアル番号の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_MAC_ADDR          = 16+1;     /* MACアドレスの最大文字数(ASCII 7bit) */
    /**
     * Here 15 is the length of the longest dotted IPv4 text, four groups of three digits plus
     * three dots (12+3). The netmask and gateway sizes use the same value.
     */
    public static final int APP_SFC_SIZE_IPV4_ADDR         = 15;       /* IPv4 アドレスの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_IPV4_NETMASK      = 15;       /* サブネットマスクの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_IPV4_GATEWAY      = 15;       /* デフォルトルートの最大文字数(ASCII 7bit) */
    /**
     * Here 39 is eight groups of four hex digits plus seven colons (32+7). The value holds only
     * the full uncompressed IPv6 form.
     */
    public static final int APP_SFC_SIZE_IPV6_ADDR         = 39;       /* IPv6 アドレスの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_IPV6_GATEWAY      = 39;       /* デフォルトルートの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_HTTP_PROXY_ADDR   = 255;      /* HTTP Proxy服务器アドレスの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_PROXY_USERNAME    = 16;       /* HTTP Proxy认证用户名称的最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_PROXY_PASSWORD    = 16;       /* HTTP Proxy認証用パスワードの最大文字数(ASCII 7bit) */
    /**
     * Each *_ENC size is three times its plain length, for example 16*3 = 48 here.
     */
    public static final int APP_SFC_SIZE_PROXY_PASSWORD_ENC = 16*3;     /* HTTP Proxy認証用パスワードの最大文字数(ASCII 7bit) (encrypted size)*/
    public static final int APP_SFC_SIZE_USE_ST_DATE       = 31+1;     /* 使用開始日の最大文字数 (UTF-8 8bit) */
    public static final int APP_SFC_SIZE_PAIRWISE          = 6+1;      /* ペアワイズ暗号化方式の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_PHASE2            = 7+1;      /* フェーズ2認証の方式の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_EAP_KIND          = 3+1;      /* EAP種別の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_AUTH_ID           = 63+1;     /* EAP-TTLS/PEAP認証ユーザ名の最大文字数 (ASCII 7bit)*/
    public static final int APP_SFC_SIZE_AUTH_PWD          = 63+1;     /* EAP-TTLS/PEAP認証パスワードの最大文字数 (ASCII 7bit)*/
    /**
     * This size multiplies 64 by 3, giving 192, while the plain buffer is 63+1 = 64. Both describe
     * the same password.
     */
    public static final int APP_SFC_SIZE_AUTH_PWD_ENC      = 64*3;     /* EAP-TTLS/PEAP認証パスワードの最大文字数 (ASCII 7bit)(encrypted size)*/
    public static final int APP_SFC_SIZE_PRVKEY_PWD        = 63+1;     /* EAP-TLS秘密鍵パスワードの最大文字数 (ASCII 7bit)*/
    public static final int APP_SFC_SIZE_PRVKEY_PWD_ENC    = 64*3;     /* EAP-TLS秘密鍵パスワードの最大文字数 (ASCII 7bit)(encrypted size)*/
    public static final int APP_SFC_SIZE_ISSUER_NAME       = 127+1;    /* ルートCA認証局名の最大文字数(UTF-8 8bit) */
    public static final int APP_SFC_SIZE_SUBJECT_NAME      = 127+1;    /* サーバ証明書 サーバ名の最大文字数(UTF-8 8bit) */
    public static final int APP_SFC_SIZE_VALIDITY          = 18+1;     /* 有効期限の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_ALGORITHM         = 31+1;     /* 署名アルゴリズムの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_SCAN_NAME         = 63+1;     /* 読込み面の最大文字数(UTF-8 8bit) */
    public static final int APP_SFC_SIZE_SIG_THRESHOLD     = 3+1;      /* スキャン閾値の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_WIFI_IF           = 5+1;      /* Wi-Fi通信用ネットワークインタフェースの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_PROFILE_MAX_NUM   = 4+1;      /* Wi-Fi環境設定プロファイルの最大文字数(ASCII 7bit) */
    /**
     * Written as 4*2, this gives 8 for the eight-digit PIN. The short form below is 4.
     */
    public static final int APP_SFC_SIZE_WPS_PIN           = 4*2;      /* WPS PIN(8-digits)の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_WPS_PIN_SHORT     = 4;        /* WPS PIN(4-digits)の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_CLRT_SERIAL       = 58+1;     /* クライアント端末シリアル情報の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_CLRT_FILE_NAME    = 31+1;     /* クライアント端末リストファイルの最大文字数(UTF-8 8bit) */
    public static final int APP_SFC_SIZE_ADDR_MIN          = 6+1;      /* 本体で取得するIPアドレスの最小文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_PWD_INIT_VAL      = 3+1;      /* 何文字以下のデータをパスワード用データとして使用するかを判断する為の閾値 */
    public static final int APP_SFC_SIZE_PWD_KEY           = 15+1;     /* パスワードの暗号化に使用するCipherKeyのサイズ(ASCII 7bit) */
    /**
     * Here 16*3 = 48 against the plain size of 15+1 = 16.
     */
    public static final int APP_SFC_SIZE_PWD_KEY_ENC       = 16*3;     /* パスワードの暗号化に使用するCipherKeyのサイズ(ASCII 7bit)(encrypted size) */

    public static final int APP_SFC_SIZE_AP_MODE           = 6+1;
    /**
     * This size is an alias of APP_SFC_SIZE_AP_PROTO (16), so changing PROTO also changes the
     * bitrate size.
     */
    public static final int APP_SFC_SIZE_AP_BITRATE        = APP_SFC_SIZE_AP_PROTO;
    public static final int APP_SFC_SIZE_AP_FREQ           = 9+1;
    public static final int APP_SFC_SIZE_CLIENTLIST_LIMIT  = 10;
    public static final int APP_SFC_SIZE_APLIST_LIMIT      = 32;

    /**
     * A 40-bit WEP key is 10 hex digits (40/4) or 5 characters (40/8). A 104-bit key is 26 hex
     * digits or 13 characters.
     */
    public static final int APP_SFC_SIZE_AP_WEP40_HEX      = 10;       /*  add: ap wep remove max cnt */
    public static final int APP_SFC_SIZE_AP_WEP104_HEX     = 26;       /*  add: ap wep remove max cnt */
    public static final int APP_SFC_SIZE_AP_WEP40_STR      = 5;        /*  add: ap wep remove max cnt */
    public static final int APP_SFC_SIZE_AP_WEP104_STR     = 13;       /*  add: ap wep remove max cnt */
    /**
     * A WPA pre-shared key is 64 hex digits, or a passphrase of 8 to 63 characters.
     */
    public static final int APP_SFC_SIZE_AP_PSK_HEX        = 64;       /*  add: ap wep remove max cnt */
    public static final int APP_SFC_SIZE_AP_PSK_STR_MIN    = 8;        /*  add: ap wep remove max cnt */
    /**
     * This is APP_SFC_SIZE_AP_SECKEY minus 1, giving 63, so the passphrase maximum follows the key
     * size.
     */
    public static final int APP_SFC_SIZE_AP_PSK_STR_MAX    = APP_SFC_SIZE_AP_SECKEY-1;     /*  add: ap wep remove max cnt */
    public static final int APP_SFC_SIZE_AP_SECKEY_ENC     = 64*3; /*  add: ap wep remove max cnt */

    public static final int APP_SFC_SIZE_PROXYINF3_USERNAME= 255+1;    /* HTTP Proxy prgram date認証ユーザ名の最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_PROXYINF3_PASSWORD= 255+1;    /* HTTP Proxy prgram date認証パスワードの最大文字数(ASCII 7bit) */
    public static final int APP_SFC_SIZE_CLRT_FILE_SZ      = 4000;    
    
}
