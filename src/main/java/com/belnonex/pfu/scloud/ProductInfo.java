package com.belnonex.pfu.scloud;

import java.io.Serializable;

/**
 * <p>
 * ScanSnap Cloud のアプリ内購入の商品データを扱うクラスです。
 * </p>
 * 
 */
public class ProductInfo implements Serializable {

	/**
	 * Serializable で定義されるデータです。
	 */
	private static final long serialVersionUID = 8060000730472183687L;

	/**
	 * Pro Subscriptionである事を表します。
	 */
	public static final int PRODUCT_TYPE_PROSUBSCRIPTION = 0;

	/**
	 * Business Subscriptionである事を表します。
	 */
	public static final int PRODUCT_TYPE_BUSINESSSUBSCRIPTION = 1;

	/**
	 * 消費型の商品である事を表します。
	 */
	public static final int PRODUCT_TYPE_CONSUMABLE = 2;

	/**
	 * 当該商品は無制限の商品である事を表します。
	 */
	public static final int DURATION_UNLIMITED = 0;

	/**
	 * 1ヶ月の商品である事を表します。
	 */
	public static final int DURATION_1_MONTH = 1;

	/**
	 * 1年の商品である事を表します。
	 */
	public static final int DURATION_1_YEAR = 2;

	/**
	 * 購入可能である事を表します。
	 */
	public static final int AVAILABLE_STATUS_AVAILABLE = 0;

	/**
	 * 価格が変更予定である事か、変更中である事を表します。
	 */
	public static final int AVAILABLE_STATUS_PRICECHANGING = 1;
	
	/**
	 * The constructor is package-private, so instances come only from this package. All four
	 * values are stored unchecked, so a code outside the constants reaches callers as is.
	 */
	private String productID;			// ストア定義の商品識別子
	/**
	 * productType and duration are separate codes, and nothing here ties a duration to a product
	 * type.
	 */
	private int productType;			// 0: ProSubscription, 1:BusinessSubscription, 2:消費型の商品
	private int duration;				// 0:無制限, 1:1ヶ月, 2:1年
	/**
	 * Only 0 and 1 have constants.
	 */
	private int availableStatus;		// 0:購入可能, 1:価格が変更予定である事か、変更中である事を示す

	// コンストラクタ
	ProductInfo(
			String productID,
			int productType,
			int duration,
			int availableStatus
			)
	{
		this.productID = productID;
		this.productType = productType;
		this.duration = duration;
		this.availableStatus = availableStatus;
	}
	
	
	/**
	 * <p>ストアで定義されている商品情報の識別子を取得します。</p>
	 * <p>ストアで定義されている商品情報の識別子を取得します。</p>
	 * @return <li>ストアで定義されている商品情報の識別子を返します。</li>
	 */
	public String getProductID() {
		return this.productID;
	}
	
	/**
	 * <p>商品のタイプを取得します。</p>
	 * <p>商品のタイプを取得します。</p>
	 * @return
	 *     <li>Pro Subscription:0<BR>Business Subscription:1<BR>消費型商品:2</li>
	 * @see ProductInfo#PRODUCT_TYPE_PROSUBSCRIPTION
	 * @see ProductInfo#PRODUCT_TYPE_BUSINESSSUBSCRIPTION
	 * @see ProductInfo#PRODUCT_TYPE_CONSUMABLE
	 */
	public int getProductType() {
		return this.productType;
	}

	/**
	 * <p>商品の有効期限を取得します。</p>
	 * <p>商品の有効期限を取得します。</p>
	 * @return
	 *     <li>無制限：0 <li>ひと月：1 <li>1年:2</li>
	 * @see ProductInfo#DURATION_UNLIMITED
	 * @see ProductInfo#DURATION_1_MONTH
	 * @see ProductInfo#DURATION_1_YEAR
	 */
	public int getDuration() {
		return this.duration;
	}
	
	/**
	 * <p> 商品が購入可能かどうかを取得します。</p>
	 * <p> 商品が購入可能かどうかを取得します。</p>
	 * @return
	 *     <li>購入可能状態:0 <li> 価格変更予定または変更中:1
	 *     @see ProductInfo#AVAILABLE_STATUS_AVAILABLE
	 *     @see ProductInfo#AVAILABLE_STATUS_PRICECHANGING
	 */
	public int getAvailableStatus() {
		return this.availableStatus;
	}


	
}
