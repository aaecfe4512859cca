package jp.melviria.tracking.android.entity;

import java.io.Serializable;

/**
 *
 * AdstoreOrderLine
 * AdstoreOrder時の明細詳細情報を保持
 *
 */
public class AdStoreOrderLine implements Serializable {

	/**
	 * Changing the fields of this serialized class without changing this value lets streams with
	 * the old layout still be read.
	 */
	private static final	long	serialVersionUID	= 1L;

	/* インスタンス変数 */

	/**
	 * 商品コード（入力があれば）
	 */
	private String	itemCode	= null;

	/**
	 * 商品名
	 */
	private String	itemName	= null;

	/**
	 * カート単価（入力があれば）
	 */
	private double	unitPrice	= 0;

	/**
	 * 数量（入力があれば）
	 */
	private	int		quantity	= 0;

	/**
	 * 小計
	 */
	private double	subtotal	= 0;

	/* Constructor */

	/**
	 * コンストラクタ
	 */
	public AdStoreOrderLine() {
		// Leaves both strings null and the numbers zero. The name must be set before
		// AdStoreOrderDetail.getParameterValeu reads it.
		super();
	}

	/**
	 * コンストラクタ
	 * @param 商品コード
	 * @param 商品名
	 * @param 単価
	 * @param 商品数
	 * @param 小計
	 */
	public AdStoreOrderLine(
			String itemCode ,String itemName ,
			double unitPrice , int quantity , double subtotal) {

		super();

		// Values are stored as given. The subtotal is not checked against unit price times
		// quantity.
		this.itemCode	= itemCode;
		this.itemName	= itemName;
		this.unitPrice	= unitPrice;
		this.quantity	= quantity;
		this.subtotal	= subtotal;
	}

	/**
	 * 商品コード取得
	 * @return 商品コード
	 */
	public final String getItemCode() {
		return this.itemCode;
	}

	/**
	 * 商品名取得
	 * @return 商品名
	 */
	public final String getItemName() {
		return this.itemName;
	}

	/**
	 * 数量取得
	 * @return 数量
	 */
	public final int getQuantity() {
		return this.quantity;
	}

	/**
	 * 小計取得
	 * @return 小計
	 */
	public final double getSubtotal() {
		return this.subtotal;
	}

	/**
	 * 単価取得
	 * @return 単価
	 */
	public final double getUnitPrice() {
		return this.unitPrice;
	}

	/**
	 * 商品コード設定
	 * @param 商品コード
	 */
	public final void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	/**
	 * 商品名設定
	 * @param 商品名
	 */
	public final void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * 商品数設定
	 * @param 商品数
	 */
	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * 小計設定
	 * @param 小計
	 */
	public final void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	/**
	 * 単価設定
	 * @param 単価
	 */
	public final void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	@Override
	public final String toString() {
		// Fields are listed in a different order from the parameter string: quantity comes before
		// subtotal, and unit price comes last.
		return "AdstoreOrderLine [itemCode=" + itemCode + ", itemName=" + itemName + ", quantity=" + quantity
				+ ", subtotal=" + subtotal + ", unitPrice=" + unitPrice + "]";
	}

}
