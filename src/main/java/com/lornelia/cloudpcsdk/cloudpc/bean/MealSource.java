/*
 * Holds two lists of top-level Meal objects, meal and order; both are stored and returned by
 * reference and are null until set.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

import java.util.List;

public class MealSource {
	private List<Meal> meal;
	private List<Meal> order;

	public List<Meal> getMeal() {
		return meal;
	}

	public List<Meal> getOrder() {
		return order;
	}

	public void setMeal(List<Meal> meal) {
		this.meal = meal;
	}

	public void setOrder(List<Meal> order) {
		this.order = order;
	}
}
