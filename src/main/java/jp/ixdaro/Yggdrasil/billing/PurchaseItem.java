/*
 * Public fields with no behaviour. price holds the number, while displayPrice holds the text shown
 * to the player.
 */
package jp.ixdaro.Yggdrasil.billing;

/**
 * One product's details, handed to the game through PurchaseHelper.successRequestProducts.
 */
public class PurchaseItem {
	public String identifier;
	public String title;
	public String description;
	public double price;
	public String displayPrice;
	public String currency;
}
