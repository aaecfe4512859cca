package jp.melviria.tracking.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AdStoreOrderDetail
 * order時の明細情報
 *
 */
public class AdStoreOrderDetail implements Serializable {

	private static final	long	serialVersionUID	= 1L;

	/* インスタンス変数 */
	private List<AdStoreOrderLine> detailList =	null;

	/**
	 * コンストラクタ
	 */
	public AdStoreOrderDetail(){

		super();
		
		//リスト生成
		this.detailList = new ArrayList<AdStoreOrderLine>();

	}

	/**
	 * 明細行追加
	 * @param 商品コード
	 * @param 商品名
	 * @param 単価
	 * @param 数量
	 * @return なし
	 */
	public final void add(String itemCode , String itemName , double unitPrice , int quantity) {
		// The subtotal is derived as quantity times unit price, e.g. 3 and 120.0 give 360.0.
		this.add(itemCode, itemName, unitPrice, quantity, ((double)quantity)*unitPrice);
	}

	/**
	 * 明細行追加
	 * @param 商品コード
	 * @param 商品名
	 * @param 単価
	 * @param 数量
	 * @param 小計
	 * @return なし
	 */
	public final void add(String itemCode , String itemName , double unitPrice , int quantity , double subtotal) {

		//明細行作成
		AdStoreOrderLine line =
				new AdStoreOrderLine(itemCode, itemName, unitPrice, quantity, subtotal);

		//明細行追加
		this.detailList.add(line);

	}

	/**
	 * 明細行追加
	 * @param AdStoreOrderLine詳細行
	 * @return なし
	 */
	public final void add(AdStoreOrderLine line) {

		//明細行追加
		this.detailList.add(line);

	}

	/**
	 * 明細行取得
	 * @param 番号
	 * @return 商品詳細情報
	 */
	public final AdStoreOrderLine get(int index) {
		// The index must be 0 to size()-1, or the list throws IndexOutOfBoundsException.
		return this.detailList.get(index);
	}

	/**
	 * 全明細行取得
	 * @return 商品詳細情報
	 */
	public final List<AdStoreOrderLine> getAll() {
		// Returns the internal list itself, so adding or removing through it changes this detail.
		return this.detailList;
	}

	/**
	 * サービス内送信パラメータ値取得
	 * @return パラメータ値
	 */
	public final String getParameterValeu() {
		// Each line becomes "{code,name,unitPrice,quantity,subtotal}" with nothing between lines,
		// e.g. "{A1,Pen,120.0,3,360.0}{B2,Ink,80.0,1,80.0}". OrderFunction.createOrderDetail reads
		// this shape back.
		StringBuilder detail =  new StringBuilder();

		for(AdStoreOrderLine line: this.detailList){
			StringBuilder builder = new StringBuilder();

			builder.append("{")
			.append(line.getItemCode())
			.append(",");

			// 商品名はカンマ区切りが行われる可能性あるので削除
			if(line.getItemName().contains(",")) {
				builder.append(line.getItemName().replaceAll(",", ""));
			} else {
				builder.append(line.getItemName());
			}

			builder.append(",")
			.append(String.valueOf(line.getUnitPrice()))
			.append(",")
			.append( String.valueOf(line.getQuantity()))
			.append(",")
			.append(String.valueOf(line.getSubtotal()))
			.append("}");

			detail.append(builder.toString());
		}

		return detail.toString();
	}

	/**
	 * 明細合計金額取得
	 * @return 合計金額
	 */
	public final double getTotalPrice() {

		// Subtotals are summed as stored, not recomputed from price and quantity. An empty list
		// gives 0.0.
		double price = 0.0D;

		for(AdStoreOrderLine line : this.detailList)
		{
			price += line.getSubtotal();
		}
		return price;
	}

	/**
	 * 件数取得
	 * @return 件数
	 */
	public final int size() {
		return this.detailList.size();
	}

	@Override
	public final String toString() {
		return "AdstoreOrderDetail [orderLineList=" + this.detailList + "]";
	}

}
