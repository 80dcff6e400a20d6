package com.belnonex.pfu.scloud;

/**
 * 例外クラス<br>
 */
public class SCloudException extends Exception
{
	/**
	 * The value is fixed because exceptions are Serializable, and changing it breaks reading
	 * instances written with the old value.
	 */
	private static final long serialVersionUID = -2633777139988417246L;
	
	/** エラーコード */
	private int errCode;
	/** エラーコード説明文 */
	private String errDesription;

	/**
	 * コンストラクタ<br>
	 * SCloudException.
	 *
	 * @param errCode エラーコード
	 * @param errDescription エラーコード説明文
	 */
    SCloudException(int errCode, String errDescription)
    {
    	// The constructor is package-private, so only classes in this package can create this
    	// exception.
    	this.errCode = errCode;
    	this.errDesription = errDescription;
    }

    /**
     * エラーコードのgetter関数<br>
     *
     * @return エラーコード
     */
    public int getErrCode()
    {
    	return errCode;
    }
    
    /**
     * エラーコード説明文のgetter関数<br>
     * @return エラーコード説明文
     */
    public String getErrDesription()
    {
    	return errDesription;
    }
}
