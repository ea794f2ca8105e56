/*
 * Lets list entries report, through one method, whether they are sections.
 */
package com.zalneno.regularcoupon.item;

public interface Item {
	 public boolean isSection();
}
