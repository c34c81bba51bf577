/*
 * Pairs a price held as text with an integer coin count; with no annotations, its JSON keys are
 * simply its property names.
 */
package com.fenvirel.charge.model;

public class ChargeItemModel {
	
	private String price;
	
	private int coin;
	
	public int getCoin() {
		return coin;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setCoin(int coin) {
		this.coin = coin;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	

}
