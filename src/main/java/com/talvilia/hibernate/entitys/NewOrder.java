/*
 * Orders subclass whose only change is the fixed label returned by toString.
 */
package com.talvilia.hibernate.entitys;

public class NewOrder extends Orders {
	@Override
	public String toString() {
		return "Новый заказ";
	}
}
